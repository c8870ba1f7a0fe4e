/*
 * Robolectric tests for NAndroidPlugin's static device helpers. Each test first starts
 * MainActivity, then sets device state through Robolectric shadows and checks what the plugin
 * returns, logs or shows.
 */
package com.minoza.nandroidplugin;

import static com.galvano.oceansandempires.MainActivityTest.setDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.galvano.oceansandempires.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NAndroidPluginTest {

    /**
     * setup() runs MainActivity to the resumed state; UnityProxyActivityTest reuses this to start
     * the game before it opens the gallery or camera.
     */
    static Activity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void checkDeviceWarnsOnlyBelowSpec() {
        startApp();
        // Drops any dialog shown during startup, so the null check below can only see a dialog
        // from CheckDevice.
        ShadowDialog.reset();

        // 4096 and 0x30000 pass without a dialog. Lowering the first argument to 2048, or the
        // second to 0x20000, each brings up the warning, so either shortfall alone is enough.
        setDevice(4096, 0x30000);
        NAndroidPlugin.CheckDevice();
        assertNull(ShadowDialog.getLatestDialog());

        setDevice(2048, 0x30000);
        NAndroidPlugin.CheckDevice();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Notifications", shadowOf(dialog).getTitle().toString());
        assertEquals("The application may not be supported on your current device.\n(Recommended: Graphics API OpenGL 3.0 or above, 2GB or more RAM)", shadowOf(dialog).getMessage().toString());
        assertEquals("Confirm", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The warning has a single Confirm button: the negative button exists but is hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // Reset so the non-null check below can only pass on a dialog from this third call.
        ShadowDialog.reset();
        setDevice(4096, 0x20000);
        NAndroidPlugin.CheckDevice();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deviceCommands() {
        Activity activity = startApp();

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("harbor");
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The SSID is expected back wrapped in double quotes, not as the bare name given to the
        // shadow.
        assertEquals("\"harbor\"", NAndroidPlugin.GetWifiSSID());

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo("com.galvano.gnss", 1234, new String[]{"com.galvano.gnss"});
        shadowOf(am).setProcesses(Collections.singletonList(game));
        // Process names must match exactly: the prefix com.galvano gives -1, not the pid 1234 of
        // com.galvano.gnss.
        assertEquals(1234, NAndroidPlugin.getPid("com.galvano.gnss"));
        assertEquals(-1, NAndroidPlugin.getPid("com.galvano"));

        ClipboardManager clipboard = (ClipboardManager) activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        NAndroidPlugin.setCopyBufferString("buffer");
        // The clipboard write from setCopyBufferString shows up only after the main looper runs
        // its queue, while CopyStringToClipboard is checked straight away.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("buffer", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        NAndroidPlugin.CopyStringToClipboard("copied");
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(NAndroidPlugin.isNetworkReachable());
        // With no active network info, the plugin reports the network as unreachable.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NAndroidPlugin.isNetworkReachable());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096, 2048, 1536);
        // Expects 6.0. The 1536 available blocks times the shadow's 4096-byte block size give
        // 6291456 bytes, which is 6 MiB. Using free blocks (2048) or total blocks (4096) would
        // give 8 or 16 instead.
        assertEquals(6.0f, NAndroidPlugin.getAvailableStorageSpace(), 0.0001f);

        // Robolectric grants no runtime permissions by default, so CAMERA reads false until it is
        // granted.
        assertFalse(NAndroidPlugin.IsPermissionGranted(Manifest.permission.CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(NAndroidPlugin.IsPermissionGranted(Manifest.permission.CAMERA));

        NAndroidPlugin.GotoPermissionSetting();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.galvano.gnss", settings.getDataString());
        // getFlags is compared for equality, so the intent must carry exactly
        // FLAG_ACTIVITY_NEW_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, settings.getFlags());
    }

    @Test
    public void logSwitchSilencesOnlyDebugInfoAndVerbose() {
        startApp();
        try {
            NAndroidPlugin.SetLogEnable(false);
            ShadowLog.clear();
            // With logging off, GetWifiSSID leaves nothing under the Unity tag while
            // showAlertDialog still logs its name, so only some calls are silenced.
            NAndroidPlugin.GetWifiSSID();
            NAndroidPlugin.showAlertDialog("t", "m", "ok", "no", "cb", true);
            assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
            assertEquals("showAlertDialog", ShadowLog.getLogsForTag("Unity").get(0).msg);
        } finally {
            // Restores logging even when an assertion fails, so a failed run cannot leave logging
            // off for later tests.
            NAndroidPlugin.SetLogEnable(true);
        }
        // Index 1, because index 0 is still the showAlertDialog entry; turning logging back on
        // writes this line.
        assertEquals("LogEnable: True", ShadowLog.getLogsForTag("Unity").get(1).msg);
    }
}
