package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * A MIFARE Ultralight C card. The int results are 0 on success; the byte[] ones are null on failure.
 */
public interface UltralightCCardHandler {
    /** Four pages from block. */
    byte[] readBlock(byte block);

    int writeBlock(byte block, byte[] data);

    int authority(byte[] key);

    byte[] exchangeCmd(byte[] cmd);
}
