/*
 * The symbologies Printer.appendBarcode can draw; Code 128 is the only one.
 */
package com.dorvovan.oaf.apiv3.device.printer;

public enum BarcodeFormatEnum {
    CODE_128
}
