package cn.dorvovan.protocol.iso8583;

/**
 * Kind of field value: ALPHA is text, NUMERIC is packed decimal digits, HEX is binary as hex text.
 */
public enum FieldType {
    ALPHA,
    NUMERIC,
    HEX
}
