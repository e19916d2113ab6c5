/*
 * Makes the terminal's RF module act as an NFC tag and builds the NDEF byte arrays it presents.
 * The getNfcData* methods convert text, URI, app-record, amount or custom-record input into bytes
 * through NfcUserMessage. openNfc stores those bytes and starts one background thread, while
 * openNfcExchangeCmd starts a thread that passes each raw reader command to a listener and sends
 * back its reply. Every thread runs the same Ddi sequence: system init, open, a config ioctl
 * carrying the tag identity, power-on, a status-polling loop, then power-off and close. The caller
 * and thread share the static isRunning flag, timeout and tag type, and a new open or closeNfc
 * clears the flag and joins the old thread.
 */
package com.dorvovan.oaf.apiv3.card.ndef;

import android.content.Context;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.xgd.nfcusermessage.AarNdefRtd;
import com.xgd.nfcusermessage.CustomNdefRecord;
import com.xgd.nfcusermessage.NfcUserMessage;
import com.xgd.nfcusermessage.NfcUserMessageRecord;
import com.xgd.nfcusermessage.TextNdefRtd;
import com.xgd.nfcusermessage.UriNdefRtd;
import com.xinguodu.ddiinterface.Ddi;

import java.util.Arrays;

public class CardEmulationImpl implements CardEmulationHandler {

    /**
     * Receives results for openNfc sessions: open, config or power-on failures with the Ddi code,
     * -3 on timeout and -1 on an exception inside the polling loop.
     */
    private OnCardEmulationListener listener;
    /**
     * Used only by the command-relay thread, for both status reports (null data) and each received
     * command (non-null data, ret 0, empty message).
     */
    private OnCardEmulationCmdListener cmdListener;
    /**
     * Static, so one flag is shared by every instance of this class. Each worker loop runs while
     * it is true; the threads clear it on timeout or open failure, and the open and close methods
     * clear it to stop the current thread. Volatile, so a worker sees the caller's change.
     */
    private static volatile boolean isRunning = false;
    /**
     * Session length in seconds, checked by the worker loops against the time power-on succeeded;
     * open methods reject values of zero or less.
     */
    private int timeout = 0;
    /**
     * ioctl codes passed to Ddi.ddi_rf_ioctl_for_java: CONFIG sends the tag identity (and in SP
     * mode the payload), GET_CMD fetches the next reader command into wParam, and SET_RESPONSE
     * sends the reply bytes.
     */
    private static final int DDI_RF_CTL_LM_CONFIG = 0x50;
    private static final int DDI_RF_CTL_LM_GET_CMD = 0x51;
    private static final int DDI_RF_CTL_LM_SET_RESPONSE = 0x52;
    /**
     * The single worker thread of this instance, whichever mode started it; every open method
     * stops and replaces it.
     */
    private Thread nfcThread;
    /**
     * Payload from openNfc. SP mode sends it whole in the config block, while the other mode
     * serves it in 16-byte slices on block-read commands.
     */
    private byte[] inData;
    /**
     * Values returned by ddi_rf_get_status that make the worker enter its command loop.
     */
    private static final int TYPE_T2T = 0x14;
    private static final int TYPE_T4T = 0x15;
    /**
     * Picks which identity (T2T or T4T) goes into the config block; openNfcExchangeCmd always sets
     * T4T.
     */
    private NfcTagTypeEnum currentTagType = NfcTagTypeEnum.T2T;
    /**
     * True by default; when set, openNfc starts runnableSp instead of runnable. Changes take
     * effect only at the next openNfc.
     */
    private boolean isUseSpFlag = true;
    /**
     * Two back-to-back copies of inData, used only by the block-read handler in runnable.
     */
    private byte[] inDataDouble;

