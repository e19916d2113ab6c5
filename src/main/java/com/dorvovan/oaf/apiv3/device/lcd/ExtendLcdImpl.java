/*
 * Drives an extension LCD through the Ddi native interface, covering text, bitmaps, font, display
 * mode, an advertising bitmap list, and presence and size queries. Each method forwards to one
 * native call and returns its code. It returns -1 when the call throws or the native library or
 * method is absent, and -2 when an argument check here fails. A Bitmap object is first written as
 * a 24-bit BMP file on external storage and then shown by path through showBmp. The instance holds
 * no state, and the Context is ignored.
 */
package com.dorvovan.oaf.apiv3.device.lcd;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.Utils;
import com.xinguodu.ddiinterface.Ddi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class ExtendLcdImpl implements ExtendLcd {

    public ExtendLcdImpl(Context context) {
    }

    @Override
    public int open() {
        // Starts at -1, so a thrown exception or linkage error reaches the caller as -1. close,
        // showText, brushScreen, clearScreen and setFontSize use the same pattern.
        int ret = -1;
        try {
            LogUtils.debug("open----");
            ret = Ddi.ddi_lcdex_open();
        } catch (Exception | Error e) {
            LogUtils.error("open error", e.getMessage());
        }
        return ret;
    }

    @Override
    public int close() {
        int ret = -1;
        try {
            LogUtils.debug("close----");
            ret = Ddi.ddi_lcdex_close();
        } catch (Exception | Error e) {
            LogUtils.error("close error", e.getMessage());
        }
        return ret;
    }

    @Override
    public int showText(int x, int y, String strText) {
        int ret = -1;
        try {
            LogUtils.debug("showText x:{} y:{} rgb:{}", x, y, strText);
            ret = Ddi.ddi_lcdex_show_text(x, y, strText);
        } catch (Exception | Error e) {
            LogUtils.error("showText error", e.getMessage());
        }
        return ret;
    }

    @Override
    public int brushScreen() {
        int ret = -1;
        try {
            LogUtils.debug("brushScreen----");
            ret = Ddi.ddi_lcdex_brush_screen();
        } catch (Exception | Error e) {
            LogUtils.error("brushScreen error", e.getMessage());
        }
        return ret;
    }

    @Override
    public int showBmp(String path) {
        // The path goes straight to the native layer, and nothing here checks that the file
        // exists.
        LogUtils.debug("showBmp path:{}", path);
        try {
            int ret = Ddi.ddi_lcdex_bmp_show(path);
            LogUtils.debug("ddi_lcdex_bmp_show ret:{}", ret);
            return ret;
        } catch (Exception | Error e) {
            LogUtils.error("showBmp error", e);
        }
        return -1;
    }

    @Override
    public int showBitmap(Bitmap bitmap) {
        LogUtils.debug("showBmp bitmap:{}", bitmap);
        // A null bitmap returns -2 without creating any file.
        if (bitmap == null) {
            return -2;
        }
        try {
            // The image always goes to one fixed file name in the external storage root and
            // replaces any earlier copy. Overlapping calls therefore write to the same file.
            String sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(sdcardDir, "ExtendLcdTempXxX.bmp");
            if (file.exists()) {
                file.delete();
            }
            // A failed save gives -1 without showing; else showBmp's code is returned. A caught
            // Exception gives -1; Errors are not caught here.
            boolean ret = saveBitmapAsBMP(bitmap, file);
            LogUtils.debug("saveBitmapAsBMP bool:{}", ret);
            return ret ? showBmp(file.getAbsolutePath()) : -1;
        } catch (Exception e) {
            LogUtils.error("showBmp error", e);
        }
        return -1;
    }


    // 保存为BMP格式（24位）
    public static boolean saveBitmapAsBMP(Bitmap bmp, File file) {// 24位
        // Writes the bitmap as an uncompressed, bottom-up 24-bit BMP: a 14-byte file header, a
        // 40-byte info header, then rows padded to a multiple of four bytes. It returns false for
        // null arguments or an IOException, while other runtime exceptions propagate. Once the
        // stream has been opened, it is closed in every case.
        if (bmp == null || file == null) {
            return false;
        }
        FileOutputStream fos = null;
        boolean result;
        try {
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            LogUtils.debug("saveBitmapAsBMP width:{} height:{}", w, h);
            // 计算对齐填充的字节数
            int paddingSize = (4 - (w * 3) % 4) % 4;
            // For w = 5, a row has 15 data bytes and (4 - 15 % 4) % 4 = 1 padding byte, so rowSize
            // is 16. For w = 4, the outer % 4 turns 4 into 0, so there is no padding.
            int rowSize = w * 3 + paddingSize;
            // A 5 x 2 bitmap gives imageSize 32 and fileSize 54 + 32 = 86.
            int imageSize = rowSize * h;
            // 文件总大小
            int fileSize = 14 + 40 + imageSize;

            fos = new FileOutputStream(file);
            byte[] header = new byte[54];

            // BMP文件头
            header[0] = 0x42;     // 'B'
            header[1] = 0x4D;     // 'M'
            // Multi-byte header fields are stored little-endian, lowest byte first, as BMP
            // requires, so 86 is written as 0x56, 0, 0, 0.
            header[2] = (byte) (fileSize);
            header[3] = (byte) (fileSize >> 8);
            header[4] = (byte) (fileSize >> 16);
            header[5] = (byte) (fileSize >> 24);
            header[6] = 0;
            header[7] = 0;
            header[8] = 0;
            header[9] = 0;
            header[10] = 54;      // 偏移量
            header[11] = 0;
            header[12] = 0;
            header[13] = 0;

            // DIB Header
            header[14] = 40;      // DIB头大小
            header[15] = 0;
            header[16] = 0;
            header[17] = 0;
            header[18] = (byte) (w);
            header[19] = (byte) (w >> 8);
            header[20] = (byte) (w >> 16);
            header[21] = (byte) (w >> 24);
            // A positive height tells readers that rows are stored bottom-up, which is why the
            // pixel loop starts at row h - 1.
            header[22] = (byte) (h);
            header[23] = (byte) (h >> 8);
            header[24] = (byte) (h >> 16);
            header[25] = (byte) (h >> 24);
            header[26] = 1;       // 位平面数
            header[27] = 0;
            header[28] = 24;      // 每像素位数
            header[29] = 0;
            // 压缩方式（0 = BI_RGB，无压缩）
            header[30] = 0;
            header[31] = 0;
            header[32] = 0;
            header[33] = 0;
            // 其他 DIB 头字段
            header[34] = 0;
            // Bytes 34 to 53 hold the image size, the two resolutions and the palette counts. Zero
            // is valid for each of them with uncompressed 24-bit data.
            header[35] = 0;
            header[36] = 0;
            header[37] = 0;
            header[38] = 0;
            header[39] = 0;
            header[40] = 0;
            header[41] = 0;
            header[42] = 0;
            header[43] = 0;
            header[44] = 0;
            header[45] = 0;
            header[46] = 0;
            header[47] = 0;
            header[48] = 0;
            header[49] = 0;
            header[50] = 0;
            header[51] = 0;
            header[52] = 0;
            header[53] = 0;

            // 写入BMP文件头
            fos.write(header, 0, 54);

            // 像素数据（自下而上）
            byte[] row = new byte[rowSize];
            // One row buffer is reused, but each row is rebuilt in full, padding included, before
            // it is written. No bytes from the previous row reach the file.
            for (int y = h - 1; y >= 0; y--) {
                int setIndex = 0;
                for (int x = 0; x < w; x++) {
                    // getPixel returns a packed ARGB int, with blue in the low byte, then green,
                    // then red, and alpha dropped. So 0xFF112233 is written as 0x33, 0x22, 0x11,
                    // in BMP's blue-green-red order.
                    int pixel = bmp.getPixel(x, y);
                    byte blue = (byte) (pixel & 0xFF);
                    byte green = (byte) ((pixel >> 8) & 0xFF);
                    byte red = (byte) ((pixel >> 16) & 0xFF);

                    row[setIndex++] = blue;
                    row[setIndex++] = green;
                    row[setIndex++] = red;
                }
                // 填充对齐
                for (int i = 0; i < paddingSize; i++) {
                    row[setIndex++] = 0;
                }
                // setIndex equals rowSize at this point, so every row written has the padded
                // length the header promised.
                fos.write(row, 0, setIndex);
            }

            fos.flush();
            result = true;

        } catch (IOException e) {
            LogUtils.error("saveBitmapAsBMP error:{}", e.toString());
            result = false;
        } finally {
            // 关闭
            if (fos != null) {
                try {
                    // A failure on close is only logged and leaves result unchanged.
                    fos.close();
                } catch (IOException e) {
                    LogUtils.error("close outputStream error:{}", e.toString());
                }
            }
        }
        return result;
    }

    @Override
    public int showBmp(int x, int y, String path) {
        LogUtils.debug("showBmp x:{} y:{} path:{}", x, y, path);
        try {
            // Works like showBmp(path) but passes the x, y position to the native rect-show call.
            int ret = Ddi.ddi_lcdex_bmp_rect_show(x, y, path);
            LogUtils.debug("ddi_lcdex_bmp_rect_show ret:{}", ret);
            return ret;
        } catch (Exception | Error e) {
            LogUtils.error("showBmp error", e);
        }
        return -1;
    }

    @Override
    public int clearScreen() {
        int ret = -1;
        try {
            LogUtils.debug("clearScreen----");
            ret = Ddi.ddi_lcdex_clear_screen();
        } catch (Exception | Error e) {
            LogUtils.error("clearScreen error", e.getMessage());
        }
        return ret;
    }

    @Override
    public int setFontSize(ExtendLcdFontSizeEnum fontSizeEnum) {
        LogUtils.debug("setFontSize----fontSizeEnum:{}", fontSizeEnum);
        if (fontSizeEnum == null) {
            // A null font falls back to FONT_ASC16X32 instead of being rejected.
            fontSizeEnum = ExtendLcdFontSizeEnum.FONT_ASC16X32;
        }
        int ret = -1;
        try {
            ret = Ddi.ddi_lcdex_font_set(fontSizeEnum.getFontSize());
        } catch (Exception | Error e) {
            LogUtils.error("setFontSize error", e.getMessage());
        }
        return ret;
    }

    @Override
    public ExtendLcdFontSizeEnum getFontSize() {
        LogUtils.debug("getFontSize----");
        int[] outData = new int[2];
        // This call is not wrapped in try, so a native error or a missing library propagates to
        // the caller.
        int ret = Ddi.ddi_lcdex_font_get(outData);
        LogUtils.debug("ddi_lcdex_font_get ret:{} outData:{}", ret, Arrays.toString(outData));
        if (ret == 0) {
            // The native font code becomes an enum by subtracting 2 and indexing values(). Code 2
            // maps to the first declared constant, so the mapping depends on declaration order,
            // and a code outside the range throws ArrayIndexOutOfBoundsException. A non-zero ret
            // gives null.
            LogUtils.debug("getFontSize----fontSizeEnum:{}", ExtendLcdFontSizeEnum.values()[outData[0] - 2]);
            return ExtendLcdFontSizeEnum.values()[outData[0] - 2];
        }
        return null;
    }

    @Override
    public int setDisplayMode(ExtendLcdDisplayModeEnum displayModeEnum, int time) {
        LogUtils.debug("setDisplayMode displayModeEnum:{} timeout:{}", displayModeEnum, time);
        // A null mode, or a time of 0 or less, returns -2 without any native call.
        if (displayModeEnum == null || time < 1) {
            return -2;
        }

        try {
            int ret = Ddi.ddi_lcdex_mode_set(displayModeEnum.getValue(), time);
            LogUtils.debug("ddi_lcdex_mode_set ret:{}", ret);
            return ret;
        } catch (Exception | Error e) {
            LogUtils.error("setDisplayMode error", e);
        }
        return -1;
    }

    @Override
    public int adSetWorkingMode(ExtendLcdAdWorkingModeEnum workingModeEnum) {
        LogUtils.debug("adSetWorkingMode workingModeEnum:{}", workingModeEnum);
        if (workingModeEnum == null) {
            return -2;
        }

        try {
            int ret = Ddi.ddi_lcdex_ad_mode_set(workingModeEnum.getValue());
            LogUtils.debug("ddi_lcdex_ad_mode_set ret:{}", ret);
            return ret;
        } catch (Exception | Error e) {
            LogUtils.error("adSetWorkingMode error", e);
        }
        return -1;
    }

    @Override
    public int adAddBmp(int timeout, String path) {
        LogUtils.debug("adAddBmp second:{} path:{}", timeout, path);

        try {
            // A null or empty path, or a negative timeout, returns -2. A timeout of 0 is accepted
            // and passed on.
            if (TextUtils.isEmpty(path) || timeout < 0) {
                return -2;
            }

            int ret = Ddi.ddi_lcdex_ad_bmp_add(timeout, path);
            LogUtils.debug("ddi_lcdex_ad_bmp_add ret:{}", ret);
            return ret;
        } catch (Exception | Error e) {
            LogUtils.error("adAddBmp error", e);
        }
        return -1;
    }

    @Override
    public int adDeleteBmp(String path) {
        LogUtils.debug("adDeleteBmp path:{}", path);

        try {
            // A null or empty path returns -2 without a native call.
            if (TextUtils.isEmpty(path)) {
                return -2;
            }

            int ret = Ddi.ddi_lcdex_ad_bmp_del(path);
            LogUtils.debug("ddi_lcdex_ad_bmp_del ret:{}", ret);
            return ret;
        } catch (Exception | Error e) {
            LogUtils.error("adDeleteBmp error", e);
        }
        return -1;
    }

    @Override
    public int adClearList() {
        LogUtils.debug("adClearList");

        try {
            int ret = Ddi.ddi_lcdex_ad_list_clear();
            LogUtils.debug("ddi_lcdex_ad_list_clear ret:{}", ret);
            return ret;
        } catch (Exception | Error e) {
            LogUtils.error("adClearList error", e);
        }
        return -1;
    }

    @Override
    public int adGetListMaxSize() {
        LogUtils.debug("adGetListMaxSize");

        try {
            // The native return value is passed back unchanged as the list's maximum size. -1 here
            // only signals a thrown exception or linkage error.
            int ret = Ddi.ddi_lcdex_ad_list_get();
            LogUtils.debug("ddi_lcdex_ad_list_get ret:{}", ret);
            return ret;
        } catch (Exception | Error e) {
            LogUtils.error("adGetListMaxSize error", e);
        }
        return -1;
    }

    @Override
    public boolean isExtendLcdExist() {
        LogUtils.debug("isExtendLcdExist");

        try {
            byte[] outData = new byte[32];
            int ret = Ddi.ddi_cop_lcdex_detect(outData);
            LogUtils.debug("ddi_cop_lcdex_detect ret:{} outData:{}", ret, ByteUtils.byteArray2HexString(outData));
            // Presence depends only on the first byte of the 32-byte buffer being 1. The native
            // return code is logged but never checked.
            return outData[0] == 0x01;
        } catch (Exception | Error e) {
            LogUtils.error("isExtendLcdExist error", e);
        }
        return false;
    }

    @Override
    public int[] getExtendLcdSize() {
        LogUtils.debug("getLcdSize");

        try {
            String model = Utils.getProperty("ro.product.model", "");
            // ro.xgd.type wins when it is set. Otherwise ro.product.model is the default, and an
            // unset model gives an empty string.
            String xgdModel = Utils.getProperty("ro.xgd.type", model);

            // N86 and N92 must match exactly, while N86Pro matches ignoring case. Any other model,
            // or a caught failure, falls through to {0, 0}.
            if ("N86".equals(xgdModel)) {
                return new int[]{192, 32};
            } else if ("N86Pro".equalsIgnoreCase(xgdModel)) {
                return new int[]{284, 76};
            } else if ("N92".equals(xgdModel)) {
                return new int[]{320, 240};
            }
        } catch (Exception | Error e) {
            LogUtils.error("getLcdSize error:{}", e.toString());
        }

        return new int[]{0, 0};
    }
}
