/*
 * Demonstrates DUKPT with AES on the terminal's PIN pad. onCreate switches the shared PinPad into
 * DUKPT/AES mode with 128-bit key generation. Button taps routed through onClick then inject a
 * key, step or read the KSN, encrypt, decrypt, compute a MAC, delete the key or capture an online
 * PIN. Every call addresses the same key slot, so injection has to happen before the others can
 * use the chosen key. Results go to logTxt and short toasts.
 */
package com.dorvovan.sdkdemo

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.dorvovan.common.ByteUtils.byteArray2HexString
import com.dorvovan.common.ByteUtils.byteArray2HexStringWithSpace
import com.dorvovan.common.ByteUtils.hexString2ByteArray
import com.dorvovan.common.LogUtils.debug
import com.dorvovan.oaf.apiv3.DeviceEngine
import com.dorvovan.oaf.apiv3.device.pinpad.AlgorithmModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.DesAlgorithmModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.DukptAESGenerateKeyTypeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.DukptAlgorithmModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.DukptKeyModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.DukptKeyTypeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.MacAlgorithmModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.OnPinPadInputListener
import com.dorvovan.oaf.apiv3.device.pinpad.PinAlgorithmModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad

class DUKPTAESActivity : AppCompatActivity() {
    private lateinit var  deviceEngine: DeviceEngine
    private lateinit var pinpad: PinPad
    /**
     * Slot shared by every DUKPT call here: injection, KSN, encryption, decryption, MAC, PIN entry
     * and deletion all act on this index.
     */
    private val KEYINDEX = 7
    /**
     * Starts as format 0, but initAESDUKPT replaces it with format 4 during onCreate, so
     * inputOnlinePin always receives format 4.
     */
    private var pinModeEnum = PinAlgorithmModeEnum.ISO9564FMT0

