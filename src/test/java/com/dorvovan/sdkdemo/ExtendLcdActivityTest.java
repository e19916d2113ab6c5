/*
 * Robolectric tests that drive the extension LCD screen by clicking its buttons and reading its
 * status line, then check what reached the device side: BMP files written to external storage,
 * header fields of the converted bitmap, and counts of messages logged under the LogUtils tag. The
 * model set in the ro.xgd.type system property picks the bitmap and the reported size. Tests set
 * that model with ShadowSystemProperties, and the teardown resets it. The last test calls the LCD
 * API directly through the device engine, to reach the calls that no button makes.
 */
package com.dorvovan.sdkdemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.TextView;

import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.device.lcd.ExtendLcd;
import com.dorvovan.oaf.apiv3.device.lcd.ExtendLcdFontSizeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** The extension LCD screen and the LCD calls no screen makes. */
@RunWith(RobolectricTestRunner.class)
public class ExtendLcdActivityTest {
    /**
     * Directory where the screen copies its assets and where the files it hands to the LCD are
     * read back.
     */
    private final File storage = Environment.getExternalStorageDirectory();
    private ExtendLcdActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ExtendLcdActivity.class).setup().get();
        // runs the asset copy that onCreate posts
        ShadowLooper.idleMainLooper();
    }

    @After
    public void clearModel() {
        // Drops the model overrides so that a test which sets none sees the default model.
        ShadowSystemProperties.reset();
    }

    /**
     * Clicks, lets the posted main-thread work run, then returns the status line.
     */
    private String click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(R.id.show_result)).getText().toString();
    }

    /**
     * Matches whole messages, not substrings. It is static and package-visible so that the card
     * emulation tests can count their own reader logs with it.
     */
    static long logCount(String text) {
        return ShadowLog.getLogsForTag("LogUtils").stream().filter(item -> item.msg.equals(text)).count();
    }

    @Test
    public void openTextCloseAndSize() {
        ShadowSystemProperties.override("ro.xgd.type", "N92");
        assertEquals("isExtendLcdExist:true", click(R.id.btn_is_exist));
        // Closing an LCD that was never opened still returns 0. Showing text before open returns
        // -1, so the order of these clicks matters.
        assertEquals("close ret:0", click(R.id.btn_close));
        assertEquals("showText ret:-1", click(R.id.btn_show_text));
        assertEquals("open ret:0", click(R.id.btn_open));
        assertEquals("showText ret:0", click(R.id.btn_show_text));
        assertEquals("clearScreen ret:0", click(R.id.btn_clear_screen));
        assertEquals("LCD size:[320, 240]", click(R.id.btn_get_lcd_size));
    }

    @Test
    public void bmpAndBitmapFollowTheModel() throws Exception {
        // Each row holds the model, the asset expected in tmpBmp.bmp, the expected width and
        // height of the converted bitmap, and the size the screen reports. An unrecognised model
        // such as N6 still gets the 320 by 240 image but reports [0, 0].
        String[][] cases = {{"N86", "N86_lcd_192_32.bmp", "192", "32", "[192, 32]"},
                {"N86Pro", "N86Pro_lcd_284_76.bmp", "284", "76", "[284, 76]"},
                {"N6", "N92_lcd_320_240.bmp", "320", "240", "[0, 0]"}};
        // The LCD is opened once; each pass of the loop only changes the model.
        click(R.id.btn_open);
        for (String[] c : cases) {
            ShadowSystemProperties.override("ro.xgd.type", c[0]);
            assertEquals("showBmp ret:0", click(R.id.btn_show_bmp));
            try (InputStream asset = activity.getAssets().open(c[1])) {
                // The copied file must match the model's asset byte for byte.
                assertArrayEquals(c[0], asset.readAllBytes(), Files.readAllBytes(new File(storage, "tmpBmp.bmp").toPath()));
            }

            assertEquals("showBitmap ret:0", click(R.id.btn_show_bitmap));
            // the drawable reaches the LCD at its stored size, as a 24-bit BMP
            ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(new File(storage, "ExtendLcdTempXxX.bmp").toPath()))
                    .order(ByteOrder.LITTLE_ENDIAN);
            // BMP headers store the width at offset 18, the height at 22 and the bits per pixel at
            // 28, little-endian; for N86 the int at 18 must read 192.
            assertEquals(c[0], Integer.parseInt(c[2]), header.getInt(18));
            assertEquals(c[0], Integer.parseInt(c[3]), header.getInt(22));
            assertEquals(24, header.getShort(28));

            assertEquals("LCD size:" + c[4], click(R.id.btn_get_lcd_size));
        }
    }

    @Test
    public void paymentBmpsShowAndAMissingFileFails() {
        assertEquals("show payment amount bmp, ret:0", click(R.id.btn_show_amount));
        assertEquals("show payment QR bmp, ret:0", click(R.id.btn_show_qr));
        // Removing the copied file makes the next amount press fail with -6.
        assertTrue(new File(storage, "BmpAdFolder/payment_amount.bmp").delete());
        assertEquals("show payment amount bmp, ret:-6", click(R.id.btn_show_amount));
    }

    @Test
    public void adButtonQueuesTheSevenAdsAfresh() {
        // the list holds at most 10: the second press only succeeds because it clears the list first
        assertEquals("adAddBmp ret:0", click(R.id.btn_show_ad_bmp));
        assertEquals("adAddBmp ret:0", click(R.id.btn_show_ad_bmp));
        // Seven ads per press gives 14 successful adds, and each press logs the size limit once.
        assertEquals(14, logCount("adAddBmp ret:0"));
        assertEquals(2, logCount("max size:10"));
    }

    @Test
    public void lcdCallsNoScreenMakes() throws Exception {
        ExtendLcd lcd = APIProxy.getDeviceEngine(RuntimeEnvironment.getApplication()).getExtendLcd();
        String ad = new File(storage, "BmpAdFolder/ad1.bmp").getPath();
        assertEquals(0, lcd.open());
        assertEquals(0, lcd.setFontSize(ExtendLcdFontSizeEnum.FONT_ASC16X32));
        // A null font is accepted and leaves the earlier size in place, as the next line shows.
        assertEquals(0, lcd.setFontSize(null));
        assertEquals(ExtendLcdFontSizeEnum.FONT_ASC16X32, lcd.getFontSize());

        assertEquals(0, lcd.showBmp(10, 20, ad));

        // Deleting a null path is rejected with -2. Deleting the same entry twice gives 0, then -6
        // once it is gone from the list.
        assertEquals(-2, lcd.adDeleteBmp(null));
        assertEquals(0, lcd.adClearList());
        assertEquals(0, lcd.adAddBmp(3, ad));
        assertEquals(0, lcd.adDeleteBmp(ad));
        assertEquals(-6, lcd.adDeleteBmp(ad));

        assertEquals(0, lcd.close());
        // After close, drawing a bitmap fails with -1, just as showText does before open.
        assertEquals(-1, lcd.showBitmap(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888)));
    }
}
