package com.dorvovan.oaf.apiv3.platform;

/**
 * Receives the result code of initPlatform.
 */
public interface OnPlatformInitListener {
    void onPlatformInitResult(int retCode);
}
