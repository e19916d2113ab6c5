package com.dorvovan.oaf.apiv3.device.lcd;

/**
 * Fonts of the extension LCD, in the order of their driver codes from 2 (ExtendLcdImpl.getFontSize
 * maps code 2 to the first constant).
 */
public enum ExtendLcdFontSizeEnum {
    FONT_ASC16X32(2);

    private final int fontSize;

    ExtendLcdFontSizeEnum(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontSize() {
        return fontSize;
    }
}
