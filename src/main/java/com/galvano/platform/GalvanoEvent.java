/*
 * Events reported to GalvanoEventReceiver: push-token registration succeeded or failed.
 */
package com.galvano.platform;

public enum GalvanoEvent {
    REGISTER_PUSH_TOKEN,
    REGISTER_PUSH_TOKEN_FAILED
}
