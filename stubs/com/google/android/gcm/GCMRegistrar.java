/*
 * Stand-in for the gcm.jar helper GCMRegistrar: it sends REGISTER and UNREGISTER requests to the
 * device's GCM service (package com.google.android.gsf) and keeps the registration state in the
 * "com.google.android.gcm" preferences.
 */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class GCMRegistrar {
    private static final String GSF_PACKAGE = "com.google.android.gsf";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_ON_SERVER = "onServer";
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTime";
    private static final String PROPERTY_ON_SERVER_LIFESPAN = "onServerLifeSpan";
    public static final long DEFAULT_ON_SERVER_LIFESPAN_MS = 7L * 24 * 60 * 60 * 1000;

    /**
     * Throws UnsupportedOperationException on a device without the GCM service.
     */
    public static void checkDevice(Context context) {
        try {
            // Only the package lookup is done here; the real GCMRegistrar also throws
            // UnsupportedOperationException when the device's API level is below 8.
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
        }
    }

    /**
     * Throws IllegalStateException when the app does not define its C2D_MESSAGE permission.
     */
    public static void checkManifest(Context context) {
        // Checks only that the permission is defined; the real one also inspects the app's
        // broadcast receivers for the GCM intents and throws IllegalStateException when none are
        // declared.
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    public static void register(Context context, String... senderIds) {
        // Only sends the request; the real register also resets its retry backoff state before
        // sending.
        Intent intent = serviceRequest(context, "com.google.android.c2dm.intent.REGISTER");
        intent.putExtra("sender", TextUtils.join(",", senderIds));
        context.startService(intent);
    }

    public static void unregister(Context context) {
        context.startService(serviceRequest(context, "com.google.android.c2dm.intent.UNREGISTER"));
    }

    private static Intent serviceRequest(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(GSF_PACKAGE);
        // The pending intent tells the GCM service which app asks.
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        return intent;
    }

    /**
     * "" when not registered, or when the id was saved by another version of the app.
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (!registrationId.isEmpty() && prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE) != getAppVersion(context)) {
            prefs.edit().remove(PROPERTY_REG_ID).commit();
            return "";
        }
        return registrationId;
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        long expirationTime = System.currentTimeMillis() + getRegisterOnServerLifespan(context);
        getPreferences(context).edit()
                .putBoolean(PROPERTY_ON_SERVER, flag)
                .putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime)
                .commit();
    }

    /**
     * A registration on the server counts only until its lifespan has run out.
     */
    public static boolean isRegisteredOnServer(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs.getBoolean(PROPERTY_ON_SERVER, false)
                && System.currentTimeMillis() <= prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
    }

    public static void setRegisterOnServerLifespan(Context context, long lifespan) {
        getPreferences(context).edit().putLong(PROPERTY_ON_SERVER_LIFESPAN, lifespan).commit();
    }

    public static long getRegisterOnServerLifespan(Context context) {
        return getPreferences(context).getLong(PROPERTY_ON_SERVER_LIFESPAN, DEFAULT_ON_SERVER_LIFESPAN_MS);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
