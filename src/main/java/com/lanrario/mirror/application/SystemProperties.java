package com.lanrario.mirror.application;

import java.lang.reflect.Method;

/**
 * Reads the platform's android.os.SystemProperties, which apps can only reach by reflection.
 * As on the platform, an unset key gives "" or the given default.
 */
public class SystemProperties {
    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
