package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * What a MIFARE Classic authentication needs: the block, the key type, the key and the card's UID.
 */
public class AuthEntity {
    private int blkNo;
    private M1KeyTypeEnum keyType;
    private byte[] pwd;
    private byte[] uid;

    public int getBlkNo() {
        return blkNo;
    }

    public void setBlkNo(int blkNo) {
        this.blkNo = blkNo;
    }

    public M1KeyTypeEnum getKeyType() {
        return keyType;
    }

    public void setKeyType(M1KeyTypeEnum keyType) {
        this.keyType = keyType;
    }

    public byte[] getPwd() {
        return pwd;
    }

    public void setPwd(byte[] pwd) {
        this.pwd = pwd;
    }

    public byte[] getUid() {
        return uid;
    }

    public void setUid(byte[] uid) {
        this.uid = uid;
    }
}
