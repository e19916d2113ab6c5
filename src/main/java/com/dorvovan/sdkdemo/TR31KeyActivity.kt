/*
 * Injects test keys into the terminal's pinpad as TR-31 key blocks, then uses each injected key
 * once, writing results to the debug log and a short status to the screen. onCreate binds the log
 * view and takes the pinpad from the application's device engine, and onClick then runs one of
 * three tests. Each test first loads a key block protection key. Only if that returns 0 does it
 * set the mode for the wrapped key, inject the TR-31 block and, on success, call an encrypt or KSN
 * method on the same key slot. The pinpad's algorithm mode is shared state, so every test sets it
 * itself rather than relying on an earlier test.
 */
package com.dorvovan.sdkdemo

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.dorvovan.common.ByteUtils
import com.dorvovan.common.LogUtils
import com.dorvovan.oaf.apiv3.DeviceEngine
import com.dorvovan.oaf.apiv3.device.pinpad.AlgorithmModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.DesAlgorithmModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.DukptAESGenerateKeyTypeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.DukptAlgorithmModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.DukptKeyModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad

class TR31KeyActivity : AppCompatActivity() {

    private lateinit var deviceEngine: DeviceEngine
    private lateinit var pinpad: PinPad
    private lateinit var logTxt: TextView
    private val KEYINDEX = 7

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tr31_key)
        initView()
        initKey()
    }

    private fun initView() {
        logTxt = findViewById(R.id.log_txt)
    }

    private fun initKey() {
        // The !! makes a missing device engine throw when the activity is created, before any test
        // can run.
        deviceEngine = (application as DORVOVANApplication).deviceEngine!!
        pinpad = deviceEngine.pinPad
        // DES is only a starting mode, because each test sets the mode again before its own pinpad
        // calls.
        pinpad.setAlgorithmMode(AlgorithmModeEnum.DES)
    }

    /**
     * Dispatches by the clicked view's id, and any other id does nothing.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.tr31_ipek_btn -> testTr31Ipek()
            R.id.tr31_tmk_btn -> testTr31MK()
            R.id.tr31_ipek_aes_btn -> testTr31IpekAES128()
        }
    }

    private fun testTr31MK() {
        LogUtils.debug("===========testTr31MK==========")
        pinpad.setAlgorithmMode(AlgorithmModeEnum.DES)
        var tr31_kbpk = "EFE0853B256B583D868F251CE99EA1D9"
        // The length argument is the byte count of the hex text, so 32 hex characters give 16
        // bytes.
        var ret = pinpad.injectKBPK(0, ByteUtils.hexString2ByteArray(tr31_kbpk), tr31_kbpk.length / 2)
        LogUtils.debug("testTr31 ret:{}", ret)
        // A nonzero result ends the test here, so no TR-31 block is injected unless its protection
        // key loaded.
        if (ret == 0) {
            pinpad.setAlgorithmMode(AlgorithmModeEnum.DES)
            val TR31_MK = "B0080K0TN00E0000296B219627BF0669066CC557754E73494BE932019756CC4E3B96566DF6BDC692"
            // The block is passed as its text characters in UTF-8 and is not hex-decoded, so each
            // character becomes one byte.
            val tr31 = TR31_MK.toByteArray()
            // This buffer is handed to the injection call and logged as hex afterwards as the key
            // check value.
            val kcv = ByteArray(3)
            // Slot 2 must match the slot that encryptByMKey uses below, or the encryption would
            // run under a different key.
            ret = pinpad.injectTr31Key(0, 2, tr31, kcv)
            LogUtils.debug("injectTr31Key ret:{}", ret)
            LogUtils.debug("injectTr31Key kcv:{}", ByteUtils.byteArray2HexString(kcv))
            when (ret) {
                0 -> {
                    logTxt.text = "Inject TR31 TMK block:$ret"
                    // Sixteen hex characters decode to 8 bytes, one DES block.
                    var data_in = ByteUtils.hexString2ByteArray("0000000000000000")
                    val result = pinpad.encryptByMKey(2, data_in, data_in.size)
                    LogUtils.debug("encryptByMKey result:{}", ByteUtils.byteArray2HexString(result))
                }
            }
        }
    }

    private fun testTr31Ipek() {
        LogUtils.debug("===========testTr31Ipek==========")
        pinpad.setAlgorithmMode(AlgorithmModeEnum.DES)
        var tr31_kbpk = "0E4BDBFE794A8E585ACE992A5E9AA8CE"
        var ret = pinpad.injectKBPK(0, ByteUtils.hexString2ByteArray(tr31_kbpk), tr31_kbpk.length / 2)
        LogUtils.debug("testTr31 ret:{}", ret)
        if (ret == 0) {
            // The protection key was loaded in DES mode, and the mode is switched to DUKPT, with
            // TDES keys, only for the IPEK block and the calls after it.
            pinpad.setAlgorithmMode(AlgorithmModeEnum.DUKPT)
            pinpad.setDukptAlgorithmMode(DukptAlgorithmModeEnum.DES)
            val TR_31_DUKPT_IPEK_KEY_3DES = "B0120B1TX00N0200KS14AF128CA0200001E0PB045E117F39D11A9ADF84E09C75E7ACEF05C3C75931D6C10741FC15D8CBFC76EA717EF9C2F2D299C484"
            val tr31 = TR_31_DUKPT_IPEK_KEY_3DES.toByteArray()
            val kcv = ByteArray(3)
            // Slot 1 is the DUKPT key that dukptCurrentKsn and dukptEncrypt read below, so all
            // three indexes must agree.
            ret = pinpad.injectTr31Key(0, 1, tr31, kcv)
            LogUtils.debug("injectTr31Key ret:{}", ret)
            LogUtils.debug("injectTr31Key kcv:{}", ByteUtils.byteArray2HexString(kcv))
            when (ret) {
                0 -> {
                    logTxt.text = "Inject TR31 IPEK block:$ret"
                    // The KSN is logged before the encryption, so the log shows the KSN in effect
                    // when the request key is used.
                    val result = pinpad.dukptCurrentKsn(1)
                    LogUtils.debug("dukptCurrentKsn result:{}", ByteUtils.byteArray2HexString(result))

                    var data_in = ByteUtils.hexString2ByteArray("8080808080808080")
                    // Encrypts 8 bytes in CBC mode with an all-zero 8-byte IV, using the request
                    // variant of the DUKPT key.
                    val encResult = pinpad.dukptEncrypt(1, DukptKeyModeEnum.REQUEST, data_in,
                        data_in.size, DesAlgorithmModeEnum.CBC, ByteUtils.hexString2ByteArray("0000000000000000"))
                    LogUtils.debug("dukptEncrypt result:{}", ByteUtils.byteArray2HexString(encResult))
                }
            }
        }
    }

    private fun testTr31IpekAES128() {
        pinpad.setAlgorithmMode(AlgorithmModeEnum.AES)
        val TR_31_DUKPT_KBPK_AES_128 = "0E4BDBFE794A8E585ACE992A5E9AA8CE"
        // The same protection key text as in the 3DES IPEK test is loaded, this time in AES mode.
        var ret = pinpad.injectKBPK(0, ByteUtils.hexString2ByteArray(TR_31_DUKPT_KBPK_AES_128), TR_31_DUKPT_KBPK_AES_128.length / 2)
        LogUtils.debug("injectKBPK ret:{}", ret)
        if (ret == 0) {
            pinpad.setAlgorithmMode(AlgorithmModeEnum.DUKPT)
            val TR_31_DUKPT_IPEK_KEY_AES_128 = "D0176B1AX00N0200IK14AF128CA0200001E0PB0C2nqbTECm8E8D620798C501E668895B8F3FB57C0BFED6F7F39A2B1B5DE338CEAF06CF6DEA67596BA1193651F22987BF64D6B73897F14DC6C567F97A18A2A99A25603DF1B8"
            val tr31 = TR_31_DUKPT_IPEK_KEY_AES_128.toByteArray()
            // The check value buffer is 5 bytes here, where the DES tests use 3.
            val kcv = ByteArray(5)
            ret = pinpad.injectTr31Key(0, 1, tr31, kcv)
            LogUtils.debug("injectTr31Key ret:{}", ret)
            LogUtils.debug("injectTr31Key kcv:{}", ByteUtils.byteArray2HexString(kcv))
            when (ret) {
                0 -> {
                    logTxt.text = "Inject TR31 IPEK AES block:$ret"
                    // The DUKPT AES submode and the AES-128 key type are set only after a
                    // successful injection and before the KSN and encryption calls.
                    pinpad.setAlgorithmMode(AlgorithmModeEnum.DUKPT)
                    pinpad.setDukptAlgorithmMode(DukptAlgorithmModeEnum.AES)
                    pinpad.setDukptAESGenerateKeyType(DukptAESGenerateKeyTypeEnum.DUKPT_MODE_KEY_TYPE_AES128)
                    val result = pinpad.dukptCurrentKsn(1)
                    LogUtils.debug("dukptCurrentKsn result:{}", ByteUtils.byteArray2HexString(result))

                    var data_in = ByteUtils.hexString2ByteArray("0000000000000000")
                    val encResult = pinpad.dukptEncrypt(1, DukptKeyModeEnum.REQUEST, data_in,
                        data_in.size, DesAlgorithmModeEnum.CBC, ByteUtils.hexString2ByteArray("0000000000000000"))
                    LogUtils.debug("dukptEncrypt result:{}", ByteUtils.byteArray2HexString(encResult))
                }
            }
        }
    }
}
