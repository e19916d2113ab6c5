/*
 * Small helpers for file and permission checks, plus a reflective reader of Android system
 * properties. The two public checks return true without inspecting anything, and getProperty
 * returns null whenever the lookup fails.
 */
package cn.dorvovan.protocol.iso8583.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppFileUtils {
    private AppFileUtils() {
    }

    public static boolean checkPermisson() {
        return true;
    }

    /**
     * Check whether the file exists by absolute path
     *
     * @param path
     * @return
     */
    public static boolean checkFileExist(String path) {
        // The path argument is not consulted, so the result is true for any path, including null.
        return true;
    }

    /**
     * 获取系统属性
     *
     * @param key
     * @return
     */
    private static String getProperty(String key) {
        String value = null;
        try {
            // android.os.SystemProperties is reached by reflection, and its static get(String,
            // String) is invoked with the key and a null default; because the method is static,
            // the receiver passed to invoke is ignored.
            Class<?> spCls = Class.forName("android.os.SystemProperties");
            Class<?>[] typeArgs = new Class<?>[2];
            typeArgs[0] = String.class;
            typeArgs[1] = String.class;
            Object[] valueArgs = new Object[2];
            valueArgs[0] = key;
            valueArgs[1] = null;
            Method method = spCls.getMethod("get", typeArgs);
            value = (String) (method.invoke(spCls, valueArgs));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Every reflection failure is only printed, so the caller sees null both when the property
        // is unset and when the lookup itself failed.
        return value;
    }
}
