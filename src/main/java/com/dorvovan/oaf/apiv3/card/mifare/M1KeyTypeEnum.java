package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * Which key of a MIFARE Classic sector is used.
 */
public enum M1KeyTypeEnum {
    KEYTYPE_A
}
