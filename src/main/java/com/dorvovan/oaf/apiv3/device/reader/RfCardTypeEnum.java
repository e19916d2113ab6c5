package com.dorvovan.oaf.apiv3.device.reader;

/**
 * The types of card the RF field finds.
 */
public enum RfCardTypeEnum {
    TYPE_A_CPU,
    ULTRALIGHT,
    S50,
    S70
}
