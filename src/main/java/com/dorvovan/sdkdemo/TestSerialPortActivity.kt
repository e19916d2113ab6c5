/*
 * Opens a serial port through the device engine, sends a fixed test frame, and shows everything
 * received in a scrolling text view. onCreate takes the driver for port 0. The open button
 * connects at 38400 baud, 8 data bits, no parity and 1 stop bit, and only when the status is 0
 * does it start a ReadThread that polls the driver every 100 ms. The isContinue flag is shared
 * between the UI thread and the reader: close clears it, and the reader clears it itself when recv
 * reports a negative length. Text from either thread goes through addText, which posts its work to
 * the UI thread.
 */
package com.dorvovan.sdkdemo

import android.app.Activity
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView

import com.dorvovan.common.ByteUtils
import com.dorvovan.common.LogUtils
import com.dorvovan.oaf.apiv3.device.extpinpad.ExtPinPad
import com.dorvovan.oaf.apiv3.device.serialport.SerialCfgEntity
import com.dorvovan.oaf.apiv3.device.serialport.SerialPortDriver

class TestSerialPortActivity : Activity() {

    private lateinit var showText: TextView
    /**
     * This stays null when the application has no device engine, and the !! uses below would then
     * throw.
     */
    private var serialPortDriver: SerialPortDriver? = null
    private var extPinPad: ExtPinPad? = null
    private var readThread: ReadThread? = null
    /**
     * It is -1 until a connect call and again after close, and otherwise holds the last connect
     * result.
     */
    private var connect_status = -1
    private var portNum: Int = 0
    @Volatile private var isContinue = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_serial_port_test)
        showText = findViewById(R.id.showResult)
        showText.movementMethod = ScrollingMovementMethod.getInstance()
        portNum = 0
        serialPortDriver = (application as DORVOVANApplication).deviceEngine?.getSerialPortDriver(portNum)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A port left open closes with the screen, which also ends the reader.
        if (0 == connect_status) {
            serialPort_close(portNum)
        }
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.bt_serial_open -> serialPort_open()
            R.id.bt_serial_close -> serialPort_close(portNum)
            R.id.bt_serial_write -> {
                LogUtils.debug("SerialPort write")
                val testData = ByteUtils.hexString2ByteArray("0101010115DC000A01101011010234003500039D")
                // The 40 hex characters decode to 20 bytes, and send's returned count is shown
                // without comparing it to that length.
                val len = serialPortDriver!!.send(testData, testData.size)
                addText("write result:$len")
            }
        }
    }

    private fun serialPort_open() {
        var config = SerialCfgEntity().apply {
            this.baudRate = 38400
            this.parity = 'n'
            this.dataBits = 8
            this.stopBits = 1
        }
        connect_status = serialPortDriver!!.connect(config)
        addText("connect status:$connect_status")
        LogUtils.debug("connect status:$connect_status")
        // open read thread
        if (0 == connect_status) {
            if (readThread != null) {
                isContinue = false
                readThread!!.interrupt()
                readThread!!.join()
            }
            isContinue = true
            readThread = ReadThread()
            readThread!!.start()
        }
    }

    private fun serialPort_close(port_num: Int) {
        // Clearing the flag first lets the reader leave its loop at its next check, and the buffer
        // is cleared before the port disconnects.
        isContinue = false
        serialPortDriver!!.clrBuffer()
        serialPortDriver!!.disconnect()
        connect_status = -1
        addText("SerialPort close")
    }

    inner class ReadThread : Thread() {
        override fun run() {
            while (isContinue) {
                // A fresh 1024-byte buffer is used on each pass, and only the first len bytes are
                // copied out, so 5 received bytes become a 5-byte array shown as 10 hex
                // characters.
                val data = ByteArray(1024)
                val len = serialPortDriver!!.recv(data, data.size)
                if (len > 0) {
                    val rcvdata = ByteArray(len)
                    System.arraycopy(data, 0, rcvdata, 0, len)
                    addText("rcv data:" + ByteUtils.byteArray2HexString(rcvdata))
                    LogUtils.debug("receive data:" + ByteUtils.byteArray2HexString(rcvdata))
                } else if (len < 0) {
                    isContinue = false
                    addText("SerialPort disconnected")
                    LogUtils.debug("SerialPort disconnected")
                }
                try {
                    // An interrupt during the pause is only logged, and the loop keeps going while
                    // isContinue is true.
                    sleep(100)
                } catch (e: InterruptedException) {
                    LogUtils.error("sleep 100", e)
                }
            }
        }
    }

    private fun addText(txt: String) {
        this.runOnUiThread {
            val text = "${showText.text}\n$txt"
            showText.text = text
            // This estimates the content height: 30 lines of 40 px give 1200, so an 800 px view
            // scrolls to 400 and keeps the last line visible.
            val offset = showText.lineCount * showText.lineHeight
            if (offset > showText.height) {
                showText.scrollTo(0, offset - showText.height)
            }
        }
    }
}
