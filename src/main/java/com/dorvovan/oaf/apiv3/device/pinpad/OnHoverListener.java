package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * Tells which key of the blind PIN pad a finger is on (0x18 Cancel, 0x0D OK).
 */
public interface OnHoverListener {
    void onHoverKey(byte key);
}
