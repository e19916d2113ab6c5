/*
 * Reads and writes single bits in a byte array treated as one bit string. The bits are numbered
 * from the most significant bit of byte 0 onward.
 */
package cn.dorvovan.protocol.iso8583.util;

/**
 * byte与bit相关操作工具类
 */
public class BitUtils {
    /**
     * 获取byte[]的指定bit位
     *
     * @param src   byte[]
     * @param index 获取bit的位置，从0开始
     * @return 返回指定bit位的的值
     */
    public static boolean getBitFromBytes(byte[] src, int index) {
        int byteIndex = index / 8; // 取bit所在byte的索引
        // Bit 0 is the high bit of byte 0, so index 9 lands in byte 1 with mask 1 << 6 = 0x40. An
        // index at or past src.length * 8 throws ArrayIndexOutOfBoundsException.
        int bitIndex = 7 - index % 8; // bit在所在byte中的位置
        return (src[byteIndex] & (1 << bitIndex)) != 0;
    }

    /**
     * 设置byte[]的指定bit位
     *
     * @param src      byte[]
     * @param index    设置bit的位置，从0开始
     * @param bitValue 设置的值
     */
    public static void setBitIntoBytes(byte[] src, int index, boolean bitValue) {
        int byteIndex = index / 8; // 取bit所在byte的索引
        int bitIndex = 7 - index % 8; // bit在所在byte中的位置
        // 将该bit所属的byte中的指定bit位设置为1，其他不变
        if (bitValue == true) {
            // OR sets only the target bit, and the else branch ANDs with the inverted mask to
            // clear it, so neighbouring bits keep their values.
            src[byteIndex] = (byte) (src[byteIndex] | (1 << bitIndex));
        } else {
            // 将该bit所属的byte中的指定bit位设置为0，其他不变
            src[byteIndex] = (byte) (src[byteIndex] & ~(1 << bitIndex));
        }
    }
}
