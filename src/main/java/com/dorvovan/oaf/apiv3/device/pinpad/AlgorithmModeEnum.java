package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * The key system the PIN pad works in: master and work keys (DES), DUKPT, or AES.
 */
public enum AlgorithmModeEnum {
    DES,
    DUKPT,
    AES
}
