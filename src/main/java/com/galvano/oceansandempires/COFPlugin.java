/*
 * Static bridge methods that Unity game script calls on Android, most of them reaching the running
 * activity through UnityPlayer.currentActivity. They cover local notifications scheduled with
 * AlarmManager for LocalPushBroadcastReceiver, Play Games video capture and achievements through
 * the client held by JoypleGPGHelper, device probes (Wi‑Fi, memory, storage, network, emulator
 * checks), clipboard and keep-screen-on window flags, and dialogs that answer back to the
 * MainFramework object with UnitySendMessage. requestRegisterPushToken posts a push token to the
 * push server, and GalvanoNotificationResponseHandler turns that reply into a success or failure
 * event. Window flag changes and setCopyBufferString are posted with runOnUiThread; the other
 * methods run on whatever thread calls them.
 */
package com.galvano.oceansandempires;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.galvano.android.http.AbstractRequest;
import com.galvano.android.http.HttpMethod;
import com.galvano.android.http.JSONRequestRunner;
import com.galvano.android.http.OkHttpException;
import com.galvano.android.http.RequestRunner;
import com.galvano.android.http.ResponseListener;
import com.galvano.platform.Galvano;
import com.galvano.platform.GalvanoConfig;
import com.galvano.platform.GalvanoEvent;
import com.galvano.platform.GalvanoEventReceiver;
import com.galvano.platform.account.core.JoypleGPGHelper;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.minoza.nandroidplugin.AES256Cipher;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;
import java.util.prefs.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields and no instance state; methods that touch UnityPlayer.currentActivity assume Unity
 * has already set it.
 */
public class COFPlugin {
    /**
     * Schedules a one-time broadcast to LocalPushBroadcastReceiver time_ms milliseconds after the
     * current wall-clock time, carrying title, message and id as extras; e.g. time_ms 60000 fires
     * about a minute later, and RTC_WAKEUP wakes the device for it.
     */
    public static void SendLocalPush(int id, long time_ms, String title, String message) {
        Intent intent = new Intent(UnityPlayer.currentActivity, LocalPushBroadcastReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("msg", message);
        intent.putExtra("id", id);
        // The boolean extra isMinoZaInGamePush travels with the broadcast for the receiver to
        // read.
        intent.putExtra("isMinoZaInGamePush", true);

        // The id doubles as the PendingIntent request code, so each id names its own alarm;
        // because PendingIntent matching ignores extras, CancelLocalPush can rebuild the same one
        // from the id alone.
        PendingIntent sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, intent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        if (am != null)
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time_ms, sender);
        else
            Log.w("Unity", "[SendLocalPush] AlarmManager is Null");
    }

