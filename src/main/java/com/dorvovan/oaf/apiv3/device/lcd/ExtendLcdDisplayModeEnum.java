package com.dorvovan.oaf.apiv3.device.lcd;

/**
 * What the extension LCD shows: the application's drawing or the advertising list.
 */
public enum ExtendLcdDisplayModeEnum {
    NORMAL(0),
    AD(1);

    private final int value;

    ExtendLcdDisplayModeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
