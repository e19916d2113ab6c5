package com.dorvovan.oaf.apiv3.device.reader;

/**
 * The reader's slots: the magnetic stripe, the chip card slot and the RF field.
 */
public enum CardSlotTypeEnum {
    SWIPE,
    ICC1,
    RF
}
