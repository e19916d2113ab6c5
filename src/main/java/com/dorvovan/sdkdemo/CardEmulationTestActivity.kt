/*
 * Builds NDEF byte payloads through the device's CardEmulationHandler and uses the latest one to
 * emulate an NFC tag, always of type T2T. Each data button makes a payload from fixed values: a
 * URI, a text, an amount with app records, or a multi-record user message. The payload is stored
 * in nfcData. The start button hands it to openNfc, and cancel closes emulation and clears it, so
 * a data button must be pressed again before the next start. Results reach the screen through
 * showMsg.
 */
package com.dorvovan.sdkdemo

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat

import com.dorvovan.common.ByteUtils
import com.dorvovan.common.LogUtils
import com.dorvovan.oaf.apiv3.card.ndef.CardEmulationHandler
import com.dorvovan.oaf.apiv3.card.ndef.NdefAarRtd
import com.dorvovan.oaf.apiv3.card.ndef.NdefCustomRecord
import com.dorvovan.oaf.apiv3.card.ndef.NdefTextRtd
import com.dorvovan.oaf.apiv3.card.ndef.NdefUriRtd
import com.dorvovan.oaf.apiv3.card.ndef.NdefUserMessageRecord
import com.dorvovan.oaf.apiv3.card.ndef.NfcTagTypeEnum
import com.dorvovan.oaf.apiv3.card.ndef.OnCardEmulationListener

import java.nio.charset.StandardCharsets

class CardEmulationTestActivity : AppCompatActivity() {

