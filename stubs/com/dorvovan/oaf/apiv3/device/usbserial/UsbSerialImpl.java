/*
 * Stand-in for a USB serial device on the terminal's USB host port: a loopback plug. What is
 * written while the device is open comes back to the read listener, in order, on the device's own
 * reader thread; a write while it is closed gives -1.
 */
package com.dorvovan.oaf.apiv3.device.usbserial;

import android.content.Context;

import com.dorvovan.common.LogUtils;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UsbSerialImpl implements UsbSerial {
    private ExecutorService reader;
    private OnUsbSerialReadListener listener;

    public UsbSerialImpl(Context context) {
    }

    @Override
    public synchronized int open(UsbSerialCfgEntity cfg, OnUsbSerialReadListener listener) {
        LogUtils.debug("usb serial open vid:{} pid:{} baud:{} data:{} parity:{} stop:{}", Integer.toHexString(cfg.vid),
                Integer.toHexString(cfg.pid), cfg.baudRate, cfg.dataBits, cfg.parity, cfg.stopBits);
        this.listener = listener;
        if (reader == null) {
            reader = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "usb-serial-read");
                thread.setDaemon(true);
                return thread;
            });
        }
        return 0;
    }

    @Override
    public synchronized void close() {
        if (reader != null) {
            reader.shutdown();
            reader = null;
        }
    }

    @Override
    public synchronized int write(byte[] data, int len) {
        if (reader == null) {
            return -1;
        }
        byte[] echo = Arrays.copyOf(data, len);
        OnUsbSerialReadListener target = listener;
        reader.execute(() -> target.onReadResult(echo));
        return len;
    }
}
