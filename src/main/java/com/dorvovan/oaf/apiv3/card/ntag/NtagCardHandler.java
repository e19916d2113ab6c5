package com.dorvovan.oaf.apiv3.card.ntag;

/**
 * An NTAG card. The int results are 0 on success; the byte[] ones are null on failure.
 */
public interface NtagCardHandler {
    byte[] getCardVersion();

    int authority(byte[] pwd);

    /** Four pages from page. */
    byte[] read(byte page);

    byte[] fastRead(byte startPage, byte endPage);

    int write(byte page, byte[] data, boolean compatibility);

    byte[] readCNT(byte counter);

    /** Sends a raw command to the card and gives its answer. */
    byte[] exchangeCmd(byte[] cmd);
}
