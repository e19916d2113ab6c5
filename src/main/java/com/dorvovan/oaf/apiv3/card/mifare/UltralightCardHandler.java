package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * A MIFARE Ultralight card of 4-byte pages. The int results are 0 on success; the byte[] ones are
 * null on failure.
 */
public interface UltralightCardHandler {
    byte[] getCardVersion();

    /** The password acknowledge (PACK) when the password is the card's. */
    byte[] authorityForUltralightEV1(byte[] pwd);

    /** Four pages from page. */
    byte[] read(byte page);

    byte[] fastRead(byte startPage, byte endPage);

    int write(byte page, byte[] data);

    int writeWithCompatibility(byte page, byte[] data);

    byte[] readCNT(byte counter);

    int increaseCNT(byte counter, int value);
}
