/*
 * Stand-in for Google Play services' GoogleCloudMessaging: tells a GCM intent's message type.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Null for an intent that is no received message; else its "message_type", "gcm" for data.
     */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : "gcm";
    }
}