    /**
     * Rebuilds the PendingIntent SendLocalPush made for this id, with the same receiver class,
     * request code and FLAG_ONE_SHOT, so AlarmManager.cancel removes that pending alarm; an id
     * never scheduled cancels nothing.
     */
    public static void CancelLocalPush(int id) {
        Intent intent = new Intent(UnityPlayer.currentActivity, LocalPushBroadcastReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager am = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        if (am != null)
            am.cancel(sender);
        else
            Log.w("Unity", "[CancelLocalPush] AlarmManager is Null");
    }

    /**
     * Returns the SSID of the current Wi‑Fi connection, or an empty string when the Wi‑Fi service
     * or its connection info is unavailable; the platform usually wraps a named SSID in double
     * quotes.
     */
    public static String GetWifiSSID() {
        String strSSID = "";
        WifiManager wifiMgr = (WifiManager) UnityPlayer.currentActivity.getSystemService(Context.WIFI_SERVICE);

        if (wifiMgr != null) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo != null) {
                strSSID = wifiInfo.getSSID();
            }
        }
        return strSSID;
    }

    /**
     * Opens the Play Games video capture overlay only when JoypleGPGHelper reports a games
     * connection and its GoogleApiClient is connected; otherwise, or on any exception, it only
     * logs.
     */
    public static void gpgsShowVideoOverlayRecord() {
        try {
            Log.d("Unity", "gpgsShowVideoOverlayRecord " + JoypleGPGHelper.getInstance().isConnectedGames());

            if (JoypleGPGHelper.getInstance().isConnectedGames()) {
                GoogleApiClient client = JoypleGPGHelper.getInstance().getGoogleApiClient();
                if (client != null && client.isConnected()) {
                    Intent intent = Games.Videos.getCaptureOverlayIntent(client);
                    UnityPlayer.currentActivity.startActivityForResult(intent, 0);
                }
            }
        } catch (Exception e) {
            Log.w("Unity", "gpgsShowVideoOverlayRecord Exception", e);
        }
    }

    /**
     * Returns false unless the games connection and client are both up and Games.Videos reports
     * capture support; an exception is logged and also yields false.
     */
    public static boolean gpgsIsCaptureSupported() {
        boolean result = false;

        try {
            Log.d("Unity", "gpgsIsCaptureSupported " + JoypleGPGHelper.getInstance().isConnectedGames());

            if (JoypleGPGHelper.getInstance().isConnectedGames()) {
                GoogleApiClient client = JoypleGPGHelper.getInstance().getGoogleApiClient();
                if (client != null && client.isConnected()) {
                    result =  Games.Videos.isCaptureSupported(client);
                }
            }

        } catch (Exception e) {
            Log.w("Unity", "gpgsIsCaptureSupported Exception", e);
        }

        return result;
    }

    /**
     * Walks the running app processes from AndroidProcesses and returns the pid of the first whose
     * package name equals processName, or -1 when none matches.
     */
    public static int getPid(final String processName) {

        List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
        for (AndroidAppProcess process : processes) {
            if (process.getPackageName().equals(processName)) {
                return process.pid;
            }
        }
        return -1;
    }

    /**
     * Unlocks the achievement with this id through Games.Achievements.unlock, only when a
     * connected games client exists. The inner catch logs a failed unlock; the outer one covers
     * failures reaching JoypleGPGHelper.
     */
    public static void gpgsReportProgress(String id) {
        try {
            Log.d("Unity", "gpgsShowVideoOverlayRecord " + JoypleGPGHelper.getInstance().isConnectedGames());

            if (JoypleGPGHelper.getInstance().isConnectedGames()) {
                GoogleApiClient client = JoypleGPGHelper.getInstance().getGoogleApiClient();
                if (client != null && client.isConnected()) {
                    try {
                        Games.Achievements.unlock(client, id);
                    } catch (Exception e) {
                        Log.w("Unity", "gpgsReportProgress Exception", e);
                    }
                }
            }
         } catch (Exception e) {
            Log.w("Unity", "gpgsReportProgress Exception", e);
        }
    }

    /**
     * Finds this app's own pid by package name and asks ActivityManager for its memory info,
     * returning total PSS in kilobytes; when no running process matches, getPid gives -1 and the
     * method returns 0 without querying.
     */
    public static long getProcessMemory() {
        long processMemory = 0;
        int pid = getPid(UnityPlayer.currentActivity.getPackageName());
        if(pid > 0)
        {
            ActivityManager actMng = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
            int[] myMempid = new int[] { pid };
            Debug.MemoryInfo[] memoryInfoArray = actMng.getProcessMemoryInfo(myMempid);

            // Only one pid is passed in, so the loop sets processMemory from that single entry.
            if(memoryInfoArray.length > 0)
            {
                for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                    processMemory = pidMemoryInfo.getTotalPss();
                }
            }
        }
        return processMemory;
    }

    /**
     * Posts task to the activity's UI thread and logs, instead of rethrowing, any Exception it
     * throws, so a failing task does not crash that thread; from another thread the call returns
     * before the task runs, while on the UI thread it runs at once.
     */
    protected static void runSafe(final Runnable task) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    Log.w("Unity", "runSafe Exception", e);
                }
            }
        });
    }

    /**
     * Puts text on the clipboard as a plain-text clip with no label, doing the work on the UI
     * thread through runSafe.
     */
    public static void setCopyBufferString(final String text) {
        runSafe(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(null, text);
                    clipboard.setPrimaryClip(clip);
                } else {
                    Log.w("Unity", "[setCopyBufferString] clipboard is Null");
                }
            }
        });
    }

    /**
     * Posts this user's push token to the push server's /token/setting.json as JSON: user key,
     * game code, device set to 1, token, mobile country code and device language. The reply goes
     * through GalvanoNotificationResponseHandler to a receiver that only logs it; nothing is
     * returned to the caller.
     */
    public static void requestRegisterPushToken(String userKey, String gcmID) {

        Log.d("Unity", "Android API Level" + Build.VERSION.SDK_INT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("Unity", "higher than oreo.");
        }

        JSONObject params = new JSONObject();

        // If any put throws, the JSONException is logged and the request still goes out with the
        // fields added before it.
        try {
            params.put("uid", userKey);
            params.put("gcode", Galvano.getGameCode());
            params.put("device", 1);
            params.put("token", gcmID);
            params.put("mcc", DeviceUtilsManager.getMcc(UnityPlayer.currentActivity.getApplicationContext()));
            params.put("lan", DeviceUtilsManager.getDeviceLanguage(UnityPlayer.currentActivity.getApplicationContext()));

            Log.d("test", "gcode " + Galvano.getGameCode());
            Log.d("test", "mcc " + DeviceUtilsManager.getMcc(UnityPlayer.currentActivity.getApplicationContext()));
            Log.d("test", "lan " + DeviceUtilsManager.getDeviceLanguage(UnityPlayer.currentActivity.getApplicationContext()));

        } catch (JSONException e) {
            Log.w("Unity", "[requestRegisterPushToken] JSONException", e);
        }

        // This receiver only logs the outcome; which of its two methods runs is decided by
        // GalvanoNotificationResponseHandler.
        GalvanoEventReceiver wrappedCallback = new GalvanoEventReceiver() {
            public void onSuccessEvent(GalvanoEvent event, JSONObject eventParams) {
                Log.d("Unity", "[GalvanoEventReceiver] onSuccessEvent " + eventParams.toString());
            }
            public void onFailedEvent(GalvanoEvent event, int errorCode, String errorMessage) {
                Log.d("Unity", "[GalvanoEventReceiver] onFailedEvent " + errorMessage);
            }
        };


        AbstractRequest.Builder builder = new AbstractRequest.Builder(GalvanoConfig.getPushServer() + "/token/setting.json")
                .method(HttpMethod.POST)
                .params(params);

        RequestRunner<JSONObject> runner = new JSONRequestRunner(builder);
        // The event pair is ordered success first, failure second, matching the indexes the
        // handler reads.
        runner.call(new GalvanoNotificationResponseHandler(new GalvanoEvent[]{GalvanoEvent.REGISTER_PUSH_TOKEN, GalvanoEvent.REGISTER_PUSH_TOKEN_FAILED}, wrappedCallback));
    }

    /**
     * Adds FLAG_KEEP_SCREEN_ON on the UI thread, since window flags are changed there; onResumeApp
     * does the same and onPauseApp clears it.
     */
    public static void SetKeepScreenOn() {
        Log.d("Unity", "SetKeepScreenOn");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                UnityPlayer.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * Clears the keep-screen-on flag so the display may sleep while the game is paused;
     * onResumeApp sets it again.
     */
    public static void onPauseApp() {
        Log.d("Unity", "onPauseApp");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                UnityPlayer.currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public static void onResumeApp() {
        Log.d("Unity", "onResumeApp");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                UnityPlayer.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * Copies on the calling thread with the label Text; from Honeycomb on it uses the content
     * ClipboardManager, below that the older text ClipboardManager, which takes plain text only.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void CopyStringToClipboard(String stringToCopy) {
        Log.d("Unity", "CopyStringToClipboard");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipData clip = android.content.ClipData.newPlainText("Text", stringToCopy);
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip (clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(stringToCopy);
        }
    }

    public static String getBootloader() { return Build.BOOTLOADER; }

    /**
     * Returns true only when TelephonyManager reports a device id equal to the fixed literal in
     * the code; if reading it throws SecurityException, such as without phone-state permission,
     * the result stays false.
     */
    public static boolean checkBlustack() {
        boolean find = false;

        TelephonyManager theTelephonyManager = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            find = "000000000000000".equals(theTelephonyManager.getDeviceId());
            Log.d("Unity", "getDeviceId =" + theTelephonyManager.getDeviceId());
        } catch (SecurityException e) {
            Log.w("Unity", "checkBlustack Exception", e);
        }

        return find;
    }

    /**
     * Returns true if any check fires: a kernel version containing x86, an empty or null
     * ANDROID_ID, Build.PRODUCT equal to google_sdk or sdk, Build.HARDWARE containing unknown, or
     * Build.BOOTLOADER containing nox. The checks are ORed, so an x86 kernel alone is enough to
     * make it true.
     */
    public static boolean isEmulator() {
        boolean isEmulator = false;

        final String kernelVersion = System.getProperty("os.version");
        final String androidId = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

        Log.w("Unity", "==========================================================================");
        Log.w("Unity", "kernelVersion: " + kernelVersion);
        Log.w("Unity", "android_id: " + androidId);
        Log.w("Unity", "Build.PRODUCT: " + Build.PRODUCT);
        Log.w("Unity", "Build.BOOTLOADER: " + Build.BOOTLOADER);
        Log.w("Unity", "Build.HARDWARE: " + Build.HARDWARE);

        Log.w("Unity", "==========================================================================");

        isEmulator = (kernelVersion != null && kernelVersion.contains("x86"))
                || (TextUtils.isEmpty(androidId))
                || ("google_sdk".equals(Build.PRODUCT))
                || ("sdk".equals(Build.PRODUCT))
                || Build.HARDWARE.contains("unknown")
                || (Build.BOOTLOADER.contains("nox"))
        ;

        return isEmulator;
    }

    /**
     * A narrower check, true only for Build.PRODUCT google_sdk or Build.HARDWARE containing
     * vbox86; it reads only Build fields, so it needs no activity.
     */
    public static boolean isEmulatorTest() {
        return (("google_sdk".equals(Build.PRODUCT))
                || Build.HARDWARE.contains("vbox86"))
                ;

    }

    /**
     * Stores the choice under the key NightPush in the java.util.prefs user node for
     * GCMJobIntentService's package, so code reading that node and key sees it.
     */
    public static void setNightPush(boolean bNightPush) {
        Preferences pref = Preferences.userNodeForPackage(GCMJobIntentService.class);
        pref.putBoolean("NightPush", bNightPush);
    }

    /**
     * Probes write access by creating and deleting test.txt in this package's obb folder on
     * external storage; any exception, such as denied storage permission or an absent folder,
     * makes it return true.
     */
    public static boolean needFilePermission() {
        boolean bNeedPermission = false;

        String pkgName = UnityPlayer.currentActivity.getPackageName();
        try {
            File testFile = new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + pkgName + "/test.txt");

            testFile.createNewFile();
            testFile.delete();
        }
        catch(Exception e){
            Log.d("Unity", e.getMessage());
            bNeedPermission = true;
        }
        return bNeedPermission;
    }

    /**
     * Looks up its three strings by resource name at run time, so any that resolves to identifier
     * 0 falls back to the built-in English text. The button and a cancel, such as a back press,
     * both send Quit to MainFramework's AndroidAlertDialogCallback.
     */
    public static void showOBBFileAlertDialog() {
        Log.d("Unity", "showAlertDialog");

        int titleID = UnityPlayer.currentActivity.getResources().getIdentifier("OBBAlertDialogTitle", "string", UnityPlayer.currentActivity.getPackageName());
        int msgID = UnityPlayer.currentActivity.getResources().getIdentifier("OBBAlertDialogMsg", "string", UnityPlayer.currentActivity.getPackageName());
        int posBtnTextID = UnityPlayer.currentActivity.getResources().getIdentifier("OBBAlertDialogButtonText", "string", UnityPlayer.currentActivity.getPackageName());

        String title = titleID != 0 ? UnityPlayer.currentActivity.getResources().getString(titleID) : "Notifications";
        String msg = msgID != 0 ? UnityPlayer.currentActivity.getResources().getString(msgID) : "Installed game files are corrupted.\nPlease reinstall the game.";
        String posBtnText = posBtnTextID != 0 ? UnityPlayer.currentActivity.getResources().getString(posBtnTextID) : "Quit Game";

        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(posBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnityPlayer.UnitySendMessage("MainFramework", "AndroidAlertDialogCallback", "Quit");
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UnityPlayer.UnitySendMessage("MainFramework", "AndroidAlertDialogCallback", "Quit");
            }
        });


        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    /**
     * Answers go to the MainFramework method named by callbackLowerCamel: confirm from the
     * positive button, cancel from the negative one or from cancelling the dialog. With
     * isConfirmOnly true no negative button is added and negBtnText goes unused, so cancel can
     * only come from the cancel listener.
     */
    public static void showAlertDialog(String title, String msg, String posBtnText, String negBtnText, final String callbackLowerCamel, boolean isConfirmOnly) {
        Log.d("Unity", "showAlertDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(posBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnityPlayer.UnitySendMessage("MainFramework", callbackLowerCamel, "confirm");
            }
        });
        if(!isConfirmOnly)
        {
            builder.setNegativeButton(negBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UnityPlayer.UnitySendMessage("MainFramework", callbackLowerCamel, "cancel");
                }
            });
        }

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UnityPlayer.UnitySendMessage("MainFramework", callbackLowerCamel, "cancel");
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    /**
     * True only when GoogleApiAvailability returns SUCCESS; any other code, such as one asking for
     * an update, or an exception gives false.
     */
    public static boolean isGooglePlayServicesAvailable() {
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
            return(result == ConnectionResult.SUCCESS);
        } catch(Exception e) {
            Log.w("Unity", "isGooglePlayServicesAvailable Exception", e);
        }
        return false;
    }

    /**
     * Counts the network as reachable when the active one is connected or still connecting; with
     * no active network it logs and returns false.
     */
    public static boolean isNetworkReachable() {
        ConnectivityManager cm = (ConnectivityManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && (networkInfo.isConnectedOrConnecting())) {
            return true;
        } else {
            Log.d("Unity", "Network connect fail");
        }

        return false;
    }

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and refuses to run on the main thread; that
     * or any other failure leaves the empty string.
     */
    public static String getGAID() {
        String AdvertisingId = "";

        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity.getApplicationContext());
            AdvertisingId = adInfo.getId();
        } catch (Exception e) {
            Log.w("Unity", "getGAID  Exception", e);
        }

        return AdvertisingId;
    }

    /**
     * Returns the pushJson extra of the intent that started the current activity, or null when
     * that extra is absent; an exception gives the empty string.
     */
    public static String getPushJson() {
        String returnValue = "";

        try {
            Intent intent = UnityPlayer.currentActivity.getIntent();
            returnValue = intent.getStringExtra("pushJson");
        } catch (Exception e) {
            Log.w("Unity", "getPushJson Exception", e);
        }

        return returnValue;
    }

    /**
     * Hands the string to AES256Cipher.AES_Encode; key and output format are defined there, and
     * its exceptions reach the caller.
     */
    public static String encAES(String str) throws Exception {
        return AES256Cipher.AES_Encode(str);
    }

    /**
     * Reverses encAES through AES256Cipher.AES_Decode; its exceptions likewise reach the caller.
     */
    public static String decAES(String enStr) throws Exception {
        return AES256Cipher.AES_Decode(enStr);
    }

    /**
     * Returns free space in megabytes on external storage when it is mounted, otherwise on the
     * data partition. It multiplies block size by available blocks, e.g. 4096-byte blocks with
     * 262144 free give 1073741824 bytes, which divided by 1024 twice is 1024.0.
     */
    public static float getAvailableStorageSpace()
    {
        // init to recover warning.
        long availableBlocks = 0;
        long blockSize = 0;
        long blockCount = 0;

        boolean bUseExternalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String strStoragePath = bUseExternalStorage ?
                Environment.getExternalStorageDirectory().getPath() :
                Environment.getDataDirectory().getPath();

        StatFs statFs = new StatFs(strStoragePath);

        // Use the long variants from Jelly Bean MR2 on
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            blockCount = statFs.getBlockCountLong();
            // Available blocks count only what apps may use, not the reserved blocks the
            // free-block count would include.
            availableBlocks = statFs.getAvailableBlocksLong();
        } else {
            // The int getters cover older releases; storing them in long variables makes the
            // products below use long arithmetic.
            blockSize = statFs.getBlockSize();
            blockCount = statFs.getBlockCount();
            availableBlocks = statFs.getAvailableBlocks();
        }

        // totalByte feeds only the log; the return value rests on availableByte alone.
        long totalByte = blockSize * blockCount;
        long availableByte = blockSize * availableBlocks;

        float fAvailableSize = (float)(availableByte) / 1024.0f / 1024.0f;

        Log.d("Unity", "getAvailableStorageSpace: UseExternalStorage: " + (bUseExternalStorage ? "True" : "False"));
        Log.d("Unity", "getAvailableStorageSpace: blockSize: " + blockSize);
        Log.d("Unity", "getAvailableStorageSpace: totalBlocks: " + blockCount);
        Log.d("Unity", "getAvailableStorageSpace: availableBlocks: " + availableBlocks);
        Log.d("Unity", "getAvailableStorageSpace: totalSize: " + totalByte);
        Log.d("Unity", "getAvailableStorageSpace: availableSize: " + availableByte);
        Log.d("Unity", "getAvailableStorageSpace: fAvailableSize: " + fAvailableSize);

        return fAvailableSize;
    }

    /**
     * Maps the push server's JSON reply onto the receiver: status 1 fires pairEvent[0] with the
     * whole reply, and anything else, including a missing status read as 0, fires pairEvent[1]
     * with errorCode and errorType from the error object. pairEvent must therefore hold at least
     * two events, success first.
     */
    public static class GalvanoNotificationResponseHandler implements ResponseListener<JSONObject> {

        private GalvanoEvent pairEvent[];
        private GalvanoEventReceiver receiver;

        GalvanoNotificationResponseHandler(GalvanoEvent pairEvent[], GalvanoEventReceiver receiver) {
            this.pairEvent = pairEvent;
            this.receiver = receiver;
        }

        @Override
        public void onComplete(JSONObject result){
            // validate return code
            int returnCode = result.optInt("status");
            if (returnCode == 1) {
                receiver.onSuccessEvent(this.pairEvent[0], result);
            } else {
                JSONObject jsonError = result.optJSONObject("error");
                int errorCode = jsonError.optInt("errorCode");
                String errorType = jsonError.optString("errorType");

                receiver.onFailedEvent(this.pairEvent[1], errorCode, errorType);
            }
        }

        @Override
        public void onException(OkHttpException exception) {
            // A transport failure carries no server error code, so 0 is reported along with the
            // exception message.
            receiver.onFailedEvent(this.pairEvent[1], 0, exception.getMessage());
        }
    }
}
