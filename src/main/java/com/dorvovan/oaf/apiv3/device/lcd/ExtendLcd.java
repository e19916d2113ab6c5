package com.dorvovan.oaf.apiv3.device.lcd;

import android.graphics.Bitmap;

/**
 * The extension (customer-facing) LCD: text, bitmaps, font, display mode and an advertising list.
 */
public interface ExtendLcd {
    int open();

    int close();

    int showText(int x, int y, String strText);

    int brushScreen();

    int showBmp(String path);

    int showBitmap(Bitmap bitmap);

    int showBmp(int x, int y, String path);

    int clearScreen();

    int setFontSize(ExtendLcdFontSizeEnum fontSizeEnum);

    /** null when the font cannot be read. */
    ExtendLcdFontSizeEnum getFontSize();

    int setDisplayMode(ExtendLcdDisplayModeEnum displayModeEnum, int time);

    int adSetWorkingMode(ExtendLcdAdWorkingModeEnum workingModeEnum);

    int adAddBmp(int timeout, String path);

    int adDeleteBmp(String path);

    int adClearList();

    int adGetListMaxSize();

    boolean isExtendLcdExist();

    /** {width, height} in pixels for the model, {0, 0} when unknown. */
    int[] getExtendLcdSize();
}
