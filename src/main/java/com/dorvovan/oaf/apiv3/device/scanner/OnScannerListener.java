package com.dorvovan.oaf.apiv3.device.scanner;

public interface OnScannerListener {
    void onInitResult(int retCode);

    /** 0 with the data read, -3 on timeout, -2001 when the customer exits. */
    void onScannerResult(int retCode, String data);
}
