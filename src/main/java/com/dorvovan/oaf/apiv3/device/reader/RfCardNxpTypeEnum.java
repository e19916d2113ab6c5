package com.dorvovan.oaf.apiv3.device.reader;

/**
 * The NXP product a TYPE_A_CPU card is.
 */
public enum RfCardNxpTypeEnum {
    MIFARE_PLUS
}
