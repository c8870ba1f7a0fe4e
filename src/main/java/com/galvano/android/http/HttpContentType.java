/*
 * Pairs each of three constants with a fixed content-type string that getString returns unchanged.
 */
package com.galvano.android.http;

public enum HttpContentType {
    FORM_URL_ENCODED("application/x-www-form-urlencoded"), JSON("application/json"), GZIP("gzip");

    private String contentType;

    HttpContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getString() {
        return contentType;
    }
}
