package com.galvano.android.http;

/**
 * Told on the main thread how a request ended: its parsed reply, or the failure.
 */
public interface ResponseListener<T> {
    void onComplete(T result);

    void onException(OkHttpException exception);
}
