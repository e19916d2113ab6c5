package com.dorvovan.common;

import android.util.Log;

/**
 * Log lines in the SLF4J style: each "{}" in the format takes the next argument, arguments left over
 * are appended, and a trailing Throwable is logged with its stack trace.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";
    private static boolean debugEnable = true;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void debug(String format, Object... args) {
        if (debugEnable) {
            Log.d(TAG, format(format, args));
        }
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    static String format(String format, Object... args) {
        int count = args == null ? 0 : args.length;
        Throwable throwable = count > 0 && args[count - 1] instanceof Throwable ? (Throwable) args[count - 1] : null;
        if (throwable != null) {
            count--;
        }
        StringBuilder sb = new StringBuilder();
        int arg = 0;
        int from = 0;
        int slot;
        while (arg < count && (slot = format.indexOf("{}", from)) >= 0) {
            sb.append(format, from, slot).append(args[arg++]);
            from = slot + 2;
        }
        sb.append(format.substring(from));
        while (arg < count) {
            sb.append(' ').append(args[arg++]);
        }
        if (throwable != null) {
            sb.append('\n').append(Log.getStackTraceString(throwable));
        }
        return sb.toString();
    }
}
