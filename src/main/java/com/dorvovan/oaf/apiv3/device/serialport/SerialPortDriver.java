package com.dorvovan.oaf.apiv3.device.serialport;

/**
 * One serial port of the terminal.
 */
public interface SerialPortDriver {
    /** Opens the port with the given settings; 0 when it is open. */
    int connect(SerialCfgEntity cfg);

    /** Writes len bytes of data; gives the count written, or a negative code. */
    int send(byte[] data, int len);

    /** Reads up to len bytes into buf; gives the count read (0 when nothing came), or a negative code when the port is closed. */
    int recv(byte[] buf, int len);

    /** Drops the bytes received and not yet read. */
    void clrBuffer();

    void disconnect();
}
