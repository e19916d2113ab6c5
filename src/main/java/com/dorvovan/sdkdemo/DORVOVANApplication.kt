/*
 * Creates the DeviceEngine at process start and keeps it in deviceEngine, which activities reach
 * by casting application.
 */
package com.dorvovan.sdkdemo

import android.app.Application
import com.dorvovan.oaf.apiv3.APIProxy
import com.dorvovan.oaf.apiv3.DeviceEngine

class DORVOVANApplication : Application(){
    var deviceEngine: DeviceEngine? = null
    override fun onCreate() {
        super.onCreate()
        deviceEngine = APIProxy.getDeviceEngine(this)
        deviceEngine?.getEmvHandler2("app2")
    }
}
