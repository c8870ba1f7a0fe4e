package com.galvano.platform;

/**
 * Server settings of the SDK. The push server's base URL has no trailing slash; callers append
 * the path, as in "/token/setting.json".
 */
public class GalvanoConfig {
    private static String pushServer = "https://push-server.example";

    public static String getPushServer() {
        return pushServer;
    }

    public static void setPushServer(String url) {
        pushServer = url;
    }
}
