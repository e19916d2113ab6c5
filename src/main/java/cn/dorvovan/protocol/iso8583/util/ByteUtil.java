/*
 * Converts between ints and fixed-width byte fields in three encodings: ASCII decimal digits,
 * packed BCD with two decimal digits per byte, and raw binary. int2Bytes and bytes2Int are the
 * entry points that choose an encoding from a LenType; each routes HEX and ASC explicitly and
 * every other LenType to BCD. Encoders always produce exactly the requested number of bytes and
 * silently drop digits or bytes that do not fit. Decoders report bad input only through a return
 * value of 0 or -1.
 */
package cn.dorvovan.protocol.iso8583.util;

import cn.dorvovan.protocol.iso8583.LenType;

import java.util.Arrays;

/**
 * 这里byte没有符号位，所以byte只处理0~255之间的数，否则检查一下数据在调用函数
 */
public class ByteUtil {
    /**
     * 字符串转ASCII码
     *
     * @param str
     * @return
     */
    public static byte[] string2ASCIIByteArray(String str) {
        return str.getBytes();
    }

    /**
     * 将int型数据转换成ASCII的byte流(高字节在前)
     *
     * @param datas      数据
     * @param lenOfDatas 数据限制长度，这里最大支持32int
     * @return
     */
    public static byte[] int2ASCII(int datas, int lenOfDatas) {
        // Width in bytes equals digit count, and digits are written from the right. 1234 with
        // lenOfDatas 2 gives "34", with lenOfDatas 6 gives "001234".
        byte[] result = new byte[lenOfDatas];

        if (lenOfDatas == 0) {
            return result;
        }

        int datas_tmp = datas;
        for (int i = 0; i < result.length; i++) {
            result[result.length - i - 1] = (byte)((datas_tmp % 10) + '0');
            datas_tmp /= 10;
        }

        return result;
    }

    /**
     * 将int型数据转换成压缩BCD码的byte流(高字节在前，结果比int2ASCII小将近一倍)
     *
     * @param datas      数据
     * @param lenOfDatas 数据限制长度，这里最大支持32int
     * @return
     */
    public static byte[] int2MBCD(int datas, int lenOfDatas) {
        byte[] result = new byte[lenOfDatas];

        if (lenOfDatas == 0) {
            return result;
        }

        int datas_tmp = datas;
        for (int i = 0; i < result.length; i++) {
            // Each byte takes two digits: the lower digit goes in the low nibble and the next
            // digit in the high nibble. 1234 into 2 bytes gives 0x12 0x34, and into 3 bytes gives
            // 0x00 0x12 0x34.
            result[result.length - i - 1] = (byte)(datas_tmp % 10);
            datas_tmp /= 10;
            result[result.length - i - 1] += (byte)((datas_tmp % 10) << 4);
            datas_tmp /= 10;
        }

        return result;
    }

    /**
     * 将int型数据转换成16进制的byte流
     *
     * @param datas       数据
     * @param lenOfDatas  数据限制长度，这里最大支持32int(2 ^ 32)
     * @param isHigFrHead 是否高字节在前，true高字节在前，false低字节在前
     * @return
     */
    public static byte[] int2Hex(int datas, int lenOfDatas, boolean isHigFrHead) {
        byte[] result = new byte[lenOfDatas];

        if (lenOfDatas == 0) {
            return result;
        }

        int datas_tmp = datas;
        if (isHigFrHead) {
            for (int i = 0; i < result.length; i++) {
                // Big-endian output fills from the last byte backwards. 0x1234 with 3 bytes gives
                // 00 12 34; the little-endian branch gives 34 12 00. The arithmetic >>= fills
                // higher bytes of a negative value with 0xFF.
                result[result.length - i - 1] = (byte)(datas_tmp & 0xFF);
                datas_tmp >>= 8;
            }
        } else {
            for (int i = 0; i < result.length; i++) {
                result[i] = (byte)(datas_tmp & 0xFF);
                datas_tmp >>= 8;
            }
        }

        return result;
    }

    /**
     * 将int2字节，转换成指定编码模式的byte[]
     *
     * @param value   int值
     * @param lenType int2byte方式
     * @param len     限制长度
     * @return
     */
    public static byte[] int2Bytes(int value, LenType lenType, int len) {
        byte[] ret;

        switch (lenType) {
            case HEX:
                ret = ByteUtil.int2Hex(value, len, true);
                break;
            case ASC:
                ret = ByteUtil.int2ASCII(value, len);
                break;
            // Any LenType other than HEX and ASC is encoded as packed BCD. HEX always goes out
            // high byte first.
            default:
                ret = ByteUtil.int2MBCD(value, len);
                break;
        }

        return ret;
    }

    /**
     * 将ASCII编码的byte流转换成int型（高字节在前）
     *
     * @param datas
     * @return
     */
    public static int ASCII2Int(byte[] datas) {
        if (datas == null) {
            return 0;
        }

        int result = 0;
        for (int i = 0; i < datas.length; i++) {
            // A single non-digit byte makes the whole result 0, so "12A" cannot be told apart from
            // "0" or "000". A null array also gives 0.
            if (datas[i] < '0' || datas[i] > '9') {
                return 0;
            }
            result *= 10;
            result += datas[i] - '0';
        }

        return result;
    }

    /**
     * 将压缩BCD编码的byte流转换成int型（高字节在前）
     *
     * @param datas 数据
     * @return
     */
    public static int MBCD2Int(byte[] datas) {
        int result = 0;
        for (int i = 0; i < datas.length; i++) {
            result *= 100;
            // The high nibble counts as tens and the low nibble as units, and each byte shifts the
            // total two decimal places. {0x12, 0x34} gives 12 * 100 + 34 = 1234.
            result += (((datas[i] & 0xFF) / 16) * 10 + ((datas[i] & 0xFF)) % 16);
        }

        return result;
    }

    /**
     * 将16进制的byte流转成Integer型
     *
     * @param datas       数据
     * @param isHigFrHead 是否高字节在前，true高字节在前，false低字节在前
     * @return
     */
    public static int hex2Int(byte[] datas, boolean isHigFrHead) {
        if (datas == null) {
            return 0;
        }

        int result = 0;
        if (isHigFrHead) {
            for (int i = 0; i < datas.length; i++) {
                result <<= 8;
                result += datas[i] & 0xFF;
            }
        } else {
            for (int i = 0; i < datas.length; i++) {
                result <<= 8;
                // The little-endian path reads the array from its end. {0x34, 0x12} therefore
                // gives 0x1234, the same as {0x12, 0x34} read high byte first.
                result += datas[datas.length - i - 1] & 0xFF;
            }
        }
        return result;
    }

    /**
     * 将指定编码模式的byte[]，转换成int值
     *
     * @param datas   源byte[]
     * @param offset  起始点
     * @param len     限制长度
     * @param lenType 数据编码模式
     * @return
     */
    public static int bytes2Int(byte[] datas, int offset, int len, LenType lenType) {
        int ret;

        // -1 marks a range that runs past the end of datas. An ASC field holding non-digits
        // returns 0 instead.
        if ((offset + len) > datas.length) {
            return -1;
        }

        byte[] value = Arrays.copyOfRange(datas, offset, offset + len);

        switch (lenType) {
            case HEX:
                // This dispatcher always reads HEX values high byte first; it has no little-endian
                // path.
                ret = ByteUtil.hex2Int(value, true);
                break;
            case ASC:
                ret = ByteUtil.ASCII2Int(value);
                break;
            default:
                ret = ByteUtil.MBCD2Int(value);
                break;
        }

        return ret;
    }
}
