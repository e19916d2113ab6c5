/*
 * Robolectric tests drive PrinterActivity by typing a gray level, clicking the sale-order print
 * button and polling the main looper until the toast for the print result appears. The printed
 * slip is read back from the log lines that start with "print ", in print order. The system
 * property terminal.printer picks the result code the print reports. It is cleared after each
 * test, so the next test gets the default success result.
 */
package com.dorvovan.sdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrinterActivityTest {
    @After
    public void clearSettings() {
        // Without this, a code set by eachResultCodeGivesItsToast would still be set when later
        // tests start and would change the toast they wait for.
        System.clearProperty("terminal.printer");
    }

    /** Prints with the given gray text and waits for the toast the result code gives. */
    private static PrinterActivity print(String gray, int toast) throws InterruptedException {
        PrinterActivity activity = Robolectric.buildActivity(PrinterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.print_gray)).setText(gray);
        activity.findViewById(R.id.print_sale_order).performClick();
        String expected = activity.getString(toast);
        // Polls at most 300 times, sleeping 10 ms each, so about 3 s. Idling the main looper runs
        // the toast the print posts. String.valueOf turns "no toast yet" (null) into the text
        // "null", so the comparison never throws.
        for (int i = 0; i < 300 && !expected.equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Repeats the check after the loop so a toast that never came fails with both texts shown.
        assertEquals(expected, String.valueOf(ShadowToast.getTextOfLatestToast()));
        return activity;
    }

    private static List<String> printedLines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Lines starting "print result" report the outcome rather than slip content, so they
            // are left out and the list holds only what was printed.
            if (item.msg.startsWith("print ") && !item.msg.startsWith("print result")) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    @Test
    public void printsTheSlipInOrderAtTheChosenGrayLevel() throws InterruptedException {
        PrinterActivity a = print("3", R.string.print_success);
        String dashes = "---------------------------";
        String[] texts = {a.getString(R.string.print_merchantname), a.getString(R.string.print_merchantno),
                a.getString(R.string.print_terminalno) + "|" + a.getString(R.string.print_operator),
                a.getString(R.string.print_issurebank), a.getString(R.string.print_shoudan),
                a.getString(R.string.print_expiredate), a.getString(R.string.cardnum),
                a.getString(R.string.print_cardinfo), a.getString(R.string.print_tradetype),
                a.getString(R.string.print_unsale), a.getString(R.string.print_batchno),
                a.getString(R.string.print_voucher) + "|" + a.getString(R.string.print_authorcode),
                a.getString(R.string.print_refrenceno), a.getString(R.string.print_tradedate),
                a.getString(R.string.print_amount), a.getString(R.string.money), a.getString(R.string.print_beizhu),
                a.getString(R.string.print_originalvoucher), a.getString(R.string.print_addinfo),
                a.getString(R.string.print_barcode), a.getString(R.string.print_qrcode), dashes,
                a.getString(R.string.print_cardhold), "\n", "\n", "\n", dashes,
                a.getString(R.string.print_cardhold_ensure), dashes, a.getString(R.string.print_merchant_dan)};
        List<String> lines = printedLines();
        // The image comes first, so the 30 texts give 31 lines. This matches the fixed count in
        // emptyGrayFieldPrintsAtLevel1.
        assertEquals(texts.length + 1, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("print image size:96x32 align:CENTER"));
        for (int i = 0; i < texts.length; i++) {
            String line = lines.get(i + 1);
            // Each logged text line ends with its text between pipes. The pipe-joined entries
            // (terminal no. and operator, voucher and auth code) must match exactly as built here.
            assertTrue(line, line.endsWith("|" + texts[i] + "|"));
            assertTrue(line, line.contains(" gray:LEVEL_3 spacing:5 "));
        }
        // lines index i+1 holds texts[i], so index 10 is print_unsale, the only line checked for
        // bold.
        assertTrue(lines.get(10), lines.get(10).contains("bold:true invert:false"));
        // Index 20 is texts[19] (print_barcode), index 21 the QR code, index 28
        // print_cardhold_ensure and index 30 print_merchant_dan.
        assertTrue(lines.get(20), lines.get(20).startsWith("print barcode size:50 align:CENTER") && lines.get(20).contains(" CODE_128 "));
        assertTrue(lines.get(21), lines.get(21).startsWith("print qrcode size:200 align:CENTER"));
        assertTrue(lines.get(28), lines.get(28).startsWith("print text size:20 align:LEFT"));
        assertTrue(lines.get(30), lines.get(30).startsWith("print text size:24 align:RIGHT"));
    }

    @Test
    public void eachResultCodeGivesItsToast() throws InterruptedException {
        // Codes and toasts are paired by index. Each toast differs from the one before it, so the
        // polling in print cannot be satisfied early by the previous iteration's toast.
        int[] codes = {-1004, -1005, -1008, -1, 0};
        int[] toasts = {R.string.print_busy, R.string.print_lack_paper, R.string.print_too_hot,
                R.string.print_failed, R.string.print_success};
        for (int i = 0; i < codes.length; i++) {
            System.setProperty("terminal.printer", String.valueOf(codes[i]));
            print("", toasts[i]);
        }
    }

    @Test
    public void emptyGrayFieldPrintsAtLevel1() throws InterruptedException {
        // An empty gray field still prints. All 31 lines, including the image line, must then use
        // LEVEL_1.
        print("", R.string.print_success);
        List<String> lines = printedLines();
        assertEquals(31, lines.size());
        for (String line : lines) {
            assertTrue(line, line.contains(" gray:LEVEL_1 "));
        }
    }
}
