/*
 * Which work key under a master key writeWKey and calcByWKey address.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

public enum WorkKeyTypeEnum {
    MACKEY,
    PINKEY,
    TDKEY,
    ENCRYPTIONKEY
}
