/*
 * Horizontal placement of printed text, images, barcodes and QR codes.
 */
package com.dorvovan.oaf.apiv3.device.printer;

public enum AlignEnum {
    LEFT,
    CENTER,
    RIGHT
}
