package com.dorvovan.common;

/**
 * Conversions between byte arrays and their hex or ASCII text.
 */
public class ByteUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Two upper-case hex digits a byte, no separators; null gives null. */
    public static String byteArray2HexString(byte[] data) {
        return toHex(data, "");
    }

    /** Two upper-case hex digits a byte, a space between bytes; null gives null. */
    public static String byteArray2HexStringWithSpace(byte[] data) {
        return toHex(data, " ");
    }

    private static String toHex(byte[] data, String separator) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Hex text in either case to bytes. An odd length takes a trailing 0 nibble; null gives null and
     * a character that is no hex digit gives null.
     */
    public static byte[] hexString2ByteArray(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] out = new byte[(hex.length() + 1) / 2];
        for (int i = 0; i < hex.length(); i++) {
            int digit = Character.digit(hex.charAt(i), 16);
            if (digit < 0) {
                return null;
            }
            out[i / 2] |= (byte) (i % 2 == 0 ? digit << 4 : digit);
        }
        return out;
    }

    public static byte[] string2ASCIIByteArray(String s) {
        return cn.dorvovan.protocol.iso8583.util.ByteUtil.string2ASCIIByteArray(s);
    }
}
