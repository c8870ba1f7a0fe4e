package com.galvano.oceansandempires;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app the way Android starts the launcher activity, on a device with -Dram MiB of RAM
 * and GL ES version -Dgles (0x30000 is 3.0), and prints what the screen shows and each message
 * sent to Unity. Not part of the plain test run; see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        MainActivityTest.startOnDevice(Long.getLong("ram", 1024), Integer.decode(System.getProperty("gles", "0x30000")));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog == null) {
            System.out.println("Screen: no dialog");
        } else {
            ShadowAlertDialog shadow = shadowOf(dialog);
            System.out.println("Dialog title: " + shadow.getTitle());
            System.out.println("Dialog message: " + shadow.getMessage());
            System.out.println("Dialog button: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            System.out.println("To Unity: " + item.msg);
        }
    }
}
