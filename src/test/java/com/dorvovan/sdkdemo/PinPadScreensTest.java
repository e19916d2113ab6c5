/*
 * Robolectric tests that open each PIN pad screen, click its buttons and compare the text, toasts,
 * dialogs and LogUtils lines they produce with fixed expected values. These cover key injection,
 * KSN handling, encryption, MACs and PIN blocks for the master/work key, DUKPT TDES, DUKPT AES and
 * TR-31 screens. Most PIN tests call writeKeys first so that master key 0 and its work keys exist.
 * PIN entry runs off the main thread, so its results are awaited by polling. To reach paths the
 * simulated device does not take by itself, the application's DeviceEngine is swapped for a
 * dynamic proxy that fixes one method's answer.
 */
package com.dorvovan.sdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dorvovan.oaf.apiv3.DeviceEngine;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad;
import com.dorvovan.oaf.apiv3.platform.Platform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

/** The PIN pad screens, each job through its buttons, with the PIN typed from terminal.pin. */
@RunWith(RobolectricTestRunner.class)
public class PinPadScreensTest {
    @After
    public void clearPin() {
        // A PIN left here would be typed into the next test's entry.
        System.clearProperty("terminal.pin");
    }

    private static <T extends Activity> T start(Class<T> type) {
        // setup runs create, start and resume, so any work done in onCreate has already happened
        // when this returns.
        return Robolectric.buildActivity(type).setup().get();
    }

    private static String click(Activity activity, int id, int resultId) {
        // Clicks, runs the posted main-thread work, then returns the text of the given result
        // view.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(resultId)).getText().toString();
    }

    /** PIN entry runs on a device thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds, each idling the main looper so that results
        // posted from the device thread are applied to the views.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void waitForToast(int before) throws InterruptedException {
        // Compares counts rather than text, so a new toast with the same text as the last one
        // still counts; the caller must read the count before the action.
        waitFor(() -> ShadowToast.shownToastCount() > before);
    }

    /** Master key 0 and its work keys, as the master key screen writes them. */
    private static MasterKeyWorkKeyActivity writeKeys() {
        MasterKeyWorkKeyActivity activity = start(MasterKeyWorkKeyActivity.class);
        // Only the master key write is checked here; the work key output is checked in the test
        // that needs it.
        assertEquals("writeMKey: success", click(activity, R.id.main_key_inject, R.id.log_txt));
        click(activity, R.id.work_key_inject, R.id.log_txt);
        return activity;
    }

