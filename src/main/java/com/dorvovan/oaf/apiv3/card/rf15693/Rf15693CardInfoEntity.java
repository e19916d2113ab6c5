package com.dorvovan.oaf.apiv3.card.rf15693;

import com.dorvovan.common.ByteUtils;

/**
 * What a vicinity card tells of itself: its UID, its number of blocks and their size.
 */
public class Rf15693CardInfoEntity {
    private final byte[] uid;
    private final int blockCount;
    private final int singleBlockSize;

    public Rf15693CardInfoEntity(byte[] uid, int blockCount, int singleBlockSize) {
        this.uid = uid;
        this.blockCount = blockCount;
        this.singleBlockSize = singleBlockSize;
    }

    public int getSingleBlockSize() {
        return singleBlockSize;
    }

    @Override
    public String toString() {
        return "uid: " + ByteUtils.byteArray2HexString(uid) + "\nblockCount: " + blockCount
                + "\nsingleBlockSize: " + singleBlockSize;
    }
}
