/*
 * Robolectric tests of COFPlugin's static commands as the game calls them. They cover push-token
 * registration against a local HTTP server, and Play Games and advertising-id calls with and
 * without Google Play Services. They also cover device-state queries and emulator checks. Each
 * test first calls startApp. pushServer points GalvanoConfig at its server. awaitUnityLog idles
 * the main looper, because results posted there are only logged once it runs.
 */
package com.galvano.oceansandempires;

import static com.galvano.oceansandempires.PushHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.galvano.platform.GalvanoConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

@RunWith(RobolectricTestRunner.class)
public class CofPluginTest {

    /** Serves the push server's /token/setting.json on 127.0.0.1, keeping the last form it got. */
    static HttpServer pushServer(final int status, final String reply, final AtomicReference<String> form) throws Exception {
        // Port 0 lets the system pick a free port, read back when GalvanoConfig is set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/token/setting.json", exchange -> {
            // The \A delimiter makes next() return the whole body; an empty body yields no token,
            // hence hasNext.
            try (Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A")) {
                // Content type and body are joined by '|', which the test splits with limit 2.
                form.set(exchange.getRequestHeaders().getFirst("Content-Type") + "|" + (in.hasNext() ? in.next() : ""));
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 reply's byte count, as sendResponseHeaders needs.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // GalvanoConfig is static, so later push requests in this JVM go here until the URL is set
        // again.
        GalvanoConfig.setPushServer("http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** Runs the main looper until a "Unity" log line starts with the prefix. */
    static String awaitUnityLog(String prefix) throws InterruptedException {
        // 200 rounds with 25 ms sleeps wait about five seconds before failing.
        for (int i = 0; i < 200; i++) {
            // Runs callbacks posted to the main looper; without this, a result delivered there is
            // never logged.
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                if (item.msg.startsWith(prefix)) return item.msg;
            }
            Thread.sleep(25);
        }
        // Reaching here means no matching log line appeared in the wait.
        throw new AssertionError("no log starting with " + prefix);
    }

    @Test
    public void pushTokenIsRegisteredOnThePushServer() throws Exception {
        startApp();
        // The SIM operator 45005 is expected to yield mcc 450, its first three digits, in the
        // form.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("45005");
        AtomicReference<String> form = new AtomicReference<>();
        HttpServer server = pushServer(200, "{\"status\":1}", form);
        try {
            COFPlugin.requestRegisterPushToken("user1", "tok1");
            // The logged text shows the server's JSON reply reached onSuccessEvent unchanged.
            assertEquals("[GalvanoEventReceiver] onSuccessEvent {\"status\":1}", awaitUnityLog("[GalvanoEventReceiver]"));
        } finally {
            server.stop(0);
        }
        // Split at the first '|' into content type and body.
        String[] sent = form.get().split("\\|", 2);
        // startsWith allows a charset parameter after the media type.
        assertTrue(sent[0].startsWith("application/x-www-form-urlencoded"));
        Map<String, String> fields = new HashMap<>();
        // Decoding into a map makes the check independent of the order JSONObject gives its keys.
        for (String pair : sent[1].split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("uid", "user1");
        expected.put("gcode", "10001");
        expected.put("device", "1");
        expected.put("token", "tok1");
        expected.put("mcc", "450");
        expected.put("lan", "en");
        assertEquals(expected, fields);
    }

    @Test
    public void googlePlayGamesWithGooglePlayServices() throws Exception {
        MainActivity game = startApp();
        // Registering the Google Play Services package makes the availability checks pass; the
        // next test leaves it out.
        shadowOf(app().getPackageManager()).addPackage("com.google.android.gms");

        assertTrue(COFPlugin.isGooglePlayServicesAvailable());
        assertTrue(COFPlugin.gpgsIsCaptureSupported());
        COFPlugin.gpgsReportProgress("ach1");
        // An unlocked achievement is expected in the "unlocked" set of the games shared
        // preferences.
        assertTrue(app().getSharedPreferences("com.google.android.gms.games", Context.MODE_PRIVATE).getStringSet("unlocked", null).contains("ach1"));
        COFPlugin.gpgsShowVideoOverlayRecord();
        // The capture overlay opens as an activity with this action.
        assertEquals("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY", shadowOf(game).getNextStartedActivity().getAction());

        AtomicReference<String> gaid = new AtomicReference<>();
        // getGAID runs on a separate thread that is joined before the check.
        Thread unityThread = new Thread(() -> gaid.set(COFPlugin.getGAID()));
        unityThread.start();
        unityThread.join();
        // 36 characters is the length of a UUID-style id.
        assertEquals(36, gaid.get().length());
        // The advertising id may not be read on the main thread.
        assertEquals("", COFPlugin.getGAID());
    }

    @Test
    public void googlePlayGamesWithoutGooglePlayServices() throws Exception {
        MainActivity game = startApp();

        // Without the package, no unlock is stored, no activity starts, and getGAID gives "" even
        // off the main thread.
        assertFalse(COFPlugin.isGooglePlayServicesAvailable());
        assertFalse(COFPlugin.gpgsIsCaptureSupported());
        COFPlugin.gpgsReportProgress("ach1");
        assertNull(app().getSharedPreferences("com.google.android.gms.games", Context.MODE_PRIVATE).getStringSet("unlocked", null));
        COFPlugin.gpgsShowVideoOverlayRecord();
        assertNull(shadowOf(game).getNextStartedActivity());

        AtomicReference<String> gaid = new AtomicReference<>();
        Thread unityThread = new Thread(() -> gaid.set(COFPlugin.getGAID()));
        unityThread.start();
        unityThread.join();
        assertEquals("", gaid.get());
    }

    @Test
    public void deviceStateCommands() throws Exception {
        MainActivity activity = startApp();

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("harbor");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The SSID set as harbor is expected back wrapped in double quotes.
        assertEquals("\"harbor\"", COFPlugin.GetWifiSSID());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        COFPlugin.setCopyBufferString("buffer");
        // setCopyBufferString needs the main looper idled before the clip appears.
        // CopyStringToClipboard is checked right after its call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("buffer", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        COFPlugin.CopyStringToClipboard("copied");
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        COFPlugin.SetKeepScreenOn();
        // The window flag changes are posted, so each step idles the looper before reading flags.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Pausing clears FLAG_KEEP_SCREEN_ON and resuming sets it again.
        COFPlugin.onPauseApp();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        COFPlugin.onResumeApp();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        assertTrue(COFPlugin.isNetworkReachable());
        // With no active network, reachability reports false.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(COFPlugin.isNetworkReachable());

        // registerStats takes total, free and available blocks. With ShadowStatFs's 4096-byte
        // blocks, 512 available external blocks are 2 MiB and 256 data blocks are 1 MiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096, 1024, 512);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4096, 1024, 256);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted external storage is measured, giving 2.0 for its 2 MiB.
        assertEquals(2.0f, COFPlugin.getAvailableStorageSpace(), 0.0001f);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With external storage removed, the data directory's 1 MiB is reported.
        assertEquals(1.0f, COFPlugin.getAvailableStorageSpace(), 0.0001f);
        // Restores the mounted state for the checks that follow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // The JVM that runs Robolectric is no Android app process, so this package has no pid.
        assertEquals(-1, COFPlugin.getPid(app().getPackageName()));
        // Process memory is 0 under Robolectric as well.
        assertEquals(0, COFPlugin.getProcessMemory());

        // Permission is needed until the app's obb directory exists on external storage.
        assertTrue(COFPlugin.needFilePermission());
        new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app().getPackageName()).mkdirs();
        assertFalse(COFPlugin.needFilePermission());

        COFPlugin.setNightPush(true);
        // The read defaults are the opposite of the expected values, so a missing NightPush key
        // fails the check.
        assertTrue(Preferences.userNodeForPackage(GCMJobIntentService.class).getBoolean("NightPush", false));
        COFPlugin.setNightPush(false);
        assertFalse(Preferences.userNodeForPackage(GCMJobIntentService.class).getBoolean("NightPush", true));
    }

    @Test
    public void emulatorChecks() {
        startApp();
        // Granted so that the device id can be read.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);

        // Ordinary hardware and product values let the bootloader and device id decide the first
        // checks.
        ShadowBuild.setHardware("qcom");
        ShadowBuild.setProduct("phone");
        // Build.BOOTLOADER is a static final field, hence reflection.
        ReflectionHelpers.setStaticField(Build.class, "BOOTLOADER", "abl-1.0");
        assertEquals("abl-1.0", COFPlugin.getBootloader());
        assertFalse(COFPlugin.isEmulatorTest());
        shadowOf(telephony).setDeviceId("358240051111110");
        assertFalse(COFPlugin.checkBlustack());

        // Of the ids tried, only the zeroed one makes checkBlustack true. A normal id, a null id
        // and a revoked READ_PHONE_STATE all give false.
        shadowOf(telephony).setDeviceId("000000000000000");
        assertTrue(COFPlugin.checkBlustack());
        shadowOf(telephony).setDeviceId(null);
        assertFalse(COFPlugin.checkBlustack());
        shadowOf(telephony).setReadPhoneStatePermission(false);
        assertFalse(COFPlugin.checkBlustack());
        ReflectionHelpers.setStaticField(Build.class, "BOOTLOADER", "nox-1");
        // With bootloader nox-1, isEmulator reports an emulator.
        assertTrue(COFPlugin.isEmulator());
        ShadowBuild.setHardware("vbox86");
        // Hardware vbox86, and then product google_sdk as well, keep isEmulatorTest true.
        assertTrue(COFPlugin.isEmulatorTest());
        ShadowBuild.setProduct("google_sdk");
        assertTrue(COFPlugin.isEmulatorTest());
    }
}