    private static DORVOVANApplication app() {
        return (DORVOVANApplication) RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    private static <T> T answering(Class<T> type, T real, String method, Object answer) {
        // Builds a proxy for an interface. Any call whose method name matches returns the fixed
        // answer without reaching the real object, and every other call is passed on by
        // reflection. Overloads sharing the name all get the answer.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, m, args) -> m.getName().equals(method) ? answer : m.invoke(real, args));
    }

    private static boolean logged(String text) {
        // Exact match on the whole message, unlike the substring match used in the card emulation
        // tests.
        return ShadowLog.getLogsForTag("LogUtils").stream().anyMatch(item -> item.msg.equals(text));
    }

    @Test
    public void menuOpensEachScreen() {
        PinpadActivity menu = start(PinpadActivity.class);
        // ids and screens are parallel arrays; each click must start the screen at the same index.
        int[] ids = {R.id.blind_pinpad, R.id.ext_pinpad, R.id.dukptDES, R.id.dukptAES, R.id.masterKey, R.id.tr31};
        Class<?>[] screens = {BlindPinPadActivity.class, ExtPinPadActivity.class, DUKPTActivity.class,
                DUKPTAESActivity.class, MasterKeyWorkKeyActivity.class, TR31KeyActivity.class};
        for (int i = 0; i < ids.length; i++) {
            menu.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void masterKeyScreenKeysAndCipherWork() {
        MasterKeyWorkKeyActivity activity = writeKeys();
        // writeKeys leaves "Result: 0" as the latest toast.
        assertEquals("Result: 0", ShadowToast.getTextOfLatestToast());
        // A second work key injection reports each of the four key types in turn.
        assertEquals("write MACKEY: success\nwrite PINKEY: success\nwrite TDKEY: success\nwrite ENCRYPTIONKEY: success",
                click(activity, R.id.work_key_inject, R.id.log_txt));
        // The ciphertext injection path reports through the same master key message.
        assertEquals("writeMKey: success", click(activity, R.id.masterkey_cipher_inject, R.id.log_txt));
        // 3131.. decrypted under master key 3131.. is 6D0A7ECC98A019A6 twice; openssl gives these values.
        assertEquals("calcByWKey TDKEY: 390CA0EF2000D399390CA0EF2000D399",
                click(activity, R.id.work_key_enc, R.id.log_txt));
        assertEquals("calcMac X919: 9E049A44FFA24BBB", click(activity, R.id.pinpad_calMac, R.id.log_txt));
        // Only the form is checked: 48 hex digits, that is, 24 bytes.
        assertTrue(click(activity, R.id.pinpad_tken, R.id.log_txt).matches("encryptTrackData TDKEY: [0-9A-F]{48}"));
        activity.findViewById(R.id.pinpad_custom_layout).performClick();
        assertEquals(PinpadCustomLayoutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void masterKeyScreenOnlinePin() throws InterruptedException {
        MasterKeyWorkKeyActivity activity = writeKeys();
        // The count is taken before the click so that the wait ends on the PIN result's toast.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.input_pin).performClick();
        waitForToast(toasts);
        // ISO 9564 format 0 of 1234 and PAN 4246780000122344 under the PIN key
        assertEquals("0", ShadowToast.getTextOfLatestToast());
        assertEquals("inputOnlinePin PinBlock: 574FA84FA35399B1",
                ((TextView) activity.findViewById(R.id.log_txt)).getText().toString());
    }

    @Test
    public void blindPinEntryEchoesClearAndBackspace() throws InterruptedException {
        writeKeys();
        // 9 9, clear, 1 2 3 4, backspace, 5: the PIN is 1235
        System.setProperty("terminal.pin", "99C1234<5");
        BlindPinPadActivity activity = start(BlindPinPadActivity.class);
        activity.findViewById(R.id.btn_default_blind).performClick();
        // The dialog is fetched right after the click, while entry is still running, so that its
        // masked field can still be read after it closes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView result = activity.findViewById(R.id.show_result);
        waitFor(() -> result.getText().length() > 0);
        assertEquals("InputPin result: 0 pinBlock: 309EE57E5DAC9183", result.getText().toString());
        // There is one "* " per digit of the final PIN, so the cleared and deleted digits leave no
        // mark.
        assertEquals("* * * * ", ((TextView) dialog.findViewById(R.id.input_pin)).getText().toString());
        // The dialog is dismissed once entry ends.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void blindPinPadRefusedWhenTheDeviceHasNone() {
        DeviceEngine real = app().getDeviceEngine();
        // Two proxies are used. The platform claims there is no blind PIN pad, and the engine
        // hands out that platform while passing every other call to the real engine.
        Platform noBlind = answering(Platform.class, real.getPlatform(), "isSupportBlindPinPad", false);
        app().setDeviceEngine(answering(DeviceEngine.class, real, "getPlatform", noBlind));
        BlindPinPadActivity activity = start(BlindPinPadActivity.class);
        assertEquals("device does not support Blind Pinpad!",
                click(activity, R.id.btn_default_blind, R.id.show_result));
        // The default button must show the refusal without opening a dialog, and the custom button
        // must start no screen.
        assertNull(ShadowDialog.getLatestDialog());
        click(activity, R.id.btn_custom_blind, R.id.show_result);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void blindPinPadAudioFilesAndCustomScreen() {
        BlindPinPadActivity activity = start(BlindPinPadActivity.class);
        activity.findViewById(R.id.btn_custom_blind).performClick();
        assertEquals(BlindPinPadCustomLayoutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Setup English audio result: success", click(activity, R.id.btn_english_audio, R.id.show_result));
        assertEquals("Setup English audio mp3 result: success",
                click(activity, R.id.btn_english_audio_mp3, R.id.show_result));
        // The default audio choice reports only through the log, so the log is cleared first to
        // make its line the first LogUtils entry.
        ShadowLog.clear();
        click(activity, R.id.btn_default_audio, R.id.show_result);
        assertEquals("blind PIN pad audio: default", ShadowLog.getLogsForTag("LogUtils").get(0).msg);
    }

    @Test
    public void blindCustomLayoutLabelsKeysAndTakesPin() throws InterruptedException {
        writeKeys();
        int toasts = ShadowToast.shownToastCount();
        // This screen starts PIN entry when it is created, so no click is needed; the wait ends on
        // that entry's toast.
        BlindPinPadCustomLayoutActivity activity = start(BlindPinPadCustomLayoutActivity.class);
        waitForToast(toasts);
        assertEquals("0", ShadowToast.getTextOfLatestToast());
        assertEquals("7", ((TextView) activity.findViewById(R.id.keyboard_7)).getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.keyboard_0)).getText().toString());
        // Four masked digits are shown, and the screen then finishes itself.
        assertEquals("* * * * ", ((TextView) activity.findViewById(R.id.tv_blind_input_pin)).getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customLayoutLabelsKeysAndTakesPin() throws InterruptedException {
        writeKeys();
        int toasts = ShadowToast.shownToastCount();
        // Same flow as the blind custom layout: entry starts on creation, "0" is toasted, and the
        // screen finishes.
        PinpadCustomLayoutActivity activity = start(PinpadCustomLayoutActivity.class);
        waitForToast(toasts);
        assertEquals("0", ShadowToast.getTextOfLatestToast());
        assertEquals("3", ((TextView) activity.findViewById(R.id.keyboard_3)).getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.keyboard_0)).getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extPinPadSnTextAndPin() throws InterruptedException {
        writeKeys();
        ExtPinPadActivity activity = start(ExtPinPadActivity.class);
        assertEquals("SN: EP0000000001", click(activity, R.id.btn_get_sn, R.id.log_txt));
        // Cleared so that the text shown on the external pad is the first LogUtils line.
        ShadowLog.clear();
        assertEquals("showText ret: 0", click(activity, R.id.btn_show_text, R.id.log_txt));
        assertEquals("external PIN pad shows: Welcome", ShadowLog.getLogsForTag("LogUtils").get(0).msg);
        TextView result = activity.findViewById(R.id.log_txt);
        activity.findViewById(R.id.btn_input_pin).performClick();
        waitFor(() -> result.getText().toString().startsWith("inputOnlinePin"));
        // The same block that the master key screen gives for its online PIN.
        assertEquals("inputOnlinePin ret: 0 PinBlock: 574FA84FA35399B1", result.getText().toString());
    }

    @Test
    public void dukptAesKeyKsnCipherPinAndDelete() throws InterruptedException {
        DUKPTAESActivity activity = start(DUKPTAESActivity.class);
        click(activity, R.id.injectkey_btn, R.id.log_txt);
        assertEquals("Result: 0", ShadowToast.getTextOfLatestToast());
        // The KSN read after injection ends in 01; one increase moves it to 02.
        assertEquals("KSN:FF FF 00 00 00 00 00 00 00 00 00 01", click(activity, R.id.currentksn_btn, R.id.log_txt));
        click(activity, R.id.ecincrease_btn, R.id.log_txt);
        assertEquals("KSN:FF FF 00 00 00 00 00 00 00 00 00 02", click(activity, R.id.currentksn_btn, R.id.log_txt));
        // AES-CBC of 16 zero bytes under the IPEK (no derivation), as openssl gives it
        assertEquals("encryDatas:A5 D2 A9 87 D5 CC CC DF 4D 69 97 89 FB 97 89 E0",
                click(activity, R.id.encrypdatas_btn, R.id.log_txt));
        assertEquals("macData:9E 6B 24 C7 AE 87 7F 49 DB A9 4F B3 F3 EB 35 04",
                click(activity, R.id.dukptmac_btn, R.id.log_txt));
        // The decrypted text is checked only for its form: 16 bytes in spaced hex.
        assertTrue(click(activity, R.id.decrypt_btn, R.id.log_txt).matches("decrypt:([0-9A-F]{2} ){15}[0-9A-F]{2}"));
        // Selecting AES-256 and injecting again changes the key, so the same data now encrypts to
        // a different block.
        activity.findViewById(R.id.aes256).performClick();
        click(activity, R.id.injectkey_btn, R.id.log_txt);
        assertEquals("encryDatas:B3 4B 49 F4 EB 9E 35 39 02 67 68 21 EC A0 C2 AC",
                click(activity, R.id.encrypdatas_btn, R.id.log_txt));
        // online PIN: ISO 9564 format 4 under the AES key, random in its fill
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.dukptpin_btn).performClick();
        waitForToast(toasts);
        assertEquals("0", ShadowToast.getTextOfLatestToast());
        // Only the form of the 16-byte block is checked, because the fill is random.
        assertTrue(((TextView) activity.findViewById(R.id.log_txt)).getText().toString()
                .matches("PinBlock:([0-9A-F]{2} ){15}[0-9A-F]{2}"));

        assertEquals("dukptDeleteKey ret:0", click(activity, R.id.delete_dukpt_btn, R.id.log_txt));
        // no key: the KSN and the encryption are null, toasted, and the text stays
        click(activity, R.id.currentksn_btn, R.id.log_txt);
        assertEquals("Reading the KSN failed", ShadowToast.getTextOfLatestToast());
        // The failed encryption leaves the earlier delete message in place.
        assertEquals("dukptDeleteKey ret:0", click(activity, R.id.encrypdatas_btn, R.id.log_txt));
        assertEquals("DUKPT encryption failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dukptTdesKeyKsnCipherAndPin() throws InterruptedException {
        DUKPTActivity activity = start(DUKPTActivity.class);
        click(activity, R.id.btn_dukpt_inject, R.id.log_txt);
        assertEquals("Result: 0", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.btn_increase_ksn, R.id.log_txt);
        // The increase is clicked before the KSN is read, so the expected value is the one after
        // one step.
        assertEquals("KSN:FF FF 98 76 54 32 10 E0 00 01", click(activity, R.id.btn_get_ksn, R.id.log_txt));
        // TDES-CBC under the IPEK, as openssl gives it
        assertEquals("encryDatas:AF 8C 07 4A 69 2A 36 66 0B 0F 42 E1 E9 6A 10 C3",
                click(activity, R.id.btn_dukpt_encrypt, R.id.log_txt));
        // An 8-byte MAC, one TDES block.
        assertEquals("mac:CC 90 75 22 F3 AF C2 90", click(activity, R.id.btn_dukpt_mac, R.id.log_txt));
        TextView result = activity.findViewById(R.id.log_txt);
        activity.findViewById(R.id.btn_dukpt_online_pin).performClick();
        // The wait ends once the PIN block line appears, since entry runs on the device thread.
        waitFor(() -> result.getText().toString().startsWith("PinBlock"));
        assertEquals("PinBlock:39 14 68 3F E4 15 D2 96", result.getText().toString());
    }

    @Test
    public void tr31BlocksGiveTheirKeys() {
        TR31KeyActivity activity = start(TR31KeyActivity.class);
        // key check values, KSNs and results computed apart from the project
        assertEquals("Inject TR31 TMK block:0", click(activity, R.id.tr31_tmk_btn, R.id.log_txt));
        // Each injection is checked through its logs: first the key check value, then a use of the
        // new key whose result is fixed.
        assertTrue(logged("injectTr31Key kcv:ECAD62"));
        assertTrue(logged("encryptByMKey result:ECAD62327AEF8F7A"));
        assertEquals("Inject TR31 IPEK block:0", click(activity, R.id.tr31_ipek_btn, R.id.log_txt));
        assertTrue(logged("injectTr31Key kcv:EE49C3"));
        assertTrue(logged("dukptCurrentKsn result:AF128CA0200001E00000"));
        assertTrue(logged("dukptEncrypt result:827455AFFA7FF5C5"));
        assertEquals("Inject TR31 IPEK AES block:0", click(activity, R.id.tr31_ipek_aes_btn, R.id.log_txt));
        assertTrue(logged("injectTr31Key kcv:93022641CD"));
        assertTrue(logged("dukptCurrentKsn result:AF128CA0200001E000000000"));
        assertTrue(logged("dukptEncrypt result:FD4498FE39F20D1736B9FDBB752A6950"));

        // The KBPK load answers 0 but keeps the IPEK blocks' KBPK: the TMK block's MAC fails under it.
        DeviceEngine real = app().getDeviceEngine();
        // injectKBPK answers 0 without reaching the device.
        PinPad keepKbpk = answering(PinPad.class, real.getPinPad(), "injectKBPK", 0);
        app().setDeviceEngine(answering(DeviceEngine.class, real, "getPinPad", keepKbpk));
        ShadowLog.clear();
        // A new screen is built after the swap and its TMK button clicked; the injection must log
        // -1.
        click(start(TR31KeyActivity.class), R.id.tr31_tmk_btn, R.id.log_txt);
        assertTrue(logged("injectTr31Key ret:-1"));
    }
}
