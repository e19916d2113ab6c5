package com.dorvovan.oaf.apiv3.device.usbserial;

/**
 * Receives the data a USB serial device sends, on a thread of the device.
 */
public interface OnUsbSerialReadListener {
    void onReadResult(byte[] data);
}
