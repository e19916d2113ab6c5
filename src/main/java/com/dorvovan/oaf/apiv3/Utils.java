package com.dorvovan.oaf.apiv3;

import java.lang.reflect.Method;

public class Utils {
    /** The system property key, or defaultValue when it is unset or cannot be read. */
    public static String getProperty(String key, String defaultValue) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (ReflectiveOperationException e) {
            return defaultValue;
        }
    }
}
