package com.dorvovan.oaf.apiv3.device.pinpad;

/**
 * Receives PIN entry: one onSendKey for each key the cardholder presses (0xFE clears, 0x08 removes
 * one digit, any other code is a digit), then the result code and the PIN block.
 */
public interface OnPinPadInputListener {
    void onInputResult(int retCode, byte[] pinBlock);

    void onSendKey(byte keyCode);
}
