/*
 * Drives a USB serial device from a demo screen. On creation it gets the SDK's UsbSerial handle
 * and asks the system for access to the one device whose vendor and product ids match the fields
 * below. Once access exists, either already held or granted through the permission broadcast,
 * usbOpen opens the port with a read listener that appends received bytes as hex to the on-screen
 * log. Attach and detach broadcasts re-run the permission check or close the port, and the buttons
 * open, close or write a fixed frame. usbStatus is the shared state: 0 means open, and any other
 * value means closed or failed.
 */
package com.dorvovan.sdkdemo

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.dorvovan.common.ByteUtils
import com.dorvovan.common.LogUtils
import com.dorvovan.oaf.apiv3.DeviceEngine
import com.dorvovan.oaf.apiv3.device.usbserial.OnUsbSerialReadListener
import com.dorvovan.oaf.apiv3.device.usbserial.UsbSerial
import com.dorvovan.oaf.apiv3.device.usbserial.UsbSerialCfgEntity

class TestUsbSerialActivity: Activity() {
    private lateinit var usbSerial: UsbSerial
    /**
     * -1 marks the port as not open; usbOpen stores the open() result here, and only 0 counts as
     * connected.
     */
    private var usbStatus: Int = -1
    /**
     * The PendingIntent passed to requestPermission and the filter of mUsbPermissionActionReceiver
     * both use this action, so the two must stay equal.
     */
    private val ACTION_USB_PERMISSION = "com.dorvovan.usbcdc.USB_PERMISSION"
    private lateinit var showText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usb_serial_test)

        showText = findViewById(R.id.showResult)
        showText.movementMethod = ScrollingMovementMethod.getInstance()

        // The non-null assertion throws if the application holds no engine, so the screen cannot
        // start without one.
        val deviceEngine: DeviceEngine = (application as DORVOVANApplication).deviceEngine!!
        usbSerial = deviceEngine.usbSerial

        // 自动申请一次usb权限
        tryGetUsbPermission()

        //usb插拔状态注册广播: once for the screen's life, as onDestroy unregisters it
        usbFilter()
    }

    /**
     * usbClose(1) only unregisters the attach/detach receiver; a port still open is closed too.
     */
    override fun onDestroy() {
        super.onDestroy()

        //注销 usb 插拔广播
        usbClose(1)
        if (usbStatus == 0) {
            usbClose(0)
        }

        //注销 USB 权限广播
        unregisterReceiver(mUsbPermissionActionReceiver)
    }

    /**
     * Bound to the layout buttons by view id; other ids do nothing.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.bt_usb_open -> usbOpen()
            R.id.bt_usb_close -> usbClose(0)
            R.id.bt_usb_write -> {
                LogUtils.debug("UsbSerial write")
                val testData = byteArrayOf(
                    0x01, 0x01, 0x01, 0x01,
                    0x14, 0xdC.toByte(), 0x00, 0x04, 0x01, 0x16, 0x00, 0xf0.toByte(), 0x03, 0xFF.toByte()
                )
                // Writes the whole array, and the SDK's return code is shown as is.
                val ret: Int = usbSerial.write(testData, testData.size)
                addText("write result:${ret}")
            }
        }
    }

    private val vid = 0x067B // 目标设备 vendor id
    private val pid = 0x23A3 // 目标设备 product id
    private fun usbOpen() {
        // When usbStatus is already 0 the open is skipped, so repeated calls from attach events or
        // the button only report the existing connection.
        if(usbStatus != 0){
            try {
                Thread.sleep(100)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            // Uses the same vid and pid that tryGetUsbPermission filters devices on.
            val usbSerialCfg = UsbSerialCfgEntity(vid, pid, 115200, 8, 0, 1)
            LogUtils.debug("open and set param")

            // 打开设备并设置读取回调
            usbStatus = usbSerial.open(usbSerialCfg, readListener)
        }


        if (usbStatus == 0){
            addText("USB connect ok")
            LogUtils.debug("USB connect ok")
        }else{
            addText("USB connect error")
            LogUtils.debug("USB connect error")
        }
    }

    /**
     * Flag 0 closes the port and resets usbStatus so the next usbOpen tries again; any other value
     * only unregisters mUsbReceiver, as onDestroy needs.
     */
    private fun usbClose(flag: Int) {
        if(flag == 0){
            usbStatus = -1
            usbSerial.close()

            addText("USB disconnect")
        }else{
            unregisterReceiver(mUsbReceiver)
        }
    }

    private val readListener : OnUsbSerialReadListener = object : OnUsbSerialReadListener {
        // addText posts to the UI thread, so this callback may arrive on any thread.
        override fun onReadResult(data: ByteArray) {
            addText("receive data:" + ByteUtils.byteArray2HexString(data))
        }
    }


    /***************************USB Permission**************************************/
    /** USB 插拔监听广播  */
    private val mUsbReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                // A newly attached device goes through the same vid/pid filter, so a device that
                // does not match opens nothing.
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    tryGetUsbPermission()
                    LogUtils.debug("ACTION_USB_DEVICE_ATTACHED")
                    addText("ACTION_USB_DEVICE_ATTACHED")
                }
                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    // Any detach closes the port, whichever device was removed.
                    usbClose(0)
                    LogUtils.debug("ACTION_USB_DEVICE_DETACHED")
                    addText("ACTION_USB_DEVICE_DETACHED")
                }
            }
        }
    }

    // 注册 USB 插拔监听广播
    private fun usbFilter() {
        val usbFilter = IntentFilter()
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        registerReceiver(mUsbReceiver, usbFilter)
    }

    private var mUsbManager: UsbManager? = null
    /**
     * The null check makes the first call create the manager and register the permission receiver
     * once, so later calls from attach events do not register it again.
     */
    private fun tryGetUsbPermission() {
        if (mUsbManager == null) {
            mUsbManager = getSystemService(USB_SERVICE) as UsbManager
            val filter = IntentFilter(ACTION_USB_PERMISSION)
            // 注册 USB 权限申请广播
            registerReceiver(mUsbPermissionActionReceiver, filter)
        }

        // 遍历所有可用的 USB 设备
        LogUtils.debug("tryGetUsbPermission: mUsbManager.getDeviceList() = ${mUsbManager!!.deviceList.size}")
        // A matching device either opens at once when permission is held or starts a system prompt
        // whose answer arrives at mUsbPermissionActionReceiver.
        for (usbDevice in mUsbManager!!.deviceList.values) {
            //获取设备vid/pid
            val vid = usbDevice.vendorId
            val pid = usbDevice.productId
            LogUtils.debug("useDevice vid:{} pid:{}", vid, pid)

            //筛选vid and pid
            if (vid == this.vid && pid == this.pid) {
                if (mUsbManager!!.hasPermission(usbDevice)) {
                    LogUtils.debug("tryGetUsbPermission:vid = $vid  pid = $pid" )
                    afterGetUsbPermission(usbDevice)
                } else { //没有权限询问用户是否授予权限
                    LogUtils.debug("tryGetUsbPermission requestPermission")
                    val mPermissionIntent = PendingIntent.getBroadcast(
                        this,
                        0,
                        Intent(ACTION_USB_PERMISSION),
                        0
                    )
                    mUsbManager!!.requestPermission(usbDevice, mPermissionIntent)
                }
            }
        }
    }

    /** 权限申请后被回调到 USB 业务逻辑中  */
    private fun afterGetUsbPermission(usbDevice: UsbDevice) {
        // The device argument is not used; usbOpen finds the device through the vid and pid in its
        // config.
        usbOpen()
    }

    /**  USB 权限接收回调 */
    private val mUsbPermissionActionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            LogUtils.debug("action:{}", action)
            if (ACTION_USB_PERMISSION == action) {
                synchronized(this) {
                    val usbDevice = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    // A missing extra counts as denied and takes the Toast branch.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (usbDevice != null) {
                            LogUtils.debug(
                                "permission granted for vid:{} pid:{}",
                                usbDevice.vendorId,
                                usbDevice.productId
                            )
                            afterGetUsbPermission(usbDevice)
                        }
                    } else { // User declined
                        Toast.makeText(
                            context,
                            "Permission denied for device $usbDevice",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    }


    /**************************************************************************/
    private fun addText(text: String) {
        runOnUiThread {
            // Rebuilds the text from the current contents plus a newline, so even the first entry
            // starts on a second line.
            showText.text = showText.text.toString() + "\n" + text

            //自动滚动到底部
            val offset = showText.lineCount * showText.lineHeight
            if (offset > showText.height) {
                showText.scrollTo(0, offset - showText.height)
            }
        }
    }

}
