/*
 * Demonstrates master-key and work-key operations on the terminal's PIN pad. onCreate takes the
 * PinPad from the application's DeviceEngine and configures DES and a fixed keyboard, then onClick
 * routes each button to one operation: writing master keys, writing four work keys under master
 * key 0, encrypting with the TDKEY work key, computing an X919 MAC, encrypting track data, or
 * collecting an online PIN. The calculations all use key index 0, so master key 0 and its work
 * keys must be written before they can succeed. Every result goes to a toast and to the log
 * TextView through showMessage.
 */
package com.dorvovan.sdkdemo

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.dorvovan.common.ByteUtils
import com.dorvovan.common.LogUtils
import com.dorvovan.oaf.apiv3.DeviceEngine
import com.dorvovan.oaf.apiv3.device.pinpad.AlgorithmModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.CalcModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.MacAlgorithmModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.OnPinPadInputListener
import com.dorvovan.oaf.apiv3.device.pinpad.PinAlgorithmModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.PinKeyboardModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad
import com.dorvovan.oaf.apiv3.device.pinpad.WorkKeyTypeEnum

/**
 *Masterkey, workkey demo
 *主密钥、工作密钥演示
 */
class MasterKeyWorkKeyActivity : AppCompatActivity() {
    /**
     * Mask string for the PIN dialog, shared between inputPin, which clears it, and onSendKey,
     * which appends to it on each key press.
     */
    var text = ""
    private lateinit var pinpad: PinPad
    private lateinit var deviceEngine: DeviceEngine
    private lateinit var tvDesc: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_masterkey)
        tvDesc = findViewById(R.id.log_txt)
        LogUtils.setDebugEnable(true)
        // Non-null assertion: DORVOVANApplication.onCreate must have stored an engine, otherwise this
        // throws NullPointerException and the activity fails to start.
        deviceEngine = (application as DORVOVANApplication).deviceEngine!!
        pinpad = deviceEngine.pinPad
        // Configured before any button can be pressed, so every operation below runs with DES and
        // the fixed keyboard already set.
        pinpad.setAlgorithmMode(AlgorithmModeEnum.DES)         //DES
        pinpad.setPinKeyboardMode(PinKeyboardModeEnum.FIXED)        //Set to lock the keyboard
    }

    @SuppressLint("NonConstantResourceId")
    fun onClick(view: View) {
        when (view.id) {
            R.id.work_key_enc -> workKeyEncrypt()
            R.id.pinpad_tken -> tkEncrypt()
            R.id.input_pin -> inputPin()
            R.id.work_key_inject -> injectWorkKey()
            R.id.pinpad_calMac -> calcMacValue()
            R.id.main_key_inject -> injectMasterKey()
            R.id.masterkey_cipher_inject -> injectCipherMasterKey()
            R.id.pinpad_custom_layout -> startActivity(
                Intent(
                    this,
                    PinpadCustomLayoutActivity::class.java
                )
            )
        }
    }

    /**
     * 注入主密钥
     * mainKeyId："0"
     * keyValue："31313131313131313131313131313131"
     */

    private fun injectMasterKey() {
        // Writes the 16-byte key decoded from the 32 hex digits into master key slot 0, the slot
        // the work key writes and calculations below use; 0 is reported as success, any other
        // value as its code.
        val result = pinpad.writeMKey(
            0,
            ByteUtils.hexString2ByteArray("31313131313131313131313131313131"),
            16
        )
        Toast.makeText(this, getString(R.string.result) + result, Toast.LENGTH_SHORT).show()
        showMessage("writeMKey: " + if (result == 0) "success" else "ret: $result")
    }

    private fun injectCipherMasterKey() {
        // Uses the four-argument writeMKey overload and targets slot 1, so the key in slot 0 that
        // the other operations rely on is left alone.
        val result = pinpad.writeMKey(
            1,
            ByteUtils.hexString2ByteArray("31313131313131313131313131313131"),
            16,
            0
        )
        Toast.makeText(this, getString(R.string.result) + result, Toast.LENGTH_SHORT).show()
        showMessage("writeMKey: " + if (result == 0) "success" else "ret: $result")
    }

    /**
     *write work key
     *write work key, note that it is the current main key encryption, and the write work key is the key after the
     *
     * main key decrypts it
     * writeWKey.
     * mainKeyId："0"
     * keyType：keyIndex："0"
     * keyValue：key value "31313131313131313131313131313131"
     */
    private fun injectWorkKey() {
        // All four work key types get the same value under master key 0; each write runs even if
        // an earlier one failed, and each result is reported separately.
        val resultMACKEY = pinpad.writeWKey(
            0,
            WorkKeyTypeEnum.MACKEY,
            ByteUtils.hexString2ByteArray("31313131313131313131313131313131"),
            16
        )
        val resultPINKEY = pinpad.writeWKey(
            0,
            WorkKeyTypeEnum.PINKEY,
            ByteUtils.hexString2ByteArray("31313131313131313131313131313131"),
            16
        )
        val resultTDKEY = pinpad.writeWKey(
            0,
            WorkKeyTypeEnum.TDKEY,
            ByteUtils.hexString2ByteArray("31313131313131313131313131313131"),
            16
        )
        val resultTEK = pinpad.writeWKey(
            0,
            WorkKeyTypeEnum.ENCRYPTIONKEY,
            ByteUtils.hexString2ByteArray("31313131313131313131313131313131"),
            16
        )
        showMessage(
            """
                write MACKEY: ${if (resultMACKEY == 0) "success" else "ret:$resultMACKEY"}
                write PINKEY: ${if (resultPINKEY == 0) "success" else "ret:$resultPINKEY"}
                write TDKEY: ${if (resultTDKEY == 0) "success" else "ret:$resultTDKEY"}
                write ENCRYPTIONKEY: ${if (resultTEK == 0) "success" else "ret:$resultTEK"}
                """.trimIndent()
        )
    }

    /**
     * Work key encryption interface.
     * Steps: write main key --> write work key --> encrypt PIN
     * Apply work key type specified for encryption
     */
    private fun workKeyEncrypt() {
        // Sixteen zero bytes, two 8-byte DES blocks, are the plaintext; the full array length is
        // passed so both blocks are encrypted with TDKEY under index 0.
        val data = ByteUtils.hexString2ByteArray("00000000000000000000000000000000")
        val result =
            pinpad.calcByWKey(
                0,
                WorkKeyTypeEnum.TDKEY,
                data,
                data.size,
                CalcModeEnum.ENCRYPT)
        Toast.makeText(this, ByteUtils.byteArray2HexString(result), Toast.LENGTH_SHORT).show()
        showMessage("calcByWKey TDKEY: " + ByteUtils.byteArray2HexString(result))
    }

    /**
     * MAC算法   MAC algorithm
     * mainKeyId："0"
     * keyType：keyIndex："0"
     * keyValue："31313131313131313131313131313131"
     */
    fun calcMacValue() {
        val data = ByteUtils.hexString2ByteArray("10000005000000007800000000080006")
        // MAC over the 16 data bytes in X919 mode with key index 0, so injectWorkKey must have
        // written the MAC work key first.
        val macData = pinpad.calcMac(0, MacAlgorithmModeEnum.X919, data)
        LogUtils.debug("macData:{}", ByteUtils.byteArray2HexString(macData))
        Toast.makeText(this, "mac: " + ByteUtils.byteArray2HexString(macData), Toast.LENGTH_SHORT)
            .show()
        showMessage("calcMac X919: " + ByteUtils.byteArray2HexString(macData))
    }

    private fun tkEncrypt() {
        // The track data is decoded from hex and its full byte length is passed to
        // encryptTrackData with key index 0.
        val bTk = ByteUtils.hexString2ByteArray("6212260200103692998D26032209259991693")
        val enData = pinpad.encryptTrackData(0, bTk, bTk.size)
        // A null result is treated as failure and shows the encryption_fail string instead of hex.
        if (enData == null) {
            Toast.makeText(this,getString(R.string.encryption_fail), Toast.LENGTH_SHORT).show()        } else {
            Toast.makeText(this, ByteUtils.byteArray2HexString(enData), Toast.LENGTH_SHORT)
                .show()
        }
        showMessage("encryptTrackData TDKEY: " + ByteUtils.byteArray2HexString(enData))
    }

    /**
     * PIN Method **/
    private fun inputPin() {
        text = ""
        val dv = layoutInflater.inflate(R.layout.dialog_inputpin_layout, null)
        val tv = dv.findViewById<TextView>(R.id.input_pin)
        val alertDialog = AlertDialog.Builder(this)
            .setView(dv)
            .create()
        // Touches outside do not close the dialog; onInputResult dismisses it when entry ends.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
        // Accepted PIN lengths are 4 through 12 digits.
        val supportLen = intArrayOf(4, 5, 6, 7, 8, 9, 10, 11, 12)
        val pan = "4246780000122344"
        // Requests an online PIN block in ISO 9564 format 0 with key index 0, which combines the
        // entered PIN with the given PAN; the listener gets each key press and the final result.
        pinpad.inputOnlinePin(
            supportLen,
            60,
            pan,
            0,
            PinAlgorithmModeEnum.ISO9564FMT0,
            object : OnPinPadInputListener {

                // Runs when entry ends: closes the dialog, toasts the return code and shows the
                // PIN block in data as hex.
                override fun onInputResult(retCode: Int, data: ByteArray?) {
                    alertDialog.dismiss()
                    println("onInputResult->$retCode, ${ByteUtils.byteArray2HexStringWithSpace(data)}")
                    runOnUiThread {
                        Toast.makeText(this@MasterKeyWorkKeyActivity,retCode.toString(),Toast.LENGTH_SHORT).show()
                    }
                    showMessage("inputOnlinePin PinBlock: " + ByteUtils.byteArray2HexString(data))
                }

                override fun onSendKey(keyCode: Byte) {
                    // key code -2 adds no mask character
                    text += if (keyCode.toInt() == -2) "" else "* "
                    // The UI update is posted with runOnUiThread because the listener is not
                    // assumed to run on the main thread.
                    runOnUiThread { tv.text = text }
                }
            })
    }

    /**
     * Posts to the UI thread so both click handlers and pin pad callbacks can update the log view.
     */
    fun showMessage(msg: String) {
        runOnUiThread { tvDesc.text = msg }
    }
}
