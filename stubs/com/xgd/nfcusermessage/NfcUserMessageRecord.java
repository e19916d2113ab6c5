/*
 * Stand-in for the NDEF message library's user message: its records by kind, null for none.
 */
package com.xgd.nfcusermessage;

public class NfcUserMessageRecord {
    public TextNdefRtd[] textArray;
    public UriNdefRtd[] uriArray;
    public AarNdefRtd[] AarArray;
    public CustomNdefRecord[] customArray;
}
