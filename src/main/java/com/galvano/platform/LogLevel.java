/*
 * Two logging levels: DEBUG and RELEASE.
 */
package com.galvano.platform;

public enum LogLevel {
    DEBUG,
    RELEASE
}
