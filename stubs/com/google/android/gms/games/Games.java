/*
 * Stand-in for Google Play Games: screen capture is supported from Android 5.0 (MediaProjection),
 * the capture overlay is an activity of Google Play services, and unlocked achievements are kept
 * in the "com.google.android.gms.games" preferences in place of Google's servers.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

public final class Games {
    public static final VideosApi Videos = new VideosApi();
    public static final AchievementsApi Achievements = new AchievementsApi();

    public static final class VideosApi {
        public Intent getCaptureOverlayIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY").setPackage("com.google.android.gms");
        }

        public boolean isCaptureSupported(GoogleApiClient client) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        }
    }

    public static final class AchievementsApi {
        public void unlock(GoogleApiClient client, String id) {
            SharedPreferences prefs = client.getContext().getSharedPreferences("com.google.android.gms.games", Context.MODE_PRIVATE);
            Set<String> unlocked = new HashSet<>(prefs.getStringSet("unlocked", new HashSet<String>()));
            unlocked.add(id);
            prefs.edit().putStringSet("unlocked", unlocked).commit();
        }
    }
}
