package com.dorvovan.oaf.apiv3.device.reader;

/**
 * Receives the result of a card search: 0 with the card's data, or -3 (nothing found) with null.
 */
public interface OnCardInfoListener {
    void onCardInfo(int retCode, CardInfoEntity cardInfo);
}
