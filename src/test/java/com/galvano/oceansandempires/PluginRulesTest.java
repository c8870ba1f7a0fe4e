/*
 * Tests that COFPlugin and NAndroidPlugin behave alike. Each decrypts what the other encrypts,
 * both produce the same ciphertext for the same text, and both reject strings that are not
 * ciphertext. Their alert dialogs must also report the same answers to Unity. Messages to Unity
 * are read from ShadowLog under the tag UnitySendMessage, so each helper clears the log before
 * showing a dialog.
 */
package com.galvano.oceansandempires;

import static com.galvano.oceansandempires.PushHost.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.minoza.nandroidplugin.NAndroidPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The cipher and the alert dialogs, which both plug-ins offer. */
@RunWith(RobolectricTestRunner.class)
public class PluginRulesTest {

    @Test
    public void cipherRoundTripsAcrossBothPlugins() throws Exception {
        // The text mixes ASCII, Hangul, spaces and '∥', so the round trip covers multi-byte UTF-8.
        String text = "user1:항해 ∥ 100";
        String sealed = COFPlugin.encAES(text);
        assertNotEquals(text, sealed);
        assertEquals(text, COFPlugin.decAES(sealed));
        assertEquals(text, NAndroidPlugin.decAES(sealed));
        assertEquals(text, COFPlugin.decAES(NAndroidPlugin.encAES(text)));
        // Sealing the same text in both plugins gives the same string, so neither adds per-call
        // randomness to the output.
        assertEquals(sealed, NAndroidPlugin.encAES(text));
    }

    @Test
    public void decodingWhatIsNoCipherTextThrows() {
        // Both plain text and a string in Base64 form that was never sealed must make both plugins
        // throw.
        for (String notSealed : new String[]{"plain text", "aGVsbG8="}) {
            try {
                NAndroidPlugin.decAES(notSealed);
                fail(notSealed);
            } catch (Exception expected) {
            }
            try {
                COFPlugin.decAES(notSealed);
                fail(notSealed);
            } catch (Exception expected) {
            }
        }
    }

    /**
     * Lets one script drive the showAlertDialog of either plugin.
     */
    private interface Show {
        void show(String callback, boolean confirmOnly);
    }

    /**
     * Shows four dialogs in order and returns the messages sent to Unity. They are closed by the
     * positive button, the negative button, cancel, and cancel on a confirm-only dialog whose
     * negative button must be hidden.
     */
    private static List<String> answers(Show show) {
        startApp();
        ShadowLog.clear();
        show.show("onAnswer", false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        show.show("onAnswer", false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        show.show("onAnswer", false);
        ShadowDialog.getLatestDialog().cancel();
        show.show("onAnswer", true);
        assertEquals(View.GONE, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        ShadowDialog.getLatestDialog().cancel();
        // Idling the main looper lets callbacks posted there reach the log before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) sent.add(item.msg);
        return sent;
    }

    @Test
    public void alertDialogAnswers() {
        List<String> expected = new ArrayList<>();
        expected.add("MainFramework.onAnswer(confirm)");
        expected.add("MainFramework.onAnswer(cancel)");
        expected.add("MainFramework.onAnswer(cancel)");
        expected.add("MainFramework.onAnswer(cancel)");
        // The negative button and cancelling both send cancel, so only the positive button sends
        // confirm. The callback name is prefixed with MainFramework.
        assertEquals(expected, answers((callback, confirmOnly) -> COFPlugin.showAlertDialog("Title", "Msg", "OK", "No", callback, confirmOnly)));
        assertEquals(expected, answers((callback, confirmOnly) -> NAndroidPlugin.showAlertDialog("Title", "Msg", "OK", "No", callback, confirmOnly)));
    }

    /**
     * Shows the corrupted-files dialog twice, closing it once with its button and once by cancel.
     * Both closings must send the same Quit callback.
     */
    private static void obbDialogQuits(Runnable show) {
        startApp();
        ShadowLog.clear();
        show.run();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Notifications", shadowOf(dialog).getTitle().toString());
        assertEquals("Installed game files are corrupted.\nPlease reinstall the game.", shadowOf(dialog).getMessage().toString());
        assertEquals("Quit Game", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        show.run();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Two messages arrive, one for each way of closing, and both are Quit.
        assertEquals(2, ShadowLog.getLogsForTag("UnitySendMessage").size());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            assertEquals("MainFramework.AndroidAlertDialogCallback(Quit)", item.msg);
        }
    }

    @Test
    public void obbDialogQuitsOnTheButtonAndOnCancel() {
        obbDialogQuits(COFPlugin::showOBBFileAlertDialog);
        obbDialogQuits(NAndroidPlugin::showOBBFileAlertDialog);
    }
}
