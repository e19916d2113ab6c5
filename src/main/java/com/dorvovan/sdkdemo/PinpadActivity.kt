/*
 * Menu screen for the PIN pad demos: onClick maps each button id to a demo activity and starts it,
 * so each demo runs on its own screen and back returns here.
 */
package com.dorvovan.sdkdemo

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

class PinpadActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pinpad)
    }

    fun onClick(view: View) {
        // Ids not listed fall to the empty else branch and do nothing.
        when (view.id) {
            R.id.blind_pinpad -> startActivity(Intent(this, BlindPinPadActivity::class.java))
            R.id.ext_pinpad -> startActivity(Intent(this, ExtPinPadActivity::class.java))
            R.id.dukptDES -> startActivity(Intent(this, DUKPTActivity::class.java))
            R.id.dukptAES -> startActivity(Intent(this, DUKPTAESActivity::class.java))
            R.id.masterKey -> startActivity(Intent(this, MasterKeyWorkKeyActivity::class.java))
            R.id.tr31 -> startActivity(Intent(this, TR31KeyActivity::class.java))
            else -> {}
        }
    }
}
