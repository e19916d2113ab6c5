/*
 * Reads and writes a packed numeric field in which mFieldMaxLen and the length prefix count digits
 * and each byte holds two digits. parse decodes an optional ll-byte prefix, or uses mFieldMaxLen
 * when ll is 0, and reads (len + 1) / 2 bytes. It hex-encodes them and trims the spare nibble on
 * the side opposite the alignment. write cuts the value to the maximum digit count and writes a
 * digit-count prefix only for variable length. It then pads an odd digit string by one nibble and
 * writes the packed bytes raw, or in a fixed buffer of (mFieldMaxLen + 1) / 2 bytes.
 */
package cn.dorvovan.protocol.iso8583.parse;

import android.util.Log;

import cn.dorvovan.protocol.iso8583.AlignType;
import cn.dorvovan.protocol.iso8583.FieldType;
import cn.dorvovan.protocol.iso8583.FieldValue;
import cn.dorvovan.protocol.iso8583.LenType;
import cn.dorvovan.protocol.iso8583.util.ByteUtil;
import cn.dorvovan.protocol.iso8583.util.HexCodec;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class NumericParseInfoX extends FieldParseInfo {

    private final String TAG = "NumericParseInfoX";

    public NumericParseInfoX(FieldType ft, AlignType at, int fieldMaxLen, LenType lenType, int ll) {
        // Default padding is 0x00, so odd digit strings get a 0 nibble.
        super(ft, at, fieldMaxLen, lenType, ll,(byte)0x00);
    }

    public NumericParseInfoX(FieldType ft, AlignType at, int fieldMaxLen, LenType lenType, int ll, byte paddingByte) {
        super(ft, at, fieldMaxLen, lenType, ll, paddingByte);
    }

    @Override
    public FieldValue parse(int field, byte[] buf, int offset) {
        if (offset < 0) {
            Log.e(TAG, String.format("field %d offset %d", field, offset));
            return null;
        }
        if (ll + offset > buf.length) {
            Log.e(TAG, String.format("field %d max len %d offset %d", field, mFieldMaxLen, offset));
            return null;
        }
        int len = mFieldMaxLen;
        if(ll != 0){
            len =  ByteUtil.bytes2Int(buf, offset, ll, lenType);
        }
        // Byte count rounds up: 5 digits take 3 bytes, so offset 0 with ll 2 needs a buffer of at
        // least 5 bytes.
        if (ll + offset + (len + 1) / 2 > buf.length) {
            Log.e(TAG, String.format("field %d max len %d field len %d offset %d", field, mFieldMaxLen, len, offset));
            return null;
        }

        byte[] bValue = Arrays.copyOfRange(buf, ll + offset, ll + offset + (len + 1) / 2);
        String value = HexCodec.hexEncode(bValue, 0, bValue.length);

        // Example: len 5 and bytes 12 34 50 encode to "123450"; LEFT keeps "12345", otherwise the
        // last five, "23450".
        if (mAlignType == AlignType.LEFT) {
            value = value.substring(0, len);
        } else {
            value = value.substring(value.length() - len, value.length());
        }

        FieldValue v = new FieldValue(this, value);
        // Consumed bytes are prefix plus packed bytes, e.g. 2 + 3 = 5, not the digit count.
        v.setParseOffset(ll + (len + 1) / 2);
        return v;
    }

    @Override
    public boolean write(OutputStream outs, String value) {
        String v = value.substring(0, Math.min(mFieldMaxLen, value.length()));

        try {
            if(ll!=0){
                // The prefix holds the digit count taken before padding, so "123" writes 3 and is
                // followed by two bytes.
                outs.write(ByteUtil.int2Bytes(v.length(), lenType, ll));
            }

            if(v.length() % 2 > 0) {
                //fill with padding byte
                String fillStr = String.format("%02X", paddingByte);
                if(mAlignType == AlignType.LEFT) {
                    v += fillStr.charAt(1);
                } else {
                    v = fillStr.charAt(0) + v;
                }
            }

            byte[] bValue = HexCodec.hexDecode(v);
            if(ll!=0){
                outs.write(bValue);
            }else {
                // Five fixed digits need a 3-byte buffer; with RIGHT alignment "0123" packs to 01
                // 23 and lands after one padding byte, giving 00 01 23.
                byte[] tmp = new byte[(mFieldMaxLen +1)/2];
                Arrays.fill(tmp, paddingByte);
                switch (mAlignType) {
                    case LEFT:
                        System.arraycopy(bValue,0, tmp, 0, bValue.length);
                        break;
                    case RIGHT:
                        System.arraycopy(bValue,0, tmp, tmp.length - bValue.length, bValue.length);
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
