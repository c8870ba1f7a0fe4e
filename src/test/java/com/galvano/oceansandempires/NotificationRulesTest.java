/*
 * Tests UnityGCMNotificationManager's rules directly. These cover how a message splits on '∥' into
 * big text and summary, and that each big-picture notification keeps its own pushJson. They also
 * cover HTML escaping, the foreground check, icon resizing, and how GCM intent extras become the
 * JSON given to the opened app. The class installs JobSchedulerHost so that PushHost.deliverGcm
 * can run the work a delivered broadcast queued.
 */
package com.galvano.oceansandempires;

import static com.galvano.oceansandempires.PushHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Process;

import com.galvano.gnss.resources.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerHost.class)
public class NotificationRulesTest {

    /**
     * Posts a big-text notification titled "Game" with the given id. Returns the extras of the
     * shown notification with that id, or fails if none was posted.
     */
    private static Bundle bigText(String message, int id) {
        UnityGCMNotificationManager.sendNotification_BigText(app(), "Game", message, id, false, "{}");
        for (android.service.notification.StatusBarNotification sbn : notifications()) {
            if (sbn.getId() == id) return sbn.getNotification().extras;
        }
        throw new AssertionError("notification " + id + " not shown");
    }

    @Test
    public void messageSplitsIntoBodyAndSummaryAtTheSeparator() {
        // With no separator, the whole message is the big text and the title "Game" serves as the
        // summary.
        Bundle plain = bigText("Fleet ready", 1);
        assertEquals("Fleet ready", plain.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Game", plain.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());

        // Only the first two parts count: "A∥B∥C" gives body A and summary B, and C is dropped.
        Bundle twice = bigText("A∥B∥C", 2);
        assertEquals("A", twice.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("B", twice.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());

        // An empty part after the separator falls back to the title as summary, just as when there
        // is no separator.
        Bundle emptySummary = bigText("Fleet ready∥", 4);
        assertEquals("Fleet ready", emptySummary.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Game", emptySummary.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
    }

    @Test
    public void eachBigPictureOpensWithItsOwnJson() throws Exception {
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        UnityGCMNotificationManager.sendNotification_BigPicture(app(), "Game", "One", picture, 1, false, "{\"n\":1}");
        // The clock moves 5 ms between the two posts. The loop then checks that each content
        // intent still carries its own JSON, so id 1 must hold {"n":1} and id 2 must hold {"n":2}.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        UnityGCMNotificationManager.sendNotification_BigPicture(app(), "Game", "Two", picture, 2, false, "{\"n\":2}");

        for (android.service.notification.StatusBarNotification sbn : notifications()) {
            assertEquals("{\"n\":" + sbn.getId() + "}", shadowOf(sbn.getNotification().contentIntent).getSavedIntent().getStringExtra("pushJson"));
        }
    }

    @Test
    public void markupInGameTextShowsLiterally() {
        // TextToHTML escapes <, & and >, and returns null for null.
        assertEquals("A&lt;B &amp; C&gt;", UnityGCMNotificationManager.TextToHTML("A<B & C>"));
        assertNull(UnityGCMNotificationManager.TextToHTML(null));
        // The big text shows markup literally: "<b>x</b> & y" comes back exactly as given, not
        // rendered as bold.
        assertEquals("<b>x</b> & y", bigText("<b>x</b> & y", 3).getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void foregroundMeansAForegroundProcessListingThisPackage() {
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        setForeground(true);
        assertTrue(UnityGCMNotificationManager.isAppForeground(app()));
        setForeground(false);
        assertFalse(UnityGCMNotificationManager.isAppForeground(app()));

        // A foreground process with a different pid and package does not count. Only a process
        // that lists this package makes the app foreground.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("other", Process.myPid() + 1, new String[]{"com.other"});
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(other));
        assertFalse(UnityGCMNotificationManager.isAppForeground(app()));
    }

    @Test
    public void resizeHalvesTheDrawable() {
        // The test expects ic_noti_large to come back as a 32 by 32 bitmap.
        Bitmap half = UnityGCMNotificationManager.resize(app(), R.drawable.ic_noti_large);
        assertEquals(32, half.getWidth());
        assertEquals(32, half.getHeight());
    }

    @Test
    public void pushExtrasBecomeJson() throws Exception {
        startApp();
        setForeground(false);
        // gcmMessage supplies msg and the isMinoZaInGamePush extra. The extras added below cover
        // int, boolean, String array, int array, ArrayList, null and Bundle values.
        Intent push = gcmMessage("typed");
        push.putExtra("count", 3);
        push.putExtra("flag", true);
        push.putExtra("names", new String[]{"a", "b"});
        push.putExtra("levels", new int[]{1, 2});
        push.putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("x")));
        push.putExtra("none", (String) null);
        push.putExtra("nested", new Bundle());
        deliverGcm(push);

        // The JSON is read back from the pushJson extra of the only notification's content intent.
        JSONObject json = new JSONObject(shadowOf(notifications()[0].getNotification().contentIntent).getSavedIntent().getStringExtra("pushJson"));
        assertEquals(3, json.get("count"));
        assertEquals(true, json.get("flag"));
        assertEquals("[\"a\",\"b\"]", json.getJSONArray("names").toString());
        assertEquals("[1,2]", json.getJSONArray("levels").toString());
        assertEquals("[\"x\"]", json.getJSONArray("list").toString());
        // A null String extra stays in the JSON as a key with a null value, while the nested
        // Bundle is left out entirely.
        assertTrue(json.isNull("none") && json.has("none"));
        assertFalse(json.has("nested"));
    }
}
