/*
 * Demonstrates the external PIN pad: onClick reads its serial number, shows a text on its screen
 * or takes an online PIN on its keys (ISO 9564 format 0 under key index 0). Every result goes to
 * the log TextView.
 */
package com.dorvovan.sdkdemo

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorvovan.common.ByteUtils
import com.dorvovan.oaf.apiv3.device.extpinpad.ExtPinPad
import com.dorvovan.oaf.apiv3.device.pinpad.OnPinPadInputListener
import com.dorvovan.oaf.apiv3.device.pinpad.PinAlgorithmModeEnum

class ExtPinPadActivity : AppCompatActivity() {
    private lateinit var extPinPad: ExtPinPad
    private lateinit var logTxt: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ext_pinpad)
        logTxt = findViewById(R.id.log_txt)
        extPinPad = (application as DORVOVANApplication).deviceEngine!!.extPinPad
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.btn_get_sn -> logTxt.text = "SN: " + extPinPad.sn
            R.id.btn_show_text -> logTxt.text = "showText ret: " + extPinPad.showText("Welcome")
            R.id.btn_input_pin -> extPinPad.inputOnlinePin(intArrayOf(4, 5, 6, 7, 8, 9, 10, 11, 12), 60,
                "4246780000122344", 0, PinAlgorithmModeEnum.ISO9564FMT0, object : OnPinPadInputListener {
                    override fun onInputResult(retCode: Int, data: ByteArray?) {
                        runOnUiThread {
                            logTxt.text = "inputOnlinePin ret: $retCode PinBlock: " + ByteUtils.byteArray2HexString(data)
                        }
                    }

                    override fun onSendKey(keyCode: Byte) {}
                })
        }
    }
}
