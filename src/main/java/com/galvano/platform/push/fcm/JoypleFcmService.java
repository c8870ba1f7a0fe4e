/*
 * Bridges Firebase Cloud Messaging callbacks into the push layer. A new registration token goes to
 * the ResultReceiver held by the JoyplePushService singleton. An incoming message's data payload
 * is flattened into a Bundle, wrapped in a JoyplePushMessage and handed to the
 * JoypleNotificationHandler singleton. The service keeps no state of its own between callbacks.
 */
package com.galvano.platform.push.fcm;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.push.JoypleNotificationHandler;
import com.galvano.platform.push.JoyplePushMessage;
import com.galvano.platform.push.JoyplePushService;

import java.util.Iterator;
import java.util.Map;

public class JoypleFcmService extends FirebaseMessagingService {
    final String TAG = "[JoypleFcmService]";

    public JoypleFcmService() {
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d(TAG, "new Issued Token - " + token);
        sendTokenToReceiver(token);
    }

    private void sendTokenToReceiver(String registrationToken) {
        JoypleLogger.d(TAG+"sendTokenToReceiver");

        // If the singleton holds no receiver, the token is only logged and lost; nothing here
        // keeps it for a later attempt.
        ResultReceiver receiver = JoyplePushService.getInstance().getReceiver();
        if (receiver == null) {
            JoypleLogger.d(TAG + "JoyplePushService receiver is null!!!!!");
            return;
        }

        Bundle data = new Bundle();
        data.putString("service_tag", TAG);

        // Result code 1 with a null Bundle signals a null or empty token, while code -1 carries
        // the token under registration_id next to service_tag.
        if (TextUtils.isEmpty(registrationToken)) {
            receiver.send(1, null);
        } else {
            data.putString("registration_id", registrationToken);
            receiver.send(-1, data);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Bundle bundle = new Bundle();
        Iterator<Map.Entry<String, String>> msgIterator = remoteMessage.getData().entrySet().iterator();
        // topic is stored before the data entries are copied, so a data key named topic would
        // overwrite the sender value.
        bundle.putString("topic", remoteMessage.getFrom());
        while (msgIterator.hasNext()) {
            Map.Entry<String, String> entry = msgIterator.next();
            bundle.putString(entry.getKey(), entry.getValue());
        }
        Context context = this.getApplicationContext();
        JoyplePushMessage pushMessage = new JoyplePushMessage(context, bundle);
        JoypleNotificationHandler.getInstance().onReceive(context, pushMessage);
    }
}
