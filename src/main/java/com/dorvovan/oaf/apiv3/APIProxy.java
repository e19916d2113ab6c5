package com.dorvovan.oaf.apiv3;

import android.content.Context;

/**
 * Entry to the SDK: hands out the process's one DeviceEngine.
 */
public class APIProxy {
    private static DeviceEngine deviceEngine;

    public static synchronized DeviceEngine getDeviceEngine(Context context) {
        if (deviceEngine == null) {
            deviceEngine = new DeviceEngineImpl(context.getApplicationContext());
        }
        return deviceEngine;
    }
}
