/*
 * Stand-in for the NDEF message library's text record: encode 0 is UTF-8, 1 UTF-16.
 */
package com.xgd.nfcusermessage;

public class TextNdefRtd {
    public int encode;
    public String text;
    public String languageCode;
}
