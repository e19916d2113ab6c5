package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * A MIFARE Plus card.
 */
public interface M1PlusCardHandler {
    boolean active();

    byte[] MPGetVersion();

    /** 0 when the key at keyAddr is the given one. */
    int MPAuthFirst(short keyAddr, byte[] key, int pcdCap);
}
