package com.dorvovan.oaf.apiv3.card.ndef;

/**
 * Status reports (cmd null) and reader commands of an openNfcExchangeCmd session; the returned
 * bytes are the reply, null sends none.
 */
public interface OnCardEmulationCmdListener {
    byte[] onExchangeCmd(int retCode, String msg, byte[] cmd);
}
