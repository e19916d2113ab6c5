package com.dorvovan.oaf.apiv3.card.ndef;

/**
 * The NFC Forum tag type to emulate.
 */
public enum NfcTagTypeEnum {
    T2T(2),
    T4T(4);

    private final int value;

    NfcTagTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
