/*
 * Handles scanner initialisation. On a zero init code it starts a scan with argument 60 and passes
 * a second listener, which turns each scan result code into a toast. Any non-zero init or start
 * status gives an error toast instead. This outer listener only acts in onInitResult.
 */
package com.dorvovan.sdkdemo

import com.dorvovan.oaf.apiv3.device.scanner.OnScannerListener
import com.dorvovan.oaf.apiv3.device.scanner.Scanner

/**
 * 扫码测试，结果回调
 */
class ScannerTestListener(
    private val scanner: Scanner,
    private val activity: MainActivity1
) : OnScannerListener {
    override fun onInitResult(retCode: Int) {
        if (retCode == 0) {
            // The inner listener receives the scan outcome; its init callback is deliberately
            // empty.
            val startScanResult = scanner.startScan(60,object :OnScannerListener{
                override fun onInitResult(retCode: Int) {

                }

                override fun onScannerResult(retCode: Int, data: String) {
                    // -3 and -2001 get their own messages, 0 appends the data after a space, and
                    // any other code shows the generic failure.
                    when (retCode) {
                        -3 -> {
                            activity.showToastInCoroutine(activity.getString(R.string.scanner_timeout))
                        }
                        -2001 -> {
                            activity.showToastInCoroutine(activity.getString(R.string.scanner_customer_exit))
                        }
                        0 -> activity.showToastInCoroutine(activity.getString(R.string.scanner_content) + " " + data)
                        else -> {
                            activity.showToastInCoroutine(activity.getString(R.string.scanner_fail))
                        }
                    }
                }

            })
            // Any non-zero status returned by startScan is reported as a start error.
            if (startScanResult != 0) {
                activity.showToastInCoroutine(activity.getString(R.string.scanner_start_error))
            }
        } else {
            // A non-zero init code skips scanning entirely.
            activity.showToastInCoroutine(activity.getString(R.string.scanner_init_error))
        }
    }

    /**
     * Empty because scan results reach the inner listener given to startScan.
     */
    override fun onScannerResult(retCode: Int, data: String) {}
}
