package com.dorvovan.sdkdemo;

import static com.dorvovan.sdkdemo.ExtendLcdActivityTest.logCount;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.oaf.apiv3.APIProxy;
import com.dorvovan.oaf.apiv3.DeviceEngine;
import com.dorvovan.oaf.apiv3.card.mifare.MifareSamCardEntity;
import com.dorvovan.oaf.apiv3.card.mifare.MifareSamCardHandler;
import com.dorvovan.oaf.apiv3.card.mifare.PSAMCardSlotEnum;
import com.dorvovan.oaf.apiv3.card.ndef.CardEmulationHandler;
import com.dorvovan.oaf.apiv3.card.ndef.NfcTagTypeEnum;
import com.dorvovan.oaf.apiv3.card.ndef.OnCardEmulationCmdListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The card emulation screen and the SAM and emulation calls no screen makes. */
@RunWith(RobolectricTestRunner.class)
public class CardEmulationTestActivityTest {
    private CardEmulationTestActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CardEmulationTestActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // ends any emulation session still running
        engine().getCardEmulationHandler().closeNfc();
        System.clearProperty("terminal.reader");
    }

    private static DeviceEngine engine() {
        return APIProxy.getDeviceEngine(RuntimeEnvironment.getApplication());
    }

    private String click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(R.id.showmsg)).getText().toString();
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("LogUtils").stream().anyMatch(item -> item.msg.contains(text));
    }

    private static void awaitLog(String text) throws InterruptedException {
        for (int i = 0; i < 300 && !logged(text); i++) {
            Thread.sleep(10);
        }
        assertTrue(text, logged(text));
    }

    /** The shown data read back as a Type 2 tag's NDEF message TLV: 03, length, message, FE. */
    private NdefMessage clickForMessage(int id) throws Exception {
        byte[] tlv = ByteUtils.hexString2ByteArray(click(id).substring("nfcData: ".length()));
        assertEquals(0x03, tlv[0]);
        assertEquals(tlv.length - 3, tlv[1] & 0xFF);
        assertEquals((byte) 0xFE, tlv[tlv.length - 1]);
        return new NdefMessage(Arrays.copyOfRange(tlv, 2, tlv.length - 1));
    }

    @Test
    public void dataButtonsGiveNdefMessages() throws Exception {
        assertEquals("https://www.baidu.com", clickForMessage(R.id.btn_uri_data).getRecords()[0].toUri().toString());

        NdefRecord text = clickForMessage(R.id.btn_text_data).getRecords()[0];
        assertArrayEquals(NdefRecord.RTD_TEXT, text.getType());
        assertEquals("\u0002enthis is a text", new String(text.getPayload(), UTF_8));

        NdefRecord[] amount = clickForMessage(R.id.btn_amt_data).getRecords();
        assertEquals(3, amount.length);
        assertEquals("\u00040000010600000102060000020306006688", new String(amount[0].getPayload(), UTF_8));
        assertEquals(NdefRecord.TNF_EXTERNAL_TYPE, amount[1].getTnf());
        assertEquals("com.dorvovan.tapbyphone:nfc", new String(amount[1].getType(), UTF_8));
        assertEquals(NdefRecord.createApplicationRecord("com.dorvovan.tapbyphone"), amount[2]);

        NdefRecord[] user = clickForMessage(R.id.btn_user_data).getRecords();
        assertEquals(4, user.length);
        assertEquals("\u0002enthis is a text", new String(user[0].getPayload(), UTF_8));
        assertEquals("http://example.com", user[1].toUri().toString());
        assertEquals(NdefRecord.createApplicationRecord("com.xgd.nfcUserMessage"), user[2]);
        byte[] type = "com.xgd.nfcUserMessage.nfc".getBytes(UTF_8);
        assertEquals(new NdefRecord((short) 4, type, "0001".getBytes(UTF_8), type), user[3]);
    }

    @Test
    public void startWithoutDataAsksForData() {
        assertEquals("please get nfc data first", click(R.id.start_ndef));
        assertFalse(logged("openNdef"));
    }

    @Test
    public void startThenCancelEndsTheSessionAndDropsTheData() throws Exception {
        click(R.id.btn_uri_data);
        assertEquals("NDEF is starting", click(R.id.start_ndef));
        awaitLog("ddi_rf_poweron ret:0");
        assertTrue(logged("sp mode"));

        click(R.id.cancel_ndef);
        assertTrue(ShadowLog.getLogsForTag("LogUtils").stream().anyMatch(item -> item.msg.equals("ddi_rf_close ret:0")));
        assertTrue(logged("closeNfc ddi_rf_close ret:0"));
        assertEquals("please get nfc data first", click(R.id.start_ndef));
    }

    @Test
    public void fastModeSwitchOffServesTheDataBlockByBlockUntilTheHalt() throws Exception {
        System.setProperty("terminal.reader", "3000 3004 5000 3000");
        ((SwitchCompat) activity.findViewById(R.id.st_mode)).setChecked(false);
        click(R.id.btn_uri_data);
        click(R.id.start_ndef);
        awaitLog("HLTA");
        assertFalse(logged("sp mode"));
        // block 0, then block 4: past the data's 17 bytes it starts over
        awaitLog("reader received: 030ED1010A550262616964752E636F6D");
        awaitLog("reader received: FE030ED1010A550262616964752E636F");
        // tapped again after the halt, the tag answers again
        for (int i = 0; i < 300 && logCount("reader received: 030ED1010A550262616964752E636F6D") < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, logCount("reader received: 030ED1010A550262616964752E636F6D"));
    }

    @Test
    public void aReaderThatStaysInTheFieldEndsByTimeoutOrClose() throws Exception {
        System.setProperty("terminal.reader", "3000 -");
        CardEmulationHandler nfc = engine().getCardEmulationHandler();
        nfc.setDataHandleMode(false);
        BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
        byte[] data = nfc.getNfcDataWithUri(NfcTagTypeEnum.T2T, 2, "baidu.com");
        nfc.openNfc(NfcTagTypeEnum.T2T, data, 1, (ret, msg) -> results.add(ret));
        assertEquals(Integer.valueOf(-3), results.poll(5, TimeUnit.SECONDS));

        nfc.openNfc(NfcTagTypeEnum.T2T, data, 60, (ret, msg) -> results.add(ret));
        awaitLog("ddi_rf_ioctl_for_java ret:-2 wplen:1");
        Thread close = new Thread(nfc::closeNfc);
        close.start();
        close.join(5000);
        assertFalse(close.isAlive());
    }

    @Test
    public void relayHandsTheReadersCommandToTheListenerAndItsReplyBack() throws Exception {
        // an UPDATE BINARY with 400 bytes of data
        String update = "00D60000000190" + "00".repeat(400);
        System.setProperty("terminal.reader", "00A4040007D276000085010100 " + update);
        BlockingQueue<String> cmds = new LinkedBlockingQueue<>();
        engine().getCardEmulationHandler().openNfcExchangeCmd(5, (ret, msg, cmd) -> {
            if (cmd == null) {
                return null;
            }
            cmds.add(ByteUtils.byteArray2HexString(cmd));
            return new byte[]{(byte) 0x90, 0x00};
        });
        assertEquals("00A4040007D276000085010100", cmds.poll(5, TimeUnit.SECONDS));
        awaitLog("reader received: 9000");
        assertEquals(update, cmds.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void setUidChecksTheInputAndTheNextSessionUsesIt() throws Exception {
        EditText uid = activity.findViewById(R.id.et_uid);
        assertEquals("please input uid", click(R.id.btn_set_uid));
        uid.setText("A1B2C3D");
        assertEquals("uid length must be 8", click(R.id.btn_set_uid));
        uid.setText("A1B2C3D4");
        assertEquals("set uid ret: 0", click(R.id.btn_set_uid));

        click(R.id.btn_uri_data);
        click(R.id.start_ndef);
        // config block: 01, the ID in a 10-byte slot, its length
        awaitLog("lParam:01A1B2C3D400000000000004");
        awaitLog("ddi_rf_poweron ret:0");
    }

    @Test
    public void emulationCallsCheckTheirArguments() throws Exception {
        CardEmulationHandler nfc = engine().getCardEmulationHandler();
        assertEquals(-2, nfc.openNfc(NfcTagTypeEnum.T2T, null, 60, (ret, msg) -> { }));
        assertEquals(-2, nfc.setUid(NfcTagTypeEnum.T2T, new byte[7]));

        BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        OnCardEmulationCmdListener listener = (ret, msg, cmd) -> {
            reports.add(ret + " " + msg + " " + Arrays.toString(cmd));
            return null;
        };
        assertEquals(-2, nfc.openNfcExchangeCmd(0, listener));
        // no reader comes into the field: the relay session ends by its timeout
        assertEquals(0, nfc.openNfcExchangeCmd(1, listener));
        assertEquals("-3 timeout null", reports.poll(5, TimeUnit.SECONDS));
        assertTrue(logged("T4T apdu cmd"));
    }

    @Test
    public void samHostAuthenticationGivesTwoSessionKeys() {
        MifareSamCardHandler sam = engine().getMifareSamCardHandler();
        byte[] key = ByteUtils.hexString2ByteArray("00112233445566778899AABBCCDDEEFF");
        assertEquals(-2, sam.authHostAV2(PSAMCardSlotEnum.PSAM1, new byte[0], (byte) 0, (byte) 0, (byte) 0).getResult());

        MifareSamCardEntity entity = sam.authHostAV2(PSAMCardSlotEnum.PSAM1, key, (byte) 0x10, (byte) 0, (byte) 0);
        assertEquals(0, entity.getResult());
        assertFalse(Arrays.equals(new byte[16], entity.getSKeyEncrypt()));
        assertFalse(Arrays.equals(new byte[16], entity.getSKeyMac()));
    }
}
