package cn.dorvovan.protocol.iso8583;

/**
 * Encoding of a length prefix: packed BCD digits, ASCII digits or a binary number.
 */
public enum LenType {
    BCD,
    ASC,
    HEX
}
