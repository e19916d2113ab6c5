/*
 * Stand-in for the NDEF message library's Android application record.
 */
package com.xgd.nfcusermessage;

public class AarNdefRtd {
    public String packageName;
}
