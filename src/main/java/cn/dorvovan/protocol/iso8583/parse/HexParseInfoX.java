/*
 * Reads and writes a binary field carried as a hex string, two characters per byte, with
 * mFieldMaxLen and the length prefix counting bytes. parse decodes an optional ll-byte prefix, or
 * uses mFieldMaxLen when ll is 0, then hex-encodes that many bytes. write cuts the string to twice
 * the maximum length and writes a byte-count prefix. It then pads an odd-length string by one
 * nibble taken from the padding byte and decodes it, writing the bytes raw or inside a padded
 * fixed-size buffer.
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

public class HexParseInfoX extends FieldParseInfo {

    private final String TAG = "HexParseInfoX";

    public HexParseInfoX(FieldType ft, AlignType at, int fieldMaxLen, LenType lenType, int ll) {
        // Default padding is 0x00.
        super(ft, at, fieldMaxLen, lenType, ll, (byte)0x00);
    }
    public HexParseInfoX(FieldType ft, AlignType at, int fieldMaxLen, LenType lenType, int ll, byte paddingByte) {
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
            len = ByteUtil.bytes2Int(buf, offset, ll, lenType);
        }

        // Here len counts whole bytes, unlike the numeric field, where it counts digits.
        if (ll + offset + len > buf.length) {
            Log.e(TAG, String.format("field %d max len %d field len %d offset %d", field, mFieldMaxLen, len, offset));
            return null;
        }

        byte[] bValue = Arrays.copyOfRange(buf, ll + offset, ll + offset + len);

        String value = HexCodec.hexEncode(bValue, 0, bValue.length);



        if (mAlignType == AlignType.LEFT) {
            value = value.substring(0, len * 2);
        } else {
            value = value.substring(value.length() - len * 2, value.length());
        }


        FieldValue v = new FieldValue(this, value);
        // Consumed bytes are prefix plus data, e.g. ll 2 and len 4 give 6.
        v.setParseOffset(ll + len);
        return v;
    }

    @Override
    public boolean write(OutputStream outs, String value) {
        // A maximum of 3 bytes keeps at most 6 hex characters, so "ABCDEF12" becomes "ABCDEF".
        String v = value.substring(0, Math.min(mFieldMaxLen * 2, value.length()));

        try {
            // The prefix counts bytes rounded up, so 5 hex characters report 3; the nibble padding
            // added next does not change that count.
            outs.write(ByteUtil.int2Bytes((v.length()+1)/2, lenType,ll));
            if(v.length() % 2 > 0) {
                //fill with padding byte
                String fillStr = String.format("%02X", paddingByte);
                if(mAlignType == AlignType.LEFT) {
                    v += fillStr.charAt(1);
                } else {
                    v = fillStr.charAt(0) + v;
                }
            }

            byte[] bValue =HexCodec.hexDecode(v);
            if(ll!=0){
                outs.write(bValue);
            }else {
                // Fixed-length output is mFieldMaxLen bytes: a maximum of 4 and "ABCD" with RIGHT
                // alignment give 00 00 AB CD under default padding.
                byte[] tmp = new byte[mFieldMaxLen];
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
