package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * A MIFARE Classic (S50/S70) card. The int results are 0 on success.
 */
public interface M1CardHandler {
    /** Fills the entity's blkData from block blkNo. */
    int readBlock(BlockEntity block);

    int writeBlock(BlockEntity block);

    byte[] readUid();

    int authority(AuthEntity auth);
}
