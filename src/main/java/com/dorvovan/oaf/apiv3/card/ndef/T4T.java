/*
 * Holds the in-memory files for Type 4 tag style emulation: fixed identification bytes, a
 * capability container, and a 2048-byte NDEF file preloaded with a 14-byte default message that
 * set_ntag_block overwrites.
 */
package com.dorvovan.oaf.apiv3.card.ndef;

public class T4T {
    static byte[] NFCID1 = {0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47};
    byte[] SENS_RES = {0x44, 0x00};
    byte SEL_RES = 0x20;
    byte[] ATS_HistoricalByte = {0x54, 0x79, 0x70, 0x65, 0x20, 0x32, 0x20, 0x54, 0x61, 0x67, 0x2e};

    public static final int NO_FILE = 0;
    public static final int CC_FILE = 1;
    public static final int NDEF_FILE = 2;

    RTD mRTD;
    int current_file;
    byte[] capability_container = {0x00, 0x0F, 0x20, 0x00, 0x40, 0x00, 0x40, 0x04, 0x06, (byte) 0xE1, 0x04, 0x01, (byte) 0xC8, 0x00, 0x00};
    byte[] ndef_file;

    T4T() {
        mRTD = new RTD();
        current_file = NO_FILE;

        ndef_file = new byte[2048];
        byte[] ndef = {0x00, 0x0c, (byte) 0xd1, 0x01, 0x08, 0x54, 0x02, 0x65, 0x6e, 0x68, 0x65, 0x6c, 0x6c, 0x6f,};
        System.arraycopy(ndef, 0, this.ndef_file, 0, 14);
    }

    /**
     * Copies len bytes of data into ndef_file from offset 2, then stores data[2] (unsigned) + 4 as
     * a big-endian length at offsets 0 and 1. For example, data[2] = 8 gives 12, stored as 0x00,
     * 0x0C. A len of 0 or less leaves the file untouched. data must hold at least three bytes, and
     * len must not exceed 2046.
     */
    public void set_ntag_block(byte[] data, int len) {
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                this.ndef_file[2 + i] = data[i];
            }
            int buf_len = (data[2] & 0xFF) + 4;
            this.ndef_file[0] = (byte) (buf_len >> 8);
            this.ndef_file[1] = (byte) (buf_len);
        }
    }

}
