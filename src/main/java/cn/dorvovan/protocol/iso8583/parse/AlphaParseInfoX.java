/*
 * Reads and writes an ASCII text field of an ISO 8583 message, one byte per character. parse reads
 * a length prefix of ll bytes, or uses mFieldMaxLen when ll is 0, then copies that many following
 * bytes into a string and records how many bytes it consumed. write cuts the value to mFieldMaxLen
 * and writes the length prefix. It then writes either the raw bytes or, for fixed length, a buffer
 * of exactly mFieldMaxLen bytes filled with the padding byte and holding the text on the side set
 * by the alignment.
 */
package cn.dorvovan.protocol.iso8583.parse;

import android.util.Log;

import cn.dorvovan.protocol.iso8583.AlignType;
import cn.dorvovan.protocol.iso8583.FieldType;
import cn.dorvovan.protocol.iso8583.FieldValue;
import cn.dorvovan.protocol.iso8583.LenType;
import cn.dorvovan.protocol.iso8583.util.ByteUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class AlphaParseInfoX extends FieldParseInfo {

    private final String TAG = "AlphaParseInfoX";

    /**
     * Default padding is 0x20, a space, so short fixed-length text is blank-filled.
     */
    public AlphaParseInfoX(FieldType ft, AlignType at, int fieldMaxLen, LenType lenType, int ll) {
        super(ft, at, fieldMaxLen, lenType, ll, (byte)0x20);
    }

    public AlphaParseInfoX(FieldType ft, AlignType at, int fieldMaxLen, LenType lenType, int ll, byte paddingByte) {
        super(ft, at, fieldMaxLen, lenType, ll, paddingByte);
    }

    @Override
    public FieldValue parse(int field, byte[] buf, int offset) {
        if (offset < 0) {
            Log.e(TAG, String.format("field %d offset %d", field, offset));
            return null;
        }
        // Checks that the prefix itself fits before decoding it; with ll 0 this only rejects an
        // offset beyond the buffer end.
        if (ll + offset > buf.length) {
            Log.e(TAG, String.format("field %d max len %d offset %d", field, mFieldMaxLen, offset));
            return null;
        }
        int len = mFieldMaxLen;
        if(ll != 0){
            len = ByteUtil.bytes2Int(buf, offset, ll, lenType);
        }

        // Example: offset 10, ll 2 and a prefix decoding to 5 need buf.length of at least 17.
        if (ll + offset + len > buf.length) {
            System.out.println(String.format("field %d max len %d field len %d offset %d", field, mFieldMaxLen, len, offset));
            Log.e(TAG, String.format("field %d max len %d field len %d offset %d", field, mFieldMaxLen, len, offset));
            return null;
        }

        byte[] bValue = Arrays.copyOfRange(buf, ll + offset, ll + offset + len);
        String value = new String(bValue);
        FieldValue v = new FieldValue(this, value);
        // The consumed count covers prefix plus data, e.g. 2 + 5 = 7.
        v.setParseOffset(ll + len);
        return v;
    }

    @Override
    public boolean write(OutputStream outs, String value) {
        // Longer values are cut without error: with a maximum of 4, "ABCDEF" becomes "ABCD", so
        // the copies below always fit tmp.
        String v = value.substring(0, Math.min(mFieldMaxLen, value.length()));
        try {
            byte[] bValue = ByteUtil.string2ASCIIByteArray(v);
            outs.write(ByteUtil.int2Bytes(bValue.length, lenType,ll));

            if(ll!=0){
                outs.write(bValue);
            }else {
                // Fixed-length output is always mFieldMaxLen bytes. For example, with a maximum of
                // 6, the value "AB" and RIGHT alignment give four spaces then "AB". For an
                // alignment other than LEFT or RIGHT, only padding is written.
                byte[] tmp = new byte[mFieldMaxLen];
                Arrays.fill(tmp, paddingByte);
                switch (mAlignType) {
                    case LEFT:
                        System.arraycopy(bValue, 0, tmp, 0, bValue.length);
                        break;
                    case RIGHT:
                        System.arraycopy(bValue, 0, tmp, tmp.length - bValue.length, bValue.length);
                        break;
                    default:
                        break;
                }
                outs.write(tmp);
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
