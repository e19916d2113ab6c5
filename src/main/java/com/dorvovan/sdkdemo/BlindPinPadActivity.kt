/*
 * Demonstrates the device SDK's blind (accessibility) PIN pad. onCreate takes the DeviceEngine
 * from the application, keeps its PinPad and Platform, and starts platform initialization, whose
 * result is only logged. onClick routes each button: after a platform support check, it either
 * opens a custom-layout activity or runs a PIN entry in a dialog. The PIN entry listener echoes
 * each key as a masked "* " and reports the return code and hex PIN block. Other buttons replace
 * or remove the custom audio files the blind pad plays.
 */
package com.dorvovan.sdkdemo

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.dorvovan.common.ByteUtils
import com.dorvovan.oaf.apiv3.DeviceEngine
import com.dorvovan.oaf.apiv3.device.pinpad.OnPinPadInputListener
import com.dorvovan.oaf.apiv3.device.pinpad.PinAlgorithmModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.PinKeyboardModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.PinKeyboardViewModeEnum
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad
import com.dorvovan.oaf.apiv3.platform.BlindPinPadAudioEntity
import com.dorvovan.oaf.apiv3.platform.OnPlatformInitListener
import com.dorvovan.oaf.apiv3.platform.Platform

class BlindPinPadActivity: AppCompatActivity() {
    private lateinit var deviceEngine: DeviceEngine
    private lateinit var pinpad: PinPad
    private lateinit var showResult: TextView
    private lateinit var platform: Platform
    /**
     * Masked echo of entered keys, two characters per key. It is shared between inputBlindPinTest
     * and its key listener and reset at the start of each entry.
     */
    var text = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blind_pinpad)
        // The non-null assertion throws here if the application holds no engine, and every later
        // field is read from this engine.
        deviceEngine = (application as DORVOVANApplication).deviceEngine!!
        pinpad = deviceEngine.pinPad
        showResult = findViewById(R.id.show_result)
        platform = deviceEngine.platform
        // Nothing waits for this callback, so other buttons may call Platform before the result
        // arrives.
        platform.initPlatform(object : OnPlatformInitListener {
            override fun onPlatformInitResult(i: Int) {
                Log.d("BlindPinPadActivity", "initPlatform, i = $i")
            }
        })
    }


    /**
     * Posts to the UI thread, so it can be called from SDK listener callbacks as well as from the
     * main thread.
     */
    fun showMessage(msg: String) {
        runOnUiThread { showResult.text = msg }
    }

    /**
     * Both blind PIN buttons check support first. When the platform reports no support they only
     * show a message and start nothing.
     */
    public fun onClick(view: View){
        when(view.id){
            R.id.btn_custom_blind-> {
                if (!checkSupportBlindPinpad()) {
                    showMessage("device does not support Blind Pinpad!")
                    return
                }
                startActivity(Intent(this, BlindPinPadCustomLayoutActivity::class.java))
            }

            R.id.btn_default_blind-> {
                if (!checkSupportBlindPinpad()) {
                    showMessage("device does not support Blind Pinpad!")
                    return
                }
                inputBlindPinTest()
            }

            R.id.btn_english_audio-> startCopyEnglishAudio()

            R.id.btn_english_audio_mp3-> startCopyEnglishAudioMp3()

            R.id.btn_default_audio-> deleteAllAudio()

            else -> {}
        }
    }
    /**
     * Shows a dialog, sets the pad to accessibility mode with the VIEW_4 keyboard view, and starts
     * an online PIN entry. The dialog is closed when the result callback fires.
     */
    private fun inputBlindPinTest() {
        text = ""
        val dv = layoutInflater.inflate(R.layout.dialog_inputpin_layout, null)
        val tv: TextView = dv.findViewById(R.id.input_pin)//显示输入的密码
        val alertDialog = AlertDialog.Builder(this).setView(dv).create()
        // Touching outside cannot close the dialog, so it stays up until onInputResult runs.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
        // Passed as the first argument to inputOnlinePin, together with 60, the sample byte string
        // and ISO 9564 format 0.
        val supportLen = intArrayOf(0,4,6,12)
        pinpad.setPinKeyboardMode(PinKeyboardModeEnum.ACCESSIBILITY)
        pinpad.setPinKeyboardViewMode(PinKeyboardViewModeEnum.VIEW_4);
        pinpad.inputOnlinePin(supportLen, 60, "6241443122488300".toByteArray(), 0,
        PinAlgorithmModeEnum.ISO9564FMT0, object : OnPinPadInputListener{
            override fun onInputResult(retCode: Int, data: ByteArray) {
                alertDialog.dismiss()
                runOnUiThread {
                    Toast.makeText(this@BlindPinPadActivity, retCode.toString(), Toast.LENGTH_SHORT).show()
                    // The PIN block is shown as a hex string next to the return code.
                    showMessage("InputPin result: " + retCode + " pinBlock: " + ByteUtils.byteArray2HexString(data))
                }
            }

            override fun onSendKey(keyCode: Byte) {
                // Key code 0xfe wipes the whole echo, 0x08 removes one mask, and any other code
                // adds one.
                if (keyCode.equals(0xfe.toByte())){
                    text = ""
                }
                else if(keyCode.equals(0x08.toByte())){
                    if (text.length>0)
                        // Every key appends "* ", so the length is always even and dropping two
                        // characters removes exactly one mask. For example, "* * " becomes "* ".
                        text=text.substring(0,text.length-2)
                }
                else{
                    text +="* "
                }
                runOnUiThread {
                    tv.setText(text)
                }
            }

        })
    }

    /**
     * Maps the six WAV asset paths under blind_pinpad onto the audio entity and reports whether
     * the platform accepted them.
     */
    public fun startCopyEnglishAudio(){
        val leftFileName = "blind_pinpad/left_area_keyboard_below.wav"
        val centerFileName = "blind_pinpad/central_area_keyboard_below.wav"
        val rightFileName = "blind_pinpad/right_area_keyboard_below.wav"
        val cancelFileName = "blind_pinpad/cancel_sound.wav"
        val clearFileName = "blind_pinpad/clear_sound.wav"
        val okFileName = "blind_pinpad/ok_sound.wav"

        val audioEntity = BlindPinPadAudioEntity()
        audioEntity.cancelAudioName = cancelFileName
        audioEntity.okAudioName = okFileName
        audioEntity.centralAreaAudioName = centerFileName
        audioEntity.clearAudioName = clearFileName
        audioEntity.leftAreaAudioName = leftFileName
        audioEntity.rightAreaAudioName = rightFileName
        // Existing custom files are removed first, so none from an earlier setup remain alongside
        // the new set.
        platform.removeAllBlindPinPadAudioFile()
        val accepted = platform.customBlindPinPadAudioFile(audioEntity)

        showMessage("Setup English audio result: " + if (accepted) "success" else "failed")
    }
    public fun startCopyEnglishAudioMp3(){
        val leftFileName = "blind_pinpad_mp3/pinpad_below.MP3"
        // The left, central and right areas all reuse the same MP3 file.
        val centerFileName = "blind_pinpad_mp3/pinpad_below.MP3"
        val rightFileName = "blind_pinpad_mp3/pinpad_below.MP3"
        val cancelFileName = "blind_pinpad_mp3/cancel.MP3"
        val clearFileName = "blind_pinpad_mp3/clear_all_digits.MP3"
        val okFileName = "blind_pinpad_mp3/ook.MP3"

        val audioEntity = BlindPinPadAudioEntity()
        audioEntity.cancelAudioName = cancelFileName
        audioEntity.okAudioName = okFileName
        audioEntity.centralAreaAudioName = centerFileName
        audioEntity.clearAudioName = clearFileName
        audioEntity.leftAreaAudioName = leftFileName
        audioEntity.rightAreaAudioName = rightFileName
        platform.removeAllBlindPinPadAudioFile()
        val accepted = platform.customBlindPinPadAudioFile(audioEntity)

        showMessage("Setup English audio mp3 result: " + if (accepted) "success" else "failed")
    }

    /**
     * Clears every custom audio file; this is what the default-audio button runs.
     */
    fun deleteAllAudio(){
        platform.removeAllBlindPinPadAudioFile()
    }

    /**
     * Read by both blind PIN buttons before they start anything.
     */
    fun checkSupportBlindPinpad(): Boolean{
        return platform.isSupportBlindPinPad
    }

}
