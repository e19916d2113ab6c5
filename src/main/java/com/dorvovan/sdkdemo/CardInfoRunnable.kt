/*
 * Shows the builder's text, read when run rather than when built, in an alert dialog.
 */
package com.dorvovan.sdkdemo

import android.app.AlertDialog

/**
 * 弹窗显示卡信息
 */
class CardInfoRunnable(
    private val activity: MainActivity1,
    private val builder: StringBuilder
) : Runnable {
    override fun run() {
        AlertDialog.Builder(activity).setMessage(builder.toString()).create().show()
    }
}
