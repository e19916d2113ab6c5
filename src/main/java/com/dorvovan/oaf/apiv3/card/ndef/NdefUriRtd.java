package com.dorvovan.oaf.apiv3.card.ndef;

/**
 * A URI record: uiProtocol is the NDEF URI prefix code (0 to 36), uri the rest.
 */
public class NdefUriRtd {
    private int uiProtocol;
    private String uri;

    public int getUiProtocol() {
        return uiProtocol;
    }

    public void setUiProtocol(int uiProtocol) {
        this.uiProtocol = uiProtocol;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
