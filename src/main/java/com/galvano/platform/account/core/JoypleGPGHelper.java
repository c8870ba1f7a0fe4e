package com.galvano.platform.account.core;

import android.content.Context;
import android.os.Bundle;

import com.galvano.platform.Galvano;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Holds the Google Play Games client of the SDK's context. The client is built and connected when
 * the helper is first used with that context; the connection callback marks the games as
 * connected.
 */
public class JoypleGPGHelper implements GoogleApiClient.ConnectionCallbacks {
    private static JoypleGPGHelper instance;

    private final Context context;
    private final GoogleApiClient googleApiClient;
    private boolean connectedGames = false;

    private JoypleGPGHelper(Context context) {
        this.context = context;
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .build();
    }

    public static synchronized JoypleGPGHelper getInstance() {
        Context context = Galvano.getStaticContext();
        if (instance == null || instance.context != context) {
            instance = new JoypleGPGHelper(context);
            instance.googleApiClient.connect();
        }
        return instance;
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public boolean isConnectedGames() {
        return connectedGames;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        connectedGames = true;
    }
}
