/*
 * Wraps android.util.Log under one fixed tag and formats messages with String.format in Locale.US.
 * Every method except eWithForce stays silent unless the level is DEBUG. Logging starts disabled
 * at RELEASE, and only setLogLevel changes this; the flag is volatile, so a change made on one
 * thread is seen on others.
 */
package com.galvano.platform.common.log;

import android.util.Log;

import com.galvano.platform.LogLevel;

import java.util.Locale;

public class JoypleLogger {


    private static String TAG = "[JoypleLog]";
    private static LogLevel LOG_LEVEL = LogLevel.RELEASE;
    private static volatile boolean DISABLED = true;

    public static void setLogLevel(LogLevel logLevel) {
        LOG_LEVEL = logLevel;

        // Any level other than DEBUG, not just RELEASE, turns logging off.
        if (LOG_LEVEL == LogLevel.DEBUG) {
            DISABLED = false;
        } else {
            DISABLED = true;
        }
    }

    public static LogLevel getLogLevel() {
        return LOG_LEVEL;
    }

    public static void v(String format, Object... args) {
        if (DISABLED) {
            return;
        }
        // Formatting happens only after the disabled check, so a format string with a stray %
        // throws only while logging is enabled.
        Log.v(TAG, String.format(Locale.US, format, args));
    }

    public static void w(String msg) {
        if (DISABLED) {
            return;
        }
        Log.w(TAG, msg);
    }

    public static void w(String format, Object... args) {
        if (DISABLED) {
            return;
        }
        Log.w(TAG, String.format(Locale.US, format, args));
    }

    public static void d(String msg) {
        if (DISABLED) {
            return;
        }
        Log.d(TAG, msg);
    }

    public static void d(String format, Object... args) {
        if (DISABLED) {
            return;
        }
        Log.d(TAG, String.format(Locale.US, format, args));
    }

    public static void i(String format, Object... args) {
        if (DISABLED) {
            return;
        }
        Log.i(TAG, String.format(Locale.US, format, args));
    }

    public static void e(String msg) {
        if (DISABLED) {
            return;
        }
        Log.e(TAG, msg);
    }

    public static void e(String format, Object... args) {
        if (DISABLED) {
            return;
        }
        Log.e(TAG, String.format(Locale.US, format, args));
    }

    public static void e(Throwable tr, String format, Object... args) {
        if (DISABLED) {
            return;
        }
        Log.e(TAG, String.format(Locale.US, format, args), tr);
    }

    /**
     * Ignores the disabled flag and logs the message as given, without formatting.
     */
    public static void eWithForce(String msg) {
        Log.e(TAG, msg);
    }
}
