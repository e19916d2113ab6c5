package com.dorvovan.oaf.apiv3.card.ndef;

/**
 * A text record: encode 0 is UTF-8, 1 UTF-16.
 */
public class NdefTextRtd {
    private int encode;
    private String text;
    private String languageCode;

    public int getEncode() {
        return encode;
    }

    public void setEncode(int encode) {
        this.encode = encode;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
