package com.galvano.platform.playgame;

import android.content.Context;

public class JoypleGooglePlayGameService {
    private static final String PC_FEATURE = "com.google.android.play.feature.HPE_EXPERIENCE";

    public static JoypleGooglePlayGameService GetInstance() {
        return JoypleGooglePlayGameServiceHolder.instance;
    }

    /**
     * True when the game runs in Google Play Games on PC, which the device reports as a system
     * feature.
     */
    public boolean isGooglePC(Context context) {
        return context.getPackageManager().hasSystemFeature(PC_FEATURE);
    }

    private static final class JoypleGooglePlayGameServiceHolder {
        public static final JoypleGooglePlayGameService instance = new JoypleGooglePlayGameService();
    }
}
