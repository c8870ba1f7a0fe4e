/*
 * Pairs each login kind with its integer code and a notifyExternal flag, which is true only for
 * REFRESH_TOKEN and RETRY_API. valueOf(int) maps a code back to a constant through a switch and
 * does not scan values().
 */
package com.galvano.platform.common;

public enum AuthType {
    NONE(0, false),
    GUEST(1, false),
    JOYPLE(3, false),
    FACEBOOK(4, false),
    GOOGLE(5, false),
    TWITTER(6, false),
    NAVER(7, false),
    GOOGLE_PLAY(8, false),
    REFRESH_TOKEN(9, true),
    JOIN(10, false),
    RETRY_API(11, true),
    CHINA_360(12, false),
    KAKAO(28, false);

    private int loginType;
    private boolean notifyExternal;

    private AuthType(int loginType, boolean notifyExternal) {
        this.loginType = loginType;
        this.notifyExternal = notifyExternal;
    }

    public int getLoginType() {
        return loginType;
    }

    public boolean isNotifyExternal() {
        return notifyExternal;
    }

    /**
     * Codes 22 and 23 also map to FACEBOOK, so the result's code can differ from the input:
     * valueOf(22).getLoginType() returns 4. Any code not listed, such as 2 or a negative number,
     * becomes GUEST instead of failing, so a caller cannot tell an unknown code from a real guest
     * login.
     */
    public static AuthType valueOf(int loginType) {
        AuthType authType = AuthType.GUEST;
        switch (loginType) {
            case 0:
                authType = AuthType.NONE;
                break;
            case 1:
                authType = AuthType.GUEST;
                break;
            case 3:
                authType = AuthType.JOYPLE;
                break;
            case 4:
            case 22:
            case 23:
                authType = AuthType.FACEBOOK;
                break;
            case 5:
                authType = AuthType.GOOGLE;
                break;
            case 6:
                authType = AuthType.TWITTER;
                break;
            case 7:
                authType = AuthType.NAVER;
                break;
            case 8:
                authType = AuthType.GOOGLE_PLAY;
                break;
            case 9:
                authType = AuthType.REFRESH_TOKEN;
                break;
            case 10:
                authType = AuthType.JOIN;
                break;
            case 11:
                authType = AuthType.RETRY_API;
                break;
            case 12:
                authType = AuthType.CHINA_360;
                break;
            case 28:
                authType = AuthType.KAKAO;
                break;
            default:
                authType = AuthType.GUEST;
                break;
        }
        return authType;
    }

}
