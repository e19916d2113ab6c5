/*
 * Tests the spdh message library. Each field (FID) is written after a 0x1C separator and starts
 * with its one-character tag. A FID with an SFID-config holds sub-fields whose opening, closing
 * and escape bytes come from that config. A MessageFactory from ConfigParser gives independent
 * Messages; formMsg writes the optional IHead and then the fields, and parse does the reverse.
 * TextHead is a minimal IHead that records what it reads, and WIRE holds the exact bytes that
 * sale's message must produce.
 */
package cn.dorvovan.protocol.spdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.dorvovan.protocol.spdh.parse.FID;
import cn.dorvovan.protocol.spdh.parse.IHead;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpdhTest {

    private static final String CONFIG = "/cn/dorvovan/protocol/spdh/spdh.xml";
    /**
     * Field separator byte 0x1C; it both starts each field and ends the head.
     */
    private static final String FS = "\u001C";
    // head, amount padded to 8, sub-fields [O...] with [ ] \ escaped and [E...], q padded to 6,
    // then the encrypted b, although it comes second in the config
    private static final String WIRE = "HEAD" + FS + "B00000100" + FS + "6[Oa\\[b\\]c\\\\d][E840]"
            + FS + "qAB    " + FS + "b1234567890ABCDEF";

    /** A head that writes fixed text and keeps what it is given to read. */
    private static class TextHead implements IHead {
        /**
         * Holds the bytes parse received, so tests can check where the head stopped.
         */
        String read;

        @Override
        public byte[] formMsg() {
            return "HEAD".getBytes(StandardCharsets.ISO_8859_1);
        }

        @Override
        public boolean parse(byte[] data) {
            read = new String(data, StandardCharsets.ISO_8859_1);
            return true;
        }
    }

    private static MessageFactory factory() {
        return ConfigParser.creatFromStream(SpdhTest.class.getResourceAsStream(CONFIG));
    }

    private static MessageFactory fromXml(String fids) {
        String xml = "<spdh>" + fids + "</spdh>";
        return ConfigParser.creatFromStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Gives sub-field O a value holding '[', ']' and '\', so forming must escape all three with
     * the screened byte.
     */
    private static Message sale(MessageFactory mf) {
        Message m = mf.newMessage();
        m.getFID('B').setValue("100");
        m.getFID('b').setValue("1234567890ABCDEF");
        m.getFID('6').getSFID('O').setValue("a[b]c\\d");
        m.getFID('6').getSFID('E').setValue("840");
        m.getFID('q').setValue("AB");
        return m;
    }

    // --- jobs ---

    @Test
    public void configFromFileAndFromStreamGiveFidsAndSfids() throws Exception {
        MessageFactory fromFile = ConfigParser.creatFromConfig(getClass().getResource(CONFIG).getPath());
        MessageFactory fromStream;
        try (InputStream in = getClass().getResourceAsStream(CONFIG)) {
            fromStream = ConfigParser.creatFromStream(in);
        }
        for (MessageFactory mf : new MessageFactory[]{fromFile, fromStream}) {
            Message m = mf.newMessage();
            assertTrue(m.getFID('b').isEncrypt());
            // 0x5C is '\', the byte that escapes separators inside sub-field values.
            assertEquals((byte) 0x5C, m.getFID('6').getSfidConfig().getScreened());
            assertEquals(3, m.getFID('6').getSFID('E').getLen());
            assertNull(m.getFID('Z'));
            // B has no SFID-config, so any sub-field lookup on it gives null.
            assertNull(m.getFID('B').getSFID('E'));
        }
        assertEquals("1.0", ConfigParser.getVersionName());
    }

    @Test
    public void newMessageGivesItsOwnCopyOfTheFields() {
        MessageFactory mf = factory();
        Message a = mf.newMessage();
        // Values are written through the getters, so a shared field object would show up in the
        // next Message.
        a.getFID('q').setValue("AB");
        a.getFID('6').getSFID('O').setValue("x");
        Message b = mf.newMessage();
        assertNull(b.getFID('q').getValue());
        assertNull(b.getFID('6').getSFID('O').getValue());
    }

    @Test
    public void formMsgPutsHeadFirstAndEncryptedFieldsLast() {
        Message m = sale(factory());
        m.setHead(new TextHead());
        assertEquals(WIRE, new String(m.formMsg(), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void parseFillsHeadFieldsAndEscapedSubFields() {
        Message m = factory().newMessage();
        TextHead head = new TextHead();
        m.setHead(head);
        // Offset 2 skips the leading "xx". The head receives everything up to the first separator,
        // here "HEAD".
        assertTrue(m.parse(bytes("xx" + WIRE), 2));
        assertEquals("HEAD", head.read);
        // Parsed values keep their fill: B stays zero-padded to 8 and q space-padded to 6.
        assertEquals("00000100", m.getFID('B').getValue());
        // The escape bytes are removed on the way in, which restores the value sale set.
        assertEquals("a[b]c\\d", m.getFID('6').getSFID('O').getValue());
        assertEquals("840", m.getFID('6').getSFID('E').getValue());
        assertEquals("AB    ", m.getFID('q').getValue());
        assertEquals("1234567890ABCDEF", m.getFID('b').getValue());
    }

    // --- rules ---

    @Test
    public void badConfigsGiveNull() {
        // A config that passes; each swap below changes one attribute and must make the whole
        // config fail.
        String ok = "tag=\"q\" len=\"6\" lenFixed=\"true\" align=\"LEFT\" padding=\"20\" encrypt=\"false\"";
        assertNotNull(fromXml("<FID " + ok + "/>"));
        // The swaps cover a two-character tag, a non-numeric length, a lenFixed other than true or
        // false, a lower-case align, and padding that is not two hex digits. Dropping the encrypt
        // attribute must also fail.
        String[][] swaps = {
                {"tag=\"q\"", "tag=\"qq\""}, {"len=\"6\"", "len=\"six\""},
                {"lenFixed=\"true\"", "lenFixed=\"yes\""}, {"align=\"LEFT\"", "align=\"left\""},
                {"padding=\"20\"", "padding=\"2\""}, {"padding=\"20\"", "padding=\"ZZ\""},
                {"encrypt=\"false\"", ""}};
        for (String[] s : swaps) {
            assertNull(s[1], fromXml("<FID " + ok.replace(s[0], s[1]) + "/>"));
        }
        String sfid = "<SFID tag=\"E\" len=\"3\" lenFixed=\"true\" align=\"RIGHT\" padding=\"30\"/>";
        String cfg = "<SFID-config headsprt=\"5B\" tailsprt=\"5D\" screened=\"5C\">" + sfid + "</SFID-config>";
        assertNotNull(fromXml("<FID " + ok + ">" + cfg + "</FID>"));
        // A FID may carry one SFID-config; a second one rejects the config.
        assertNull(fromXml("<FID " + ok + ">" + cfg + cfg + "</FID>")); // one SFID-config only
        assertNull(fromXml(""));
        assertNull(ConfigParser.creatFromStream(new ByteArrayInputStream(bytes("<spdh>"))));
        assertNull(ConfigParser.creatFromConfig("/nonexistent/spdh.xml"));
    }

    @Test
    public void fixedLengthFieldsArePaddedOnTheOtherSide() {
        Message m = factory().newMessage();
        m.getFID('B').setValue("7");
        m.getFID('q').setValue("X");
        m.getFID('6').getSFID('E').setValue("36");
        // With no head set, the output starts with a separator. B "7" is right-filled to
        // "00000007" and E "36" becomes "036" with 0x30 fill. q "X" is left-aligned and
        // space-filled to six bytes.
        assertEquals(FS + "B00000007" + FS + "6[E036]" + FS + "qX     ",
                new String(m.formMsg(), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void escapeBytesSurviveWithoutTailSeparator() {
        // No tailsprt is configured, so sub-fields are not closed and each one ends where the next
        // unescaped '[' begins.
        MessageFactory mf = fromXml("<FID tag=\"6\" len=\"0\" lenFixed=\"false\" align=\"LEFT\" padding=\"20\""
                + " encrypt=\"false\"><SFID-config headsprt=\"5B\" screened=\"5C\">"
                + "<SFID tag=\"O\" len=\"0\" lenFixed=\"false\" align=\"LEFT\" padding=\"20\"/>"
                + "<SFID tag=\"P\" len=\"0\" lenFixed=\"false\" align=\"LEFT\" padding=\"20\"/>"
                + "</SFID-config></FID>");
        Message m = mf.newMessage();
        m.getFID('6').getSFID('O').setValue("[x\\");
        m.getFID('6').getSFID('P').setValue("yz");
        byte[] wire = m.formMsg();
        // "[x\" is written as \[x\\. The following [P is the next sub-field because its '[' is not
        // preceded by an escape.
        assertEquals(FS + "6[O\\[x\\\\[Pyz", new String(wire, StandardCharsets.ISO_8859_1));
        Message p = mf.newMessage();
        assertTrue(p.parse(wire, 0));
        assertEquals("[x\\", p.getFID('6').getSFID('O').getValue());
        assertEquals("yz", p.getFID('6').getSFID('P').getValue());
    }

    @Test
    public void unknownTagsAreSkipped() {
        Message m = factory().newMessage();
        // Tag Z has no configuration and X is not a sub-field of 6. Both are skipped while the
        // known fields around them are still filled.
        assertTrue(m.parse(bytes(FS + "Zxyz" + FS + "6[Xzz][E840]" + FS + "qABCDEF"), 0));
        assertEquals("840", m.getFID('6').getSFID('E').getValue());
        assertEquals("ABCDEF", m.getFID('q').getValue());
    }

    @Test
    public void parseErrorsAndMessagesWithoutFields() {
        Message m = factory().newMessage();
        // Fixed-length q needs 6 bytes but only 2 follow, so parse returns false.
        assertFalse(m.parse(bytes(FS + "qAB"), 0));                        // under 6 bytes
        assertFalse(m.parse(bytes(FS + FS + "qABCDEF"), 0));               // separator without tag
        // Inside a FID with an SFID-config, sub-field data must begin with the opening byte '['.
        assertFalse(m.parse(bytes(FS + "6E840]" + FS + "qABCDEF"), 0));    // sub-field misses [
        TextHead head = new TextHead();
        m.setHead(head);
        // With no separator anywhere, all bytes after the offset are handed to the head and parse
        // succeeds. The same Message is reused after the failed parses above.
        assertTrue(m.parse(bytes("xxHEADONLY"), 2));                      // no separator: all head
        assertEquals("HEADONLY", head.read);
    }
}
