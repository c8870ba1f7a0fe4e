package com.galvano.oceansandempires;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the alarm set by COFPlugin.SendLocalPush and shows its title and message as
 * notification "id", unless the app is in the foreground.
 */
public class LocalPushBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Unity", "[LocalPushBroadcastReceiver] onReceive");
        UnityGCMNotificationManager.showNotification(context, intent.getStringExtra("title"), intent.getStringExtra("msg"), intent.getIntExtra("id", 0), true);
    }
}
