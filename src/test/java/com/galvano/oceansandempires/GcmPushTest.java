/*
 * Robolectric tests of GCM message handling, delivered through deliverGcm. Shown pushes get
 * big-text or big-picture notifications whose tap opens MainActivity with the push as JSON. A
 * second push adds a group summary. Pushes without the in-game flag, or with badge while in the
 * foreground, are not shown. Deleted-message counts reach Unity only when numeric. Registration
 * results are stored in the gcm shared preferences, and retries unregister.
 */
package com.galvano.oceansandempires;

import static com.galvano.oceansandempires.PushHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerHost.class)
public class GcmPushTest {

    @Test
    public void receivedPushShowsBigTextNotificationThatOpensTheAppWithItsJson() throws Exception {
        startApp();
        // Most tests move the app to the background before delivering, since a foreground push can
        // be held back.
        setForeground(false);

        // The text before ∥ becomes the big text and the part after it the summary.
        deliverGcm(gcmMessage("Fleet ready∥Port A"));

        StatusBarNotification[] shown = notifications();
        assertEquals(1, shown.length);
        Notification n = shown[0].getNotification();
        assertEquals("Game", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Fleet ready", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Port A", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());

        // The content intent is expected to open MainActivity with the whole push as JSON in
        // pushJson.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        JSONObject json = new JSONObject(tap.getStringExtra("pushJson"));
        assertEquals("Fleet ready∥Port A", json.getString("msg"));
        assertEquals("1", json.getString("isMinoZaInGamePush"));

        // Launching MainActivity with the tap intent makes COFPlugin.getPushJson return that JSON.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertEquals(tap.getStringExtra("pushJson"), COFPlugin.getPushJson());
    }

    @Test
    public void twoPushesGetAGroupSummaryThatClearAllRemoves() throws Exception {
        startApp();
        setForeground(false);

        deliverGcm(gcmMessage("First"));
        // Pushes within one wall-clock second share a notification id.
        long second = System.currentTimeMillis() / 1000;
        // Waits for the next wall-clock second so that the second push gets its own id.
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(10);
        }
        deliverGcm(gcmMessage("Second"));

        StatusBarNotification[] shown = notifications();
        // Two pushes plus one summary notification with id TYPE_STACK.
        assertEquals(3, shown.length);
        StatusBarNotification summary = null;
        for (StatusBarNotification sbn : shown) {
            if (sbn.getId() == UnityGCMNotificationManager.TYPE_STACK) summary = sbn;
        }
        assertEquals("2 new messages", summary.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Expected to remove the summary together with both pushes.
        UnityGCMNotificationManager.clearAllNotifications();
        assertEquals(0, notifications().length);
    }

    @Test
    public void imagePushShowsBigPictureOnceTheImageIsLoaded() throws Exception {
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Serves a 40×20 PNG from a local server so that the size can be checked on the
        // notification.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/caption.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        try {
            startApp();
            setForeground(false);
            Intent push = gcmMessage("Look∥ignored");
            // The img extra makes the notification wait for the image before it shows.
            push.putExtra("img", "http://127.0.0.1:" + server.getAddress().getPort() + "/caption.png");
            deliverGcm(push);

            // Up to 100 rounds of 50 ms, about five seconds; idling lets the main-thread delivery
            // of the bitmap run.
            for (int i = 0; i < 100 && notifications().length == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
        Notification n = notifications()[0].getNotification();
        Bitmap picture = (Bitmap) n.extras.get(Notification.EXTRA_PICTURE);
        assertEquals(40, picture.getWidth());
        assertEquals(20, picture.getHeight());
        // The text and the summary both carry the part before ∥, and "ignored" appears in neither.
        assertEquals("Look", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Look", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
    }

    @Test
    public void pushesThatAreNotShown() {
        startApp();
        setForeground(false);
        // A plain RECEIVE intent without the in-game flag.
        Intent plain = new Intent("com.google.android.c2dm.intent.RECEIVE");
        plain.putExtra("msg", "not in-game");
        deliverGcm(plain);
        assertEquals(0, notifications().length);

        setForeground(true);
        Intent badge = gcmMessage("while playing");
        // In the foreground, a push with badge is not shown.
        badge.putExtra("badge", "1");
        deliverGcm(badge);
        assertEquals(0, notifications().length);

        // Without "badge" the foreground does not hold a push back.
        deliverGcm(gcmMessage("while playing"));
        assertEquals(1, notifications().length);
    }

    @Test
    public void deletedMessagesCountGoesToUnityOnlyWhenNumeric() {
        startApp();
        // 007 is expected to arrive as 7, and "many" not at all, so two messages are logged.
        for (String total : new String[]{"3", "many", "007"}) {
            Intent deleted = new Intent("com.google.android.c2dm.intent.RECEIVE");
            deleted.putExtra("message_type", "deleted_messages");
            deleted.putExtra("total_deleted", total);
            deliverGcm(deleted);
        }
        assertEquals(2, ShadowLog.getLogsForTag("UnitySendMessage").size());
        assertEquals("MainFramework.OnDeleteMessages(3)", ShadowLog.getLogsForTag("UnitySendMessage").get(0).msg);
        assertEquals("MainFramework.OnDeleteMessages(7)", ShadowLog.getLogsForTag("UnitySendMessage").get(1).msg);
    }

    @Test
    public void registrationResultIsSavedAndRetryUnregisters() {
        startApp();
        // The Google Services Framework package is added before the registration intents are
        // delivered.
        shadowOf(app().getPackageManager()).addPackage("com.google.android.gsf");

        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        registration.putExtra("registration_id", "reg-1");
        deliverGcm(registration);

        SharedPreferences prefs = app().getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
        assertEquals("reg-1", prefs.getString("regId", null));
        // The saved app version is 1, read back with -1 as the default so a missing entry fails.
        assertEquals(1, prefs.getInt("appVersion", -1));
        assertEquals("reg-1", UnityGCMRegister.getRegistrationId());
        // Drains services started so far, so the next check sees only the one the retry starts.
        clearStartedServices();

        // With a saved id, a retry is expected to start an UNREGISTER service.
        deliverGcm(new Intent("com.google.android.gcm.intent.RETRY").putExtra("k", "v"));
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app()).getNextStartedService().getAction());

        prefs.edit().clear().commit();
        // Once the preferences are cleared, a retry starts nothing.
        deliverGcm(new Intent("com.google.android.gcm.intent.RETRY").putExtra("k", "v"));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void unregisteredAndErrorResults() {
        startApp();
        shadowOf(app().getPackageManager()).addPackage("com.google.android.gsf");

        // An unregistered result starts an UNREGISTER service.
        deliverGcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "com.galvano.gnss"));
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app()).getNextStartedService().getAction());

        // An error result starts nothing and leaves the preferences empty.
        deliverGcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertNull(shadowOf(app()).getNextStartedService());
        assertTrue(app().getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    /**
     * getNextStartedService removes each service it returns, so the loop empties the queue.
     */
    private static void clearStartedServices() {
        while (shadowOf(app()).getNextStartedService() != null) {
        }
    }
}
