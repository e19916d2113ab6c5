/*
 * Runs manual tests of contactless (RF) and contact (ICC1) smart cards, each started by a button
 * tap on one screen. onCreate takes the DeviceEngine from the application object and caches the
 * card reader, an RF CPU-card handler and an ISO 15693 handler. onClick either calls the reader
 * directly on the UI thread or starts one of the inner Thread classes. Each thread opens a slot or
 * handler and polls for a card for about ten seconds. It then runs a fixed sequence of reads,
 * writes, authentications or raw command exchanges, reports every step by log and toast through
 * showMessage, and closes the slot or handler on each exit path.
 */
package com.dorvovan.sdkdemo

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dorvovan.common.ByteUtils
import com.dorvovan.common.LogUtils
import com.dorvovan.oaf.apiv3.DeviceEngine
import com.dorvovan.oaf.apiv3.card.cpu.CPUCardHandler
import com.dorvovan.oaf.apiv3.card.mifare.AuthEntity
import com.dorvovan.oaf.apiv3.card.mifare.BlockEntity
import com.dorvovan.oaf.apiv3.card.mifare.M1KeyTypeEnum
import com.dorvovan.oaf.apiv3.card.rf15693.Rf15693CardHandler
import com.dorvovan.oaf.apiv3.device.reader.CardReader
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum
import com.dorvovan.oaf.apiv3.device.reader.RfCardTypeEnum

/**
 * All four lateinit fields are assigned in onCreate, so onClick and every inner thread must run
 * only after it has returned. The inner threads reach these fields through the enclosing activity
 * instance.
 */
class RFCardActivity : AppCompatActivity() {

