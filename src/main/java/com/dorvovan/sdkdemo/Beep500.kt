/*
 * Sounds the beeper once with argument 500; null beeper does nothing.
 */
package com.dorvovan.sdkdemo

import com.dorvovan.oaf.apiv3.device.beeper.Beeper

suspend fun beep500(beeper: Beeper?){
    beeper?.beep(500)
}
