package com.dorvovan.oaf.apiv3.card.rf15693;

/**
 * An ISO 15693 vicinity card: its blocks are read and written through the RF field.
 */
public interface Rf15693CardHandler {
    boolean open();

    void close();

    boolean isCardExist();

    /** Null when no card answers. */
    Rf15693CardInfoEntity getCardInfo();

    /** One security status byte for each of blockCount blocks from startBlock. */
    byte[] getCardSecInfo(int startBlock, byte blockCount);

    byte[] readSingleBlock(byte blockSize, int block);

    byte[] readMultiBlock(byte blockSize, int startBlock, int blockCount);

    /** 0 when written. */
    int writeSingleBlock(byte blockSize, int block, byte[] data);
}
