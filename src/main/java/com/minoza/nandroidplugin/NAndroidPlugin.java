/*
 * Static helpers called from Unity that act on UnityPlayer.currentActivity: a device capability
 * check, network, storage, Wi-Fi and process queries, clipboard writes, alert dialogs, AES
 * helpers, gallery and camera launches, and permission checks. Results go back to Unity either as
 * return values or through UnityPlayer.UnitySendMessage to named game objects such as
 * MainFramework and FirebaseComp. Apart from CheckDevice, every method dereferences
 * currentActivity without a null check, so these must only be called while a Unity activity is
 * current. Only setCopyBufferString hops to the UI thread via runSafe; the others run on the
 * caller's thread.
 */
package com.minoza.nandroidplugin;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class NAndroidPlugin {

    /**
     * Warns the player when the device looks too weak. When the CheckDeviceStatus flag is set,
     * total RAM in MB is compared against CheckDeviceRamSize and the OpenGL ES version against
     * CheckDeviceOpenGLVersion, and a one-button alert with configurable texts is shown if either
     * falls short.
     */
    public static void CheckDevice() {
        Util.LogD("NAndroidPlugin.CheckDevice");
        Context context = UnityPlayer.currentActivity;

        if (context == null) {
            Util.LogW("NAndroidPlugin.CheckDevice: context is NULL");
        }
        else {
            boolean CheckDeviceStatus = Util.GetBoolean(context, "CheckDeviceStatus");
            if (CheckDeviceStatus == true) {
                int checkDeviceRamSize = Util.GetInteger(context, "CheckDeviceRamSize");
                int checkDeviceOpenGLVersion = Util.GetInteger(context, "CheckDeviceOpenGLVersion");
                Util.LogD("checkDeviceRamSize: " + checkDeviceRamSize + " checkDeviceOpenGLVersion: " + checkDeviceOpenGLVersion);

                String sTitle = Util.GetString(context, "CheckDeviceDialogTitle", "Notifications");
                String sMessage = Util.GetString(context, "CheckDeviceDialogMsg", "The application may not be supported on your current device.\n(Recommended: Graphics API OpenGL 3.0 or above, 2GB or more RAM)");
                String sButtonText = Util.GetString(context, "CheckDeviceDialogButtonText", "Confirm");

                // total RAM in MB
                long totalMemory = 0;

                // check memory
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) // 4.1
                {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    if (am != null) {
                        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                        am.getMemoryInfo(memInfo);
                        // totalMem is in bytes, so dividing by 1048576 gives MB, for example
                        // 3221225472 bytes becomes 3072.
                        totalMemory = memInfo.totalMem / (1024 * 1024);
                    }
                } else // below 4.1: read MemTotal (kB) from /proc/meminfo
                {
                    String[] MemInfoSplit = null;
                    try {
                        RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
                        // The first line of /proc/meminfo looks like "MemTotal:  2048000 kB";
                        // cutting at kB and splitting on spaces leaves the number as the last
                        // token, because split drops trailing empty strings.
                        MemInfoSplit = reader.readLine().split("kB")[0].split(" ");
                        reader.close();
                    } catch (FileNotFoundException e) {
                        Util.LogW("onCreate_RamCheck FileNotFoundException: " + e.getMessage());
                    } catch (IOException e) {
                        Util.LogW("onCreate_RamCheck IOException: " + e.getMessage());
                    }

                    if (MemInfoSplit != null && MemInfoSplit.length > 0) {
                        int iMem = Integer.parseInt(MemInfoSplit[MemInfoSplit.length - 1]);
                        // The kB value is divided by 1024 to get MB, for example 2048000 becomes
                        // 2000.
                        totalMemory = Math.round(iMem / 1024);
                    }
                }

                // compare the device's OpenGL ES version against the configured minimum
                boolean isGles3 = false;
                int glesVersion = 0;
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
                    // reqGlEsVersion packs the major version in the upper 16 bits and the minor in
                    // the lower 16, so 3.0 is 0x30000; the configured minimum is compared in that
                    // same packed form.
                    glesVersion = configurationInfo.reqGlEsVersion;
                    if (glesVersion >= checkDeviceOpenGLVersion )
                        isGles3 = true;
                }

                Util.LogW("TotalMemory: " + totalMemory + ", reqGlESVersion: " + glesVersion + " PossibleOpenGL3.0: " + (isGles3 ? "True" : "False"));

                // Equality with the RAM threshold already counts as too little. If the
                // ActivityManager was unavailable, isGles3 stays false and the dialog is shown
                // anyway.
                if (totalMemory <= checkDeviceRamSize || !isGles3)
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UnityPlayer.currentActivity);
                    alertDialogBuilder.setTitle(sTitle);
                    alertDialogBuilder.setMessage(sMessage);
                    alertDialogBuilder.setPositiveButton(sButtonText, new DialogInterface.OnClickListener() {
                        // The button only dismisses the dialog; nothing is sent back to Unity.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialogBuilder.show();
                }
            }
        }
    }

    /**
     * Returns an empty string when no WifiManager or connection info is available; otherwise it
     * returns whatever getSSID reports.
     */
    public static String GetWifiSSID() {
        String ret = "";

        WifiManager wifiManager = (WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null)
        {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo != null)
            {
                ret = wifiInfo.getSSID();
            }
        }
        Util.LogD("GetWifiSSID: " + ret);
        return ret;
    }
    /**
     * Scans the running app processes for an exact processName match and returns its pid, or -1
     * when nothing matches or no ActivityManager is available.
     */
    public static int getPid(String packageName)
    {
        int ret = -1;
        ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        if(am != null)
        {
            List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo info : pids)
            {
                if(info.processName.equals(packageName))
                {
                    ret = info.pid;
                    break;
                }
            }
        }
        Util.LogD("getPid: " + ret);
        return ret;
    }
    /**
     * Posts the runnable to the activity's UI thread and logs, rather than propagates, any
     * Exception it throws. The caller returns before the runnable has run.
     */
    private static void runSafe(final Runnable r) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    r.run();
                }
                catch(Exception e)
                {
                    Util.LogW("runSafe Exception: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Writes the text to the clipboard on the UI thread with no clip label, whereas
     * CopyStringToClipboard writes it on the calling thread with the label Text.
     */
    public static void setCopyBufferString(final String text)
    {
        Util.LogD("setCopyBufferString");
        runSafe(new Runnable() {
            @Override
            public void run() {
                final ClipboardManager clipboardMgr = (ClipboardManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardMgr != null)
                {
                    clipboardMgr.setPrimaryClip(ClipData.newPlainText(null, text));
                }
                else
                    Util.LogW("[setCopyBufferString] ClipboardManager is Null");
            }
        });
    }

    public static void CopyStringToClipboard(final String stringToCopy)
    {
        Util.LogD("CopyStringToClipboard");

        ClipData clip = ClipData.newPlainText("Text", stringToCopy);
        ClipboardManager clipboardMgr = (ClipboardManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardMgr != null)
        {
            clipboardMgr.setPrimaryClip(clip);
        }
        else
        {
            Util.LogW("[CopyStringToClipboard] ClipboardManager is Null");
        }
    }

    /**
     * Shows a fatal dialog for corrupted install files. Each text is looked up as a string
     * resource by name, and the English default is kept when getIdentifier returns 0, meaning no
     * such resource exists.
     */
    public static void showOBBFileAlertDialog() {
        Util.LogD("showAlertDialog");

        String title = "Notifications";
        String msg = "Installed game files are corrupted.\nPlease reinstall the game.";
        String button = "Quit Game";

        int titleID = UnityPlayer.currentActivity.getResources().getIdentifier("OBBAlertDialogTitle", "string", UnityPlayer.currentActivity.getPackageName());
        int msgID = UnityPlayer.currentActivity.getResources().getIdentifier("OBBAlertDialogMsg", "string", UnityPlayer.currentActivity.getPackageName());
        int buttonID = UnityPlayer.currentActivity.getResources().getIdentifier("OBBAlertDialogButtonText", "string", UnityPlayer.currentActivity.getPackageName());

        if (titleID != 0)
            title = UnityPlayer.currentActivity.getResources().getString(titleID);
        if (msgID != 0)
            msg = UnityPlayer.currentActivity.getResources().getString(msgID);
        if (buttonID != 0)
            button = UnityPlayer.currentActivity.getResources().getString(buttonID);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg);
        // Both the button and cancelling (back key or outside touch) send Quit to MainFramework,
        // so every way of leaving the dialog reports the same outcome.
        alertDialogBuilder.setPositiveButton(button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UnityPlayer.UnitySendMessage("MainFramework", "AndroidAlertDialogCallback", "Quit");
            }
        });

        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UnityPlayer.UnitySendMessage("MainFramework", "AndroidAlertDialogCallback", "Quit");
            }
        });

        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.show();
    }

    /**
     * Generic dialog whose result goes to the MainFramework method named by callback: confirm for
     * the positive button and cancel for the negative button or for dismissing the dialog. With
     * isOneButtonDialog, negativeButton is ignored and cancel can only come from dismissal.
     */
    public static void showAlertDialog(String title, String msg, String positiveButton, String negativeButton, final String callback, boolean isOneButtonDialog)
    {
        Util.LogW("showAlertDialog");

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UnityPlayer.UnitySendMessage("MainFramework", callback, "confirm");
            }
        });

        if (!isOneButtonDialog)
        {
            alertDialogBuilder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    UnityPlayer.UnitySendMessage("MainFramework", callback, "cancel");
                }
            });
        }

        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                UnityPlayer.UnitySendMessage("MainFramework", callback, "cancel");
            }
        });

        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.show();
    }

    public static boolean isNetworkReachable() {
        boolean isConnected = false;

        ConnectivityManager manager = (ConnectivityManager)UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null)
        {
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting()); // a connecting network also counts as reachable
        }

        if (!isConnected) {
            Util.LogW("Network connect fail");
        }

        return isConnected;
    }

    /**
     * Returns free space in MB as a float, taken from external storage when it is mounted and from
     * the data directory otherwise.
     */
    public static float getAvailableStorageSpace() {

        boolean useExternalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        String path = "";

        if (useExternalStorage)
            path = Environment.getExternalStorageDirectory().getPath();
        else
            path = Environment.getDataDirectory().getPath();

        StatFs stat = new StatFs(path);

        long blockSize = 0;
        long totalBlocks = 0;
        long availableBlocks = 0;

        // The long getters exist from API 18; older devices use the int getters, whose values are
        // widened to long before multiplying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
            availableBlocks = stat.getAvailableBlocksLong();
        }
        else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
            availableBlocks = stat.getAvailableBlocks();
        }

        long totalSize = (totalBlocks * blockSize);
        long availableSize = (availableBlocks * blockSize);

        // For example, 262144 available blocks of 4096 bytes give 1073741824 bytes, which is
        // 1024.0 MB.
        float fAvailableSize = (availableSize / 1024f) / 1024f;

        Util.LogD("getAvailableStorageSpace: UseExternalStorage: " + (useExternalStorage ? "True" : "False"));
        Util.LogD("getAvailableStorageSpace: TotalBlockSize: " + totalBlocks + ",availableBlockSize: " + availableBlocks + "(BlockSize: " + blockSize + ")");
        Util.LogD("getAvailableStorageSpace: TotalSize: " + totalSize + ", availableSize: " + availableSize + "(" + fAvailableSize + ")");

        return fAvailableSize;
    }

    public static void SetLogEnable(boolean bEnable)
    {
        // Calls with the value already in effect do nothing, so the state change is logged only
        // once per switch.
        if (Util.IsLogEnabled() != bEnable)
        {
            Util.SetLogEnable(bEnable);
            Util.LogI("LogEnable: " + (bEnable ? "True" : "False"));
        }
   }

    /**
     * Thin wrappers over AES256Cipher; any exception it throws passes straight to the caller.
     */
    public static String encAES(String str) throws Exception {
        return AES256Cipher.AES_Encode(str) ;
    }

    public static String decAES(String enStr) throws Exception {
        return AES256Cipher.AES_Decode(enStr) ;
    }

    public static void openGallery()
    {
        Util.LogW("Plugin OpenGallery");

        // UnityProxyActivity reads IsPhoto to choose between picking from the gallery (false) and
        // taking a photo (true).
        Intent intent = new Intent(UnityPlayer.currentActivity, UnityProxyActivity.class);
        intent.putExtra("IsPhoto", false);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public static void openCamera()
    {
        Util.LogW("Plugin OpenCamera");

        Intent intent = new Intent(UnityPlayer.currentActivity, UnityProxyActivity.class);
        intent.putExtra("IsPhoto", true);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Reports a gallery or camera result to the FirebaseComp object as JSON, for example
     * {"path":"...","succeeded":"true","cancelled":"false","error":0}. The two flags are sent as
     * strings, while error stays a number. If building the JSON fails, the error is only logged
     * and Unity receives nothing.
     */
    public static void ImageFireCallback(boolean succeeded, boolean cancelled, String path, int error ) {
        Util.LogD("UnityProxyActivity: onActivityResult(jsonRet)");
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("path", path);
            jsonObject.put("succeeded", succeeded ? "true" : "false");
            jsonObject.put("cancelled", cancelled ? "true" : "false");
            jsonObject.put("error", error);
            UnityPlayer.UnitySendMessage("FirebaseComp", "CallUpdateProfilepathChange", jsonObject.toString());
        } catch (JSONException e) {
            Util.LogW("[NAndroidPlugin] ImageFireCallback JsonString Error" + e.getMessage());
        }
    }

    public static boolean IsPermissionGranted(String permission) {
        return (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permission) == PackageManager.PERMISSION_GRANTED);
    }


    public static void GotoPermissionSetting()
    {
        // Opens this app's system details screen, where the user can grant permissions by hand;
        // FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
        Intent appdetailIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + UnityPlayer.currentActivity.getPackageName()));
        appdetailIntent.addCategory(Intent.CATEGORY_DEFAULT);
        appdetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UnityPlayer.currentActivity.startActivity(appdetailIntent);
    }

}
