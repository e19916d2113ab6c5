/*
 * Stand-in for the NDEF message library's URI record: the prefix code and the rest of the URI.
 */
package com.xgd.nfcusermessage;

public class UriNdefRtd {
    public int uiProtocol;
    public String uri;
}
