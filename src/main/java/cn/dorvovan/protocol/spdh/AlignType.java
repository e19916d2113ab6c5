package cn.dorvovan.protocol.spdh;

/**
 * Side of a fixed-length field that holds the value; padding fills the other side.
 */
public enum AlignType {
    LEFT,
    RIGHT
}
