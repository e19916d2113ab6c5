/*
 * Describes one tagged field of a message. parseConfig builds the field from an XML element's
 * attributes, setValue or parse fill its value, and formMsg turns it into bytes that start with
 * the tag byte. When the element has an SFID-config child, the field's body is instead a sequence
 * of sub-fields held by an SFIDConfig, which both builds and splits that body. getSFID reaches
 * into that config, so callers can set or read a single sub-field by tag before formMsg or after
 * parse.
 */
package cn.dorvovan.protocol.spdh.parse;

import android.util.Log;

import cn.dorvovan.protocol.spdh.AlignType;
import cn.dorvovan.protocol.spdh.utils.Utils;
import cn.dorvovan.protocol.spdh.utils.XmlOper;

import org.w3c.dom.Element;

public class FID {
	/**
	 * These defaults hold only for an FID created directly; parseConfig overwrites tag, len,
	 * fixed, alignType, padding and encrypt from required attributes.
	 */
	private char tag = 'A';
	/**
	 * formMsg reads len only when fixed is true, as the target size passed to Utils.appendArray.
	 */
	private int len = 12;
	private boolean fixed = true;
	private AlignType alignType = AlignType.LEFT;
	private byte padding = 0x20;
	private boolean encrypt = false;
	private String value = null;
	/**
	 * Null when the element had no SFID-config child; in that case value alone is the body.
	 */
	private SFIDConfig sfidConfig;
	
	/**
	 * Returns null when there is no sub-field config; otherwise returns the first configured
	 * sub-field whose tag matches.
	 */
	public SFID getSFID(char tag){
		if(sfidConfig == null){
			return null;
		}
		return sfidConfig.getSFIDTBL(tag);
	}
	
	/**
	 * Reads the attributes in a fixed order and returns null, after logging, at the first missing
	 * or bad one, so a caller gets either a complete FID or nothing. tag must be one character,
	 * lenFixed and encrypt must be exactly "true" or "false", and align must be exactly "LEFT" or
	 * "RIGHT"; all of these checks are case-sensitive.
	 */
	public static FID parseConfig(Element element){
		FID fid = new FID();
    	String tmpStr = element.getAttribute("tag");
    	if(tmpStr == null || tmpStr.length() != 1){
			 Log.e("MessageFactory", "tag is error");
			 return null;
    	 } 
    	fid.setTag(tmpStr.charAt(0));
    	tmpStr = element.getAttribute("len");
    	if(tmpStr == null){
			 Log.e("MessageFactory", "len is empty");
			 return null;
    	 }
    	int tmpInt = Utils.string2Int(tmpStr);
    	if(tmpInt < 0){
    		 Log.e("MessageFactory", "len is error");
             return null;
    	}
    	fid.setLen(tmpInt);
    	tmpStr = element.getAttribute("lenFixed");
    	if(tmpStr == null){
			 Log.e("MessageFactory", "lenFixed is empty");
			 return null;
    	 } 
    	if(tmpStr.equals("true")){
    		fid.setFixed(true);
    	}else if(tmpStr.equals("false")){
    		fid.setFixed(false);
    	}else{
    		 Log.e("MessageFactory", "lenFixed error");
    		 return null;
    	}
    	tmpStr = element.getAttribute("align");
		if(tmpStr == null){
			Log.e("MessageFactory", "align is empty");
			return null;
		} 
    	if(tmpStr.equals("LEFT")){
    		fid.setAlignType(AlignType.LEFT);
    	}else if(tmpStr.equals("RIGHT")){
    		fid.setAlignType(AlignType.RIGHT);
    	}else{
    		Log.e("MessageFactory", "align is error");
   		 return null;
    	}
    	tmpStr = element.getAttribute("padding");
    	// Two hex characters make exactly one byte, so only tmpByte[0] is kept; for example, "20"
    	// gives padding 0x20.
    	if(tmpStr == null || tmpStr.length() != 2){
			 Log.e("MessageFactory", "padding is error");
			 return null;
    	 }
    	byte[] tmpByte = Utils.hexString2Bytes(tmpStr);
		if(tmpByte == null){
			Log.e("MessageFactory", "padding is error");
			return null;
		}else{
    		fid.setPadding(tmpByte[0]);
    	}
    	
    	tmpStr = element.getAttribute("encrypt");
    	if(tmpStr == null){
	    	Log.e("MessageFactory", "encrypt is empty");
	   		return null;
    	} 
    	if(tmpStr.equals("false")){
    		fid.setEncrypt(false);
    	}else if(tmpStr.equals("true")){
    		fid.setEncrypt(true);
    	}else{
    		Log.e("MessageFactory", "encrypt is error");
   		 	return null;
    	}
    	
    	
    	
    	// The SFID-config child is optional: no match leaves sfidConfig null, and more than one
    	// match rejects the whole field.
    	Element[] eles = XmlOper.getElementsByName(element, "SFID-config");
    	if(eles == null || eles.length == 0){
    	}else{
	     	if(eles.length != 1){
	     		System.out.println("SFID-config only 1 element.->" + eles.length);
	     		Log.e("MessageFactory", "SFID-config only 1 element.");
	     		return null;
	     	}
	     	SFIDConfig sfidConfig = SFIDConfig.parseConfig(eles[0]);
	     	if(sfidConfig == null){
	     		Log.e("MessageFactory", "SFID-config is error");
	     		return null;
	     	}
	     	fid.setSfidConfig(sfidConfig);
    	}
    	return fid;
	}
	
