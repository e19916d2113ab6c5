/*
 * Robolectric tests click TestSerialPortActivity's open, write and close buttons and read the
 * results the screen appends to its showResult text. Received data arrives on the activity's
 * ReadThread, so the tests poll with await until the text or the thread count is as expected.
 * After each test, the number of live ReadThreads must drop to zero. await and shown are
 * package-visible so the USB serial tests can reuse them.
 */
package com.dorvovan.sdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TestSerialPortActivityTest {
    static void await(BooleanSupplier done) throws InterruptedException {
        // Checks at most 300 times, 10 ms apart, so about 3 s, idling the main looper so text
        // updates posted by the reader thread are applied. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static String shown(Activity activity) {
        return ((TextView) activity.findViewById(R.id.showResult)).getText().toString();
    }

    private static long readers() {
        // Counts live ReadThread instances across the whole JVM, not just those of one activity.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof TestSerialPortActivity.ReadThread && t.isAlive()).count();
    }

    @After
    public void readersEnd() throws InterruptedException {
        // A reader left running would be counted by the next test's readers() check, so every test
        // has to end with none alive.
        await(() -> readers() == 0);
    }

    @Test
    public void openWriteReceiveClose() throws InterruptedException {
        TestSerialPortActivity activity = Robolectric.buildActivity(TestSerialPortActivity.class).setup().get();
        activity.findViewById(R.id.bt_serial_open).performClick();
        activity.findViewById(R.id.bt_serial_write).performClick();
        String frame = "0101010115DC000A01101011010234003500039D";
        await(() -> shown(activity).endsWith("rcv data:" + frame));
        activity.findViewById(R.id.bt_serial_close).performClick();
        ShadowLooper.idleMainLooper();
        // Every entry is prefixed with a newline, so the text starts with one and lists the
        // results in the order the buttons ran.
        assertEquals("\nconnect status:0\nwrite result:20\nrcv data:" + frame + "\nSerialPort close", shown(activity));
    }

    @Test
    public void writeBeforeOpenFails() {
        TestSerialPortActivity activity = Robolectric.buildActivity(TestSerialPortActivity.class).setup().get();
        activity.findViewById(R.id.bt_serial_write).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("\nwrite result:-1", shown(activity));
    }

    @Test
    public void leavingTheScreenOpenClosesThePort() throws InterruptedException {
        ActivityController<TestSerialPortActivity> screen = Robolectric.buildActivity(TestSerialPortActivity.class).setup();
        screen.get().findViewById(R.id.bt_serial_open).performClick();
        // Only lifecycle calls end the screen here, with no close click, so the reader stopping
        // proves that leaving the screen closes the port.
        screen.pause().stop().destroy();
        await(() -> readers() == 0);
    }

    @Test
    public void reopenKeepsOneReader() throws InterruptedException {
        TestSerialPortActivity activity = Robolectric.buildActivity(TestSerialPortActivity.class).setup().get();
        activity.findViewById(R.id.bt_serial_open).performClick();
        activity.findViewById(R.id.bt_serial_open).performClick();
        // Gives a second reader, if the second open started one, time to come up before counting.
        Thread.sleep(300);
        assertEquals(1, readers());
        // Closes the port so the @After check finds no reader alive.
        activity.findViewById(R.id.bt_serial_close).performClick();
    }
}