    /**
     * Holds the most recently built payload. It is null until a data button is pressed, and again
     * after cancel; start checks this before opening NFC.
     */
    private var nfcData: ByteArray? = null
    private lateinit var cardEmulation: CardEmulationHandler
    private lateinit var tvShowMsg: TextView
    private lateinit var switchFastMode: SwitchCompat
    private lateinit var etUid: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_emulation)
        tvShowMsg = findViewById<TextView>(R.id.showmsg)
        // The !! makes onCreate throw if the application's deviceEngine is still null, so the
        // handler is never used uninitialised.
        this.cardEmulation = (application as DORVOVANApplication).deviceEngine!!.cardEmulationHandler
        this.switchFastMode = findViewById(R.id.st_mode)
        this.etUid = findViewById(R.id.et_uid)
    }

    /**
     * Dispatches on the clicked view's id. The four data branches only overwrite nfcData, while
     * the last three drive emulation or set the UID.
     */
    fun onClick(view: View) {
        // 获取URL，文本，AMT等数据
        when (view.id) {
            R.id.btn_uri_data -> {
                val uriProtocols = 2
                val url = "baidu.com"
                this.nfcData = cardEmulation.getNfcDataWithUri(NfcTagTypeEnum.T2T, uriProtocols, url)
                LogUtils.debug("UriData:{}", ByteUtils.byteArray2HexString(this.nfcData))
                showMsg("nfcData: ${ByteUtils.byteArray2HexString(this.nfcData)}")
            }

            R.id.btn_text_data -> {
                val languageCode = "en"
                val text = "this is a text"
                this.nfcData = cardEmulation.getNfcDataWithText(NfcTagTypeEnum.T2T, languageCode, text)
                LogUtils.debug("TextData:{}", ByteUtils.byteArray2HexString(this.nfcData))
                showMsg("nfcData: ${ByteUtils.byteArray2HexString(this.nfcData)}")
            }

            R.id.btn_amt_data -> {
                // These values go to getNfcDataWithAmt exactly as written. The two repeat AAR
                // strings are identical here.
                val amt = "010600000102060000020306006688"
                val uReserved = "0000"
                val aarRepeat1 = "com.dorvovan.tapbyphone:nfc"
                val aarRepeat2 = "com.dorvovan.tapbyphone:nfc"
                val aarTap = "com.dorvovan.tapbyphone"
                this.nfcData = cardEmulation.getNfcDataWithAmt(NfcTagTypeEnum.T2T, amt, uReserved, aarRepeat1, aarRepeat2, aarTap)
                LogUtils.debug("AmtData:{}", ByteUtils.byteArray2HexString(this.nfcData))
                showMsg("nfcData: ${ByteUtils.byteArray2HexString(this.nfcData)}")
            }

            R.id.btn_user_data -> {
                // A single message collects one text, one URI, one AAR and one custom record. Each
                // setter takes an array, so a kind can hold several records.
                val nfcUserMessageRecord = NdefUserMessageRecord()
                val textNdefRtd = NdefTextRtd()
                textNdefRtd.encode = 0
                textNdefRtd.text = "this is a text"
                textNdefRtd.languageCode = "en"
                nfcUserMessageRecord.setTextArray(arrayOf(textNdefRtd))

                val uriNdefRtd = NdefUriRtd()
                uriNdefRtd.uiProtocol = 3
                uriNdefRtd.uri = "example.com"
                nfcUserMessageRecord.setUriArray(arrayOf(uriNdefRtd))

                val aarNdefRtd = NdefAarRtd()
                aarNdefRtd.packageName = "com.xgd.nfcUserMessage"
                nfcUserMessageRecord.setAarArray(arrayOf(aarNdefRtd))

                val customNdefRecord = NdefCustomRecord()
                // Kotlin's toByteArray() without a charset uses UTF-8, so id, payload and type are
                // all encoded the same way.
                customNdefRecord.id = "0001".toByteArray()
                customNdefRecord.payLoad = "com.xgd.nfcUserMessage.nfc".toByteArray(StandardCharsets.UTF_8)
                customNdefRecord.type = "com.xgd.nfcUserMessage.nfc".toByteArray(StandardCharsets.UTF_8)
                customNdefRecord.tnf = 4
                nfcUserMessageRecord.setCustomArray(arrayOf(customNdefRecord))

                this.nfcData = cardEmulation.getNfcDataWithUserMessage(NfcTagTypeEnum.T2T, nfcUserMessageRecord)
                LogUtils.debug("UserData:{}", ByteUtils.byteArray2HexString(this.nfcData))
                showMsg("nfcData: ${ByteUtils.byteArray2HexString(this.nfcData)}")
            }

            R.id.start_ndef -> {
                // Guards against starting emulation before any payload exists, or after cancel has
                // cleared it.
                if (nfcData == null) {
                    showMsg("please get nfc data first")
                    return
                }

                showMsg("NDEF is starting")
                cardEmulation.setDataHandleMode(switchFastMode.isChecked)
                // The listener reports each result code and message. Because showMsg goes through
                // runOnUiThread, the callback can update the view whatever thread it arrives on.
                cardEmulation.openNfc(NfcTagTypeEnum.T2T, nfcData, 60, object : OnCardEmulationListener {
                    override fun onProcessResult(retCode: Int, msg: String) {
                        LogUtils.debug("retCode: {}, msg: {}", retCode, msg)
                        showMsg("OnCardEmulationListener onProcessResult ret: $retCode, msg: $msg")
                    }

                })
            }

            R.id.cancel_ndef -> {
                // Clearing nfcData before closing makes a later start refuse until a new payload
                // is built.
                this.nfcData = null
                cardEmulation.closeNfc()
            }
            R.id.btn_set_uid -> {
                val uidString = etUid.text.toString()

                if (TextUtils.isEmpty(uidString)) {
                    showMsg("please input uid")
                    return
                }
                // The length is counted in characters of the string given to hexString2ByteArray.
                // For example, a 7- or 9-character input returns here without calling setUid.
                if (uidString.length != 8) {
                    showMsg("uid length must be 8")
                    return
                }
                // The ret value from setUid is shown as returned, with no success check.
                val ret = cardEmulation.setUid(NfcTagTypeEnum.T2T, ByteUtils.hexString2ByteArray(uidString))
                showMsg("set uid ret: $ret")
            }
        }
    }

    private fun showMsg(msg: String) {
        // runOnUiThread runs the update at once when already on the UI thread and otherwise posts
        // it. This lets listener callbacks call showMsg.
        runOnUiThread {
            tvShowMsg.text = msg
        }
    }

    override fun onStop() {
        super.onStop()
    }
}
