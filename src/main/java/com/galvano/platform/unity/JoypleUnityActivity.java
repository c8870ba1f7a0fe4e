/*
 * Unity's player activity, extended so that the SDK gets its context when the game starts.
 */
package com.galvano.platform.unity;

import android.os.Bundle;

import com.galvano.platform.Galvano;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The Unity activity that starts the SDK.
 */
public class JoypleUnityActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Galvano keeps only the application context. Until this runs, Galvano.getStaticContext
        // returns null and getGameCode fails.
        Galvano.initialize(this);
    }
}
