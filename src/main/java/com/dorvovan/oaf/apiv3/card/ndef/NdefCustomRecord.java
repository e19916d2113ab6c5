package com.dorvovan.oaf.apiv3.card.ndef;

/**
 * A record given by its TNF, type, id and payload.
 */
public class NdefCustomRecord {
    private byte[] id;
    private byte[] payLoad;
    private byte[] type;
    private int tnf;

    public byte[] getId() {
        return id;
    }

    public void setId(byte[] id) {
        this.id = id;
    }

    public byte[] getPayLoad() {
        return payLoad;
    }

    public void setPayLoad(byte[] payLoad) {
        this.payLoad = payLoad;
    }

    public byte[] getType() {
        return type;
    }

    public void setType(byte[] type) {
        this.type = type;
    }

    public int getTnf() {
        return tnf;
    }

    public void setTnf(int tnf) {
        this.tnf = tnf;
    }
}
