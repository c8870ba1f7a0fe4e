/*
 * Stand-in for Firebase's FirebaseInstanceId, with Firebase's servers behind it: the first token
 * asked for is issued at once and kept in the app's "com.google.firebase.iid" preferences.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    /**
     * Throws IllegalStateException before FirebaseApp.initializeApp.
     */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    public String getToken() {
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
