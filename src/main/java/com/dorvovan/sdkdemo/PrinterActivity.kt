/*
 * Prints a sample sale slip on the terminal's built-in printer. onCreate takes the printer from
 * the application's DeviceEngine. A click on the print_sale_order view then sets up the printer,
 * applying the font, letter spacing and a darkness level read from the print_gray field. It queues
 * a logo, text lines, a barcode and a QR code, and starts the job. The printer handle is state
 * shared between the two methods and is set only in onCreate, so onClick relies on onCreate having
 * run first. The job's result code comes back in a callback and becomes a toast on the main
 * thread.
 */
package com.dorvovan.sdkdemo

import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dorvovan.oaf.apiv3.DeviceEngine
import com.dorvovan.oaf.apiv3.device.printer.AlignEnum
import com.dorvovan.oaf.apiv3.device.printer.BarcodeFormatEnum
import com.dorvovan.oaf.apiv3.device.printer.GrayLevelEnum
import com.dorvovan.oaf.apiv3.device.printer.LineOptionEntity
import com.dorvovan.oaf.apiv3.device.printer.Printer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PrinterActivity : AppCompatActivity() {
    private var deviceEngine: DeviceEngine? = null
    /**
     * Set once in onCreate from the engine; onClick dereferences it with !! on every call.
     */
    private var printer: Printer? = null
    /**
     * Text sizes passed to appendPrnStr; SMALL is used only for the signature confirmation line,
     * BIG for the card info and money lines.
     */
    private val FONT_SIZE_SMALL = 20
    private val FONT_SIZE_NORMAL = 24
    private val FONT_SIZE_BIG = 24
    /**
     * Read by getGrayLevel at print time, so an edit to the field takes effect on the next click
     * without restarting.
     */
    private var etGray: EditText? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printer)
        // The cast throws ClassCastException unless the running Application is a DORVOVANApplication.
        deviceEngine = (application as DORVOVANApplication).deviceEngine
        printer = deviceEngine?.printer
        // onClick sets the typeface again right after initPrinter, so a print job does not depend
        // on this call alone.
        printer?.setTypeface(Typeface.DEFAULT)
        etGray = findViewById<EditText>(R.id.print_gray)
    }

    /**
     * Turns the gray field's text into a GrayLevelEnum. Empty text keeps the default 1, giving
     * LEVEL_1, and "3" gives LEVEL_3. A number outside 0..4, such as 7, matches no branch and also
     * falls back to LEVEL_1. Text that is not an integer, such as "a", makes parseInt throw
     * NumberFormatException, which propagates out of onClick.
     */
    private fun getGrayLevel(): GrayLevelEnum {
        var gray = 1
        var gle = GrayLevelEnum.LEVEL_1
        if (etGray!!.getText().length > 0) {
            gray = Integer.parseInt(etGray!!.getText().toString())
        }
        when (gray) {
            0 -> gle = GrayLevelEnum.LEVEL_0
            1 -> gle = GrayLevelEnum.LEVEL_1
            2 -> gle = GrayLevelEnum.LEVEL_2
            3 -> gle = GrayLevelEnum.LEVEL_3
            4 -> gle = GrayLevelEnum.LEVEL_4
        }
        return gle
    }

    /**
     * Any view id other than print_sale_order is ignored. Each click rebuilds the whole slip:
     * initPrinter runs first, then the typeface, spacing and gray settings, then the append calls
     * in the order the slip reads from top to bottom, and startPrint runs last.
     */
    fun onClick(view: View) {
        if (view.id == R.id.print_sale_order) {
            //初始化打印机
            printer!!.initPrinter()
            //请设置对应字体的路径
            printer!!.setTypeface(Typeface.DEFAULT)
            //设置字间距
            printer!!.setLetterSpacing(5)
            //设置灰度
            printer!!.setGray(getGrayLevel())

            //打印logo
            val bmp = BitmapFactory.decodeResource(resources, R.drawable.logonexgo)
            // Appended first so the logo heads the slip, centred.
            printer!!.appendImage(bmp, AlignEnum.CENTER)
            //商户名
            printer!!.appendPrnStr(getString(R.string.print_merchantname), FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            //商户号
            printer!!.appendPrnStr(getString(R.string.print_merchantno), FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            //终端号操作员号
            printer!!.appendPrnStr(getString(R.string.print_terminalno), getString(R.string.print_operator), FONT_SIZE_NORMAL, false)
            //发卡行
            printer!!.appendPrnStr(getString(R.string.print_issurebank), FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            //收单行
            printer!!.appendPrnStr(getString(R.string.print_shoudan), FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            //有效期
            printer!!.appendPrnStr(getString(R.string.print_expiredate), FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            //卡号
            printer!!.appendPrnStr(getString(R.string.cardnum), FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            //卡片信息
            printer!!.appendPrnStr(getString(R.string.print_cardinfo), FONT_SIZE_BIG, AlignEnum.LEFT, false)
            //交易类型
            printer!!.appendPrnStr(getString(R.string.print_tradetype), FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            //设置标签
            val lineOptionEntity = LineOptionEntity()
            //是否加粗
            lineOptionEntity.setBold(true)
            //反白设置
            lineOptionEntity.setInvert(false)
            //外部设置后，添加进来
            printer!!.appendPrnStr(getString(R.string.print_unsale), FONT_SIZE_NORMAL, AlignEnum.LEFT, lineOptionEntity)
            //批次号
            printer!!.appendPrnStr(getString(R.string.print_batchno), FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            //凭证号授权码
            printer!!.appendPrnStr(getString(R.string.print_voucher), getString(R.string.print_authorcode), FONT_SIZE_NORMAL, false)
            //参考号
            printer!!.appendPrnStr(getString(R.string.print_refrenceno), FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            //日期
            printer!!.appendPrnStr(getString(R.string.print_tradedate), FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            //金额
            printer!!.appendPrnStr(getString(R.string.print_amount), FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            //金额
            printer!!.appendPrnStr(getString(R.string.money), FONT_SIZE_BIG, AlignEnum.LEFT, false)
            //备注
            printer!!.appendPrnStr(getString(R.string.print_beizhu), FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            //原签购单号
            printer!!.appendPrnStr(getString(R.string.print_originalvoucher), FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            //附加信息
            printer!!.appendPrnStr(getString(R.string.print_addinfo), FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            //条形码
            printer!!.appendBarcode(getString(R.string.print_barcode),
                    50, 0,2,BarcodeFormatEnum.CODE_128, AlignEnum.CENTER)
            //二维码
            printer!!.appendQRcode(getString(R.string.print_qrcode), 200, AlignEnum.CENTER)
            //下划线
            printer!!.appendPrnStr("---------------------------", FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            //持卡人签名
            printer!!.appendPrnStr(getString(R.string.print_cardhold), FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            //换行
            printer!!.appendPrnStr("\n", FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            // Together with the line above and below, three blank lines leave room for the
            // cardholder to sign above the next dashed line.
            printer!!.appendPrnStr("\n", FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            printer!!.appendPrnStr("\n", FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            //下划线
            printer!!.appendPrnStr("---------------------------", FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            //确认签名
            printer!!.appendPrnStr(getString(R.string.print_cardhold_ensure), FONT_SIZE_SMALL, AlignEnum.LEFT, false)
            //下划线
            printer!!.appendPrnStr("---------------------------", FONT_SIZE_NORMAL, AlignEnum.LEFT, false)
            //商户存根
            printer!!.appendPrnStr(getString(R.string.print_merchant_dan), FONT_SIZE_NORMAL, AlignEnum.RIGHT, false)
            //开始打印
            printer!!.startPrint(true) { retCode ->
                when(retCode) {
                    // 0 shows print_success, and -1004, -1005 and -1008 select print_busy,
                    // print_lack_paper and print_too_hot. Any other code falls through to
                    // print_failed.
                    0 ->
                        CoroutineScope(Dispatchers.Main).launch {
                            // The toast is posted with Dispatchers.Main so it is shown on the UI
                            // thread, whatever thread delivers the startPrint callback.
                            Toast.makeText(
                                this@PrinterActivity,
                                getString(R.string.print_success),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    -1004 ->
                        CoroutineScope(Dispatchers.Main).launch {
                            // Same main-thread toast pattern, with the print_busy message.
                            Toast.makeText(
                                this@PrinterActivity,
                                getString(R.string.print_busy),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    -1005 ->
                        CoroutineScope(Dispatchers.Main).launch {
                            // Same pattern, with print_lack_paper for code -1005.
                            Toast.makeText(
                                this@PrinterActivity,
                                getString(R.string.print_lack_paper),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    -1008 ->
                        CoroutineScope(Dispatchers.Main).launch {
                            // Same pattern, with print_too_hot for code -1008.
                            Toast.makeText(
                                this@PrinterActivity,
                                getString(R.string.print_too_hot),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    else ->
                        CoroutineScope(Dispatchers.Main).launch {
                            // Catch-all for every code not listed above, including any other
                            // negative value.
                            Toast.makeText(
                                this@PrinterActivity,
                                getString(R.string.print_failed),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                }
            }
        }
    }
}
