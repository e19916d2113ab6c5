package com.dorvovan.oaf.apiv3.card.ndef;

/**
 * Makes the RF module act as an NFC tag: builds NDEF data for a tag type and presents it to a
 * reader, or relays the reader's raw commands to a listener.
 */
public interface CardEmulationHandler {
    byte[] getNfcDataWithAmt(NfcTagTypeEnum tagType, String amt, String languageCodeAmt, String activityFullName, String activityData, String packageName);

    byte[] getNfcDataWithText(NfcTagTypeEnum tagType, String languageCode, String text);

    byte[] getNfcDataWithUri(NfcTagTypeEnum tagType, int uriProtocols, String uri);

    byte[] getNfcDataWithUserMessage(NfcTagTypeEnum tagType, NdefUserMessageRecord ndefUserMessageRecord);

    int openNfc(NfcTagTypeEnum tagType, byte[] nfcData, int timeout, OnCardEmulationListener listener);

    int openNfcExchangeCmd(int timeout, OnCardEmulationCmdListener listener);

    void closeNfc();

    int setUid(NfcTagTypeEnum tagType, byte[] uid);

    /** true (the default): the data goes to the RF module whole; false: blocks are served on read. */
    void setDataHandleMode(boolean isUseFastMode);
}
