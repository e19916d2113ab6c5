/*
 * Stand-in for the terminal's driver interface (Ddi): the static calls the project makes into the
 * terminal's native driver library, worked in memory here. The extension LCD keeps its open state,
 * text, bmp path (the file must exist), font code, display mode and an ad list of fixed maximum
 * size, and detect reports an LCD. RF listen mode opens, takes a config holding a valid tag ID and
 * powers on, but no reader comes into the field, so a session ends by its timeout or by close.
 */
package com.xinguodu.ddiinterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Ddi {
    private static final byte[] DSN = "00000000000000000001".getBytes(StandardCharsets.US_ASCII);
    private static final int DDI_ERR = -1;
    private static final int DDI_EINVAL = -6;
    private static final int LCDEX_AD_LIST_MAX = 10;

    private static boolean lcdexOpen;
    private static String lcdexText;
    private static String lcdexBmp;
    private static int lcdexFont = 2;
    private static int lcdexMode;
    private static int lcdexAdMode;
    private static final List<String> lcdexAds = new ArrayList<>();
    private static volatile boolean rfOpen;

    /**
     * Writes the terminal's serial number (ASCII) into buf, cut to its length, and returns 0.
     */
    public static int ddi_sys_read_dsn(byte[] buf) {
        System.arraycopy(DSN, 0, buf, 0, Math.min(DSN.length, buf.length));
        return 0;
    }

    public static int ddi_lcdex_open() {
        lcdexOpen = true;
        return 0;
    }

    public static int ddi_lcdex_close() {
        lcdexOpen = false;
        return 0;
    }

    public static int ddi_lcdex_show_text(int x, int y, String text) {
        if (!lcdexOpen) {
            return DDI_ERR;
        }
        if (x < 0 || y < 0 || text == null) {
            return DDI_EINVAL;
        }
        lcdexText = text;
        return 0;
    }

    public static int ddi_lcdex_brush_screen() {
        return lcdexOpen ? 0 : DDI_ERR;
    }

    public static int ddi_lcdex_bmp_show(String path) {
        return ddi_lcdex_bmp_rect_show(0, 0, path);
    }

    public static int ddi_lcdex_bmp_rect_show(int x, int y, String path) {
        if (!lcdexOpen) {
            return DDI_ERR;
        }
        if (x < 0 || y < 0 || path == null || !new File(path).isFile()) {
            return DDI_EINVAL;
        }
        lcdexBmp = path;
        return 0;
    }

    public static int ddi_lcdex_clear_screen() {
        if (!lcdexOpen) {
            return DDI_ERR;
        }
        lcdexText = null;
        lcdexBmp = null;
        return 0;
    }

    public static int ddi_lcdex_font_set(int font) {
        if (!lcdexOpen) {
            return DDI_ERR;
        }
        lcdexFont = font;
        return 0;
    }

    /** out[0] gets the font code. */
    public static int ddi_lcdex_font_get(int[] out) {
        out[0] = lcdexFont;
        return 0;
    }

    /** mode 0 shows the application's drawing, 1 the ad list. */
    public static int ddi_lcdex_mode_set(int mode, int time) {
        if (!lcdexOpen) {
            return DDI_ERR;
        }
        if (mode != 0 && mode != 1) {
            return DDI_EINVAL;
        }
        lcdexMode = mode;
        return 0;
    }

    public static int ddi_lcdex_ad_mode_set(int mode) {
        if (!lcdexOpen) {
            return DDI_ERR;
        }
        lcdexAdMode = mode;
        return 0;
    }

    /** Adds an existing bmp file to the ad list while it has room. */
    public static int ddi_lcdex_ad_bmp_add(int seconds, String path) {
        if (!lcdexOpen || lcdexAds.size() >= LCDEX_AD_LIST_MAX) {
            return DDI_ERR;
        }
        if (!new File(path).isFile()) {
            return DDI_EINVAL;
        }
        lcdexAds.add(path);
        return 0;
    }

    public static int ddi_lcdex_ad_bmp_del(String path) {
        if (!lcdexOpen) {
            return DDI_ERR;
        }
        return lcdexAds.remove(path) ? 0 : DDI_EINVAL;
    }

    public static int ddi_lcdex_ad_list_clear() {
        if (!lcdexOpen) {
            return DDI_ERR;
        }
        lcdexAds.clear();
        return 0;
    }

    /** The ad list's maximum size. */
    public static int ddi_lcdex_ad_list_get() {
        return LCDEX_AD_LIST_MAX;
    }

    /** out[0] = 1: an extension LCD is attached. */
    public static int ddi_cop_lcdex_detect(byte[] out) {
        out[0] = 1;
        return 0;
    }

    public static int ddi_ddi_sys_init() {
        return 0;
    }

    public static int ddi_rf_open() {
        rfOpen = true;
        return 0;
    }

    /**
     * 0x50 configures listen mode from lParam: 0x01, the tag ID in a 10-byte slot and its length (4,
     * 7 or 10). 0x51 (get a reader's command) and 0x52 (send a reply) fail: no reader is in the field.
     */
    public static int ddi_rf_ioctl_for_java(int cmd, int lParamLen, byte[] lParam, int[] wParamLen, byte[] wParam) {
        if (!rfOpen || cmd != 0x50) {
            return DDI_ERR;
        }
        if (lParamLen < 12 || lParamLen > lParam.length || lParam[0] != 0x01
                || (lParam[11] != 4 && lParam[11] != 7 && lParam[11] != 10)) {
            return DDI_EINVAL;
        }
        wParamLen[0] = 0;
        return 0;
    }

    public static int ddi_rf_poweron(int mode) {
        return rfOpen ? 0 : DDI_ERR;
    }

    /** 0: listening, no reader present. Polling the field takes 10 ms. */
    public static int ddi_rf_get_status() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    public static int ddi_rf_poweroff() {
        return 0;
    }

    public static int ddi_rf_close() {
        rfOpen = false;
        return 0;
    }
}
