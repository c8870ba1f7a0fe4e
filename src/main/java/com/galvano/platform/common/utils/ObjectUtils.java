package com.galvano.platform.common.utils;

public class ObjectUtils {
    /**
     * True for null and for "".
     */
    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }
}
