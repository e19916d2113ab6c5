package com.dorvovan.oaf.apiv3.device.scanner;

public interface Scanner {
    /** Readies the scanner; the listener's onInitResult gets 0 when it is ready. */
    void initScanner(OnScannerListener listener);

    /** Starts a scan of at most timeout seconds; non-zero when it can't start. */
    int startScan(int timeout, OnScannerListener listener);
}
