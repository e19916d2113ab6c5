package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * FIXED locks the keyboard to its digit order; ACCESSIBILITY is the blind PIN pad.
 */
public enum PinKeyboardModeEnum {
    FIXED,
    ACCESSIBILITY
}
