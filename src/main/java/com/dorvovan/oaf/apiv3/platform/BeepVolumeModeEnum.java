/*
 * The volume mode that Platform.setBeepMode takes along with its volume.
 */
package com.dorvovan.oaf.apiv3.platform;

public enum BeepVolumeModeEnum {
    BEEP_MODE_CUSTOM
}
