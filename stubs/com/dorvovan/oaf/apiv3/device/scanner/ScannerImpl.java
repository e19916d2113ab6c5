/*
 * Stand-in for the terminal's code scanner: it reads the text of the system property terminal.scan.
 * When that is unset nothing is read, and the scan ends by its timeout.
 */
package com.dorvovan.oaf.apiv3.device.scanner;

import android.content.Context;

public class ScannerImpl implements Scanner {
    public ScannerImpl(Context context) {
    }

    @Override
    public void initScanner(OnScannerListener listener) {
        listener.onInitResult(0);
    }

    @Override
    public int startScan(int timeout, OnScannerListener listener) {
        new Thread(() -> {
            String code = System.getProperty("terminal.scan");
            if (code == null) {
                try {
                    Thread.sleep(timeout * 1000L);
                } catch (InterruptedException e) {
                    return;
                }
                listener.onScannerResult(-3, "");
            } else {
                listener.onScannerResult(0, code);
            }
        }).start();
        return 0;
    }
}
