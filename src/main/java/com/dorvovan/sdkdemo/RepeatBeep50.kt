/*
 * Beeps count times (default two), waiting 70 ms after each, last included.
 */
package com.dorvovan.sdkdemo

import com.dorvovan.oaf.apiv3.device.beeper.Beeper

import kotlinx.coroutines.delay

suspend fun repeatBeep50(beeper: Beeper?, count: Int = 2){
    for (i in 0 until count) {
        beeper?.beep(50)
        delay(70)
    }
}
