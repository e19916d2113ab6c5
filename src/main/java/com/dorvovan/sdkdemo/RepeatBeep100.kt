/*
 * Beeps count times (default three), waiting 600 ms after each; non-positive count skips.
 */
package com.dorvovan.sdkdemo

import com.dorvovan.oaf.apiv3.device.beeper.Beeper

import kotlinx.coroutines.delay

suspend fun repeatBeep100(beeper: Beeper?, count: Int = 3){
    for (i in 0 until count) {
        beeper?.beep(100)
        delay(600)
    }
}
