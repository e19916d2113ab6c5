/*
 * Drives an external customer-facing LCD through the SDK's ExtendLcd, with one button branch per
 * operation. onCreate takes the device engine from the application, gets the LCD from it, and
 * posts a job that copies the ad and payment bitmaps from assets into a folder on external
 * storage, since showBmp and adAddBmp take file paths. onClick dispatches on the view id. Most
 * drawing calls are followed by brushScreen, and every branch reports its result in the TextView
 * through showMessage. copyBmpToStorage streams one asset to a file and closes both streams
 * through the closeQuietly overloads.
 */
package com.dorvovan.sdkdemo

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorvovan.common.LogUtils
import com.dorvovan.oaf.apiv3.DeviceEngine
import com.dorvovan.oaf.apiv3.device.lcd.ExtendLcd
import com.dorvovan.oaf.apiv3.device.lcd.ExtendLcdAdWorkingModeEnum
import com.dorvovan.oaf.apiv3.device.lcd.ExtendLcdDisplayModeEnum
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Arrays

class ExtendLcdActivity: AppCompatActivity() {

    private lateinit var deviceEngine: DeviceEngine
    private lateinit var lcd: ExtendLcd
    private lateinit var showResult: TextView
    private lateinit var bmpFolderPath: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extend_lcd)
        // The double-bang throws at startup if the application has no device engine, so every
        // later lcd call can assume both lateinit fields are set.
        deviceEngine = (application as DORVOVANApplication).deviceEngine!!
        lcd = deviceEngine.extendLcd
        showResult = findViewById(R.id.show_result)
        bmpFolderPath = Environment.getExternalStorageDirectory().toString() + File.separator + "BmpAdFolder/"

        // copy bmp file from assets
        Handler().post {
            with(File(bmpFolderPath)) {
                if (!exists()) {
                    if (!mkdirs()) {
                        LogUtils.error("create dirs error")
                        // If the folder can't be created, all nine copies are skipped, and the
                        // amount, QR and ad buttons later point at files that don't exist.
                        return@post
                    }
                }
            }

            // Copies ad1 to ad7, the same seven names the ad branch of onClick queues with
            // adAddBmp.
            for (i in 1..7) {
                val assetPath = "N92Ad/ad${i}.bmp"
                val sdPath = "${bmpFolderPath}/ad${i}.bmp"
                copyBmpToStorage(assetPath, sdPath)
            }

            val amountAssetPath = "N92Ad/payment_amount.bmp"
            val amountSdPath = "${bmpFolderPath}/payment_amount.bmp"
            copyBmpToStorage(amountAssetPath, amountSdPath)

            val qrAssetPath = "N92Ad/payment_qr.bmp"
            val qrSdPath = "${bmpFolderPath}/payment_qr.bmp"
            copyBmpToStorage(qrAssetPath, qrSdPath)
        }


    }

    /**
     * runOnUiThread lets this be called from any thread while the TextView is updated only on the
     * UI thread.
     */
    private fun showMessage(msg: String) {
        runOnUiThread {
            showResult.text = msg
        }
    }

    fun onClick(view: View) {
        // ret keeps only the latest call's result. In the ad branch, the shown value is the last
        // adAddBmp result.
        var ret: Int
        var exist: Boolean
        when (view.id) {
            R.id.btn_is_exist -> {
                exist = lcd.isExtendLcdExist
                LogUtils.debug("isExtendLcdExist:$exist")
                showMessage("isExtendLcdExist:$exist")
            }
            R.id.btn_open -> {
                ret = lcd.open()
                showMessage("open ret:" + ret)

            }
            R.id.btn_close -> {
                ret = lcd.close()
                showMessage("close ret:" + ret)
            }
            R.id.btn_show_text -> {
                val text = "    TAP Here    "
                ret = lcd.showText(0, 0, text)
                lcd.brushScreen()
                showMessage("showText ret:" + ret)
            }
            R.id.btn_show_bmp -> {
                // One temporary file is reused on every press. copyBmpToStorage deletes it first,
                // so it always holds the bitmap for the current model.
                var sdPath = Environment.getExternalStorageDirectory().toString() + File.separator
                sdPath += "tmpBmp.bmp"

                // The model match ignores case. Any model other than N86 or N86Pro falls back to
                // the 320x240 file, for example "n86pro" picks the 284x76 one.
                val bmpFileName = if (deviceEngine.deviceInfo.model.equals("N86", ignoreCase = true)) {
                    "N86_lcd_192_32.bmp"
                } else if (deviceEngine.deviceInfo.model.equals("N86Pro", ignoreCase = true)) {
                    "N86Pro_lcd_284_76.bmp"
                } else {
                    "N92_lcd_320_240.bmp"
                }

                copyBmpToStorage(bmpFileName, sdPath)
                // showBmp still runs if the copy failed, because copyBmpToStorage only logs
                // errors.
                ret = lcd.showBmp(sdPath)
                lcd.brushScreen()
                showMessage("showBmp ret:" + ret)
            }
            R.id.btn_show_bitmap -> {
                // Opens the panel before drawing, but this result is ignored.
                lcd.open()
                val opts = BitmapFactory.Options()
                // With inScaled off, the drawable keeps its stored pixel size instead of being
                // scaled by screen density. The log on the next line shows the size actually
                // handed to showBitmap.
                opts.inScaled = false

                val resId = if (deviceEngine.deviceInfo.model.equals("N86", ignoreCase = true)) {
                    R.drawable.n86_lcd_192_32
                } else if (deviceEngine.deviceInfo.model.equals("N86Pro", ignoreCase = true)) {
                    R.drawable.n86pro_lcd_284_76
                } else {
                    R.drawable.n92_lcd_320_240
                }

                val bitmap = BitmapFactory.decodeResource(this.resources, resId, opts)
                LogUtils.debug("width:{} height:{}", bitmap.width, bitmap.height)
                ret = lcd.showBitmap(bitmap)
                lcd.brushScreen()

                showMessage("showBitmap ret:" + ret)
            }
            R.id.btn_show_amount -> {
                ret = lcd.open()
                LogUtils.debug("open ret:$ret")
                ret = lcd.setDisplayMode(ExtendLcdDisplayModeEnum.NORMAL, 60)
                LogUtils.debug("setDisplayMode ret:$ret")

                // Depends on the copy posted from onCreate having already written this file.
                ret = lcd.showBmp("$bmpFolderPath/payment_amount.bmp")
                lcd.brushScreen()
                showMessage("show payment amount bmp, ret:" + ret)
            }
            R.id.btn_show_qr -> {
                ret = lcd.open()
                LogUtils.debug("open ret:$ret")
                ret = lcd.setDisplayMode(ExtendLcdDisplayModeEnum.NORMAL, 60)
                LogUtils.debug("setDisplayMode ret:$ret")

                ret = lcd.showBmp("$bmpFolderPath/payment_qr.bmp")
                lcd.brushScreen()
                showMessage("show payment QR bmp, ret:" + ret)
            }
            R.id.btn_show_ad_bmp -> {
                ret = lcd.open()
                // Clearing first keeps repeated presses from appending seven more entries to the
                // ad list each time.
                lcd.adClearList()
                LogUtils.debug("open ret:$ret")
                LogUtils.debug("max size:${lcd.adGetListMaxSize()}")
                ret = lcd.setDisplayMode(ExtendLcdDisplayModeEnum.AD, 1)
                LogUtils.debug("setDisplayMode ret:$ret")

                ret = lcd.adSetWorkingMode(ExtendLcdAdWorkingModeEnum.AD_AUTO)
                LogUtils.debug("adSetWorkingMode ret:$ret")

                for (i in 1..7) {
                    // Queues the seven files copied in onCreate in order. A failure here is only
                    // logged, and the loop keeps going.
                    ret = lcd.adAddBmp(3, "$bmpFolderPath/ad$i.bmp")
                    LogUtils.debug("adAddBmp ret:$ret")
                }

                lcd.brushScreen()
                showMessage("adAddBmp ret:" + ret)
            }
            R.id.btn_clear_screen -> {
                ret = lcd.clearScreen()
                lcd.brushScreen()
                showMessage("clearScreen ret:" + ret)
            }
            R.id.btn_get_lcd_size -> {
                val size = lcd.extendLcdSize
                showMessage("LCD size:" + Arrays.toString(size))
            }
        }
    }

    /**
     * Overwrites sdPath with the asset's bytes. An IOException is logged, never thrown, so callers
     * can't tell whether the copy succeeded.
     */
    private fun copyBmpToStorage(assetFileName: String, sdPath: String) {
        LogUtils.debug("copyBmpToStorage assetFileName:{} sdPath:{}", assetFileName, sdPath)
        var inStream: InputStream? = null
        var outStream: FileOutputStream? = null

        try {
            inStream = assets.open(assetFileName)

            // remove old file from storage.
            val file = File(sdPath)
            // The delete result is ignored. FileOutputStream truncates an existing file anyway.
            if (file.exists()) {
                file.delete()
            }
            outStream = FileOutputStream(sdPath)
            val buffer = ByteArray(1024)

            var byteCount: Int
            // also stores the read count before the comparison, and writing only byteCount bytes
            // keeps the last partial chunk from carrying stale buffer data.
            while (inStream.read(buffer).also { byteCount = it } != -1) outStream.write(buffer, 0, byteCount)

            closeQuietly(inStream)
            // Nulling each stream after its close stops the finally block from closing it again.
            // After an exception, finally closes whichever stream is still open.
            inStream = null

            closeQuietly(outStream)
            outStream = null
        }
        catch (e: IOException) {
            LogUtils.error("copy file error", e)
        }
        finally {
            inStream?.let { closeQuietly(it) }
            outStream?.let { closeQuietly(it) }
        }
    }

    /**
     * Close failures are logged and swallowed, so cleanup never replaces the original outcome with
     * a second exception.
     */
    private fun closeQuietly(stream: InputStream) {
        try {
            stream.close()
        }
        catch (e: IOException) {
            LogUtils.error("close InputStream", e)
        }
    }

    private fun closeQuietly(stream: OutputStream) {
        try {
            stream.close()
        }
        catch (e: IOException) {
            LogUtils.error("close OutputStream", e)
        }
    }
}
