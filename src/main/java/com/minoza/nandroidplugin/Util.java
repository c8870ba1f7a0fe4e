/*
 * Static helpers for a Unity Android plugin: look up string, integer and boolean resources by name
 * in the app's own package with fallback defaults, show a short toast over Unity's current
 * activity, and write logcat messages under one tag. Logging is gated by one shared static flag,
 * which hides debug, information and verbose messages when off, while warnings and errors are
 * always written. No instance is needed; every member is static.
 */
package com.minoza.nandroidplugin;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class Util {
    private static final String TAG = "Unity";
    /**
     * Read by every Log call and changed only by SetLogEnable; it starts true, so all levels are
     * written until it is turned off.
     */
    private static boolean bLogEnabled = true;



    static void showToast(final String message) {
        // Toast must be shown from a thread with a Looper, so the work is posted to the activity's
        // UI thread because callers may run on Unity's own thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String GetString(Context context, String strKey) {
        return GetString(context, strKey, "");
    }
    public static String GetString(Context context, String strKey, String strDefault) {
        // getIdentifier returns 0 when no string of that name exists, so the >= 1 test picks the
        // default; for example, a missing key yields strDefault, or "" from the one-argument form.
        return context.getResources().getIdentifier(strKey, "string", context.getPackageName()) >= 1 ?
                context.getString(context.getResources().getIdentifier(strKey, "string", context.getPackageName())) :
                strDefault;
    }

    public static int GetInteger(Context context, String strKey) {

        // -1 is returned both for a missing key and for a resource whose value is -1, so callers
        // cannot tell the two apart.
        return GetInteger(context, strKey, -1);
    }
    public static int GetInteger(Context context, String strKey, int nDefault) {
        int index = context.getResources().getIdentifier(strKey, "integer", context.getPackageName());

        return index >= 1 ?
                context.getResources().getInteger(index) :
                    nDefault;
    }


    public static boolean GetBoolean(Context context, String strKey) {

        return GetBoolean(context, strKey, false);
    }
    public static boolean GetBoolean(Context context, String strKey, boolean bDefault) {
        // Same name lookup as the other getters, but of type "bool"; a missing key gives bDefault,
        // which is false in the short form.
        int index = context.getResources().getIdentifier(strKey, "bool", context.getPackageName());

        return index >= 1 ?
                context.getResources().getBoolean(index) :
                bDefault;
    }

    public enum eLogType {
        LOG_DEBUG,
        LOG_INFORMATION,
        LOG_VERBOSE,
        LOG_WARNING,
        LOG_ERROR,
    }
    static public void LogD(String strMsg) { Log(eLogType.LOG_DEBUG, strMsg); }
    static public void LogI(String strMsg) { Log(eLogType.LOG_INFORMATION, strMsg); }
    static public void LogV(String strMsg) { Log(eLogType.LOG_VERBOSE, strMsg); }
    static public void LogW(String strMsg) { Log(eLogType.LOG_WARNING, strMsg); }
    static public void LogE(String strMsg) { Log(eLogType.LOG_ERROR, strMsg); }

    static private void Log(eLogType eType, String strMsg) {
        // With logging off, LogD is dropped while LogW still reaches logcat, because only warnings
        // and errors force the flag true.
        boolean bIsEnabled = bLogEnabled;
        if (!bIsEnabled
                && (eType == eLogType.LOG_WARNING
                        || eType == eLogType.LOG_ERROR))
            bIsEnabled = true;

        if (bIsEnabled) {
            // Empty messages are never written; a null message throws NullPointerException here.
            if (!strMsg.isEmpty()) {
                switch (eType) {
                    case LOG_DEBUG:
                        Log.d(TAG, strMsg);
                        break;
                    case LOG_INFORMATION:
                        Log.i(TAG, strMsg);
                        break;
                    case LOG_VERBOSE:
                        Log.v(TAG, strMsg);
                        break;
                    case LOG_WARNING:
                        Log.w(TAG, strMsg);
                        break;
                    case LOG_ERROR:
                        Log.e(TAG, strMsg);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    static void SetLogEnable(boolean bEnable) {
        if (bLogEnabled != bEnable) {
            bLogEnabled = bEnable;
        }
    }
    static boolean IsLogEnabled() { return bLogEnabled; }

}
