/*
 * Builds a PIN entry screen on the app's own keys, the non-blind twin of
 * BlindPinPadCustomLayoutActivity: once layout is done it measures each key button's on-screen
 * rectangle and gives these rectangles to the PIN pad, which returns the digit order to print on
 * the keys, then starts online PIN entry with the master key screen's keys. The return code is
 * shown as a toast before the activity finishes.
 */
package com.dorvovan.sdkdemo

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dorvovan.common.ByteUtils
import com.dorvovan.common.LogUtils
import com.dorvovan.oaf.apiv3.device.pinpad.OnPinPadInputListener
import com.dorvovan.oaf.apiv3.device.pinpad.PinAlgorithmModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadLayoutEntity

class PinpadCustomLayoutActivity : AppCompatActivity() {
    private lateinit var pinpad: PinPad

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pinpad_custom_layout)
        pinpad = (application as DORVOVANApplication).deviceEngine!!.pinPad
        // Index 0 is the "0" key (key10), then keys 1 to 9.
        val keys = listOf(R.id.keyboard_0, R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_3, R.id.keyboard_4,
            R.id.keyboard_5, R.id.keyboard_6, R.id.keyboard_7, R.id.keyboard_8, R.id.keyboard_9)
            .map { findViewById<Button>(it) }

        // Measuring waits for the first layout pass, as in BlindPinPadCustomLayoutActivity.
        findViewById<View>(R.id.keyboard_view).post {
            val pinpadLayout = PinpadLayoutEntity()
            pinpadLayout.key1 = rectOf(keys[1])
            pinpadLayout.key2 = rectOf(keys[2])
            pinpadLayout.key3 = rectOf(keys[3])
            pinpadLayout.key4 = rectOf(keys[4])
            pinpadLayout.key5 = rectOf(keys[5])
            pinpadLayout.key6 = rectOf(keys[6])
            pinpadLayout.key7 = rectOf(keys[7])
            pinpadLayout.key8 = rectOf(keys[8])
            pinpadLayout.key9 = rectOf(keys[9])
            pinpadLayout.key10 = rectOf(keys[0])
            pinpadLayout.keyClear = rectOf(findViewById(R.id.keyboard_clear))
            pinpadLayout.keyConfirm = rectOf(findViewById(R.id.keyboard_confirm))

            // A null result skips labeling and PIN entry.
            val number = pinpad.setPinPadLayout(pinpadLayout) ?: return@post
            keys.forEachIndexed { i, key -> key.text = number[i].toString() }

            pinpad.inputOnlinePin(intArrayOf(4, 5, 6, 7, 8, 9, 10, 11, 12), 60, "4246780000122344", 0,
                PinAlgorithmModeEnum.ISO9564FMT0, object : OnPinPadInputListener {
                    override fun onInputResult(retCode: Int, data: ByteArray?) {
                        runOnUiThread {
                            LogUtils.debug("retCode:{} PinBlock:{}", retCode, ByteUtils.byteArray2HexString(data))
                            Toast.makeText(this@PinpadCustomLayoutActivity, retCode.toString(), Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }

                    override fun onSendKey(keyCode: Byte) {}
                })
        }
    }

    /**
     * The key's rectangle in screen coordinates.
     */
    private fun rectOf(key: View): Rect {
        val location = IntArray(2)
        key.getLocationOnScreen(location)
        return Rect(location[0], location[1], location[0] + key.width, location[1] + key.height)
    }
}
