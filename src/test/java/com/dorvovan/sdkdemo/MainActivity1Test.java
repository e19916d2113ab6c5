/*
 * Robolectric tests of the launcher screen. The launch intent must resolve to MainActivity1, each
 * demo button must start its screen, and the beeper, scanner and card reader items must show their
 * outcome in logs, toasts or a dialog. The simulated scanner and card reader take their input from
 * the JVM system properties terminal.scan and terminal.card, which are set before launch and
 * cleared after each test. Scanner result handling is also checked by feeding ScannerTestListener
 * a stub Scanner, so that each result code can be reached without the device. Work done off the
 * main thread is awaited by polling while idling the main looper.
 */
package com.dorvovan.sdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorvovan.oaf.apiv3.device.scanner.OnScannerListener;
import com.dorvovan.oaf.apiv3.device.scanner.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivity1Test {
    @After
    public void clearSettings() {
        // System properties live for the whole JVM, so a value left here would feed the next
        // test's scan or card search.
        System.clearProperty("terminal.scan");
        System.clearProperty("terminal.card");
    }

    private static MainActivity1 launch() {
        // Resolving the intent through the package manager checks the manifest's launcher entry,
        // not just that the class can be built.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity1.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity1.class, intent).setup().get();
    }

    /**
     * Polls up to 300 times at 10 ms, about 3 seconds, and idles the main looper each round so
     * that callbacks posted from device threads reach the UI. It fails if the condition is still
     * false after that.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown; otherwise the text of the standard alert message
        // view.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void appStartsWithItsEngineAndEveryDemoButton() {
        MainActivity1 activity = launch();
        assertNotNull(((DORVOVANApplication) activity.getApplication()).getDeviceEngine());
        int[] buttons = {R.id.pinpad, R.id.printer, R.id.rf_test, R.id.extend_lcd, R.id.card_emulation,
                R.id.Serialport, R.id.usb_serial};
        Class<?>[] screens = {PinpadActivity.class, PrinterActivity.class, RFCardActivity.class,
                ExtendLcdActivity.class, CardEmulationTestActivity.class, TestSerialPortActivity.class,
                TestUsbSerialActivity.class};
        // buttons and screens are parallel arrays: the button at index i must start screens[i].
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Building each started screen with its intent makes this test fail if a screen throws
            // during creation.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup();
        }
    }

    @Test
    public void resourcesKeepTheValuesOfRJava() throws IllegalAccessException {
        android.content.res.Resources resources = RuntimeEnvironment.getApplication().getResources();
        // For each nested R class and each of its fields, the id the resources give for that name
        // must equal the field's value. Names the resources do not resolve give 0 and are skipped.
        for (Class<?> type : R.class.getClasses()) {
            for (java.lang.reflect.Field field : type.getFields()) {
                int id = resources.getIdentifier(field.getName(), type.getSimpleName(), "com.dorvovan.sdkdemo");
                if (id != 0) {
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
                }
            }
        }
    }

    @Test
    public void beeperItemRunsItsPattern() throws InterruptedException {
        MainActivity1 activity = launch();
        activity.findViewById(R.id.beeper).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The beeper dialog lists five patterns. Clicking position 2, the third, must log "beep
        // 100ms" three times across all tags.
        assertEquals(5, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, 2, 2);
        await(() -> ShadowLog.getLogs().stream().filter(l -> l.msg.equals("beep 100ms")).count() == 3);
    }

    @Test
    public void scannerToastsTheCodeRead() throws InterruptedException {
        System.setProperty("terminal.scan", "6901234567892");
        MainActivity1 activity = launch();
        activity.findViewById(R.id.scanner).performClick();
        // The toast arrives only after the scan finishes off the main thread, hence the wait.
        await(() -> ("Scanned: 6901234567892").equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A scanner that answers startScan with the given code and then the given scan result. */
    private static Scanner scanner(int startCode, int resultCode) {
        return new Scanner() {
            @Override
            public void initScanner(OnScannerListener listener) {
            }

            @Override
            public int startScan(int timeout, OnScannerListener listener) {
                // The result reaches the listener before startScan returns, so a start code of -1
                // is reported after a result has already arrived.
                listener.onScannerResult(resultCode, "");
                return startCode;
            }
        };
    }

    @Test
    public void scannerResultCodesGiveTheirToasts() {
        MainActivity1 activity = launch();
        // Each row holds the start code, the scan result code and the expected toast. In the last
        // row the listener first gets 0, yet the latest toast must be the start error.
        int[][] cases = {{0, -3, R.string.scanner_timeout}, {0, -2001, R.string.scanner_customer_exit},
                {0, -1, R.string.scanner_fail}, {-1, 0, R.string.scanner_start_error}};
        for (int[] c : cases) {
            new ScannerTestListener(scanner(c[0], c[1]), activity).onInitResult(0);
            ShadowLooper.idleMainLooper();
            assertEquals(activity.getString(c[2]), ShadowToast.getTextOfLatestToast());
        }
        // An init result of -1 must give the init error toast, whatever the stub would do.
        new ScannerTestListener(scanner(0, 0), activity).onInitResult(-1);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.scanner_init_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardSearchShowsTheSwipedCard() throws InterruptedException {
        // A swipe entry carries track 2 data. The dialog must show the part before "=" as the card
        // number and the whole string as track 2.
        System.setProperty("terminal.card", "swipe:6212260200103692998=26032209259991693");
        MainActivity1 activity = launch();
        activity.findViewById(R.id.cardReader).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        String message = dialogMessage();
        assertTrue(message, message.contains("Card number: 6212260200103692998"));
        assertTrue(message, message.contains("Track 2: 6212260200103692998=26032209259991693"));
    }

    @Test
    public void cardSearchWithoutCardShowsTheFailure() throws InterruptedException {
        // With terminal.card unset, the search fails and the dialog shows only the failure prompt.
        MainActivity1 activity = launch();
        activity.findViewById(R.id.cardReader).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.prompt_serachcard_fail), dialogMessage());
    }
}
