package com.dorvovan.oaf.apiv3.device.printer;

/**
 * Receives the result code of a print job.
 */
public interface OnPrintListener {
    void onPrintResult(int retCode);
}
