package com.galvano.platform.push;

import android.content.Context;
import android.os.Bundle;

/**
 * One received push message: its fields as string extras.
 */
public class JoyplePushMessage {
    final Bundle extras;

    public JoyplePushMessage(Context context, Bundle extras) {
        this.extras = extras;
    }
}
