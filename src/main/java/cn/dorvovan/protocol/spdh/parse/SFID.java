/*
 * Holds one sub-field inside a field body. parseConfig builds it from an SFID element, and formMsg
 * turns its value into a tag byte followed by the body. parse stores a body that SFIDConfig hands
 * back after removing separators and escapes. The sub-field carries no framing of its own:
 * SFIDConfig adds and strips the head, tail and escape bytes around what formMsg returns.
 */
package cn.dorvovan.protocol.spdh.parse;

import android.util.Log;

import cn.dorvovan.protocol.spdh.AlignType;
import cn.dorvovan.protocol.spdh.utils.Utils;

import org.w3c.dom.Element;

public class SFID {
	/**
	 * Defaults apply only to an SFID created directly; parseConfig overwrites every setting field
	 * from attributes.
	 */
	private char tag = 'A';
	/**
	 * formMsg reads len only when fixed is true, passing it as the target size to
	 * Utils.appendArray.
	 */
	private int len = 12;
	private boolean fixed = true;
	private AlignType alignType = AlignType.LEFT;
	private byte padding = 0x20;
	private String value = null;

	/**
	 * Returns null for a null or empty value, so SFIDConfig.formMsg can skip this sub-field
	 * entirely. For example, tag 'A' with lenFixed false and value "7" gives 'A','7'. With
	 * lenFixed true, the body instead comes from Utils.appendArray, called with len, a right-align
	 * flag and the padding byte.
	 */
	public byte[] formMsg(){
		if(value == null || value.length() == 0){
			return null;
		}
		byte[] tmpByte = null;
		if(fixed){
			tmpByte = Utils.appendArray(value.getBytes(), len, 
					(alignType == AlignType.RIGHT), padding);
		}else{
			tmpByte = value.getBytes();
		}
		byte[] ret = new byte[tmpByte.length + 1];
		// The cast keeps only the low eight bits of the tag char.
		ret[0] = (byte) tag;
		System.arraycopy(tmpByte, 0, ret, 1, tmpByte.length);
		return ret;
	}
	
	/**
	 * Receives the bytes that follow the tag. Null or empty input is rejected and the old value is
	 * kept; otherwise the bytes are decoded with the platform default charset.
	 */
	public boolean parse(byte[] data){
		if(data == null || data.length == 0){
			return false;
		}
		this.value = new String(data);
		
		return true;
	}
	
	/**
	 * Uses the same attribute rules as FID.parseConfig, but without encrypt or a nested config.
	 * Any missing or bad attribute is logged and returns null, which makes SFIDConfig.parseConfig
	 * reject the whole config.
	 */
	public static SFID parseConfig(Element element){
		SFID sfid = new SFID();
		String tmpStr = element.getAttribute("tag");
    	if(tmpStr == null || tmpStr.length() != 1){
			 Log.e("MessageFactory", "SFID tag is error");
			 return null;
    	 } 
    	sfid.setTag(tmpStr.charAt(0));
    	tmpStr = element.getAttribute("len");
    	if(tmpStr == null){
			 Log.e("MessageFactory", "SFID len is empty");
			 return null;
    	 }
    	int tmpInt = Utils.string2Int(tmpStr);
    	if(tmpInt < 0){
    		 Log.e("MessageFactory", "len is error");
             return null;
    	}
    	sfid.setLen(tmpInt);
    	tmpStr = element.getAttribute("lenFixed");
    	if(tmpStr == null){
			 Log.e("MessageFactory", "lenFixed is empty");
			 return null;
    	 } 
    	if(tmpStr.equals("true")){
    		sfid.setFixed(true);
    	}else if(tmpStr.equals("false")){
    		sfid.setFixed(false);
    	}else{
    		 Log.e("MessageFactory", "lenFixed error");
    		 return null;
    	}
    	tmpStr = element.getAttribute("align");
		if(tmpStr == null){
			Log.e("MessageFactory", "SFID align is empty");
			return null;
		} 
    	if(tmpStr.equals("LEFT")){
    		sfid.setAlignType(AlignType.LEFT);
    	}else if(tmpStr.equals("RIGHT")){
    		sfid.setAlignType(AlignType.RIGHT);
    	}else{
    		Log.e("MessageFactory", "SFID align is error");
   		 return null;
    	}
    	tmpStr = element.getAttribute("padding");
    	// Exactly two hex characters are required, so tmpByte[0] is the single padding byte.
    	if(tmpStr == null || tmpStr.length() != 2){
			 Log.e("MessageFactory", "SFID padding is error");
			 return null;
    	 }
    	byte[] tmpByte = Utils.hexString2Bytes(tmpStr);
		if(tmpByte == null){
			Log.e("MessageFactory", "SFID padding is error");
			return null;
		}else{
			sfid.setPadding(tmpByte[0]);
    	}
    	
    	
    	return sfid;
	}
	
	
	public int getLen() {
		return len;
	}
	public void setLen(int len) {
		this.len = len;
	}
	public boolean isFixed() {
		return fixed;
	}
	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}
	
	public AlignType getAlignType() {
		return alignType;
	}
	public void setAlignType(AlignType alignType) {
		this.alignType = alignType;
	}
	public byte getPadding() {
		return padding;
	}
	public void setPadding(byte padding) {
		this.padding = padding;
	}
	
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}


	public char getTag() {
		return tag;
	}


	public void setTag(char tag) {
		this.tag = tag;
	}

	@Override
	public String toString() {
		String ret = "\n===============SFID========================";
		ret += "\ntag->" + tag;
		ret += "\nlen->" + len;
		ret += "\nfixed->" + fixed;
		ret +=  "\nalignType->" + alignType;
		ret +=  "\npadding->" + String.format("%02X", padding);
		return ret;
	}
	
}
