package com.galvano.platform.common.utils;

public class JoypleUtil {
    /**
     * A log tag prefix from the class's simple name, e.g. "[DeviceUtilsManager] ".
     */
    public static String GetClassTagName(Class<?> cls) {
        return "[" + cls.getSimpleName() + "] ";
    }
}
