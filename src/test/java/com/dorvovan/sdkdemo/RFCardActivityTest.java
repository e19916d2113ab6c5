/*
 * Robolectric tests press RFCardActivity's buttons with the card named by the terminal.card
 * property in the reader. Results are checked through the toasts the screen shows and the messages
 * logged under the LogUtils tag. start must run first in every test: it sets the property and
 * builds the screen that tearDown destroys before clearing the property. Buttons that run a whole
 * card session report from another thread, so their tests wait, with a bound, for the expected
 * number of toasts.
 */
package com.dorvovan.sdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The RF card screen's buttons with the card that terminal.card puts in the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class RFCardActivityTest {
    /**
     * Set by start, so every test has to call start before anything else, or tearDown has no
     * screen to destroy.
     */
    private ActivityController<RFCardActivity> controller;

    private void start(String card) {
        // The property is set before the screen is built, so the card is already in place for the
        // first click.
        System.setProperty("terminal.card", card);
        controller = Robolectric.buildActivity(RFCardActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.destroy();
        System.clearProperty("terminal.card");
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
        // Runs the work the click posts to the main thread, such as its toast, before the next
        // click.
        ShadowLooper.idleMainLooper();
    }

    /** Waits (bounded) for the screen's thread to show this many toasts, then checks each text and the last one. */
    private void assertToasts(long timeoutMs, String... texts) throws InterruptedException {
        // With a timeout of 0 the loop is skipped, and only the sleep and idle below run. That
        // suits clicks whose toasts come straight from the main thread.
        long end = System.currentTimeMillis() + timeoutMs;
        while (ShadowToast.shownToastCount() < texts.length && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The extra 50 ms and idle let any toast beyond the expected ones appear, so the count
        // check below catches extras.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        for (String text : texts) {
            assertTrue("toast " + text, ShadowToast.showedToast(text));
        }
        // showedToast only proves each text appeared at least once. The exact count also checks
        // repeats such as the two "write fail" toasts.
        assertEquals(texts.length, ShadowToast.shownToastCount());
        assertEquals(texts[texts.length - 1], ShadowToast.getTextOfLatestToast());
    }

    private static boolean logged(String text) {
        // Only messages under the LogUtils tag count. A substring match is enough, since the
        // messages carry formatted prefixes.
        return ShadowLog.getLogsForTag("LogUtils").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void cardTypeAndExistFollowTheOpenReader() throws InterruptedException {
        start("TYPE_A_CPU");
        click(R.id.m1_cardType);
        click(R.id.m1_exist);
        click(R.id.m1_reset);
        click(R.id.m1_open);
        click(R.id.m1_cardType);
        click(R.id.m1_reset);
        click(R.id.m1_close);
        click(R.id.m1_cardType);
        // Eight clicks, run one by one on the main thread, so a timeout of 0 is used. The card
        // type reads null before the reader is opened and again after it is closed.
        assertToasts(0, "RF card type: null", "RF card exist: ", "RF card exist: true", "reset result: false",
                "RF card type: TYPE_A_CPU", "RF card NXP type: MIFARE_PLUS", "reset result: true", "RF card type: null");
    }

    @Test
    public void apduGetsTheCardsStatusWord() {
        start("TYPE_A_CPU");
        click(R.id.m1_open);
        click(R.id.m1_apdu);
        // The RF CPU handler logs "APDU {}: {} -> {}" with the slot, the command hex and the
        // response hex. The button's empty command gives empty hex, hence the two spaces before
        // the arrow.
        assertTrue(logged("APDU RF:  -> 6700"));
    }

    @Test
    public void ntagReadsAndRefusesEmptyWrites() throws InterruptedException {
        start("ULTRALIGHT");
        click(R.id.ntag_test);
        // The ULTRALIGHT card fails both writes here, as the test name says they are empty, while
        // reads and authentication still succeed.
        assertToasts(5000, "getVersion success", "authority success", "read data success", "fastRead success",
                "write fail", "write fail", "read data success", "0004040201000F03", "null",
                "APDU read data: 00000000000000000000000000000000");
    }

    @Test
    public void ultralightCRefusesEmptyWriteAndEmptyKey() throws InterruptedException {
        start("ULTRALIGHT");
        click(R.id.ultralight_test);
        assertToasts(5000, "read data success", "write data fail", "read data success", "authority: -1");
    }

    @Test
    public void ultralightEv1AuthenticatesAndCounts() throws InterruptedException {
        start("ULTRALIGHT");
        click(R.id.btn_ev1);
        assertToasts(5000, "getVersion success", "PackData: 0000", "read data success", "fastRead success",
                "write fail", "write fail", "read data success", "increaseCNT success");
    }

    @Test
    public void m1CardRefusesShortWriteAndEmptyKey() throws InterruptedException {
        start("S50");
        click(R.id.m1card_test);
        assertToasts(5000, "read data success", "write data fail", "read data success", "authority: -1");
        // The MIFARE Classic handler returns the card's write result unchanged, so the -1 behind
        // "write data fail" shows up in the log as well.
        assertTrue(logged("write data ret: -1"));
    }

    @Test
    public void m1PlusAuthenticatesWithTheCardsKey() throws InterruptedException {
        // The same TYPE_A_CPU card serves this test, and authentication must use the card's own
        // key.
        start("TYPE_A_CPU");
        click(R.id.m1_plus_test);
        assertToasts(5000, "getVersion success", "authority success");
    }

    @Test
    public void iccCardAnswersEmptyApdusWithWrongLength() throws InterruptedException {
        start("ICC1");
        click(R.id.ntag_icc_test);
        assertToasts(5000, "6700", "6700", "6700");
        // The chip card's power-on copies the card's version bytes into the ATR, and this hex is
        // what gets logged.
        assertTrue(logged("3B6800000073C84013009000"));
    }

    @Test
    public void rf15693ReadsBlocksAndRefusesEmptyWrite() throws InterruptedException {
        start("15693");
        click(R.id.rf15693_test);
        assertToasts(5000, "write data error");
        assertTrue(logged("read multi blocks data: E0040100A3C95A1E00000000"));
    }

    @Test
    public void iccSearchWithNoCardTimesOutAndLeavesRfOpen() throws InterruptedException {
        start("ULTRALIGHT");
        click(R.id.m1_open);
        click(R.id.ntag_icc_test);
        // With only an RF card present, the ICC search waits its full time and ends with a
        // timeout, so this wait is the longest. The card-type click after it shows the RF reader
        // is still open with the ULTRALIGHT card.
        assertToasts(12000, "search card timeout");
        click(R.id.m1_cardType);
        assertEquals("RF card type: ULTRALIGHT", ShadowToast.getTextOfLatestToast());
    }
}
