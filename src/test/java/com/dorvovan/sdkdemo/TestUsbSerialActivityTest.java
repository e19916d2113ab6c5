/*
 * Robolectric tests drive TestUsbSerialActivity through its open, write and close buttons, and
 * through the USB broadcasts its receivers handle. The results are read from the showResult text.
 * Each test gets a fresh screen in start, and closePort clicks close afterwards, even when nothing
 * was opened. Permission answers and attach or detach events are built as intents carrying the
 * shared device and handed straight to the receivers registered for their action. Polling and text
 * reading are reused from TestSerialPortActivityTest.
 */
package com.dorvovan.sdkdemo;

import static com.dorvovan.sdkdemo.TestSerialPortActivityTest.await;
import static com.dorvovan.sdkdemo.TestSerialPortActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.dorvovan.oaf.apiv3.APIProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestUsbSerialActivityTest {
    private ActivityController<TestUsbSerialActivity> screen;
    private TestUsbSerialActivity activity;
    /** A device with the vendor and product ids the screen looks for. */
    static final UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x067B, 0x23A3, 0, 0, 0,
            null, null, "1.0", new UsbConfiguration[0], "1", false, false, false, false, false)
            .build(new IUsbSerialReader.Stub() {
                @Override
                public String getSerial(String packageName) {
                    // Returns the same serial, "1", that the builder is given.
                    return "1";
                }
            });

    @Before
    public void start() {
        screen = Robolectric.buildActivity(TestUsbSerialActivity.class).setup();
        activity = screen.get();
    }

    @After
    public void closePort() {
        // Clicking close when the port was never opened is part of every test's cleanup, so it
        // must not fail.
        activity.findViewById(R.id.bt_usb_close).performClick();
    }

    /** Delivers the intent to the receivers registered for it (as sendBroadcast does, without its stderr line). */
    private void broadcast(Intent intent) {
        // Only receivers whose filter lists the intent's action are called. They are called
        // synchronously, with the activity as context.
        for (ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(intent.getAction())) {
                wrapper.getBroadcastReceiver().onReceive(activity, intent);
            }
        }
        // Runs what the receivers posted to the main thread, so the text is up to date when the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openWriteReceiveClose() throws InterruptedException {
        activity.findViewById(R.id.bt_usb_open).performClick();
        activity.findViewById(R.id.bt_usb_write).performClick();
        // The received line comes from another thread, so this waits up to about 3 s for it.
        await(() -> shown(activity).contains("receive data:"));
        activity.findViewById(R.id.bt_usb_close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("\nUSB connect ok\nwrite result:14\nreceive data:0101010114DC0004011600F003FF\nUSB disconnect",
                shown(activity));
    }

    @Test
    public void leavingTheScreenClosesThePort() {
        activity.findViewById(R.id.bt_usb_open).performClick();
        screen.pause().stop().destroy();
        // After the screen is destroyed, a direct write through the device engine is expected to
        // return -1, the same as writing before opening.
        assertEquals(-1, APIProxy.getDeviceEngine(activity).getUsbSerial().write(new byte[]{1}, 1));
    }

    @Test
    public void writeBeforeOpenFails() {
        activity.findViewById(R.id.bt_usb_write).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("\nwrite result:-1", shown(activity));
    }

    @Test
    public void permissionDeniedToastsAndGrantedOpens() {
        // Both answers are copies of this intent, so the granted flag differs between them while
        // the action and device stay the same.
        Intent answer = new Intent("com.dorvovan.usbcdc.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, device);
        broadcast(new Intent(answer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Permission denied for device"));
        // A denial only toasts and leaves the text empty.
        assertEquals("", shown(activity));
        broadcast(new Intent(answer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        assertEquals("\nUSB connect ok", shown(activity));
    }

    @Test
    public void attachOpensAndDetachCloses() {
        // If the cycle left a receiver registered twice, each broadcast would reach it twice, and
        // the exact text below would show repeated lines.
        screen.pause().stop().restart().resume(); // back from the background: each event handled once
        UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        // The device is listed by the manager before the attach broadcast and removed before the
        // detach broadcast.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(usbManager).removeUsbDevice(device);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        assertEquals("\nUSB connect ok\nACTION_USB_DEVICE_ATTACHED\nUSB disconnect\nACTION_USB_DEVICE_DETACHED",
                shown(activity));
    }
}
