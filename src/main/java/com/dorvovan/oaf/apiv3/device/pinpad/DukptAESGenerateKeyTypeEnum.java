/*
 * The AES key size that PinPad.setDukptAESGenerateKeyType picks for DUKPT.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

public enum DukptAESGenerateKeyTypeEnum {
    DUKPT_MODE_KEY_TYPE_AES128,
    DUKPT_MODE_KEY_TYPE_AES192,
    DUKPT_MODE_KEY_TYPE_AES256
}
