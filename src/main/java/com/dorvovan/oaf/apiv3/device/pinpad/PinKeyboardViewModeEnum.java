/*
 * The view that PinPad.setPinKeyboardViewMode picks; one of its two constants is for the
 * accessibility mode.
 */
package com.dorvovan.oaf.apiv3.device.pinpad;

public enum PinKeyboardViewModeEnum {
    VIEW_4,
    VIEW_5_ACCESSIBILITY_MODE
}
