/*
 * Base layout of one ISO 8583 field: type, alignment, maximum length, length-prefix encoding and
 * size, and padding byte, which subclasses use to turn raw message bytes into a FieldValue and
 * back. getInstance chooses the subclass from the field type and passes the padding byte only when
 * pFlag is set, so otherwise each subclass applies its own default. Unknown types give null.
 * Subclass parse methods return null when the bytes run past the buffer, and write returns false
 * after an IOException.
 */
package cn.dorvovan.protocol.iso8583.parse;

import cn.dorvovan.protocol.iso8583.AlignType;
import cn.dorvovan.protocol.iso8583.FieldType;
import cn.dorvovan.protocol.iso8583.FieldValue;
import cn.dorvovan.protocol.iso8583.LenType;

import java.io.OutputStream;

public abstract class FieldParseInfo {

    protected FieldType mFieldType;         // field type
    protected AlignType mAlignType;         // align type, decide field value (hex/number) aligned method
    protected int mFieldMaxLen;             // field max len. for ascii/binary, len means ascii code length (1byte to 1 length)
    protected LenType lenType;              // encoding of the length prefix
    /**
     * When ll is 0 the field has fixed length, and parse takes mFieldMaxLen as the length instead
     * of reading a prefix.
     */
    protected int ll;                       // byte count of the length prefix. only for variable length

    protected byte paddingByte = 0x00;      //Padding byte, use for patch "0" to odd bit number or patch "blank string" to string length unenough

    /**
     * Leaves paddingByte at 0x00; the subclasses shown use the six-argument form instead and pass
     * their own default.
     */
    public FieldParseInfo(FieldType ft, AlignType at, int l, LenType lenType, int ll){
        mFieldType = ft;
        mAlignType = at;
        mFieldMaxLen = l;
        this.lenType = lenType;
        this.ll = ll;
    }

    public FieldParseInfo(FieldType ft,  AlignType at, int l, LenType lenType, int ll, byte paddingByte){
        mFieldType = ft;
        mAlignType = at;
        mFieldMaxLen = l;
        this.lenType = lenType;
        this.ll = ll;
        this.paddingByte = paddingByte;
    }

    public FieldType getFieldType() {
        return mFieldType;
    }

    public AlignType getAlignType() {
        return mAlignType;
    }

    public int getFieldMaxLen(){
        return mFieldMaxLen;
    }

    /**
     * maxLen, lenType and ll pass through unchanged; pByte is ignored unless pFlag is true.
     */
    public static FieldParseInfo getInstance(FieldType ft, AlignType at, int maxLen, LenType lenType, int ll, boolean pFlag, byte pByte){
        FieldParseInfo fpi = null;
        switch(ft){
            case ALPHA:
                if(pFlag){
                    fpi = new AlphaParseInfoX(ft, at, maxLen, lenType, ll, pByte);
                }else{
                    fpi = new AlphaParseInfoX(ft, at, maxLen, lenType, ll);
                }
                break;
            case NUMERIC:
                if(pFlag){
                    fpi = new NumericParseInfoX(ft, at, maxLen, lenType, ll, pByte);
                }else{
                    fpi = new NumericParseInfoX(ft, at, maxLen, lenType, ll);
                }
                break;
            case HEX:
                if(pFlag){
                    fpi = new HexParseInfoX(ft, at, maxLen, lenType, ll, pByte);
                }else{
                    fpi = new HexParseInfoX(ft, at, maxLen, lenType, ll);
                }
                break;

            default:
                break;
        }
        return fpi;
    }

    /**
     * offset points at the length prefix, or straight at the data for fixed length; the returned
     * value's parse offset counts every byte consumed from there.
     */
    public abstract FieldValue parse(int field, byte[] buf, int offset);
    /**
     * Returns true once all bytes reach outs, false if writing throws IOException.
     */
    public abstract boolean write(OutputStream outs, String value);

}