    /**
     * Serves inData over the command loop: after configuration it answers each block-read command
     * with 16 bytes and stops the inner loop on the halt command. The buffers below are fields of
     * this single Runnable object, so they keep their contents from one session to the next.
     */
    private final Runnable runnable = new Runnable() {
        byte[] lParam = new byte[328];
        byte[] wParam = new byte[328];
        byte offset = 0;
        // One-element out-parameter: set to 1 before each ioctl and read back afterwards as the
        // count of valid bytes in wParam.
        int wplen[] = new int[1];
        int ret;
        int lplen;

        @Override
        public void run() {
            offset = 0;
            // Config block layout: a leading 0x01, the ID in a fixed 10-byte slot, its length, 2
            // bytes SENS_RES, 1 byte SEL_RES, historical bytes in a fixed 15-byte slot, then their
            // length.
            lParam[offset++] = (byte) 0x01;
            LogUtils.debug("ap mode----thread:{}", Thread.currentThread());
            if (currentTagType == NfcTagTypeEnum.T2T) {
                T2T t2t = new T2T();
                System.arraycopy(T2T.NFCID1, 0, lParam, offset, T2T.NFCID1.length);
                // The offset advances by the full 10-byte slot whatever the ID length, so the
                // following fields always land at fixed positions; a 4-byte ID fills only bytes 1
                // to 4.
                offset += 10;
                lParam[offset++] = (byte) T2T.NFCID1.length;
                System.arraycopy(t2t.SENS_RES, 0, lParam, offset, t2t.SENS_RES.length);
                offset += 2;
                lParam[offset++] = t2t.SEL_RES;
                System.arraycopy(t2t.ATS_HistoricalByte, 0, lParam, offset, t2t.ATS_HistoricalByte.length);
                offset += 15;
                lParam[offset++] = (byte) t2t.ATS_HistoricalByte.length;
            } else {
                T4T t4t = new T4T();
                System.arraycopy(T4T.NFCID1, 0, lParam, offset, T4T.NFCID1.length);
                offset += 10;
                lParam[offset++] = (byte) T4T.NFCID1.length;
                System.arraycopy(t4t.SENS_RES, 0, lParam, offset, t4t.SENS_RES.length);
                offset += 2;
                lParam[offset++] = t4t.SEL_RES;
                System.arraycopy(t4t.ATS_HistoricalByte, 0, lParam, offset, t4t.ATS_HistoricalByte.length);
                offset += 15;
                lParam[offset++] = (byte) t4t.ATS_HistoricalByte.length;
            }
            // Header ends at offset 31 (1+10+1+2+1+15+1), so the length sent to CONFIG is 31 + 47
            // = 78 bytes; the extra 47 bytes are whatever the buffer currently holds past the
            // header.
            lplen = offset + 47;
            // Ddi calls follow a fixed order: system init, open, config, power-on; only a
            // successful path reaches the power-off and close after the loop.
            Ddi.ddi_ddi_sys_init();

            ret = Ddi.ddi_rf_open();
            LogUtils.debug("ddi_rf_open ret:{}", ret);
            // Only this failure clears isRunning before returning; the config and power-on
            // failures below return with the flag still set.
            if (ret != 0) {
                isRunning = false;
                listener.onProcessResult(ret, "ddi_rf_open fail");
                return;
            }
            wplen[0] = 1;
            wParam[0] = 0x00;
            LogUtils.debug("lplen:{}", lplen);
            LogUtils.debug("配置信息lParam:{}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(lParam, 0, lplen)));
            ret = Ddi.ddi_rf_ioctl_for_java(DDI_RF_CTL_LM_CONFIG, lplen, lParam, wplen, wParam);
            LogUtils.debug("ddi_rf_ioctl_for_java ret:{} wplen:{}", ret, wplen[0]);
            LogUtils.debug("wParam:{}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(wParam, 0, wplen[0])));
            if (ret != 0) {
                listener.onProcessResult(ret, "ddi_rf_ioctl_for_java fail ret:" + ret);
                return;
            }
            ret = Ddi.ddi_rf_poweron(0x80000000);
            LogUtils.debug("ddi_rf_poweron ret:{}", ret);
            if (ret != 0) {
                listener.onProcessResult(ret, "ddi_rf_poweron fail ret:" + ret);
                return;
            }
            // The timeout is measured from successful power-on, not from openNfc being called.
            long startTime = System.currentTimeMillis();
            while (isRunning) {
                try {
                    // timeout is widened to long before multiplying, so large second counts cannot
                    // overflow int; e.g. 30 gives 30000 ms.
                    if (System.currentTimeMillis() - startTime > timeout * 1000L) {
                        LogUtils.debug("timeout");
                        isRunning = false;
                        listener.onProcessResult(-3, "timeout");
                        break;
                    }
                    ret = Ddi.ddi_rf_get_status();
                    LogUtils.debug("ddi_rf_get_status ret: {}", ret);
                    // Either status value enters the command loop, whatever currentTagType is; any
                    // other value sleeps 20 ms and polls again.
                    if (ret == TYPE_T2T || ret == TYPE_T4T) {
                        // This loop is left on halt, a GET_CMD error other than -2, timeout or
                        // isRunning going false. Each detection starts afresh, so a tag tapped
                        // again after a halt is served again.
                        boolean isLoopExit = false;
                        while (!isLoopExit && isRunning && System.currentTimeMillis() - startTime <= timeout * 1000L) {
                            lplen = 0;
                            // The GET_CMD request is the 4-byte big-endian capacity of lParam: 328
                            // gives 00 00 01 48.
                            lParam[lplen++] = (byte) ((lParam.length >> 24) & 0xFF);
                            lParam[lplen++] = (byte) ((lParam.length >> 16) & 0xFF);
                            lParam[lplen++] = (byte) ((lParam.length >> 8) & 0xFF);
                            lParam[lplen++] = (byte) ((lParam.length) & 0xFF);
                            wplen[0] = 1;
                            wParam[0] = 0x00;
                            LogUtils.debug("lParam:{}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(lParam, 0, lplen)));
                            ret = Ddi.ddi_rf_ioctl_for_java(DDI_RF_CTL_LM_GET_CMD, lplen, lParam, wplen, wParam);
                            LogUtils.debug("ddi_rf_ioctl_for_java ret:{} wplen:{}", ret, wplen[0]);
                            // -2 makes the loop ask for a command again straight away; any other
                            // non-zero code returns to status polling.
                            if (-2 == ret) {
                                continue;
                            }
                            if (ret != 0) {
                                // go back to get_status
                                break;
                            }
                            LogUtils.debug("wParam:{}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(wParam, 0, wplen[0])));
                            // A 4-byte command starting with 0x30 is handled as a block read, with
                            // byte 1 as the first block number.
                            if (wParam[0] == 0x30 && wplen[0] == 4) {
                                int start_block_no = wParam[1];
                                // wParam[1] is a signed byte, so values 0x80 to 0xFF arrive
                                // negative; e.g. 0xF0 is -16 and maps to 128 + 0x70 = 240.
                                if (start_block_no < 0) {
                                    start_block_no = 128 + (start_block_no & 0x7f);
                                }
                                LogUtils.debug("start_block_no:{}", start_block_no);
                                // Clears the whole buffer, including the previous request, before
                                // the 16 reply bytes are written at offset 0.
                                Arrays.fill(lParam, (byte) 0);
                                lplen = 0;
                                // Each block is 4 bytes and a read returns 16 (four blocks). With
                                // a 48-byte inData, block 10 needs bytes 40 to 55, which exceeds
                                // 48, so it is read from inDataDouble (96 bytes): bytes 40 to 47
                                // then 0 to 7 of the payload. Block 22 needs bytes up to 104,
                                // exceeding 96, so no reply is sent.
                                if (start_block_no * 4 + 16 <= inData.length) {
                                    System.arraycopy(inData, start_block_no * 4, lParam, lplen, 16);
                                } else if (start_block_no * 4 + 16 <= inDataDouble.length) {
                                    System.arraycopy(inDataDouble, start_block_no * 4, lParam, lplen, 16);
                                } else {
                                    LogUtils.error("start_block_no out of range:{}", start_block_no);
                                    continue;
                                }
                                lplen += 16;
                                LogUtils.debug("lParam 2: {}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(lParam, 0, lplen)));
                                ret = Ddi.ddi_rf_ioctl_for_java(DDI_RF_CTL_LM_SET_RESPONSE, lplen, lParam, wplen, wParam);
                                LogUtils.debug("ddi_rf_ioctl_for_java ret:{} wplen:{}", ret, wplen[0]);
                                if (ret != 0) {
                                    // A failed reply is not retried; the loop goes straight to
                                    // fetching the next command.
                                    continue;
                                }
                            } else if (wParam[0] == 0x50 && wParam[1] == 0x00 && wplen[0] == 4) {
                                LogUtils.debug("HLTA");
                                isLoopExit = true;
                                break;
                            } else {
                                // Unrecognised commands are logged and get no reply.
                                LogUtils.debug("err: fail to identify. tips:{}", hex2String(wParam, wplen[0]));
                            }
                            // Checked after each handled command so that closeNfc or a new open
                            // can end this inner loop.
                            if (!isRunning) {
                                break;
                            }
                        }
                    } else {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            LogUtils.error("Thread sleep 20ms exception:{}", e.toString());
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error("Thread exception", e);
                    if (listener != null) {
                        listener.onProcessResult(-1, "Thread exception: " + e.getMessage());
                    }
                }
            }
            // Reached only after the loop ends, by timeout, exception-free stop or cleared flag;
            // the early returns above do not get here.
            Ddi.ddi_rf_poweroff();
            ret = Ddi.ddi_rf_close();
            LogUtils.debug("ddi_rf_close ret:{}", ret);
        }
    };

    /**
     * SP mode: the whole payload is sent with the config ioctl and the thread then only polls
     * status until timeout or stop, without exchanging any commands itself.
     */
    private final Runnable runnableSp = new Runnable() {
        byte offset = 0;
        int ret;
        int lplen;

        @Override
        public void run() {
            // Buffers are sized per session as 328 plus the payload length, so config header,
            // length field and the full payload always fit.
            byte[] lParam = new byte[328 + inData.length];
            int inDataLen = inData.length;
            byte[] wParam = new byte[328 + inData.length];
            int[] wplen = new int[1];
            LogUtils.debug("sp mode----thread:{}", Thread.currentThread());
            offset = 0;
            lParam[offset++] = (byte) 0x01;
            if (currentTagType == NfcTagTypeEnum.T2T) {
                T2T t2t = new T2T();
                System.arraycopy(T2T.NFCID1, 0, lParam, offset, T2T.NFCID1.length);
                offset += 10;
                lParam[offset++] = (byte) T2T.NFCID1.length;
                System.arraycopy(t2t.SENS_RES, 0, lParam, offset, t2t.SENS_RES.length);
                offset += 2;
                lParam[offset++] = t2t.SEL_RES;
                System.arraycopy(t2t.ATS_HistoricalByte, 0, lParam, offset, t2t.ATS_HistoricalByte.length);
                offset += 15;
                lParam[offset++] = (byte) t2t.ATS_HistoricalByte.length;

            } else {
                T4T t4t = new T4T();
                System.arraycopy(T4T.NFCID1, 0, lParam, offset, T4T.NFCID1.length);
                offset += 10;
                lParam[offset++] = (byte) T4T.NFCID1.length;
                System.arraycopy(t4t.SENS_RES, 0, lParam, offset, t4t.SENS_RES.length);
                offset += 2;
                lParam[offset++] = t4t.SEL_RES;
                System.arraycopy(t4t.ATS_HistoricalByte, 0, lParam, offset, t4t.ATS_HistoricalByte.length);
                offset += 15;
                lParam[offset++] = (byte) t4t.ATS_HistoricalByte.length;
            }
            // Both counters move to 78 (31-byte header plus 47), so the payload length field
            // starts at byte 78.
            lplen = offset + 47;
            offset += 47;
            Ddi.ddi_ddi_sys_init();

            ret = Ddi.ddi_rf_open();
            LogUtils.debug("ddi_rf_open ret:{}", ret);
            if (ret != 0) {
                isRunning = false;
                listener.onProcessResult(ret, "ddi_rf_open fail");
                return;
            }
            //数据区。
            try {
                LogUtils.debug("offset:{} inDataLen:{}", offset, inDataLen);
                // Two-byte big-endian payload length; e.g. 300 bytes gives 0x01 0x2C and a total
                // config length of 78 + 2 + 300 = 380. The field holds only the low 16 bits of the
                // length.
                lParam[offset++] = (byte) ((inDataLen & 0xFF00) >> 8);
                lParam[offset++] = (byte) (inDataLen & 0xFF);
                lplen += 2;
                System.arraycopy(inData, 0, lParam, offset, inDataLen);
                offset += inDataLen;
            } catch (Exception e) {
                LogUtils.error("current thread:{} ", Thread.currentThread());
                LogUtils.error("Added inData error", e);
                return;
            }
            lplen += inDataLen;
            wplen[0] = 1;
            wParam[0] = 0x00;
            LogUtils.debug("lplen:{}", lplen);
            LogUtils.debug("配置信息lParam:{}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(lParam, 0, lplen)));
            ret = Ddi.ddi_rf_ioctl_for_java(DDI_RF_CTL_LM_CONFIG, lplen, lParam, wplen, wParam);
            LogUtils.debug("ddi_rf_ioctl_for_java ret:{} wplen:{}", ret, wplen[0]);
            if (ret != 0) {
                listener.onProcessResult(ret, "ddi_rf_ioctl_for_java fail ret:" + ret);
                return;
            }
            ret = Ddi.ddi_rf_poweron(0x80000000);
            LogUtils.debug("ddi_rf_poweron ret:{}", ret);
            if (ret != 0) {
                listener.onProcessResult(ret, "ddi_rf_poweron fail ret:" + ret);
                return;
            }
            long startTime = System.currentTimeMillis();
            while (isRunning) {
                try {
                    if (System.currentTimeMillis() - startTime > timeout * 1000L) {
                        LogUtils.debug("timeout");
                        isRunning = false;
                        listener.onProcessResult(-3, "timeout");
                        break;
                    }
                    ret = Ddi.ddi_rf_get_status();
                    LogUtils.debug("ddi_rf_get_status ret: {}", ret);
                    // Sleeps only when the status is not TYPE_T2T; while it is, the loop polls
                    // again without pausing.
                    if (ret != TYPE_T2T) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            LogUtils.error("Thread sleep 20ms exception:{}", e.toString());
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error("Thread exception", e);
                    if (listener != null) {
                        listener.onProcessResult(-1, "Thread exception: " + e.getMessage());
                    }
                }
            }
            Ddi.ddi_rf_poweroff();
            ret = Ddi.ddi_rf_close();
            LogUtils.debug("ddi_rf_close ret:{}", ret);
        }
    };

    /**
     * Relay mode: each reader command is passed to cmdListener and its returned bytes are sent
     * back as the reply. Unlike the other modes, every early failure clears isRunning and closes
     * the device before reporting.
     */
    private final Runnable runnableCmd = new Runnable() {
        // GET_CMD advertises this buffer's 2048-byte capacity (00 00 08 00), and commands are
        // read into the wParam of the same size.
        final byte[] lParam = new byte[2048];
        final byte[] wParam = new byte[2048];
        byte offset = 0;
        final int[] wplen = new int[1];
        int ret;
        int lplen;

        @Override
        public void run() {
            offset = 0;
            lParam[offset++] = (byte) 0x01;
            LogUtils.debug("T4T apdu cmd----thread:{}", Thread.currentThread());
            // openNfcExchangeCmd always sets T4T, so when started from there the else branch
            // builds the config.
            if (currentTagType == NfcTagTypeEnum.T2T) {
                T2T t2t = new T2T();
                System.arraycopy(T2T.NFCID1, 0, lParam, offset, T2T.NFCID1.length);
                offset += 10;
                lParam[offset++] = (byte) T2T.NFCID1.length;
                System.arraycopy(t2t.SENS_RES, 0, lParam, offset, t2t.SENS_RES.length);
                offset += 2;
                lParam[offset++] = t2t.SEL_RES;
                System.arraycopy(t2t.ATS_HistoricalByte, 0, lParam, offset, t2t.ATS_HistoricalByte.length);
                offset += 15;
                lParam[offset++] = (byte) t2t.ATS_HistoricalByte.length;
            } else {
                T4T t4t = new T4T();
                System.arraycopy(T4T.NFCID1, 0, lParam, offset, T4T.NFCID1.length);
                offset += 10;
                lParam[offset++] = (byte) T4T.NFCID1.length;
                System.arraycopy(t4t.SENS_RES, 0, lParam, offset, t4t.SENS_RES.length);
                offset += 2;
                lParam[offset++] = t4t.SEL_RES;
                System.arraycopy(t4t.ATS_HistoricalByte, 0, lParam, offset, t4t.ATS_HistoricalByte.length);
                offset += 15;
                lParam[offset++] = (byte) t4t.ATS_HistoricalByte.length;
            }
            lplen = offset + 47;
            Ddi.ddi_ddi_sys_init();

            ret = Ddi.ddi_rf_open();
            LogUtils.debug("ddi_rf_open ret:{}", ret);
            if (ret != 0) {
                isRunning = false;
                Ddi.ddi_rf_close();
                cmdListener.onExchangeCmd(ret, "ddi_rf_open fail", null);
                return;
            }
            wplen[0] = 1;
            wParam[0] = 0x00;
            LogUtils.debug("lplen:{}", lplen);
            LogUtils.debug("配置信息lParam:{}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(lParam, 0, lplen)));
            ret = Ddi.ddi_rf_ioctl_for_java(DDI_RF_CTL_LM_CONFIG, lplen, lParam, wplen, wParam);
            LogUtils.debug("ddi_rf_ioctl_for_java ret:{} wplen:{}", ret, wplen[0]);
            LogUtils.debug("wParam:{}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(wParam, 0, wplen[0])));
            if (ret != 0) {
                isRunning = false;
                Ddi.ddi_rf_close();
                cmdListener.onExchangeCmd(ret, "config parameters fail", null);
                return;
            }
            ret = Ddi.ddi_rf_poweron(0x80000000);
            LogUtils.debug("ddi_rf_poweron ret:{}", ret);
            if (ret != 0) {
                isRunning = false;
                Ddi.ddi_rf_close();
                cmdListener.onExchangeCmd(ret, "powerOn fail", null);
                return;
            }
            long startTime = System.currentTimeMillis();
            while (isRunning) {
                try {
                    if (System.currentTimeMillis() - startTime > timeout * 1000L) {
                        LogUtils.debug("timeout");
                        isRunning = false;
                        cmdListener.onExchangeCmd(-3, "timeout", null);
                        break;
                    }
                    ret = Ddi.ddi_rf_get_status();
                    LogUtils.debug("ddi_rf_get_status ret: {}", ret);
                    if (ret == TYPE_T2T || ret == TYPE_T4T) {
                        // Unlike runnable, this loop runs until isRunning is cleared, timeout or
                        // GET_CMD fails with a code other than -2, so every command is relayed
                        // rather than filtered by type.
                        while (isRunning && System.currentTimeMillis() - startTime <= timeout * 1000L) {
                            lplen = 0;
                            lParam[lplen++] = (byte) ((lParam.length >> 24) & 0xFF);
                            lParam[lplen++] = (byte) ((lParam.length >> 16) & 0xFF);
                            lParam[lplen++] = (byte) ((lParam.length >> 8) & 0xFF);
                            lParam[lplen++] = (byte) ((lParam.length) & 0xFF);
                            wplen[0] = 1;
                            wParam[0] = 0x00;
                            LogUtils.debug("lParam:{}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(lParam, 0, lplen)));
                            ret = Ddi.ddi_rf_ioctl_for_java(DDI_RF_CTL_LM_GET_CMD, lplen, lParam, wplen, wParam);
                            LogUtils.debug("ddi_rf_ioctl_for_java ret:{} wplen:{}", ret, wplen[0]);
                            if (-2 == ret) {
                                continue;
                            }
                            if (ret != 0) {
                                // go back to get_status
                                break;
                            }
                            LogUtils.debug("wParam:{}", ByteUtils.byteArray2HexString(Arrays.copyOfRange(wParam, 0, wplen[0])));
                            // The command is passed as a copy trimmed to wplen[0] bytes; the
                            // returned array is sent unchanged as the reply.
                            byte[] responseData = cmdListener.onExchangeCmd(ret, "", Arrays.copyOfRange(wParam, 0, wplen[0]));
                            LogUtils.debug("responseData:{}", ByteUtils.byteArray2HexString(responseData));
                            // A null reply sends nothing, and the loop fetches the next command.
                            if (responseData != null) {
                                ret = Ddi.ddi_rf_ioctl_for_java(DDI_RF_CTL_LM_SET_RESPONSE, responseData.length, responseData, wplen, wParam);
                                LogUtils.debug("ddi_rf_ioctl_for_java ret:{}", ret);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error("Thread exception", e);
                    if (cmdListener != null) {
                        cmdListener.onExchangeCmd(-1, "Thread exception:" + e.getMessage(), null);
                    }
                }
            }
            Ddi.ddi_rf_poweroff();
            ret = Ddi.ddi_rf_close();
            LogUtils.debug("ddi_rf_close ret:{}", ret);
        }
    };

    /**
     * 构造方法
     *
     * @param context 上下文环境
     */
    public CardEmulationImpl(Context context) {

    }

    /**
     * The no-argument constructor is private, so instances come from the Context constructor,
     * which does not use its argument.
     */
    private CardEmulationImpl() {

    }

    /**
     * Formats the first len bytes as upper-case two-digit hex, each followed by a space; e.g.
     * {0x30, 0x04} with len 2 gives "30 04 ". A len larger than the array throws.
     */
    protected String hex2String(byte[] hex, int len) {
        String result = "";
        for (int i = 0; i < len; i++) {
            result = result.concat(String.format("%02X ", hex[i]));
        }
        return result;
    }

    @Override
    public byte[] getNfcDataWithAmt(NfcTagTypeEnum tagType, String amt, String languageCodeAmt, String activityFullName, String activityData, String packageName) {
        LogUtils.debug("getNfcDataWithAmt tagType:{} amt:{} languageCodeAmt", tagType, amt, languageCodeAmt);
        LogUtils.debug("activityFullName:{} activityData:{} packageName:{}", activityFullName, activityData, packageName);
        // tagType, amt, activityFullName and packageName are required; languageCodeAmt and
        // activityData may be empty. Invalid input returns null rather than throwing.
        if (tagType == null || TextUtils.isEmpty(amt) || TextUtils.isEmpty(activityFullName) || TextUtils.isEmpty(packageName)) {
            LogUtils.error("amt/activityFullName/packageName is null");
            return null;
        }
        NfcUserMessage nfcUserMessage = new NfcUserMessage();
        return nfcUserMessage.getAppWithAmtData(tagType.getValue(), amt, languageCodeAmt, activityFullName, activityData, packageName);
    }

    @Override
    public byte[] getNfcDataWithText(NfcTagTypeEnum tagType, String languageCode, String text) {
        LogUtils.debug("getNfcDataWithText tagType:{} languageCode:{} text:{}", tagType, languageCode, text);
        // Any missing argument gives null; otherwise encoding is delegated to NfcUserMessage with
        // a fixed 0 as its second argument.
        if (tagType == null || TextUtils.isEmpty(languageCode) || TextUtils.isEmpty(text)) {
            LogUtils.error("languageCode/text is null");
            return null;
        }
        NfcUserMessage nfcUserMessage = new NfcUserMessage();
        return nfcUserMessage.getNfcTextData(tagType.getValue(), 0, languageCode, text);
    }

    @Override
    public byte[] getNfcDataWithUri(NfcTagTypeEnum tagType, int uriProtocols, String uri) {
        LogUtils.debug("getNfcDataWithUri tagType:{} uriProtocols:{} uri:{}", tagType, uriProtocols, uri);
        // uriProtocols must lie in 0 to 36 inclusive; values outside that range or an empty uri
        // return null.
        if (tagType == null || uriProtocols < 0 || uriProtocols > 36 || TextUtils.isEmpty(uri)) {
            LogUtils.error("uriProtocols/uri is null");
            return null;
        }
        NfcUserMessage nfcUserMessage = new NfcUserMessage();
        return nfcUserMessage.getNfcUriData(tagType.getValue(), uriProtocols, uri);
    }

    @Override
    public byte[] getNfcDataWithUserMessage(NfcTagTypeEnum tagType, NdefUserMessageRecord ndefUserMessageRecord) {
        LogUtils.debug("getNfcDataWithUserMessage tagType:{} nfcUserMessageRecord:{}", tagType, ndefUserMessageRecord);
        if (tagType == null || ndefUserMessageRecord == null) {
            LogUtils.error("tagType/nfcUserMessageRecord is null");
            return null;
        }
        // Copies each non-empty record array of the caller's record into the matching
        // NfcUserMessageRecord array, field by field. Null or empty arrays are left unset. Any
        // exception, such as a null element, is caught and gives null.
        try {
            NfcUserMessageRecord nfcRecord = new NfcUserMessageRecord();
            if (ndefUserMessageRecord.getTextArray() != null && ndefUserMessageRecord.getTextArray().length > 0) {
                int len = ndefUserMessageRecord.getTextArray().length;
                LogUtils.debug("textArray isn't null, len:{}", len);
                nfcRecord.textArray = new TextNdefRtd[len];
                NdefTextRtd rtd;
                TextNdefRtd result;
                for (int i = 0; i < len; i++) {
                    rtd = ndefUserMessageRecord.getTextArray()[i];
                    result = new TextNdefRtd();
                    result.encode = rtd.getEncode();
                    result.text = rtd.getText();
                    result.languageCode = rtd.getLanguageCode();
                    nfcRecord.textArray[i] = result;
                }
            }
            if (ndefUserMessageRecord.getUriArray() != null && ndefUserMessageRecord.getUriArray().length > 0) {
                int len = ndefUserMessageRecord.getUriArray().length;
                LogUtils.debug("uriArray isn't null, len:{}", len);
                nfcRecord.uriArray = new UriNdefRtd[len];
                NdefUriRtd rtd;
                UriNdefRtd result;
                for (int i = 0; i < len; i++) {
                    rtd = ndefUserMessageRecord.getUriArray()[i];
                    result = new UriNdefRtd();
                    result.uiProtocol = rtd.getUiProtocol();
                    result.uri = rtd.getUri();
                    nfcRecord.uriArray[i] = result;
                }
            }
            if (ndefUserMessageRecord.getAarArray() != null && ndefUserMessageRecord.getAarArray().length > 0) {
                int len = ndefUserMessageRecord.getAarArray().length;
                LogUtils.debug("AarArray isn't null, len:{}", len);
                nfcRecord.AarArray = new AarNdefRtd[len];
                NdefAarRtd rtd;
                AarNdefRtd result;
                for (int i = 0; i < len; i++) {
                    rtd = ndefUserMessageRecord.getAarArray()[i];
                    result = new AarNdefRtd();
                    result.packageName = rtd.getPackageName();
                    nfcRecord.AarArray[i] = result;
                }
            }
            if (ndefUserMessageRecord.getCustomArray() != null && ndefUserMessageRecord.getCustomArray().length > 0) {
                int len = ndefUserMessageRecord.getCustomArray().length;
                LogUtils.debug("customArray isn't null, len:{}", len);
                nfcRecord.customArray = new CustomNdefRecord[len];
                NdefCustomRecord rtd;
                CustomNdefRecord result;
                for (int i = 0; i < len; i++) {
                    rtd = ndefUserMessageRecord.getCustomArray()[i];
                    result = new CustomNdefRecord();
                    result.id = rtd.getId();
                    result.type = rtd.getType();
                    result.tnf = rtd.getTnf();
                    result.payLoad = rtd.getPayLoad();
                    nfcRecord.customArray[i] = result;
                }
            }
            NfcUserMessage nfcUserMessage = new NfcUserMessage();
            return nfcUserMessage.getNfcUserMessage(tagType.getValue(), nfcRecord);
        } catch (Exception e) {
            LogUtils.error("getNfcDataWithUserMessage error:{}", e);
            return null;
        }
    }

    @Override
    public int openNfc(NfcTagTypeEnum tagType, byte[] nfcData, int timeout, OnCardEmulationListener listener) {
        LogUtils.debug("openNdef type:{} timeout:{}", tagType, timeout);
        // Returns -2 for a null listener, tag type or data, or a timeout of zero or less, before
        // any state changes.
        if (listener == null || tagType == null || nfcData == null || timeout <= 0) {
            LogUtils.error("Parameters invalid");
            return -2;
        }
        // Stops any earlier session first, from either open method: clears the shared flag,
        // interrupts a sleeping loop and waits for the thread to finish.
        if (nfcThread != null) {
            isRunning = false;
            try {
                LogUtils.debug("nfcThread is exist, close ----");
                nfcThread.interrupt();
                nfcThread.join();
                LogUtils.debug("join ----isInterrupted:{}", nfcThread.isInterrupted());
            } catch (Exception e) {
                LogUtils.error("openNfc error:{}", e.getMessage());
            }
            nfcThread = null;
        }
        // These fields are read by the worker thread when it runs, so they must be set before it
        // starts, and after the earlier thread has stopped.
        this.listener = listener;
        this.inData = nfcData;
        this.timeout = timeout;
        this.currentTagType = tagType;

        // the data is stored twice so that block reads past the end wrap around
        inDataDouble = new byte[inData.length * 2];
        System.arraycopy(inData, 0, inDataDouble, 0, inData.length);
        System.arraycopy(inData, 0, inDataDouble, inData.length, inData.length);
        // Set only after the old thread has been joined, so the old loop cannot see the new value
        // and keep running.
        isRunning = true;
        if (isUseSpFlag) {
            nfcThread = new Thread(runnableSp);
            nfcThread.setName("NfcSpThread");
            nfcThread.start();

        } else {
            nfcThread = new Thread(runnable);
            nfcThread.setName("NfcApThread");
            nfcThread.start();
        }

        // 0 means only that the thread was started; open, config and power-on results arrive later
        // through the listener.
        return 0;
    }

    @Override
    public int openNfcExchangeCmd(int timeout, OnCardEmulationCmdListener listener) {
        LogUtils.debug("openNfcExchangeCmd timeout:{}", timeout);
        // Returns -2 without touching any state when the listener is missing or the timeout is not
        // positive.
        if (listener == null || timeout <= 0) {
            LogUtils.error("Parameters invalid");
            return -2;
        }
        // Shares nfcThread with openNfc, so starting a relay session stops a running tag session,
        // and the reverse.
        if (nfcThread != null) {
            isRunning = false;
            try {
                LogUtils.debug("nfcCmdThread is exist, close ----");
                nfcThread.interrupt();
                nfcThread.join();
                LogUtils.debug("join ----isInterrupted:{}", nfcThread.isInterrupted());
            } catch (Exception e) {
                LogUtils.error("openNfcExchangeCmd error:{}", e.getMessage());
            }
            nfcThread = null;
        }
        this.cmdListener = listener;
        this.timeout = timeout;
        this.currentTagType = NfcTagTypeEnum.T4T;
        isRunning = true;
        nfcThread = new Thread(runnableCmd);
        nfcThread.setName("NfcCmdThread");
        nfcThread.start();
        return 0;
    }

    @Override
    public void closeNfc() {
        LogUtils.debug("closeNfc");
        try {
            // Clearing the flag first lets the loops exit at their next check; interrupt wakes a
            // thread sleeping between status polls.
            isRunning = false;
            if (nfcThread != null) {
                try {
                    nfcThread.interrupt();
                    nfcThread.join();
                } catch (Exception e) {
                    LogUtils.error("closeNfc error:{}", e.getMessage());
                }
                nfcThread = null;
            }
            // Powers off and closes the device even when no thread was running, so close also
            // covers sessions whose thread returned early.
            Ddi.ddi_rf_poweroff();
            int ret = Ddi.ddi_rf_close();
            LogUtils.debug("closeNfc ddi_rf_close ret:{}", ret);
        } catch (Exception | Error e) {
            LogUtils.error("closeNfc error:{}", e.getMessage());
        }
    }

    @Override
    public int setUid(NfcTagTypeEnum tagType, byte[] uid) {
        LogUtils.debug("setUid type:{} uid:{}", tagType, ByteUtils.byteArray2HexString(uid));
        // Only a 4-byte ID is accepted; anything else returns -2.
        if (tagType == null || uid == null || uid.length != 4) {
            LogUtils.error("Parameters invalid");
            return -2;
        }
        // Assigns the caller's array itself to the static NFCID1, so it applies to every instance
        // and takes effect at the next config build.
        if (tagType == NfcTagTypeEnum.T2T) {
            T2T.NFCID1 = uid;
        } else {
            T4T.NFCID1 = uid;
        }
        return 0;
    }

    /**
     * true 默认设置
     * false 设置为模拟卡相关的ap设置，由读卡器去流控处理。
     *
     * @param isUseFastMode
     */
    public void setDataHandleMode(boolean isUseFastMode) {
        // Read only by openNfc, so a running session keeps its current mode.
        this.isUseSpFlag = isUseFastMode;
    }
}
