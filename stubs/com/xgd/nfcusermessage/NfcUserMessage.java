/*
 * Stand-in for the NDEF message library: builds real NDEF messages through android.nfc.NdefRecord
 * and NdefMessage and frames them for the tag type, T2T (2) as the TLV 03, length, message, FE, and
 * T4T (4) as a 2-byte length and the message. An unknown tag type gives null.
 */
package com.xgd.nfcusermessage;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NfcUserMessage {
    private static final int TAG_T2T = 2;
    private static final int TAG_T4T = 4;

    /** A text record of the amount, an external record activityFullName ("domain:type") with activityData, and an AAR. */
    public byte[] getAppWithAmtData(int tagType, String amt, String languageCodeAmt, String activityFullName,
                                    String activityData, String packageName) {
        return frame(tagType, new NdefMessage(
                textRecord(0, languageCodeAmt == null ? "" : languageCodeAmt, amt),
                new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, activityFullName.getBytes(StandardCharsets.UTF_8),
                        new byte[0], activityData == null ? new byte[0] : activityData.getBytes(StandardCharsets.UTF_8)),
                NdefRecord.createApplicationRecord(packageName)));
    }

    public byte[] getNfcTextData(int tagType, int encode, String languageCode, String text) {
        return frame(tagType, new NdefMessage(textRecord(encode, languageCode, text)));
    }

    public byte[] getNfcUriData(int tagType, int uriProtocols, String uri) {
        return frame(tagType, new NdefMessage(uriRecord(uriProtocols, uri)));
    }

    /** The records in the order text, URI, AAR, custom; a message without records throws. */
    public byte[] getNfcUserMessage(int tagType, NfcUserMessageRecord record) {
        List<NdefRecord> records = new ArrayList<>();
        if (record.textArray != null) {
            for (TextNdefRtd rtd : record.textArray) {
                records.add(textRecord(rtd.encode, rtd.languageCode, rtd.text));
            }
        }
        if (record.uriArray != null) {
            for (UriNdefRtd rtd : record.uriArray) {
                records.add(uriRecord(rtd.uiProtocol, rtd.uri));
            }
        }
        if (record.AarArray != null) {
            for (AarNdefRtd rtd : record.AarArray) {
                records.add(NdefRecord.createApplicationRecord(rtd.packageName));
            }
        }
        if (record.customArray != null) {
            for (CustomNdefRecord rtd : record.customArray) {
                records.add(new NdefRecord((short) rtd.tnf, rtd.type, rtd.id, rtd.payLoad));
            }
        }
        return frame(tagType, new NdefMessage(records.toArray(new NdefRecord[0])));
    }

    /** Status byte (bit 7 set for UTF-16, then the language code's length), language code, text. */
    private static NdefRecord textRecord(int encode, String languageCode, String text) {
        byte[] language = languageCode.getBytes(StandardCharsets.US_ASCII);
        byte[] body = text.getBytes(encode == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16);
        byte[] payload = new byte[1 + language.length + body.length];
        payload[0] = (byte) ((encode == 0 ? 0 : 0x80) | language.length);
        System.arraycopy(language, 0, payload, 1, language.length);
        System.arraycopy(body, 0, payload, 1 + language.length, body.length);
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload);
    }

    /** The prefix code, then the rest of the URI. */
    private static NdefRecord uriRecord(int prefix, String uri) {
        byte[] body = uri.getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[1 + body.length];
        payload[0] = (byte) prefix;
        System.arraycopy(body, 0, payload, 1, body.length);
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0], payload);
    }

    private static byte[] frame(int tagType, NdefMessage message) {
        byte[] ndef = message.toByteArray();
        int n = ndef.length;
        byte[] out;
        if (tagType == TAG_T2T) {
            // NDEF message TLV: one length byte below 255, else FF and two bytes; then the terminator.
            int head = n < 255 ? 2 : 4;
            out = new byte[head + n + 1];
            out[0] = 0x03;
            if (n < 255) {
                out[1] = (byte) n;
            } else {
                out[1] = (byte) 0xFF;
                out[2] = (byte) (n >> 8);
                out[3] = (byte) n;
            }
            System.arraycopy(ndef, 0, out, head, n);
            out[head + n] = (byte) 0xFE;
        } else if (tagType == TAG_T4T) {
            out = new byte[2 + n];
            out[0] = (byte) (n >> 8);
            out[1] = (byte) n;
            System.arraycopy(ndef, 0, out, 2, n);
        } else {
            return null;
        }
        return out;
    }
}
