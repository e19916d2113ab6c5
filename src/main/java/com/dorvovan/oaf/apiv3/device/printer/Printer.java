package com.dorvovan.oaf.apiv3.device.printer;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * The terminal's printer: settings and appended lines make up a slip, and startPrint prints it.
 */
public interface Printer {
    void initPrinter();

    void setTypeface(Typeface typeface);

    void setLetterSpacing(int spacing);

    void setGray(GrayLevelEnum level);

    void appendImage(Bitmap bitmap, AlignEnum align);

    void appendPrnStr(String text, int fontSize, AlignEnum align, boolean isBoldFont);

    void appendPrnStr(String leftText, String rightText, int fontSize, boolean isBoldFont);

    void appendPrnStr(String text, int fontSize, AlignEnum align, LineOptionEntity option);

    void appendBarcode(String content, int height, int spacing, int textPosition, BarcodeFormatEnum format,
                       AlignEnum align);

    void appendQRcode(String content, int size, AlignEnum align);

    /** The result code comes back through the listener: 0 printed, -1004 busy, -1005 out of paper, -1008 too hot. */
    void startPrint(boolean rollPaperEnd, OnPrintListener listener);
}
