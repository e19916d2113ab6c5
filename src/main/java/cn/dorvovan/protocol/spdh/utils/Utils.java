package cn.dorvovan.protocol.spdh.utils;

import java.util.Arrays;

/**
 * Conversions used when reading the FID config and packing fixed-length fields.
 */
public class Utils {

    /**
     * Decimal text to int; empty or non-numeric text gives -1.
     */
    public static int string2Int(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Every two hex characters, in either case, give one byte; an odd length or a character that is
     * no hex digit gives null.
     */
    public static byte[] hexString2Bytes(String hex) {
        if (hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * A len-byte array filled with pad that holds src at its start, or at its end when alignRight;
     * src longer than len keeps its first len bytes.
     */
    public static byte[] appendArray(byte[] src, int len, boolean alignRight, byte pad) {
        byte[] out = new byte[len];
        Arrays.fill(out, pad);
        int n = Math.min(src.length, len);
        System.arraycopy(src, 0, out, alignRight ? len - n : 0, n);
        return out;
    }
}
