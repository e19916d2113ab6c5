/*
 * Holds the identification bytes for Type 2 tag emulation, the twin of T4T's: a 7-byte ID that
 * setUid replaces, the ATQA, a SAK of 0 (no ISO 14443-4), and the historical bytes.
 */
package com.dorvovan.oaf.apiv3.card.ndef;

public class T2T {
    static byte[] NFCID1 = {0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47};
    byte[] SENS_RES = {0x44, 0x00};
    byte SEL_RES = 0x00;
    byte[] ATS_HistoricalByte = {0x54, 0x79, 0x70, 0x65, 0x20, 0x32, 0x20, 0x54, 0x61, 0x67, 0x2e};

    T2T() {
    }
}
