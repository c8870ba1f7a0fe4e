package com.galvano.android.http;

/**
 * A request that failed: the transport failed, the server answered with an HTTP error status, or
 * the reply could not be parsed.
 */
public class OkHttpException extends Exception {
    public OkHttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
