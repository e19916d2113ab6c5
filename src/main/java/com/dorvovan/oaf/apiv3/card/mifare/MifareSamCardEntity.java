package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * Result of a SAM host authentication: the code (0 OK, -2 invalid arguments) and the encryption
 * and MAC session keys.
 */
public class MifareSamCardEntity {
    private int result;
    private byte[] sKeyEncrypt;
    private byte[] sKeyMac;

    public MifareSamCardEntity() {
    }

    public MifareSamCardEntity(int result, byte[] sKeyEncrypt, byte[] sKeyMac) {
        this.result = result;
        this.sKeyEncrypt = sKeyEncrypt;
        this.sKeyMac = sKeyMac;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public byte[] getSKeyEncrypt() {
        return sKeyEncrypt;
    }

    public byte[] getSKeyMac() {
        return sKeyMac;
    }
}