    /**
     * The KSN and IPEK that injectIPEKAndKSN sends; both are var so the radio group can swap them.
     */
    private var KSN = hexString2ByteArray("FFFF00000000000000000001")
    private var IPEK = hexString2ByteArray("2A25F9CF71D5738959F3D7210B4D4DAA")
    /**
     * Each branch sets an IPEK whose length matches its AES key type: 32, 48 or 64 hex digits give
     * 16, 24 or 32 bytes. KSN is reset to the same value each time. The key type changes on the
     * pinpad at once, but the new IPEK reaches the device only on the next injection.
     */
    private val onCheckedChangeListener = RadioGroup.OnCheckedChangeListener { radioGroup, checkedId ->
        when (checkedId) {
            R.id.aes128 -> {
                IPEK = hexString2ByteArray("2A25F9CF71D5738959F3D7210B4D4DAA")
                KSN = hexString2ByteArray("FFFF00000000000000000001")
                pinpad.setDukptAESGenerateKeyType(
                    DukptAESGenerateKeyTypeEnum.DUKPT_MODE_KEY_TYPE_AES128)
            }
            R.id.aes192 -> {
                IPEK = hexString2ByteArray("2A25F9CF71D5738959F3D7210B4D4DAA0112DB02A0000393")
                KSN = hexString2ByteArray("FFFF00000000000000000001")
                pinpad.setDukptAESGenerateKeyType(
                    DukptAESGenerateKeyTypeEnum.DUKPT_MODE_KEY_TYPE_AES192)
            }
            R.id.aes256 -> {
                IPEK = hexString2ByteArray("2A25F9CF71D5738959F3D7210B4D4DAA5F2D0057005A009F02009F03009C0042")
                KSN = hexString2ByteArray("FFFF00000000000000000001")
                pinpad.setDukptAESGenerateKeyType(
                    DukptAESGenerateKeyTypeEnum.DUKPT_MODE_KEY_TYPE_AES256)
            }
        }
    }
    lateinit var logTxt:TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dukpt_aes)
        // initView registers a listener that reads pinpad, which is safe in order only because the
        // listener fires on a user's check, after initAESDUKPT has assigned pinpad.
        initView()
        initAESDUKPT()
    }

    private fun initView(){
        logTxt = findViewById(R.id.log_txt)
        val rgAlg = findViewById<RadioGroup>(R.id.rgAlg)

        rgAlg.setOnCheckedChangeListener(onCheckedChangeListener)
    }

    private fun initAESDUKPT() {
        // The !! throws if the application holds no device engine, so the activity fails at start
        // rather than on a button.
        deviceEngine = (application as DORVOVANApplication).deviceEngine!!
        pinpad = deviceEngine.pinPad
        // Sets the default 128-bit key type, which matches the 16-byte IPEK the fields start with.
        pinpad.setAlgorithmMode(AlgorithmModeEnum.DUKPT)
        pinpad.setDukptAlgorithmMode(DukptAlgorithmModeEnum.AES)
        pinpad.setDukptAESGenerateKeyType(DukptAESGenerateKeyTypeEnum.DUKPT_MODE_KEY_TYPE_AES128)
        pinModeEnum = PinAlgorithmModeEnum.ISO9564FMT4
    }

    /**
     * Dispatches by view id; any id not listed does nothing.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.currentksn_btn -> currentKSN()
            R.id.decrypt_btn -> dukptDecrypt()
            R.id.delete_dukpt_btn -> dukptDelete()
            R.id.dukptmac_btn -> calcDUKPTMAC()
            R.id.dukptpin_btn -> inputPinTest()
            R.id.ecincrease_btn -> increaseKSN()
            R.id.encrypdatas_btn -> encryDatas()
            R.id.injectkey_btn -> injectIPEKAndKSN()
        }
    }

    private fun injectIPEKAndKSN() {
        // Passes the IPEK's own byte length, so switching key size needs no other change; the
        // returned code is shown raw.
        val result = pinpad.dukptKeyInject(KEYINDEX, DukptKeyTypeEnum.IPEK, IPEK, IPEK.size, KSN)
        Toast.makeText(this, getString(R.string.result) + result, Toast.LENGTH_SHORT).show()
    }

    private fun increaseKSN() {
        // The toast shows no result from the call.
        pinpad.dukptKsnIncrease(KEYINDEX)
        Toast.makeText(this, "EC Increased", Toast.LENGTH_SHORT).show()
    }

    private fun currentKSN() {
        val nowKsn = pinpad.dukptCurrentKsn(KEYINDEX)
        // A null return is reported by toast and leaves logTxt unchanged.
        if (nowKsn == null) {
            Toast.makeText(this, getString(R.string.dukptgetksnfailed), Toast.LENGTH_SHORT).show()
            return
        }
        logTxt.text = "KSN:${byteArray2HexStringWithSpace(nowKsn)}"
    }

    private fun encryDatas() {
        // Sixteen zero bytes with an eight-byte zero IV, encrypted in CBC using the REQUEST key
        // mode.
        val data = hexString2ByteArray("00000000000000000000000000000000")
        val iv = hexString2ByteArray("0000000000000000")
        val cryDatas = pinpad.dukptEncrypt(KEYINDEX,
            DukptKeyModeEnum.REQUEST, data, data.size, DesAlgorithmModeEnum.CBC , iv)
        // On null, the log text keeps its previous value.
        if (cryDatas == null) {
            Toast.makeText(this, getString(R.string.dukptencryptfail), Toast.LENGTH_SHORT).show()
            return
        }
        debug("encryDatas:{}", byteArray2HexString(cryDatas))

        logTxt.text = "encryDatas:${byteArray2HexStringWithSpace(cryDatas)}"
    }

    private fun calcDUKPTMAC() {
        // Thirty-two bytes are MACed in CBC with the key in KEYINDEX; the result is logged,
        // toasted and shown.
        val data = hexString2ByteArray("3131313131313131313131313131313131313131313131313131313131313131")
        val macData = pinpad.calcMac(KEYINDEX, MacAlgorithmModeEnum.CBC, data)
        debug("CBC macData:{}", byteArray2HexString(macData))
        Toast.makeText(this, "mac:" + byteArray2HexString(macData), Toast.LENGTH_SHORT).show()

        logTxt.text = "macData:${byteArray2HexStringWithSpace(macData)}"
    }

    private fun dukptDecrypt() {
        // A fixed 16-byte ciphertext. Its plaintext depends on the key and KSN currently in the
        // slot.
        val data = hexString2ByteArray("1E391089B93CB2A48AF641620EA34552")
        val iv = hexString2ByteArray("0000000000000000")
        val result = pinpad.dukptDecryptV2(
            KEYINDEX, DesAlgorithmModeEnum.CBC, DukptKeyModeEnum.REQUEST,
            data, data.size, iv
        )
        Toast.makeText(this, "decrypt:" + byteArray2HexString(result), Toast.LENGTH_SHORT).show()
        logTxt.text = "decrypt:${byteArray2HexStringWithSpace(result)}"
    }

    private fun dukptDelete() {
        // Shows the raw return code of deleting the key at KEYINDEX.
        var ret = pinpad.dukptDeleteKey(false, KEYINDEX)
        logTxt.text = "dukptDeleteKey ret:${ret}"
    }

    /**
     * Masked echo for the PIN dialog, two characters per key press. onSendKey edits it, and
     * inputPinTest clears it before each entry.
     */
    var text:String = ""

    private fun inputPinTest(){
        text = ""
        val dv = layoutInflater.inflate(R.layout.dialog_inputpin_layout, null)
        val tv = dv.findViewById<TextView>(R.id.input_pin)
        val alertDialog = AlertDialog.Builder(this).setView(dv).create()
        // Tapping outside does not close the dialog; onInputResult dismisses it.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()

        val supportLen = intArrayOf(4, 5, 6, 7, 8, 9, 10, 11, 12)//PIN支持长度 4到12位
        // Accepts PIN lengths 4 to 12. The PIN block is built in pinModeEnum format with the fixed
        // card number under KEYINDEX.
        pinpad.inputOnlinePin(supportLen, 60, "4600012333111223", KEYINDEX, pinModeEnum, object : OnPinPadInputListener {
            // Dismisses the dialog directly but posts the view and toast updates through
            // runOnUiThread.
            override fun onInputResult(retCode: Int, data: ByteArray?) {
                alertDialog.dismiss()
                debug("PinBlock:{}", byteArray2HexString(data))

                runOnUiThread {
                    logTxt.text = "PinBlock:${byteArray2HexStringWithSpace(data)}"
                    Toast.makeText(this@DUKPTAESActivity, retCode.toString(), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onSendKey(keyCode: Byte) {
                // -2 clears the masked input, 8 removes the last "* " mark
                if (keyCode == (-2).toByte()) {
                    text = ""
                } else {
                    if (keyCode == 8.toByte()) {
                        if (text.isNotEmpty()) {
                            // Dropping two characters removes one "* " pair, so "* * " becomes "*
                            // ".
                            text = text.substring(0, text.length - 2)
                        }
                    } else {
                        text += "* "
                    }
                }

                runOnUiThread {
                    tv.text = text
                }
            }
        })
    }
}
