/*
 * Callback for SDK events: success carries JSON parameters, failure an error code and message.
 */
package com.galvano.platform;

import org.json.JSONObject;

public interface GalvanoEventReceiver {
    void onSuccessEvent(GalvanoEvent event, JSONObject eventParams);

    void onFailedEvent(GalvanoEvent event, int errorCode, String errorMessage);
}
