/*
 * Static device helpers: the permission probe reads the device serial number through Ddi and
 * answers true unless an exception or NoSuchMethodError is thrown, the file check answers true for
 * any path, and system properties are read reflectively via android.os.SystemProperties.get.
 */
package cn.dorvovan.protocol.spdh.utils;

import com.xinguodu.ddiinterface.Ddi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppFileUtils {
    private AppFileUtils() {
    }

    /**
     * 始终视为文件存在
     *
     * @param path 文件路径
     * @return true
     */
    public static boolean checkFileExist(String path) {
        return true;
    }


    /**
     * 权限检测：能读取设备序列号即视为有权限
     */
    public static boolean checkPermisson() {
        try {
            byte[] dsn = new byte[64];
            // The returned value and buffer contents are ignored; reaching the next line without
            // an exception is what counts as permission.
            Ddi.ddi_sys_read_dsn(dsn);
            return true;
        } catch (Exception | NoSuchMethodError e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 通过反射读取系统属性
     */
    private static String getProperty(String key) {
        String value = null;

        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Class[] types = new Class[]{String.class, String.class};
            // The null second argument is the default that get returns when the key is unset.
            Object[] parameter = new Object[]{key, null};
            Method method = systemPropertiesClass.getMethod("get", types);
            value = (String) method.invoke(systemPropertiesClass, parameter);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException e) {
            e.printStackTrace();
        }

        // Stays null if the reflective lookup or call fails.
        return value;
    }


}
