/*
 * Stand-in for the terminal's driver interface (Ddi): the static calls the project makes into the
 * terminal's native driver library, worked in memory here. The extension LCD keeps its open state,
 * text, bmp path (the file must exist), font code, display mode and an ad list of fixed maximum
 * size, and detect reports an LCD. RF listen mode opens, takes a config holding a valid tag ID and
 * powers on. Then the reader that the system property terminal.reader names (hex commands separated
 * by spaces) comes into the field and sends its commands in turn, and leaves after the last, or
 * stays there sending nothing more when the last word is "-"; unset, no reader comes, so a session
 * ends by its timeout or by close. When the config carries the data, the chip answers the reader
 * itself; else the app takes each command (a T2T frame with its CRC_A) and sends the reply. Each
 * reply the reader receives is logged.
 */
package com.xinguodu.ddiinterface;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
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
    private static int rfTagType;
    private static byte[] rfData;
    private static final ArrayDeque<byte[]> readerCmds = new ArrayDeque<>();
    private static boolean readerStays;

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
     * 7 or 10), SENS_RES, SEL_RES at byte 14 (bit 0x20: T4T), and from byte 78 on, when present, the
     * data's 2-byte length and the data, which the chip then serves itself. 0x51 puts the reader's
     * next command in wParam (-1: none left, -2: none yet from a reader that stays), 0x52 sends
     * lParam to the reader as the reply.
     */
    public static int ddi_rf_ioctl_for_java(int cmd, int lParamLen, byte[] lParam, int[] wParamLen, byte[] wParam) {
        if (!rfOpen) {
            return DDI_ERR;
        }
        if (cmd == 0x51) {
            byte[] next = readerCmds.poll();
            if (next == null && readerStays) {
                waitForField();
                return -2;
            }
            if (next == null) {
                return DDI_ERR;
            }
            System.arraycopy(next, 0, wParam, 0, next.length);
            wParamLen[0] = next.length;
            return 0;
        }
        if (cmd == 0x52) {
            LogUtils.debug("reader received: {}", ByteUtils.byteArray2HexString(Arrays.copyOf(lParam, lParamLen)));
            return 0;
        }
        if (cmd != 0x50) {
            return DDI_ERR;
        }
        if (lParamLen < 12 || lParamLen > lParam.length || lParam[0] != 0x01
                || (lParam[11] != 4 && lParam[11] != 7 && lParam[11] != 10)) {
            return DDI_EINVAL;
        }
        rfTagType = lParamLen > 14 && (lParam[14] & 0x20) != 0 ? 0x15 : 0x14;
        rfData = lParamLen < 80 ? null
                : Arrays.copyOfRange(lParam, 80, Math.min(lParamLen, 80 + ((lParam[78] & 0xFF) << 8 | lParam[79] & 0xFF)));
        wParamLen[0] = 0;
        return 0;
    }

    /** The reader of terminal.reader comes into the field; a T2T frame carries its CRC_A. */
    public static int ddi_rf_poweron(int mode) {
        if (!rfOpen) {
            return DDI_ERR;
        }
        readerCmds.clear();
        String reader = System.getProperty("terminal.reader", "").trim();
        readerStays = reader.endsWith("-");
        for (String hex : reader.split("\\s+")) {
            byte[] frame = ByteUtils.hexString2ByteArray(hex);
            if (frame != null && frame.length > 0) {
                readerCmds.add(rfTagType == 0x15 ? frame : withCrcA(frame));
            }
        }
        return 0;
    }

    /**
     * The tag type (0x14 T2T, 0x15 T4T) while the reader is in the field, else 0. With the data
     * in the config the chip answers one command a poll: READ (30 nn) gets 16 bytes from byte nn*4,
     * zeros past the end.
     */
    public static int ddi_rf_get_status() {
        waitForField();
        int status = readerCmds.isEmpty() && !readerStays ? 0 : rfTagType;
        if (status != 0 && rfData != null) {
            byte[] next = readerCmds.poll();
            if (next != null && next[0] == 0x30 && next.length >= 2) {
                byte[] reply = new byte[16];
                for (int i = 0, from = (next[1] & 0xFF) * 4; i < 16 && from + i < rfData.length; i++) {
                    reply[i] = rfData[from + i];
                }
                LogUtils.debug("reader received: {}", ByteUtils.byteArray2HexString(reply));
            }
        }
        return status;
    }

    /** Listening to the field takes 10 ms. */
    private static void waitForField() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The frame with its ISO 14443-3 CRC_A appended, low byte first. */
    private static byte[] withCrcA(byte[] frame) {
        int crc = 0x6363;
        for (byte b : frame) {
            int ch = (b ^ crc) & 0xFF;
            ch = (ch ^ (ch << 4)) & 0xFF;
            crc = ((crc >> 8) ^ (ch << 8) ^ (ch << 3) ^ (ch >> 4)) & 0xFFFF;
        }
        byte[] out = Arrays.copyOf(frame, frame.length + 2);
        out[frame.length] = (byte) crc;
        out[frame.length + 1] = (byte) (crc >> 8);
        return out;
    }

    public static int ddi_rf_poweroff() {
        return 0;
    }

    public static int ddi_rf_close() {
        rfOpen = false;
        return 0;
    }
}
