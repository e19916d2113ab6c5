package com.dorvovan.oaf.apiv3.device.usbserial;

/**
 * Which USB device to open (vendor and product id) and its serial line settings.
 */
public class UsbSerialCfgEntity {
    final int vid;
    final int pid;
    final int baudRate;
    final int dataBits;
    final int parity;
    final int stopBits;

    public UsbSerialCfgEntity(int vid, int pid, int baudRate, int dataBits, int parity, int stopBits) {
        this.vid = vid;
        this.pid = pid;
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.parity = parity;
        this.stopBits = stopBits;
    }
}
