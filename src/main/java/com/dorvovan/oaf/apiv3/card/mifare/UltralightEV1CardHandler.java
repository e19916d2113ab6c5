package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * A MIFARE Ultralight EV1 card. The int results are 0 on success; the byte[] ones are null on failure.
 */
public interface UltralightEV1CardHandler {
    byte[] getCardVersion();

    int authority(byte[] pwd);

    /** Four pages from page. */
    byte[] read(byte page);

    byte[] fastRead(byte startPage, byte endPage);

    int write(byte page, byte[] data, boolean compatibility);

    byte[] readCNT(byte counter);

    /** The value is 3 bytes, least significant first. */
    int increaseCNT(byte counter, byte[] value);
}
