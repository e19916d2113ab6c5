package com.dorvovan.oaf.apiv3.device.lcd;

/**
 * How the advertising list is played.
 */
public enum ExtendLcdAdWorkingModeEnum {
    AD_AUTO(0);

    private final int value;

    ExtendLcdAdWorkingModeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
