/*
 * Stand-in for a serial port of the terminal: a loopback plug. What is sent while the port is
 * connected comes back to recv; send and recv on a port that is not connected give -1.
 */
package com.dorvovan.oaf.apiv3.device.serialport;

import android.content.Context;

import com.dorvovan.common.LogUtils;

import java.io.ByteArrayOutputStream;

public class SerialPortDriverImpl implements SerialPortDriver {
    private final int port;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private boolean connected;

    public SerialPortDriverImpl(Context context, int port) {
        this.port = port;
    }

    @Override
    public synchronized int connect(SerialCfgEntity cfg) {
        LogUtils.debug("serial port {} connect {} {}{}{}", port, cfg.getBaudRate(), cfg.getDataBits(),
                cfg.getParity(), cfg.getStopBits());
        connected = true;
        return 0;
    }

    @Override
    public synchronized int send(byte[] data, int len) {
        if (!connected) {
            return -1;
        }
        received.write(data, 0, len);
        return len;
    }

    @Override
    public synchronized int recv(byte[] buf, int len) {
        if (!connected) {
            return -1;
        }
        byte[] data = received.toByteArray();
        int n = Math.min(len, data.length);
        System.arraycopy(data, 0, buf, 0, n);
        received.reset();
        received.write(data, n, data.length - n);
        return n;
    }

    @Override
    public synchronized void clrBuffer() {
        received.reset();
    }

    @Override
    public synchronized void disconnect() {
        connected = false;
    }
}
