package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * A MIFARE Classic block: its number and its 16 bytes.
 */
public class BlockEntity {
    private int blkNo;
    private byte[] blkData;

    public int getBlkNo() {
        return blkNo;
    }

    public void setBlkNo(int blkNo) {
        this.blkNo = blkNo;
    }

    public byte[] getBlkData() {
        return blkData;
    }

    public void setBlkData(byte[] blkData) {
        this.blkData = blkData;
    }
}
