/*
 * Tests the ISO 8583 library. ConfigParser builds a MessageFactory from XML field definitions, and
 * the factory's Messages take values by field index. formMsg turns a Message into bytes and
 * parseMsg reads them back. The helpers build factories from inline XML, hex-encode output and
 * fill the six-field 0200 sale that SALE spells out byte by byte. The "jobs" tests cover the main
 * paths. The "rules" tests cover rejected configs, length prefixes, alignment and padding, and
 * secondary and dynamic bitmaps.
 */
package cn.dorvovan.protocol.iso8583;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.dorvovan.protocol.iso8583.util.HexCodec;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Iso8583Test {

    /**
     * Classpath path of the bundled config; it is read both as a file, via
     * getResource().getPath(), and as a stream.
     */
    private static final String CONFIG = "/cn/dorvovan/protocol/iso8583/iso8583.xml";

    // 0200 sale: type, bitmap (fields 2 3 4 11 41 52), PAN with BCD prefix 16, processing code,
    // amount right-aligned, STAN, terminal id in ASCII, PIN block.
    private static final String SALE = "0200" + "7020000000801000" + "16" + "6212260200103692"
            + "000000" + "000000000100" + "000123" + "5445524D30303031" + "0123456789ABCDEF";

    /**
     * Wraps the given field elements in the iso8583 root element. The result is null when
     * ConfigParser rejects the XML, as badConfigsGiveNull relies on.
     */
    private static MessageFactory fromXml(String fields) {
        String xml = "<iso8583>" + fields + "</iso8583>";
        return ConfigParser.creatFromStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] b) {
        return HexCodec.hexEncode(b, 0, b.length);
    }

    /**
     * The amount is set as "100"; SALE expects it right-aligned with zeros to twelve digits,
     * "000000000100", so the config's padding is checked as well.
     */
    private static Message sale(MessageFactory mf) {
        Message m = mf.newMessage();
        m.setMsgType("0200");
        m.setFieldValue(2, "6212260200103692").setFieldValue(3, "000000").setFieldValue(4, "100")
                .setFieldValue(11, "000123").setFieldValue(41, "TERM0001").setFieldValue(52, "0123456789ABCDEF");
        return m;
    }

    // --- jobs ---

    @Test
    public void configFromFileAndFromStreamFormTheSameMessage() throws Exception {
        // Both loading routes must give a factory that forms exactly the same bytes.
        MessageFactory fromFile = ConfigParser.creatFromConfig(getClass().getResource(CONFIG).getPath());
        MessageFactory fromStream;
        try (InputStream in = getClass().getResourceAsStream(CONFIG)) {
            fromStream = ConfigParser.creatFromStream(in);
        }
        assertEquals(SALE, hex(sale(fromFile).formMsg()));
        assertEquals(SALE, hex(sale(fromStream).formMsg()));
    }

    @Test
    public void newMessageSetsGetsAndClearsFields() {
        // Only field 3 is configured, so setting field 4 has no effect.
        Message m = fromXml("<field index=\"3\" type=\"N6\"/>").newMessage();
        m.setFieldValue(3, "310000").setFieldValue(4, "100");
        assertTrue(m.hasField(3));
        assertEquals("310000", m.getFieldValue(3));
        assertFalse(m.hasField(4)); // field 4 is not configured
        assertNull(m.getFieldValue(4));
        // An empty value removes the field rather than storing an empty string.
        m.setFieldValue(3, "");
        assertFalse(m.hasField(3));
    }

    @Test
    public void formMsgWithLengthPrefixAndHeaderParsesBack() {
        MessageFactory mf = ConfigParser.creatFromStream(getClass().getResourceAsStream(CONFIG));
        Message m = sale(mf);
        // A prefix length of 0 writes no length prefix, which is what the no-argument formMsg
        // produces in the first test.
        assertEquals(SALE, hex(m.formMsg(0, LenType.BCD))); // no prefix, no header
        m.setHeader("6000030000");
        // A 2-byte HEX prefix holds header plus body: 5 header bytes + 47 SALE bytes = 52 = 0x34,
        // written as 00 34.
        byte[] buf = m.formMsg(2, LenType.HEX);
        assertEquals("0034" + "6000030000" + SALE, hex(buf)); // 5 + 47 = 52 bytes

        // The copy drops the 2-byte length prefix, because parseMsg takes only the header length
        // (5 here) and not the prefix.
        Message p = mf.parseMsg(Arrays.copyOfRange(buf, 2, buf.length), 5);
        assertEquals("6000030000", p.getHeader());
        assertEquals("0200", p.getMsgType());
        assertEquals("6212260200103692", p.getFieldValue(2));
        // The value comes back as it was padded on the wire, not as the "100" that was set.
        assertEquals("000000000100", p.getFieldValue(4));
        assertEquals("TERM0001", p.getFieldValue(41));
        assertEquals("0123456789ABCDEF", p.getFieldValue(52));
        assertFalse(p.hasField(14));
    }

    @Test
    public void parseMsgWithDynamicBitmapReadsEightOrSixteenBytes() {
        // Field 1 is configured as 16 hex bytes, but with the dynamic bitmap on, its first bit
        // decides whether 8 or 16 bitmap bytes are read.
        MessageFactory mf = fromXml("<field index=\"1\" type=\"H16\"/><field index=\"3\" type=\"N6\"/>"
                + "<field index=\"4\" type=\"N12\"/><field index=\"70\" type=\"N3\"/>");
        mf.setDynamiConfigBitmap(true);
        // primary bitmap only: field 3 follows right after 8 bytes
        Message m = mf.parseMsg(HexCodec.hexDecode("3000000000000000" + "310000" + "000000000100"), 0);
        assertEquals("3000000000000000", m.getBitmap());
        assertEquals("310000", m.getFieldValue(3));
        assertEquals("000000000100", m.getFieldValue(4));
        // secondary flag: 16 bytes of bitmap, field 70 flagged
        m = mf.parseMsg(HexCodec.hexDecode("A000000000000000" + "0400000000000000" + "310000" + "3010"), 0);
        assertEquals("310000", m.getFieldValue(3));
        assertEquals("301", m.getFieldValue(70));
        assertTrue(m.getDynamicConfigBitmap());
    }

    @Test
    public void toStringMasksCardData() {
        MessageFactory mf = ConfigParser.creatFromStream(getClass().getResourceAsStream(CONFIG));
        Message m = mf.newMessage();
        m.setFieldValue(2, "6212260200103692").setFieldValue(14, "2612")
                .setFieldValue(35, "6212260200103692D26032209259991693").setFieldValue(41, "TERM0001");
        String s = m.toString();
        // The PAN keeps its first 6 and last 4 digits, and field 14 is fully starred. The
        // 34-character field 35 keeps 6 + 4 characters and stars the other 24.
        assertTrue(s.contains("field2:621226******3692\n"));
        assertTrue(s.contains("field14:****\n"));
        assertTrue(s.contains("field35:621226************************1693\n"));
        assertTrue(s.contains("field41:TERM0001\n"));
        // Nine characters are fewer than the 6 + 4 that masking keeps, so the value prints
        // unmasked.
        m.setFieldValue(2, "123456789"); // shorter than 6 + 4 stays readable
        assertTrue(m.toString().contains("field2:123456789\n"));
    }

    // --- rules ---

    @Test
    public void badConfigsGiveNull() {
        assertNull(ConfigParser.creatFromConfig("/nonexistent/iso8583.xml"));
        assertNull(ConfigParser.creatFromStream(new ByteArrayInputStream("<iso8583".getBytes())));
        assertNull(fromXml(""));                                         // no field
        assertNull(fromXml("<field type=\"N6\"/>"));                      // no index
        assertNull(fromXml("<field index=\"3\" type=\"X6\"/>"));          // unknown letter
        assertNull(fromXml("<field index=\"3\" type=\"6\"/>"));           // no letter
        assertNull(fromXml("<field index=\"3\" type=\"N\"/>"));           // no length
        assertNull(fromXml("<field index=\"3\" type=\"N0\"/>"));          // zero length
        // A non-numeric index is not turned into null; the parse exception reaches the caller.
        assertThrows(NumberFormatException.class, () -> fromXml("<field index=\"x\" type=\"N6\"/>"));
    }

    @Test
    public void lengthPrefixesInBcdHexAndAscii() {
        // The number of dots and the lenType choose the length prefix. The lenType is matched
        // case-sensitively, so "asc" falls back to BCD.
        MessageFactory mf = fromXml("<field index=\"2\" type=\"n..19\"/>"
                + "<field index=\"3\" type=\"N..19\" lenType=\"HEX\"/>"
                + "<field index=\"4\" type=\"N...19\" lenType=\"ASC\"/>"
                + "<field index=\"5\" type=\"N..19\" lenType=\"asc\"/>"); // case-sensitive: BCD
        Message m = mf.newMessage();
        m.setFieldValue(2, "1234567890123456").setFieldValue(3, "1234567890123456")
                .setFieldValue(4, "12345").setFieldValue(5, "123");
        // 0x78 flags fields 2–5. Field 2 has BCD prefix 16 and field 3 has HEX 0x10 = 16. The
        // length 5 is written as ASCII "05" (30 35), then "12345" is packed into 3 bytes with a
        // trailing 0 nibble. Field 5 gets BCD 03 and "123" packed as 12 30.
        String body = "7800000000000000" + "16" + "1234567890123456" + "10" + "1234567890123456"
                + "3035" + "123450" + "03" + "1230";
        assertEquals(body, hex(m.formMsg()));
        Message p = mf.parseMsg(m.formMsg(), 0);
        assertEquals("1234567890123456", p.getFieldValue(3));
        assertEquals("12345", p.getFieldValue(4));
        assertEquals("123", p.getFieldValue(5));
        // whole-message prefix counts header and body
        m.setHeader("60");
        // The body is 34 bytes and the 1-byte header adds one, giving 35. A 2-byte BCD prefix
        // therefore reads 00 35, and a 4-byte ASCII prefix is "0035".
        int len = body.length() / 2 + 1;
        assertEquals("00" + len, hex(m.formMsg(2, LenType.BCD)).substring(0, 4));
        assertEquals("3030" + HexCodec.hexEncode(String.valueOf(len).getBytes(), 0, 2),
                hex(m.formMsg(4, LenType.ASC)).substring(0, 8));
        // A 5-byte whole-message prefix is rejected with null.
        assertNull(m.formMsg(5, LenType.HEX));
    }

    @Test
    public void fixedFieldsAlignAndPad() {
        MessageFactory mf = fromXml("<field index=\"2\" type=\"A6\"/>"
                + "<field index=\"3\" type=\"A6\" align=\"RIGHT\" padding=\"30\"/>"
                + "<field index=\"4\" type=\"N5\" align=\"right\"/>"
                + "<field index=\"5\" type=\"N5\" padding=\"0F\"/>"
                + "<field index=\"6\" type=\"H4\" align=\"right\"/>"
                + "<field index=\"7\" type=\"H4\" padding=\"FF\"/>"
                + "<field index=\"8\" type=\"A4\"/>");
        Message m = mf.newMessage();
        m.setFieldValue(2, "AB").setFieldValue(3, "AB").setFieldValue(4, "123").setFieldValue(5, "123")
                .setFieldValue(6, "ABC").setFieldValue(7, "ABCD").setFieldValue(8, "ABCDEF");
        // Skips the 8-byte bitmap (16 hex characters), since no message type was set.
        String body = hex(m.formMsg()).substring(16);
        // "AB" becomes 414220202020 and right-aligned "AB" with 0x30 fill becomes 303030304142. N5
        // "123" right-aligned packs to 00 01 23, and N5 padded with 0F gives 12 3F 0F. H4 "ABC"
        // right-aligned gives 00 00 0A BC and "ABCD" with FF gives AB CD FF FF. A4 "ABCDEF" is cut
        // to "ABCD".
        assertEquals("414220202020" // ALPHA keeps its default space padding
                + "303030304142"
                + "000123" + "123F0F" + "00000ABC" + "ABCDFFFF" + "41424344", body);
        Message p = mf.parseMsg(m.formMsg(), 0);
        assertEquals("AB    ", p.getFieldValue(2));
        assertEquals("00123", p.getFieldValue(4));
        // Parsing returns the padded digits: five nibbles of 12 3F 0F, which include the padding.
        assertEquals("123F0", p.getFieldValue(5));
    }

    @Test
    public void secondaryBitmapFlagsFieldsAbove64() {
        MessageFactory mf = fromXml("<field index=\"1\" type=\"H16\"/><field index=\"3\" type=\"N6\"/>"
                + "<field index=\"70\" type=\"N3\"/>");
        Message m = mf.newMessage();
        m.setFieldValue(3, "310000").setFieldValue(70, "301");
        // Setting field 70 alone makes formMsg flag field 1 as well. Primary 0xA0 (fields 1 and 3)
        // and secondary 0x04 (field 70) are both written.
        assertEquals("A000000000000000" + "0400000000000000" + "310000" + "3010", hex(m.formMsg()));
        Message p = mf.parseMsg(m.formMsg(), 0);
        assertEquals("301", p.getFieldValue(70));
        // Without the dynamic bitmap, a configured field 1 means 16 bitmap bytes are expected. The
        // 11-byte buffer is too short, so parsing fails with null.
        assertNull(mf.parseMsg(HexCodec.hexDecode("2000000000000000310000"), 0)); // too short for 16
        // A flagged field with no configuration makes the whole parse return null.
        assertNull(fromXml("<field index=\"3\" type=\"N6\"/>")                      // field 4 flagged,
                .parseMsg(HexCodec.hexDecode("3000000000000000" + "310000"), 0));  // not configured
    }

    @Test
    public void dynamicAlphaBitmapSkipsOnlyThePrimaryCharacters() {
        // With an A32 field 1, the bitmap is read as hex text. The first character '3' leaves bit
        // 1 clear, so only the 16 primary characters are skipped before field 3.
        MessageFactory mf = fromXml("<field index=\"1\" type=\"A32\"/><field index=\"3\" type=\"A6\"/>"
                + "<field index=\"4\" type=\"A12\"/>");
        mf.setDynamiConfigBitmap(true);
        byte[] buf = ("3000000000000000" + "123456" + "000000001000").getBytes();
        Message m = mf.parseMsg(buf, 0);
        assertNotNull(m);
        assertEquals("123456", m.getFieldValue(3));
        assertEquals("000000001000", m.getFieldValue(4));
    }

}
