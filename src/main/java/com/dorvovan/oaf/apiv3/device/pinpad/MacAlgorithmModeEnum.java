package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * X9.19 (retail MAC) or a plain CBC MAC.
 */
public enum MacAlgorithmModeEnum {
    CBC,
    X919
}