    private lateinit var deviceEngine: DeviceEngine
    private lateinit var cardReader: CardReader
    /**
     * This handler is bound to the RF slot and is used only by the reset and APDU buttons.
     * NTAGIccThread creates its own ICC1 handler under the same name.
     */
    private lateinit var cpuCardHandler: CPUCardHandler
    private lateinit var rf15693CardHandler: Rf15693CardHandler;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rf_card)
        // The !! makes onCreate throw a NullPointerException when the application holds no engine,
        // so the screen cannot start without one.
        deviceEngine = (application as DORVOVANApplication).deviceEngine!!
        cardReader = deviceEngine.cardReader
        cpuCardHandler = deviceEngine.getCPUCardHandler(CardSlotTypeEnum.RF)
        rf15693CardHandler = deviceEngine.rf15693CardHandler
    }

    /**
     * Click handler wired to the buttons. Thread branches keep blocking card I/O and the
     * ten-second polling loops off the UI thread. The other branches call the reader synchronously
     * on the UI thread. Ids that are not listed fall through to the empty else.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.ntag_test -> NTAGThread().start()
            R.id.ntag_icc_test -> NTAGIccThread().start()
            R.id.ultralight_test -> UltralightThread().start()
            R.id.m1_plus_test -> M1PlusThread().start()
            R.id.m1card_test -> M1TestThread().start()
            R.id.m1_cardType -> {
                // getRfCardType returns null when no card answers, and the toast then shows
                // "null". The NXP subtype is queried only for TYPE_A_CPU cards.
                val cardTypeEnum = cardReader.getRfCardType(CardSlotTypeEnum.RF)
                showMessage("RF card type: $cardTypeEnum")
                if (cardTypeEnum == RfCardTypeEnum.TYPE_A_CPU) {
                    val nxpTypeEnum = cardReader.rfCardNxpType
                    LogUtils.error("CardType: {}", nxpTypeEnum)
                    showMessage("RF card NXP type: $nxpTypeEnum")
                }
            }
            R.id.m1_exist -> {
                // This toast is posted before the check runs, so each tap shows two toasts, and
                // the second one carries the result.
                showMessage("RF card exist: ")
                val existState = cardReader.isCardExist(CardSlotTypeEnum.RF, 1)
                showMessage("RF card exist: $existState")
            }
            R.id.btn_ev1 -> MifareUltralightCardThread().start()
            // Opens and closes the same RF slot that the test threads open and close themselves.
            R.id.m1_open ->cardReader.open(CardSlotTypeEnum.RF)
            R.id.m1_close -> {
                cardReader.close(CardSlotTypeEnum.RF)
            }
            R.id.m1_reset -> {
                LogUtils.debug("==========active start ==========")
                // active() runs on the UI thread, so the screen waits until it returns. The two
                // debug markers bracket that call in the log.
                val result = cpuCardHandler.active()
                LogUtils.debug("==========active end==========")
                showMessage("reset result: $result")
            }
            // The response of this APDU exchange is not stored, logged or shown.
            R.id.m1_apdu->cpuCardHandler.exchangeAPDUCmd(ByteUtils.hexString2ByteArray(""))
            R.id.rf15693_test->{Rf15693Thread().start()}
            else -> {}
        }
    }

    private fun showMessage(msg: String) {
        // Toasts must be shown from the main thread. Posting through runOnUiThread lets the worker
        // threads call this method directly.
        runOnUiThread { Toast.makeText(this@RFCardActivity, msg, Toast.LENGTH_SHORT).show() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the RF slot when the activity is destroyed.
        cardReader.close(CardSlotTypeEnum.RF)
    }

    /**
     * Tests an ISO 15693 card. Unlike the other RF threads, it opens and closes through
     * rf15693CardHandler instead of cardReader, and it polls isCardExist instead of the card type.
     */
    inner class Rf15693Thread : Thread() {

        override fun run() {
            val ret = rf15693CardHandler.open()
            LogUtils.debug("", ret)
            // The handler is closed even when open returned false, and only then does the thread
            // give up.
            if (!ret) {
                showMessage("open fail")
                rf15693CardHandler.close()
                return
            }

            val startTime = System.currentTimeMillis()

            // A do-while loop with no sleep. The presence check runs at least once and then
            // repeats until more than 10000 ms have passed since startTime. For example, with
            // startTime at 1000 the last pass is the one whose condition sees a clock value of
            // 11000 or less.
            do {
                val result = rf15693CardHandler.isCardExist

                if (result) {
                    LogUtils.debug("find card")

                    val cardInfo = rf15693CardHandler.cardInfo
                    // A null cardInfo ends the test at once, because each block call below needs
                    // its singleBlockSize.
                    if (cardInfo == null) {
                        LogUtils.debug("get cardInfo error")
                        showMessage("getCardInfo error")
                        rf15693CardHandler.close()
                        return
                    }
                    LogUtils.debug("return card info:\n{}", cardInfo)

                    val cardSecInfo = rf15693CardHandler.getCardSecInfo(0, 3.toByte())
                    LogUtils.debug("return cardSecInfo: {}", ByteUtils.byteArray2HexString(cardSecInfo))

                    // singleBlockSize is narrowed with toByte, so a value above 127 wraps to a
                    // negative byte. For example, 128 becomes -128.
                    var data : ByteArray? = rf15693CardHandler.readSingleBlock(cardInfo.singleBlockSize.toByte(), 0)
                    LogUtils.debug("read single block data: {}", ByteUtils.byteArray2HexString(data))

                    // Calls readMultiBlock with block 0 and a third argument of 3. The result
                    // replaces the single-block data in the same variable.
                    data = rf15693CardHandler.readMultiBlock(cardInfo.singleBlockSize.toByte(), 0, 3)
                    LogUtils.debug("read multi blocks data: {}", ByteUtils.byteArray2HexString(data))

                    // 测试写数据
                    val writeData = ByteUtils.hexString2ByteArray("")
                    val writeRet = rf15693CardHandler.writeSingleBlock(cardInfo.singleBlockSize.toByte(), 0, writeData)
                    // A return value of 0 counts as success. Block 0 is re-read only in that case,
                    // so the log shows what the card now holds after the write.
                    if (writeRet == 0) {
                        showMessage("write data success")
                        val readData = rf15693CardHandler.readSingleBlock(cardInfo.singleBlockSize.toByte(), 0)
                        LogUtils.debug("read single block data: {}", ByteUtils.byteArray2HexString(readData))
                    } else {
                        LogUtils.error("write data error")
                        showMessage("write data error")
                    }

                    // The thread returns right after the first card it finds, so one tap tests one
                    // card.
                    rf15693CardHandler.close()
                    return
                }
            } while (System.currentTimeMillis() - startTime <= 10000)

            LogUtils.error("search card timeout")
            showMessage("search card timeout")
            rf15693CardHandler.close()
        }


    }


    /**
     * Polls the reader for a card type. Any non-null type ends the search, but the read, write and
     * authenticate steps run only for ULTRALIGHT. Any other type closes the slot and returns
     * without testing.
     */
    inner class UltralightThread : Thread() {

        override fun run() {
            val ultralightCCardHandler = deviceEngine.ultralightCCardHandler
            cardReader.open(CardSlotTypeEnum.RF)

            val startTime = System.currentTimeMillis()
            do {
                val cardType = cardReader.getRfCardType(CardSlotTypeEnum.RF)   // 检测是否寻到卡
                if (cardType != null) {
                    LogUtils.debug("find card")
                    LogUtils.debug("card type: {}", cardType)
                    if (cardType == RfCardTypeEnum.ULTRALIGHT) {
                        // Block 15 is read, written and read again, so the second read shows
                        // whether the write took effect.
                        var data: ByteArray? = ultralightCCardHandler.readBlock(15.toByte())
                        LogUtils.debug("read data: {}", ByteUtils.byteArray2HexString(data))
                        showMessage(if (data != null) "read data success" else "read data error")

                        // 测试写数据
                        val writeData = byteArrayOf()

                        val ret = ultralightCCardHandler.writeBlock(15.toByte(), writeData)
                        LogUtils.debug("write data ret: {}", ret)
                        showMessage(if (ret == 0) "write data success" else "write data fail")

                        data = ultralightCCardHandler.readBlock(15.toByte())
                        LogUtils.debug("read data: {}", ByteUtils.byteArray2HexString(data))
                        showMessage(if (data == null) "read data error" else "read data success")

                        val authData = byteArrayOf()

                        // Authentication runs after the block operations. Its raw return value is
                        // shown instead of being mapped to success or fail.
                        val authRet = ultralightCCardHandler.authority(authData)
                        LogUtils.debug("authority ret: {}", authRet)
                        showMessage("authority: $authRet")
                    }
                    cardReader.close(CardSlotTypeEnum.RF)
                    return
                }
            } while (System.currentTimeMillis() - startTime <= 10000)

            LogUtils.error("search card timeout")
            showMessage("search card timeout")
            cardReader.close(CardSlotTypeEnum.RF)
        }
    }


    /**
     * Runs the MIFARE block test on ULTRALIGHT, S50 and S70 cards. Any other non-null type closes
     * the slot and returns without testing.
     */
    inner class M1TestThread : Thread() {

        override fun run() {
            val m1CardHandler = deviceEngine.m1CardHandler
            cardReader.open(CardSlotTypeEnum.RF)

            val startTime = System.currentTimeMillis()
            do {
                val cardType = cardReader.getRfCardType(CardSlotTypeEnum.RF)   // 测试m1
                if (cardType != null) {
                    LogUtils.debug("find card")
                    LogUtils.debug("", cardType)
                    if (cardType == RfCardTypeEnum.ULTRALIGHT || cardType == RfCardTypeEnum.S50 || cardType == RfCardTypeEnum.S70) {
                        // One BlockEntity is reused for block 15. readBlock fills blkData,
                        // writeBlock sends the four bytes placed on it, and the final readBlock
                        // overwrites blkData with what the card returns.
                        val blockEntity = BlockEntity()
                        blockEntity.blkNo = 15
                        var ret = m1CardHandler.readBlock(blockEntity)
                        LogUtils.debug("readBlock ret: {}  data: {}", ret, ByteUtils.byteArray2HexString(blockEntity.blkData))
                        showMessage(if (ret == 0) "read data success" else "read data error")

                        val writeData = byteArrayOf(0x11, 0x12, 0x13, 0x14)
                        blockEntity.blkData = writeData
                        ret = m1CardHandler.writeBlock(blockEntity)
                        LogUtils.debug("write data ret: {}", ret)
                        showMessage(if (ret == 0) "write data success" else "write data fail")

                        ret = m1CardHandler.readBlock(blockEntity)
                        LogUtils.debug("readBlock ret: {} data: {}", ret, ByteUtils.byteArray2HexString(blockEntity.blkData))
                        showMessage(if (ret == 0) "read data success" else "read data error")

                        val authEntity = AuthEntity()
                        // The auth entity targets block 0 with key type A. Its uid is read from
                        // the card just before authority is called, so readUid must succeed for
                        // the UID to be filled.
                        authEntity.blkNo = 0
                        authEntity.keyType = M1KeyTypeEnum.KEYTYPE_A
                        authEntity.pwd = byteArrayOf()
                        authEntity.uid = m1CardHandler.readUid()

                        val authRet = m1CardHandler.authority(authEntity)
                        LogUtils.debug("authority ret: {}", authRet)
                        showMessage("authority: $authRet")
                    }
                    cardReader.close(CardSlotTypeEnum.RF)
                    return
                }
            } while (System.currentTimeMillis() - startTime <= 10000)
            LogUtils.error("search card timeout")
            showMessage("search card timeout")
            cardReader.close(CardSlotTypeEnum.RF)
        }
    }


    /**
     * Tests a MIFARE Plus card. active() is called for every detected card before the type check,
     * but the version read and first authentication follow only for TYPE_A_CPU.
     */
    inner class M1PlusThread : Thread() {

        override fun run() {
            val m1PlusCardHandler = deviceEngine.m1PlusCardHandler
            cardReader.open(CardSlotTypeEnum.RF)

            val startTime = System.currentTimeMillis()
            do {
                val cardType = cardReader.getRfCardType(CardSlotTypeEnum.RF)    // 测试m1 plus
                if (cardType != null) {
                    LogUtils.debug("find card")
                    val result = m1PlusCardHandler.active()
                    LogUtils.debug("activate return: {}", result)
                    LogUtils.debug("card type: {}", cardType)

                    if (cardType == RfCardTypeEnum.TYPE_A_CPU) {
                        var data: ByteArray? = m1PlusCardHandler.MPGetVersion()
                        LogUtils.debug("version data: {}", ByteUtils.byteArray2HexString(data))
                        showMessage(if (data != null) "getVersion success" else "getVersion error")

                        // The 32 hex digits produce a 16-byte key. It is passed to MPAuthFirst
                        // together with 0x4002 as a Short and a final argument of 1.
                        val authData = ByteUtils.hexString2ByteArray("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")

                        val authRet = m1PlusCardHandler.MPAuthFirst(0x4002.toShort(), authData, 1)
                        showMessage(if (authRet == 0) "authority success" else "authority fail")
                    }
                    cardReader.close(CardSlotTypeEnum.RF)
                    return
                }
            } while (System.currentTimeMillis() - startTime <= 10000)
            LogUtils.error("search card timeout")
            showMessage("search card timeout")
            cardReader.close(CardSlotTypeEnum.RF)
        }
    }


    // mifare UL 卡
    inner class MifareUltralightCardThread : Thread() {

        /**
         * Runs, in order, the version read, EV1 authentication, read, fast read, write,
         * compatibility write, counter read and counter increment against ULTRALIGHT cards. A
         * failing step is reported but does not stop the later steps.
         */
        override fun run() {
            val ultralightCardHandler = deviceEngine.ultralightCardHandler
            cardReader.open(CardSlotTypeEnum.RF)

            // endTime is refreshed at the bottom of each pass that finds no card, so the loop
            // condition always compares a fresh timestamp. Its initial 0 is never read.
            var endTime: Long = 0
            val startTime = System.currentTimeMillis()
            do {
                val cardType = cardReader.getRfCardType(CardSlotTypeEnum.RF)
                if (cardType != null) {
                    LogUtils.debug("find card")
                    LogUtils.debug("card type: {}", cardType)
                    if (cardType == RfCardTypeEnum.ULTRALIGHT) {
                        LogUtils.error("===================getCardVersion======================")
                        var data: ByteArray? = ultralightCardHandler.cardVersion
                        LogUtils.debug("version data: {}", ByteUtils.byteArray2HexString(data))
                        showMessage(if (data != null) "getVersion success" else "getVersion error")

                        LogUtils.error("===================auth======================")
                        val authData = ByteUtils.hexString2ByteArray("FFFFFFFF")
                        // authorityForUltralightEV1 returns a byte array, which is shown as hex
                        // instead of as success or fail.
                        val authRet = ultralightCardHandler.authorityForUltralightEV1(authData)

                        showMessage("PackData: ${ByteUtils.byteArray2HexString(authRet)}")

                        LogUtils.error("===================read======================")
                        // Page 4 is read both before and after the write, and the second read logs
                        // what the card now holds.
                        data =  ultralightCardHandler.read(4.toByte())

                        LogUtils.debug("read data: {}", ByteUtils.byteArray2HexString(data))
                        showMessage(if (data != null) "read data success" else "read data error")

                        LogUtils.error("===================fastRead======================")
                        data =  ultralightCardHandler.fastRead(1.toByte(), 4.toByte())

                        LogUtils.debug("fastRead data: {}", ByteUtils.byteArray2HexString(data))
                        showMessage(if (data != null) "fastRead success" else "fastRead error")

                        LogUtils.error("===================write======================")

                        val writeData = ByteUtils.hexString2ByteArray("")
                        val ret = ultralightCardHandler.write(4.toByte(), writeData)
                        showMessage(if (ret == 0) "write success" else "write fail")
                        data = ultralightCardHandler.read(4.toByte())
                        LogUtils.debug("read data: {}", ByteUtils.byteArray2HexString(data))

                        LogUtils.error("===================Compatibility write======================")

                        val writeData2 = ByteUtils.hexString2ByteArray("")

                        // This write goes through writeWithCompatibility to page 2, and page 2 is
                        // read back afterwards.
                        val ret2 = ultralightCardHandler.writeWithCompatibility(2.toByte(), writeData2)
                        showMessage(if (ret2 == 0) "write success" else "write fail")

                        data = ultralightCardHandler.read(2.toByte())
                        LogUtils.debug("read data: {}", ByteUtils.byteArray2HexString(data))

                        LogUtils.error("===================read cnt======================")

                        data =  ultralightCardHandler.readCNT(2.toByte())

                        LogUtils.debug("read CNT: {}", ByteUtils.byteArray2HexString(data))
                        showMessage(if (data != null) "read data success" else "read data error")

                        LogUtils.error("===================increase CNT======================")

                        // On this handler increaseCNT takes an Int amount. The EV1 handler used
                        // further down takes a byte array instead.
                        val ret3 = ultralightCardHandler.increaseCNT(1.toByte(), 1)
                        showMessage(if (ret3 == 0) "increaseCNT success" else "increaseCNT fail")


                    }
                    cardReader.close(CardSlotTypeEnum.RF)
                    return
                }
                endTime = System.currentTimeMillis()
            } while (endTime - startTime <= 10000)
            LogUtils.error("search card timeout")
            showMessage("search card timeout")
            cardReader.close(CardSlotTypeEnum.RF)
        }
    }

    /**
     * Runs the NTAG tests only when the reader reports ULTRALIGHT. The steps are version,
     * authentication, read, fast read, two writes, a counter read and three raw command exchanges.
     */
    inner class NTAGThread : Thread() {

        override fun run() {
            val ntagCardHandler = deviceEngine.ntagCardHandler
            cardReader.open(CardSlotTypeEnum.RF)

            val startTime = System.currentTimeMillis()
            do {
                val cardType = cardReader.getRfCardType(CardSlotTypeEnum.RF)
                if (cardType != null) {
                    LogUtils.debug("find card")
                    LogUtils.debug("card type: {}", cardType)
                    if (cardType == RfCardTypeEnum.ULTRALIGHT) {
                        var data: ByteArray? = ntagCardHandler.cardVersion
                        LogUtils.debug("version data: {}", ByteUtils.byteArray2HexString(data))
                        showMessage(if (data != null) "getVersion success" else "getVersion error")

                        // 测试认证
                        val authData = ByteUtils.hexString2ByteArray("FFFFFFFF")

                        val authRet = ntagCardHandler.authority(authData)
                        // A return value of 0 from authority counts as success, the same as for
                        // the writes below.
                        showMessage(if (authRet == 0) "authority success" else "authority fail")

                        // 测试读数据
                        data =  ntagCardHandler.read(4.toByte())

                        LogUtils.debug("read data: {}", ByteUtils.byteArray2HexString(data))
                        showMessage(if (data != null) "read data success" else "read data error")

                        data =  ntagCardHandler.fastRead(1.toByte(), 4.toByte())

                        LogUtils.debug("fastRead data: {}", ByteUtils.byteArray2HexString(data))
                        showMessage(if (data != null) "fastRead success" else "fastRead error")

                        // 测试写数据
                        val writeData = ByteUtils.hexString2ByteArray("")

                        // The third argument is false for the page 4 write and true for the page 2
                        // write. Each page is read back afterwards for the log.
                        val ret = ntagCardHandler.write(4.toByte(), writeData, false)
                        showMessage(if (ret == 0) "write success" else "write fail")
                        data = ntagCardHandler.read(4.toByte())
                        LogUtils.debug("read data: {}", ByteUtils.byteArray2HexString(data))

                        val writeData2 = ByteUtils.hexString2ByteArray("")

                        val ret2 = ntagCardHandler.write(2.toByte(), writeData2, true)
                        showMessage(if (ret2 == 0) "write success" else "write fail")

                        data = ntagCardHandler.read(2.toByte())
                        LogUtils.debug("read data: {}", ByteUtils.byteArray2HexString(data))

                        data =  ntagCardHandler.readCNT(2.toByte())

                        LogUtils.debug("read CNT: {}", ByteUtils.byteArray2HexString(data))
                        showMessage(if (data != null) "read data success" else "read data error")

                        // 测试透传
                        val cmd = ByteUtils.hexString2ByteArray("60")

                        // The three raw exchanges reuse data, so each response overwrites the
                        // previous one. Each response is logged and toasted as hex.
                        data = ntagCardHandler.exchangeCmd(cmd)
                        LogUtils.debug("exchange APDU1: {}", ByteUtils.byteArray2HexString(data))
                        showMessage("" + ByteUtils.byteArray2HexString(data))

                         data = ntagCardHandler.exchangeCmd(ByteUtils.hexString2ByteArray(""))
                        LogUtils.debug("exchange APDU2: {}", ByteUtils.byteArray2HexString(data))
                        showMessage("" + ByteUtils.byteArray2HexString(data))

                        data = ntagCardHandler.exchangeCmd(ByteUtils.hexString2ByteArray("3004"))
                        LogUtils.debug("exchange APDU read: {}", ByteUtils.byteArray2HexString(data))
                        showMessage("APDU read data: " + ByteUtils.byteArray2HexString(data))
                    }
                    cardReader.close(CardSlotTypeEnum.RF)
                    return
                }
            } while (System.currentTimeMillis() - startTime <= 10000)
            LogUtils.error("search card timeout")
            showMessage("search card timeout")
            cardReader.close(CardSlotTypeEnum.RF)
        }
    }



    /**
     * Works on the contact slot ICC1 with a local CPU handler that shadows the RF field. It polls
     * isCardExist and opens the slot only after a card has been seen.
     */
    inner class NTAGIccThread : Thread() {

        override fun run() {
            val cpuCardHandler = deviceEngine.getCPUCardHandler(CardSlotTypeEnum.ICC1)

            val startTime = System.currentTimeMillis()
            do {
                if (cardReader.isCardExist(CardSlotTypeEnum.ICC1)) {
                    LogUtils.debug("find card")
                    cardReader.open(CardSlotTypeEnum.ICC1)

                    // A 16-byte buffer is passed to powerOn and logged afterwards as hex. The
                    // return value of powerOn is not examined.
                    val atr = ByteArray(16)
                    cpuCardHandler.powerOn(atr)
                    LogUtils.debug("", ByteUtils.byteArray2HexString(atr))

                    var apduCmd = ByteUtils.hexString2ByteArray("")

                    // Each of the three APDU exchanges logs and toasts its response as hex, and
                    // the next one runs regardless of the previous response.
                    var result = cpuCardHandler.exchangeAPDUCmd(apduCmd)
                    LogUtils.debug("exchange APDU1: {}", ByteUtils.byteArray2HexString(result))
                    showMessage("" + ByteUtils.byteArray2HexString(result))

                    apduCmd = ByteUtils.hexString2ByteArray("")

                    result = cpuCardHandler.exchangeAPDUCmd(apduCmd)
                    LogUtils.debug("exchange APDU2: {}", ByteUtils.byteArray2HexString(result))
                    showMessage("" + ByteUtils.byteArray2HexString(result))

                    apduCmd = ByteUtils.hexString2ByteArray("")
                    result = cpuCardHandler.exchangeAPDUCmd(apduCmd)
                    LogUtils.debug("exchange APDU3: {}", ByteUtils.byteArray2HexString(result))
                    showMessage("" + ByteUtils.byteArray2HexString(result))
                    // The card is powered off before its slot is closed.
                    cpuCardHandler.powerOff()
                    cardReader.close(CardSlotTypeEnum.ICC1)
                    return

                }
            } while (System.currentTimeMillis() - startTime <= 10000)

            LogUtils.error("search card timeout")
            showMessage("search card timeout")
            // On timeout ICC1 is closed, even though this thread opens it only once a card has
            // been found.
            cardReader.close(CardSlotTypeEnum.ICC1)
        }
    }


    // mifare UL 卡
    inner class UltralightEV1Thread : Thread() {

        /**
         * Follows the same sequence as MifareUltralightCardThread through
         * ultralightEV1CardHandler. Here authority returns a status code, the second write is
         * selected by a boolean flag instead of a separate call, and increaseCNT takes a byte
         * array.
         */
        override fun run() {
            val ultralightCardHandler = deviceEngine.ultralightEV1CardHandler
            cardReader.open(CardSlotTypeEnum.RF)

            // As in MifareUltralightCardThread, endTime is assigned before every loop condition
            // that runs, so its initial 0 is never compared.
            var endTime: Long = 0;
            val startTime = System.currentTimeMillis()
            do {
                val cardType = cardReader.getRfCardType(CardSlotTypeEnum.RF)
                if (cardType != null) {
                    LogUtils.debug("find card")
                    LogUtils.debug("card type: {}", cardType)
                    if (cardType == RfCardTypeEnum.ULTRALIGHT) {
                        LogUtils.error("===================getCardVersion======================")

                        var data: ByteArray? = ultralightCardHandler.cardVersion
                        LogUtils.debug("version data: {}", ByteUtils.byteArray2HexString(data))
                        showMessage(if (data != null) "getVersion success" else "getVersion error")

                        LogUtils.error("===================auth======================")
                        val authData = ByteUtils.hexString2ByteArray("FFFFFFFF")
                        val authRet = ultralightCardHandler.authority(authData)

                        showMessage(if (authRet == 0) "authority success" else "authority fail")
                        LogUtils.error("===================read======================")
                         data =  ultralightCardHandler.read(4.toByte())

                        LogUtils.debug("read data: {}", ByteUtils.byteArray2HexString(data))
                        showMessage(if (data != null) "read data success" else "read data error")

                        LogUtils.error("===================fastRead======================")
                        data =  ultralightCardHandler.fastRead(1.toByte(), 4.toByte())

                        LogUtils.debug("fastRead data: {}", ByteUtils.byteArray2HexString(data))
                        showMessage(if (data != null) "fastRead success" else "fastRead error")


                        LogUtils.error("===================write======================")


                        val writeData = ByteUtils.hexString2ByteArray("")
                        // The false flag marks the plain write to page 4, which is read back right
                        // after.
                        val ret = ultralightCardHandler.write(4.toByte(), writeData, false)
                        showMessage(if (ret == 0) "write success" else "write fail")
                        data = ultralightCardHandler.read(4.toByte())
                        LogUtils.debug("read data: {}", ByteUtils.byteArray2HexString(data))

                        LogUtils.error("===================Compatibility write======================")

                        val writeData2 = ByteUtils.hexString2ByteArray("")

                        // The true flag makes this the write that the log banner above labels
                        // Compatibility write. Page 2 is then read back.
                        val ret2 = ultralightCardHandler.write(2.toByte(), writeData2, true)
                        showMessage(if (ret2 == 0) "write success" else "write fail")

                        data = ultralightCardHandler.read(2.toByte())
                        LogUtils.debug("read data: {}", ByteUtils.byteArray2HexString(data))

                        LogUtils.error("===================read cnt======================")

                        data =  ultralightCardHandler.readCNT(2.toByte())

                        LogUtils.debug("read CNT: {}", ByteUtils.byteArray2HexString(data))
                        showMessage(if (data != null) "read data success" else "read data error")

                        LogUtils.error("===================increase CNT======================")
                        val writeData3 = ByteUtils.hexString2ByteArray("")

                        // A return value of 0 counts as success, matching the other status-code
                        // calls in this sequence.
                        val ret3 = ultralightCardHandler.increaseCNT(1.toByte(), writeData3)
                        showMessage(if (ret3 == 0) "increaseCNT success" else "increaseCNT fail")


                    }
                    cardReader.close(CardSlotTypeEnum.RF)
                    return
                }
                endTime = System.currentTimeMillis()
            } while (endTime - startTime <= 10000)
            LogUtils.error("search card timeout")
            showMessage("search card timeout")
            cardReader.close(CardSlotTypeEnum.RF)
        }
    }

    // mifare UL 卡
    inner class UltralightCExchangeThread : Thread() {

        /**
         * Reads block 15 and then sends two raw commands through exchangeCmd on ULTRALIGHT cards.
         * A null result is reported as a failure, and the thread still goes on to the next
         * command.
         */
        override fun run() {
            val ultralightCCardHandler = deviceEngine.ultralightCCardHandler
            cardReader.open(CardSlotTypeEnum.RF)

            var endTime: Long = 0;
            val startTime = System.currentTimeMillis()
            do {
                val cardType = cardReader.getRfCardType(CardSlotTypeEnum.RF)

                if (cardType != null) {
                    LogUtils.debug("find card")
                    LogUtils.debug("card type: {}", cardType)
                    if (cardType == RfCardTypeEnum.ULTRALIGHT) {
                        // A failed read is only reported, and the command exchanges below still
                        // run.
                        val data1 = ultralightCCardHandler.readBlock(15.toByte())
                        LogUtils.debug("read data: {}", ByteUtils.byteArray2HexString(data1))
                        if (data1 != null) {
                            showMessage("read data success")
                        } else {
                            showMessage("read data error")
                        }


                        val apduCmd = byteArrayOf()
                        val result = ultralightCCardHandler.exchangeCmd(apduCmd)
                        // A non-null result is both logged and toasted as hex. On failure only the
                        // first exchange also writes a log line.
                        if (result != null) {
                            LogUtils.debug("result:" + ByteUtils.byteArray2HexString(result))
                            showMessage("result: ${ByteUtils.byteArray2HexString(result)}")
                        } else {
                            showMessage("exchange cmd fail")
                            LogUtils.debug("exchange cmd fail")
                        }

                        val apduCmd2 = byteArrayOf()
                        val result2 = ultralightCCardHandler.exchangeCmd(apduCmd2)
                        if (result2 != null) {
                            LogUtils.debug("result2:" + ByteUtils.byteArray2HexString(result2))
                            showMessage("result2: ${ByteUtils.byteArray2HexString(result2)}")
                        } else {
                            showMessage("exchange cmd2 fail")
                        }
                    }
                    // The RF slot is closed whether or not the card was ULTRALIGHT, and the thread
                    // ends without further polling.
                    cardReader.close(CardSlotTypeEnum.RF)
                    return
                }
                endTime = System.currentTimeMillis()
            } while (endTime - startTime <= 10000)
            LogUtils.error("search card timeout")
            showMessage("search card timeout")
            cardReader.close(CardSlotTypeEnum.RF)
        }
    }
}
