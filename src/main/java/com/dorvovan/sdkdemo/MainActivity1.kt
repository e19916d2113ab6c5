/*
 * Main screen. onClick starts each demo screen, and runs three demos here: the beeper patterns
 * picked from a dialog, a code scan whose result ScannerTestListener toasts, and a card search whose
 * result CardInfoRunnable shows in a dialog.
 */
package com.dorvovan.sdkdemo

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.dorvovan.oaf.apiv3.DeviceEngine
import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum
import com.dorvovan.oaf.apiv3.device.reader.OnCardInfoListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity1 : AppCompatActivity() {
    private var deviceEngine: DeviceEngine? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main1)
        deviceEngine = (application as DORVOVANApplication).deviceEngine
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.pinpad -> startActivity(Intent(this, PinpadActivity::class.java))
            R.id.printer -> startActivity(Intent(this, PrinterActivity::class.java))
            R.id.rf_test -> startActivity(Intent(this, RFCardActivity::class.java))
            R.id.extend_lcd -> startActivity(Intent(this, ExtendLcdActivity::class.java))
            R.id.card_emulation -> startActivity(Intent(this, CardEmulationTestActivity::class.java))
            R.id.Serialport -> startActivity(Intent(this, TestSerialPortActivity::class.java))
            R.id.usb_serial -> startActivity(Intent(this, TestUsbSerialActivity::class.java))
            R.id.beeper -> {
                // Each item of beeper_items runs the beep function at the same position.
                val beeper = deviceEngine!!.beeper
                AlertDialog.Builder(this).setItems(R.array.beeper_items) { _, which ->
                    CoroutineScope(Dispatchers.Default).launch {
                        when (which) {
                            0 -> beep100(beeper)
                            1 -> beep500(beeper)
                            2 -> repeatBeep100(beeper)
                            3 -> repeatBeep200(beeper)
                            4 -> repeatBeep50(beeper)
                        }
                    }
                }.show()
            }
            R.id.scanner -> {
                val scanner = deviceEngine!!.scanner
                scanner.initScanner(ScannerTestListener(scanner, this))
            }
            R.id.cardReader -> searchCard()
            else -> {}
        }
    }

    /**
     * Waits up to 60 seconds for a swiped, inserted or tapped card, then shows its slot, number and
     * tracks, or the failure, in a dialog.
     */
    private fun searchCard() {
        val slotTypes = hashSetOf(CardSlotTypeEnum.SWIPE, CardSlotTypeEnum.ICC1, CardSlotTypeEnum.RF)
        deviceEngine!!.cardReader.searchCard(slotTypes, 60, object : OnCardInfoListener {
            override fun onCardInfo(retCode: Int, cardInfo: CardInfoEntity?) {
                val builder = StringBuilder()
                if (retCode == 0 && cardInfo != null) {
                    builder.append(getString(R.string.prompt_cardslot)).append(cardInfo.cardExistslot).append('\n')
                        .append(getString(R.string.prompt_cardno)).append(cardInfo.cardNo).append('\n')
                        .append(getString(R.string.prompt_track1)).append(cardInfo.tk1).append('\n')
                        .append(getString(R.string.prompt_track2)).append(cardInfo.tk2).append('\n')
                        .append(getString(R.string.prompt_track3)).append(cardInfo.tk3)
                } else {
                    builder.append(getString(R.string.prompt_serachcard_fail))
                }
                runOnUiThread(CardInfoRunnable(this@MainActivity1, builder))
            }
        })
    }

    /**
     * Shows msg as a toast on the main thread, whatever thread calls it.
     */
    fun showToastInCoroutine(msg: String) {
        CoroutineScope(Dispatchers.Main).launch {
            Toast.makeText(this@MainActivity1, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
