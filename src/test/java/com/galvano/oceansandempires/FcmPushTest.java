/*
 * Robolectric tests of JoypleFcmService. A data message with the in-game flag becomes one
 * notification whose text is split as in GCM pushes. A message without the flag shows nothing. A
 * new token with no receiver is only logged. @Config installs JobSchedulerHost, and runQueuedWork
 * runs the work a delivery enqueues.
 */
package com.galvano.oceansandempires;

import static com.galvano.oceansandempires.PushHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;

import com.galvano.platform.push.fcm.JoypleFcmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerHost.class)
public class FcmPushTest {

    @Test
    public void dataMessageIsShownLikeAGcmPush() {
        startApp();
        setForeground(false);
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT");
        event.putExtra("from", "123456789012");
        // The ∥ separates the big text from the summary line, as the assertions below show.
        event.putExtra("msg", "Fleet ready∥Port A");
        event.putExtra("isMinoZaInGamePush", "1");

        // startCommand delivers the MESSAGING_EVENT intent; runQueuedWork then runs what it
        // enqueued.
        Robolectric.buildService(JoypleFcmService.class, event).create().startCommand(0, 1);
        runQueuedWork();

        assertEquals(1, notifications().length);
        Notification n = notifications()[0].getNotification();
        assertEquals("Fleet ready", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Port A", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
    }

    @Test
    public void dataMessageWithoutInGameFlagIsNotShown() {
        startApp();
        setForeground(false);
        // Only msg, with no isMinoZaInGamePush, so nothing is expected to show.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("msg", "not in-game");

        Robolectric.buildService(JoypleFcmService.class, event).create().startCommand(0, 1);
        runQueuedWork();

        assertEquals(0, notifications().length);
    }

    @Test
    public void newTokenWithoutReceiverIsLoggedAndDropped() {
        // No startApp here, and JoyplePushService has no receiver by default, so the token can
        // only be logged.
        Robolectric.buildService(JoypleFcmService.class).create().get().onNewToken("tok1");
        boolean logged = false;
        // The tag is the bracketed class name, in the format JoypleUtil.GetClassTagName builds.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[JoypleFcmService]")) {
            logged |= item.msg.equals("new Issued Token - tok1");
        }
        assertTrue(logged);
    }
}
