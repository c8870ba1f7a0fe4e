package com.galvano.android.http;

/**
 * Sends one request and tells the listener its outcome.
 */
public interface RequestRunner<T> {
    void call(ResponseListener<T> listener);
}
