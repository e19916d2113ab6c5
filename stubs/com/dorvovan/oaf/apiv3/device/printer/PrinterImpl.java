/*
 * Stand-in for the terminal's printer: the slip is "printed" to the log, one line for each text
 * line, image, barcode and QR code, with its size, alignment, gray level and letter spacing. The
 * job answers the code that the system property terminal.printer names (0 when unset), on a thread
 * of its own; a job that does not answer 0 prints nothing.
 */
package com.dorvovan.oaf.apiv3.device.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.dorvovan.common.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Appended items wait as log lines until startPrint, each keeping the gray level and letter
 * spacing set when it was appended. startPrint copies the list without clearing it, so later
 * appends miss the running job and the next job repeats them unless initPrinter runs first.
 */
public class PrinterImpl implements Printer {
    private final List<String> lines = new ArrayList<>();
    private GrayLevelEnum gray = GrayLevelEnum.LEVEL_1;
    private int letterSpacing;

    public PrinterImpl(Context context) {
    }

    @Override
    public synchronized void initPrinter() {
        lines.clear();
    }

    @Override
    public void setTypeface(Typeface typeface) {
    }

    @Override
    public synchronized void setLetterSpacing(int spacing) {
        letterSpacing = spacing;
    }

    @Override
    public synchronized void setGray(GrayLevelEnum level) {
        gray = level;
    }

    private void add(String what, Object size, Object align, String content) {
        lines.add(what + " size:" + size + " align:" + align + " gray:" + gray + " spacing:" + letterSpacing
                + (content.isEmpty() ? "" : " " + content));
    }

    @Override
    public synchronized void appendImage(Bitmap bitmap, AlignEnum align) {
        add("image", bitmap.getWidth() + "x" + bitmap.getHeight(), align, "");
    }

    @Override
    public synchronized void appendPrnStr(String text, int fontSize, AlignEnum align, boolean isBoldFont) {
        add("text", fontSize, align, "bold:" + isBoldFont + " |" + text + "|");
    }

    @Override
    public synchronized void appendPrnStr(String leftText, String rightText, int fontSize, boolean isBoldFont) {
        add("text", fontSize, "LEFT+RIGHT", "bold:" + isBoldFont + " |" + leftText + "|" + rightText + "|");
    }

    @Override
    public synchronized void appendPrnStr(String text, int fontSize, AlignEnum align, LineOptionEntity option) {
        add("text", fontSize, align, "bold:" + option.bold + " invert:" + option.invert + " |" + text + "|");
    }

    @Override
    public synchronized void appendBarcode(String content, int height, int spacing, int textPosition,
                                           BarcodeFormatEnum format, AlignEnum align) {
        add("barcode", height, align, format + " |" + content + "|");
    }

    @Override
    public synchronized void appendQRcode(String content, int size, AlignEnum align) {
        add("qrcode", size, align, "|" + content + "|");
    }

    @Override
    public synchronized void startPrint(boolean rollPaperEnd, OnPrintListener listener) {
        List<String> slip = new ArrayList<>(lines);
        int code = Integer.parseInt(System.getProperty("terminal.printer", "0"));
        new Thread(() -> {
            if (code == 0) {
                for (String line : slip) {
                    LogUtils.debug("print {}", line);
                }
            }
            LogUtils.debug("print result {}", code);
            listener.onPrintResult(code);
        }).start();
    }
}
