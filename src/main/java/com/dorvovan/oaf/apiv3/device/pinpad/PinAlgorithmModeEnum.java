package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * The PIN block format: ISO 9564 format 0 or format 4.
 */
public enum PinAlgorithmModeEnum {
    ISO9564FMT0,
    ISO9564FMT4
}
