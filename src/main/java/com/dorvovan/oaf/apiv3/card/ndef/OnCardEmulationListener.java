package com.dorvovan.oaf.apiv3.card.ndef;

/**
 * Results of an openNfc session.
 */
public interface OnCardEmulationListener {
    void onProcessResult(int retCode, String msg);
}
