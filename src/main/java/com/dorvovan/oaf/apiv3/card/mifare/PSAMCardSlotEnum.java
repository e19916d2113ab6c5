package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * The PSAM card slots.
 */
public enum PSAMCardSlotEnum {
    PSAM1(1);

    private final int slot;

    PSAMCardSlotEnum(int slot) {
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }
}
