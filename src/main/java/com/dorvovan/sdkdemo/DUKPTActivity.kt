/*
 * Demonstrates DUKPT with TDES on the terminal's PIN pad, the TDES twin of DUKPTAESActivity.
 * onCreate switches the shared PinPad into DUKPT/DES mode. Button taps routed through onClick then
 * inject the IPEK and KSN, read or step the KSN, encrypt, compute a MAC or capture an online PIN,
 * all on one key slot. Results go to logTxt and short toasts.
 */
package com.dorvovan.sdkdemo

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.dorvovan.common.ByteUtils.byteArray2HexStringWithSpace
import com.dorvovan.common.ByteUtils.hexString2ByteArray
import com.dorvovan.oaf.apiv3.device.pinpad.AlgorithmModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.DesAlgorithmModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.DukptAlgorithmModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.DukptKeyModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.DukptKeyTypeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.MacAlgorithmModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.OnPinPadInputListener
import com.dorvovan.oaf.apiv3.device.pinpad.PinAlgorithmModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad

class DUKPTActivity : AppCompatActivity() {
    private lateinit var pinpad: PinPad
    lateinit var logTxt: TextView
    /**
     * Every DUKPT call here names this one slot, so the other buttons act on whatever the inject
     * button loaded into it.
     */
    private val KEYINDEX = 7
    /**
     * A 10-byte initial KSN taken from 20 hex digits and sent along with the IPEK at injection.
     */
    private val KSN = hexString2ByteArray("FFFF9876543210E00000")
    /**
     * A 16-byte key taken from 32 hex digits; its length goes along as IPEK.size.
     */
    private val IPEK = hexString2ByteArray("6AC292FAA1315B4D858AB3A3D7D5933A")

    /**
     * Masked echo for the PIN dialog, two characters per key press.
     */
    var text = ""

    /**
     * pinpad comes from the application's deviceEngine, and the !! throws a NullPointerException
     * when that is null. The two mode calls pick DUKPT and then its TDES variant before any button
     * touches the slot.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dukpt)
        logTxt = findViewById(R.id.log_txt)
        pinpad = (application as DORVOVANApplication).deviceEngine!!.pinPad
        pinpad.setAlgorithmMode(AlgorithmModeEnum.DUKPT)
        pinpad.setDukptAlgorithmMode(DukptAlgorithmModeEnum.DES)
    }

    /**
     * Dispatches the layout's buttons by id, and ids not listed do nothing. Integer result codes
     * are toasted after the result string, and 0 means success for PinPad.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.btn_dukpt_inject -> {
                val result = pinpad.dukptKeyInject(KEYINDEX, DukptKeyTypeEnum.IPEK, IPEK, IPEK.size, KSN)
                Toast.makeText(this, getString(R.string.result) + result, Toast.LENGTH_SHORT).show()
            }
            R.id.btn_get_ksn -> {
                val nowKsn = pinpad.dukptCurrentKsn(KEYINDEX)
                // dukptCurrentKsn gives null on failure, and return leaves the log as it was.
                if (nowKsn == null) {
                    Toast.makeText(this, getString(R.string.dukptgetksnfailed), Toast.LENGTH_SHORT).show()
                    return
                }
                logTxt.text = "KSN:${byteArray2HexStringWithSpace(nowKsn)}"
            }
            R.id.btn_increase_ksn -> {
                val result = pinpad.dukptKsnIncrease(KEYINDEX)
                Toast.makeText(this, getString(R.string.result) + result, Toast.LENGTH_SHORT).show()
            }
            R.id.btn_dukpt_encrypt -> {
                // Sixteen zero bytes, two TDES blocks, in CBC with a zero IV.
                val data = hexString2ByteArray("00000000000000000000000000000000")
                val cryDatas = pinpad.dukptEncrypt(KEYINDEX, DukptKeyModeEnum.REQUEST, data, data.size,
                    DesAlgorithmModeEnum.CBC, hexString2ByteArray("0000000000000000"))
                if (cryDatas == null) {
                    Toast.makeText(this, getString(R.string.dukptencryptfail), Toast.LENGTH_SHORT).show()
                    return
                }
                logTxt.text = "encryDatas:${byteArray2HexStringWithSpace(cryDatas)}"
            }
            R.id.btn_dukpt_mac -> {
                val data = hexString2ByteArray("3131313131313131313131313131313131313131313131313131313131313131")
                // 32 bytes from 64 hex digits, four 8-byte blocks, MACed in plain CBC mode under
                // the slot's key.
                val macData = pinpad.calcMac(KEYINDEX, MacAlgorithmModeEnum.CBC, data)
                logTxt.text = "mac:${byteArray2HexStringWithSpace(macData)}"
            }
            R.id.btn_dukpt_online_pin -> inputPinTest()
        }
    }

    /**
     * Opens a dialog that a touch outside cannot cancel, then starts PIN entry. It allows lengths
     * 4 to 12 and a timeout of 60, and uses format 0 under the DUKPT slot. The listener fills the
     * dialog and closes it.
     */
    private fun inputPinTest() {
        // The reset makes a new dialog start empty even after an earlier entry was left
        // unfinished.
        text = ""
        val dv = layoutInflater.inflate(R.layout.dialog_inputpin_layout, null)
        val tv = dv.findViewById<TextView>(R.id.input_pin)
        val alertDialog = AlertDialog.Builder(this).setView(dv).create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()

        val supportLen = intArrayOf(4, 5, 6, 7, 8, 9, 10, 11, 12)
        pinpad.inputOnlinePin(supportLen, 60, "4012345678909", KEYINDEX, PinAlgorithmModeEnum.ISO9564FMT0,
            object : OnPinPadInputListener {
                override fun onInputResult(retCode: Int, data: ByteArray?) {
                    // dismiss runs on the listener's thread, while the log and toast updates are
                    // posted to the UI thread.
                    alertDialog.dismiss()
                    runOnUiThread {
                        // data is nullable and goes as it is to the hex formatter.
                        logTxt.text = "PinBlock:${byteArray2HexStringWithSpace(data)}"
                        Toast.makeText(this@DUKPTActivity, retCode.toString(), Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onSendKey(keyCode: Byte) {
                    // -2 clears the masked input, 8 removes the last "* " mark
                    if (keyCode == (-2).toByte()) {
                        text = ""
                    } else if (keyCode == 8.toByte()) {
                        // Each press adds two characters, so a backspace drops two; for example "*
                        // * " becomes "* ". The isNotEmpty check keeps substring from getting a
                        // negative end on an empty echo.
                        if (text.isNotEmpty()) text = text.substring(0, text.length - 2)
                    } else {
                        // Any other code counts as a digit, and only a mark is shown, never the
                        // digit.
                        text += "* "
                    }
                    // The field is set through runOnUiThread, since the listener's thread is not
                    // assumed to be the UI thread.
                    runOnUiThread { tv.text = text }
                }
            })
    }
}
