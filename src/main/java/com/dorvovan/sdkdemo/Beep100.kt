/*
 * Sounds the beeper once with argument 100; null beeper does nothing.
 */
package com.dorvovan.sdkdemo

import com.dorvovan.oaf.apiv3.device.beeper.Beeper

suspend fun beep100(beeper: Beeper?){
    beeper?.beep(100)
}
