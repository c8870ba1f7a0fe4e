package com.galvano.platform;

import android.content.Context;

import com.galvano.gnss.resources.R;

/**
 * Entry point of the SDK. JoypleUnityActivity hands it the application context at start-up.
 */
public class Galvano {
    private static Context staticContext;

    public static void initialize(Context context) {
        staticContext = context.getApplicationContext();
    }

    public static Context getStaticContext() {
        return staticContext;
    }

    /**
     * The game code is the app's "app_id" string resource, read as a number.
     */
    public static int getGameCode() {
        return Integer.parseInt(staticContext.getString(R.string.app_id));
    }
}
