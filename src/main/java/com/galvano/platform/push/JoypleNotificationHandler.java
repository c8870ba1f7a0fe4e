package com.galvano.platform.push;

import android.content.Context;
import android.content.Intent;

import com.galvano.oceansandempires.GCMJobIntentService;

/**
 * Hands a received push message to the game's push service as a GCM message, so that an FCM
 * message is shown by the same rules as a GCM one.
 */
public class JoypleNotificationHandler {
    public static JoypleNotificationHandler getInstance() {
        return JoypleNotificationHandlerHolder.instance;
    }

    public void onReceive(Context context, JoyplePushMessage message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtras(message.extras);
        GCMJobIntentService.enqueueWork(context, intent);
    }

    private static final class JoypleNotificationHandlerHolder {
        public static final JoypleNotificationHandler instance = new JoypleNotificationHandler();
    }
}
