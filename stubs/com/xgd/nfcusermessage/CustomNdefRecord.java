/*
 * Stand-in for the NDEF message library's record given by TNF, type, id and payload.
 */
package com.xgd.nfcusermessage;

public class CustomNdefRecord {
    public byte[] id;
    public byte[] type;
    public int tnf;
    public byte[] payLoad;
}
