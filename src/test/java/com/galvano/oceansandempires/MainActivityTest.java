/*
 * Tests the device-spec warning that MainActivity shows at launch. setDevice fakes total RAM and
 * the GL ES version through Robolectric's ActivityManager shadow, then startOnDevice launches the
 * activity, and each test reads the latest dialog. The cases show the warning at 2048 MiB and with
 * GL ES 2.0, and no dialog at 2049 MiB with GL ES 3.0.
 */
package com.galvano.oceansandempires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ConfigurationInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Sets the device's RAM (MiB) and GL ES version. */
    public static void setDevice(long ramMb, int glEsVersion) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Converts MiB to bytes: 2048 becomes 2048*1024*1024 = 2147483648. The long parameter
        // keeps this product from overflowing int.
        memoryInfo.totalMem = ramMb * 1024 * 1024;
        shadowOf(am).setMemoryInfo(memoryInfo);
        ConfigurationInfo config = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x30000 means 3.0 and
        // 0x20000 means 2.0.
        config.reqGlEsVersion = glEsVersion;
        shadowOf(am).setDeviceConfigurationInfo(config);
    }

    /** Starts the app as the launcher does on such a device. */
    static void startOnDevice(long ramMb, int glEsVersion) {
        // The fake values must be set before startApp so that activity setup reads them.
        setDevice(ramMb, glEsVersion);
        PushHost.startApp();
    }

    @Test
    public void deviceBelowSpecGetsTheWarning() {
        // Exactly 2048 MiB still triggers the warning, so the RAM rule needs more than 2048.
        // deviceAboveSpecGetsNone passes at 2049.
        startOnDevice(2048, 0x30000);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("Notifications", shadow.getTitle().toString());
        assertEquals("The application may not be supported on your current device.\n(Recommended: Graphics API OpenGL 3.0 or above, 2GB or more RAM)", shadow.getMessage().toString());
        assertEquals("Confirm", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The warning offers only the confirm button; its negative button is hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void oldGlEsAloneGetsTheWarning() {
        // 4096 MiB of RAM does not prevent the warning when GL ES is only 2.0.
        startOnDevice(4096, 0x20000);
        assertEquals("Notifications", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void deviceAboveSpecGetsNone() {
        startOnDevice(2049, 0x30000);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
