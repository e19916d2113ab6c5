package com.dorvovan.oaf.apiv3.device.usbserial;

/**
 * A USB serial device attached to the terminal.
 */
public interface UsbSerial {
    /** Opens the device the config names; 0 when it is open. Received data goes to the listener. */
    int open(UsbSerialCfgEntity cfg, OnUsbSerialReadListener listener);

    void close();

    /** Writes len bytes of data; gives the count written, or a negative code. */
    int write(byte[] data, int len);
}