	/**
	 * Sub-fields take priority over value whenever a config with a list is present. For example,
	 * tag 'B' with lenFixed false and value "12" gives the bytes 'B','1','2'. A null or empty body
	 * yields null rather than a lone tag byte.
	 */
	public byte[] formMsg(){
		byte[] tmpByte = null;
		if(sfidConfig != null && sfidConfig.getSFIDS() != null){
			tmpByte =  sfidConfig.formMsg();
		}else{
			if(value == null || value.length() == 0){
				return null;
			}
			if(fixed){
				// For a fixed-length field, the value bytes, len, a right-align flag and the
				// padding byte are all handed to Utils.appendArray.
				tmpByte = Utils.appendArray(value.getBytes(), len, 
						(alignType == AlignType.RIGHT), padding);
			}else{
				tmpByte = value.getBytes();
			}
		}
		if(tmpByte == null || tmpByte.length == 0){
			return null;
		}
		byte[] ret = new byte[tmpByte.length + 1];
		// The char is cast to one byte, so only its low eight bits are sent.
		ret[0] = (byte) tag;
		System.arraycopy(tmpByte, 0, ret, 1, tmpByte.length);
		return ret;
	}
	
	/**
	 * Without sub-fields, the whole input becomes value, decoded with the platform default
	 * charset. With sub-fields, the split results land in the SFID objects and value is left
	 * unchanged.
	 */
	public boolean parse(byte[] datas){
		if(sfidConfig == null){
			value = new String(datas);
			return true;
		}
		return sfidConfig.parse(datas);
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

	public byte getPadding() {
		return padding;
	}

	public void setPadding(byte padding) {
		this.padding = padding;
	}

	public boolean isEncrypt() {
		return encrypt;
	}


	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}


	public String getValue() {
		return value;
	}

	public char getTag() {
		return tag;
	}
	public void setTag(char tag) {
		this.tag = tag;
	}
	 
	public void setValue(String value) {
		this.value = value;
	}
	

	public AlignType getAlignType() {
		return alignType;
	}


	public void setAlignType(AlignType alignType) {
		this.alignType = alignType;
	}
	
	
	public SFIDConfig getSfidConfig() {
		return sfidConfig;
	}

	public void setSfidConfig(SFIDConfig sfidConfig) {
		this.sfidConfig = sfidConfig;
	}

	@Override
	public String toString() {
		String ret = "\n=================FID======================";
		ret += "\ntag->" + tag;
		ret += "\nlen->" + len;
		ret += "\nfixed->" + fixed;
		ret +=  "\nalignType->" + alignType;
		ret +=  "\npadding->" + String.format("%2X", padding);
		ret +=  "\nencrypt->" + encrypt;
		
		return ret;
	}

}
