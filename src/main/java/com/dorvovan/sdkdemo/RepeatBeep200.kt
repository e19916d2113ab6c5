/*
 * Beeps count times (default two), waiting 400 ms after each, last included.
 */
package com.dorvovan.sdkdemo

import com.dorvovan.oaf.apiv3.device.beeper.Beeper

import kotlinx.coroutines.delay

suspend fun repeatBeep200(beeper: Beeper?, count: Int = 2){
    for (i in 0 until count) {
        beeper?.beep(200)
        delay(400)
    }
}
