package com.galvano.platform.push;

import android.os.ResultReceiver;

/**
 * Push state of the SDK: the receiver that new push tokens are handed to, if one is registered.
 */
public class JoyplePushService {
    private ResultReceiver receiver;

    public static JoyplePushService getInstance() {
        return JoyplePushServiceHolder.instance;
    }

    public ResultReceiver getReceiver() {
        return receiver;
    }

    private static final class JoyplePushServiceHolder {
        public static final JoyplePushService instance = new JoyplePushService();
    }
}
