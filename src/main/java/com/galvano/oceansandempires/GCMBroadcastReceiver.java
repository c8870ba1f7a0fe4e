/*
 * Forwards each broadcast it receives to GCMJobIntentService: it retargets the same intent at that
 * service by explicit component, hands it to enqueueWork for background processing, then reports
 * RESULT_OK to an ordered broadcast's sender.
 */
package com.galvano.oceansandempires;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Unity", "[GCMBroadcastReceiver] onReceive: " + intent.getAction());
        ComponentName comp = new ComponentName(context.getPackageName(), GCMJobIntentService.class.getName());
        intent.setComponent(comp);

        Log.d("Unity", "[GCMBroadcastReceiver] Call GCMJobIntentService.enqueueWork");
        GCMJobIntentService.enqueueWork(context, intent);

        setResultCode(Activity.RESULT_OK);
    }
}
