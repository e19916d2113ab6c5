package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * DUKPT with TDES or AES keys.
 */
public enum DukptAlgorithmModeEnum {
    DES,
    AES
}
