package cn.dorvovan.protocol.spdh.parse;

/**
 * The message head, supplied by the library's caller through Message.setHead. formMsg gives the
 * bytes written before the first field separator (never null); parse receives the bytes read
 * before it.
 */
public interface IHead {
    byte[] formMsg();

    boolean parse(byte[] data);
}
