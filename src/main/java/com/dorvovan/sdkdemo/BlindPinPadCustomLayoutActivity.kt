/*
 * Builds a blind PIN entry screen: once layout is done it measures each key button's on-screen
 * rectangle and gives these rectangles to the PIN pad, which returns the digit order to print on
 * the keys. It then switches the pad to accessibility mode, registers a hover listener that logs
 * when the cancel or OK key is touched, and starts online PIN entry. Key presses arrive through
 * the PIN pad listener rather than button clicks. They update a masked asterisk string, and the
 * final return code is shown as a toast before the activity finishes. The layout must be set
 * before input starts, and measuring only works after views have their sizes.
 */
package com.dorvovan.sdkdemo

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dorvovan.common.ByteUtils
import com.dorvovan.common.LogUtils
import com.dorvovan.oaf.apiv3.DeviceEngine
import com.dorvovan.oaf.apiv3.device.pinpad.OnHoverListener
import com.dorvovan.oaf.apiv3.device.pinpad.OnPinPadInputListener
import com.dorvovan.oaf.apiv3.device.pinpad.PinAlgorithmModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.PinKeyboardModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.PinKeyboardViewModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadLayoutEntity
import com.dorvovan.oaf.apiv3.platform.BeepVolumeModeEnum

class BlindPinPadCustomLayoutActivity : AppCompatActivity() {
    private lateinit var deviceEngine: DeviceEngine
    private lateinit var pinpad: PinPad
    private lateinit var mKeyboard1: Button
    private lateinit var mKeyboard2: Button
    private lateinit var mKeyboard3: Button
    private lateinit var mKeyboard4: Button
    private lateinit var mKeyboard5: Button
    private lateinit var mKeyboard6: Button
    private lateinit var mKeyboard7: Button
    private lateinit var mKeyboard8: Button
    private lateinit var mKeyboard9: Button
    private lateinit var mKeyboard0: Button
    private lateinit var mKeyboardClear: Button
    private lateinit var mKeyboardConfirm: Button
    private lateinit var mKeyboard: View
    private lateinit var tvPin: TextView
    /**
     * Masked PIN text: each key reported by the pad appends "* ", and key code -2 resets it to
     * empty, so digits are never shown.
     */
    var pwdTxt = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blind_pinpad_custom_layout)
        // The application must already hold a device engine; the !! throws if it is null.
        deviceEngine = (application as DORVOVANApplication).deviceEngine!!
        pinpad = deviceEngine.pinPad
        deviceEngine.platform.setBeepMode(BeepVolumeModeEnum.BEEP_MODE_CUSTOM, 100)
        LogUtils.setDebugEnable(true)

        pinpad.setPinKeyboardMode(PinKeyboardModeEnum.FIXED)

        mKeyboard = findViewById(R.id.keyboard_view)
        mKeyboard1 = findViewById(R.id.keyboard_1)
        mKeyboard2 = findViewById(R.id.keyboard_2)
        mKeyboard3 = findViewById(R.id.keyboard_3)
        mKeyboard4 = findViewById(R.id.keyboard_4)
        mKeyboard5 = findViewById(R.id.keyboard_5)
        mKeyboard6 = findViewById(R.id.keyboard_6)
        mKeyboard7 = findViewById(R.id.keyboard_7)
        mKeyboard8 = findViewById(R.id.keyboard_8)
        mKeyboard9 = findViewById(R.id.keyboard_9)
        mKeyboard0 = findViewById(R.id.keyboard_0)
        mKeyboardClear = findViewById(R.id.keyboard_clear)
        mKeyboardConfirm = findViewById(R.id.keyboard_confirm)

        tvPin = findViewById<TextView>(R.id.tv_blind_input_pin)

        // Posting delays measuring until after the first layout pass; run directly in onCreate,
        // getLocationOnScreen, width and height would still be zero.
        mKeyboard.post {
            val pinpadLayout = PinpadLayoutEntity()
            // The location array is reused by every setupKey call and overwritten each time.
            val location = IntArray(2)

            setupKey(location, mKeyboard1) {
                pinpadLayout.key1 = it
            }
            setupKey(location, mKeyboard2) {
                pinpadLayout.key2 = it
            }
            setupKey(location, mKeyboard3) {
                pinpadLayout.key3 = it
            }
            setupKey(location, mKeyboard4) {
                pinpadLayout.key4 = it
            }
            setupKey(location, mKeyboard5) {
                pinpadLayout.key5 = it
            }
            setupKey(location, mKeyboard6) {
                pinpadLayout.key6 = it
            }
            setupKey(location, mKeyboard7) {
                pinpadLayout.key7 = it
            }
            setupKey(location, mKeyboard8) {
                pinpadLayout.key8 = it
            }
            setupKey(location, mKeyboard9) {
                pinpadLayout.key9 = it
            }
            setupKey(location, mKeyboard0) {
                pinpadLayout.key10 = it
            }
            setupKey(location, mKeyboardClear) {
                pinpadLayout.keyClear = it
            }
            setupKey(location, mKeyboardConfirm) {
                pinpadLayout.keyConfirm = it
            }

            // The returned bytes give the digit for each key position, and a null result skips
            // labeling and PIN entry entirely.
            val number = pinpad.setBlindPinPadLayout(pinpadLayout)

            LogUtils.debug("Number:{}", ByteUtils.byteArray2HexString(number))

            number?.let { num ->
                mKeyboard1.text = number[1].toString()
                mKeyboard2.text = number[2].toString()
                mKeyboard3.text = number[3].toString()
                mKeyboard4.text = number[4].toString()
                mKeyboard5.text = number[5].toString()
                mKeyboard6.text = number[6].toString()
                mKeyboard7.text = number[7].toString()
                mKeyboard8.text = number[8].toString()
                mKeyboard9.text = number[9].toString()
                mKeyboard0.text = number[0].toString()

                // PIN lengths from 4 through 11 digits are accepted.
                val supportLen = intArrayOf(4, 5, 6, 7, 8, 9, 10, 11)

                // ISO 9564 format 0 combines the PIN with account number digits, so this sample
                // number feeds the PIN block.
                val pan: ByteArray = ByteUtils.string2ASCIIByteArray("1234567890123")

                pinpad.setPinKeyboardViewMode(PinKeyboardViewModeEnum.VIEW_5_ACCESSIBILITY_MODE)
                pinpad.setPinKeyboardMode(PinKeyboardModeEnum.ACCESSIBILITY)
                pinpad.setBlindPinPadOnHoverListener(object : OnHoverListener {
                    override fun onHoverKey(key: Byte) {
                        LogUtils.debug(
                            "OnHover key:{}",
                            ByteUtils.byteArray2HexString(byteArrayOf(key))
                        )
                        when {
                            // Only the two codes this code logs as Cancel and OK get extra
                            // logging; other hovered keys are just logged as hex.
                            key.toInt() == 0x18 -> {
                                LogUtils.debug("Current onHover Cancel key")
                            }
                            key.toInt() == 0x0D -> {
                                LogUtils.debug("Current onHover OK key")
                            }
                        }
                    }
                })
                pinpad.inputOnlinePin(supportLen,
                    120,
                    pan,
                    0,
                    PinAlgorithmModeEnum.ISO9564FMT0,
                    object : OnPinPadInputListener {
                        override fun onInputResult(retCode: Int, data: ByteArray) {
                            // The result may arrive off the main thread, and showing a toast or
                            // finishing the activity needs the UI thread.
                            runOnUiThread {
                                LogUtils.debug(
                                    "retCode:{} PinBlock:{}",
                                    retCode,
                                    ByteUtils.byteArray2HexString(data)
                                )

                                Toast.makeText(this@BlindPinPadCustomLayoutActivity, retCode.toString(), Toast.LENGTH_SHORT).show()
                                finish()
                            }
                        }

                        override fun onSendKey(key: Byte) {
                            LogUtils.error("keyCode:{}", key)
                            // A -2 from the pad clears the masked text, and any other code adds
                            // one mask, so three digits give "* * * ".
                            if (key.toInt() == -2) {
                                pwdTxt = ""
                            } else {
                                pwdTxt += "* "
                            }
                            setPinText(pwdTxt)
                        }
                    })
            }

        }
    }

    /**
     * Builds the key's rectangle in screen coordinates from its top-left corner and size. For a
     * button at (100, 800) that is 200 by 150 pixels, the result is Rect(100, 800, 300, 950). The
     * callback stores it in the matching layout slot.
     */
    private fun setupKey(location: IntArray, key: Button, setKey: (Rect) -> Unit) {
        key.getLocationOnScreen(location)

        val rect = Rect()
        rect.left = location[0]
        rect.top = location[1]
        rect.right = rect.left + key.width
        rect.bottom = rect.top + key.height

        setKey(rect)
    }

    /**
     * PIN pad callbacks can run on another thread, so the TextView update is posted to the UI
     * thread.
     */
    fun setPinText(msg: String) {
        runOnUiThread { tvPin.text = msg }
    }

    /**
     * Only logs; PIN entry is not cancelled when the activity stops.
     */
    override fun onStop() {
        super.onStop()
        LogUtils.debug("stop---------")
    }
}
