/*
 * Frames a list of sub-fields into one field body and splits such a body back into them. formMsg
 * writes each sub-field as a head separator, then its tag and value with special bytes escaped,
 * then an optional tail separator. parse reverses the escaping, cuts the data at unescaped head
 * separators and hands each piece to the SFID whose tag matches. Both directions depend on
 * headSprt, tailSprt, screened and withoutTailSprt being the same; parseConfig sets all four from
 * one XML element.
 */
package cn.dorvovan.protocol.spdh.parse;

import android.util.Log;

import cn.dorvovan.protocol.spdh.utils.Utils;
import cn.dorvovan.protocol.spdh.utils.XmlOper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

public class SFIDConfig {
	private byte headSprt = 0x01;
	private byte tailSprt = 0x02;
	private byte screened = 0x03;
	/**
	 * True when the tailsprt attribute is missing or empty; sub-fields are then separated by head
	 * bytes alone.
	 */
	private boolean withoutTailSprt = false;
	private List<SFID> SFIDS;
	
	/**
	 * Uses a linear search, so if two SFIDs share a tag, the one listed first always wins.
	 */
	public SFID getSFIDTBL(char tag){
		if(SFIDS == null){
			return null;
		}
		for(SFID sfid : SFIDS){
			if(tag == sfid.getTag()){
				return sfid;
			}
		}
		return null;
	}
	
	public byte[] formMsg(){

		if(SFIDS == null || SFIDS.size() == 0){
			return null;
		}
		byte[] msg = new byte[1024];
		int pos = 0;
		byte[] tmpBytes;
		for(SFID sfid : SFIDS){
			tmpBytes = sfid.formMsg();
			// A sub-field with no value produces nothing, not even separators, so the body lists
			// only filled sub-fields.
			if(tmpBytes == null){
				continue;
			}
			// room for the separators and an escape byte before each data byte
			msg = Arrays.copyOf(msg, Math.max(msg.length, pos + tmpBytes.length * 2 + 2));
			// With the default bytes 01, 02 and 03, a sub-field with tag 'A' whose value is the
			// single byte 02 is written as 01 41 03 02 02: head, tag, escape, data byte, tail.
			msg[pos++] = headSprt;
			for(int i=0;i < tmpBytes.length;i++){
				if(tmpBytes[i] == headSprt || tmpBytes[i] == tailSprt 
						|| tmpBytes[i] == screened){
					msg[pos++] = screened;
				}
				msg[pos++] = tmpBytes[i];
			}
			if(!withoutTailSprt){
				msg[pos++] = tailSprt;
			}
		}
		
		// Trims the buffer to the bytes actually written; if every sub-field was empty, the result
		// is an empty array.
		return Arrays.copyOfRange(msg, 0, pos);
	}
	
	/**
	 * Returns false for input shorter than three bytes, for input not starting with headSprt, or
	 * when a segment is too short. Otherwise it returns true, even if some tags match no SFID.
	 */
	public boolean parse(byte[] data){
		if(data == null || data.length < 3){
			return false;
		}
		// 判断字段的头分隔符是否正确
		if(data[0] != headSprt){
			 Log.e("MessageFactory", "date miss head/tail");
           return false;
		}
		// 去掉包体中包含的转义分隔符和转义字符
		boolean screenFlg = false;
		byte[] withoutScreenData = new byte[data.length];
		boolean[] escapedAt = new boolean[data.length]; // an escaped byte is data, never a separator
		int withoutScreenDataIndex = 0;
		// A screened byte is dropped and marks the next byte as plain data. A trailing screened
		// byte with nothing after it is simply dropped.
		for(int i=0;i < data.length;i++){
			if(screenFlg){
				escapedAt[withoutScreenDataIndex] = true;
				withoutScreenData[withoutScreenDataIndex++] = data[i];
				screenFlg = false;
				continue;
			}
			if(data[i] == screened){
				screenFlg = true;
				continue;
			}
			withoutScreenData[withoutScreenDataIndex++] = data[i];
		}
		// 分割数据包体
		List<byte[]> SFIDBytes = new ArrayList<>();
		int index = 0;
		// i runs one position past the last byte, so the end of the data closes the last segment
		// in the same way an unescaped head byte closes the others. For example, with a tail, 01
		// 41 31 02 01 42 32 02 splits at i=4 and i=8 into 41 31 and 42 32.
		for(int i=1;i <= withoutScreenDataIndex;i++){
			if(i != withoutScreenDataIndex){
				if(withoutScreenData[i] != headSprt || escapedAt[i]){
					// 非结尾字节
					continue;
				}
			}

			if(withoutTailSprt){
				// Each segment needs a head, a tag and at least one value byte, so it must span at
				// least three bytes.
				if(index+3 > i){
					Log.e("MessageFactory", "sfid error without TailSprt");
					return false;
				}
				SFIDBytes.add(Arrays.copyOfRange(withoutScreenData, index+1, i));
				index = i;
			}else{
				// With a tail, the span must be at least four bytes, and the last byte before the
				// next head is dropped as the tail.
				if(index+4 > i){
					Log.e("MessageFactory", "sfid error with TailSprt");
					return false;
				}
				SFIDBytes.add(Arrays.copyOfRange(withoutScreenData, index+1, i-1));
				index = i;
			}
		}
		// 解析内容
		for(int i=0;i < SFIDBytes.size();i++){
			byte[] sfidDatas = SFIDBytes.get(i);
			// The first byte of each segment is the tag; masking maps it to a char from 0 to 255.
			char tag = (char) (sfidDatas[0] & 0xFF);
			SFID sfid = this.getSFIDTBL(tag);
			// A segment whose tag matches no configured SFID is skipped.
			if(sfid == null){
				continue;
			}
			sfid.parse(Arrays.copyOfRange(sfidDatas, 1, sfidDatas.length));
		}
		
		return true;
	}
	
	/**
	 * Returns null when there is no SFID child, when a separator attribute is not exactly two hex
	 * characters, or when any SFID fails to parse. headsprt and screened are required, while
	 * tailsprt is optional.
	 */
	public static SFIDConfig parseConfig(Element parentElement){
		Element[] eles = XmlOper.getElementsByName(parentElement, "SFID");
    	if(eles == null || eles.length == 0){
    		return null;
    	}
    	SFIDConfig sfidConfig = new SFIDConfig();
    	String tmpStr = parentElement.getAttribute("headsprt");
    	if(tmpStr == null || tmpStr.length() != 2){
			 Log.e("MessageFactory", "headsprt is empty");
			 return null;
    	 }
    	byte[] tmpByte = Utils.hexString2Bytes(tmpStr);
		if(tmpByte == null){
			Log.e("MessageFactory", "headsprt is error");
			return null;
		}else{
    		sfidConfig.setHeadSprt(tmpByte[0]);
    	}
    	
    	tmpStr = parentElement.getAttribute("tailsprt");
    	// A missing or empty tailsprt switches to head-only framing and leaves tailSprt at its
    	// default.
    	if(tmpStr == null || tmpStr.length() == 0){
    		sfidConfig.setWithoutTailSprt(true);
    	}else{
    		sfidConfig.setWithoutTailSprt(false);
    		if(tmpStr.length() != 2){
  			 Log.e("MessageFactory", "tailsprt is empty");
  			 return null;
    		}
    		tmpByte = Utils.hexString2Bytes(tmpStr);
    		if(tmpByte == null){
    			Log.e("MessageFactory", "tailsprt is error");
    			return null;
    		}else{
	    		sfidConfig.setTailSprt(tmpByte[0]);
    		}
    	}
    	tmpStr = parentElement.getAttribute("screened");
    	if(tmpStr == null || tmpStr.length() != 2){
			 Log.e("MessageFactory", "screened is empty");
			 return null;
    	 }
    	tmpByte = Utils.hexString2Bytes(tmpStr);
		if(tmpByte == null){
			Log.e("MessageFactory", "screened is error");
			return null;
		}else{
    		sfidConfig.setScreened(tmpByte[0]);
    	}
    	
    	List<SFID> sfids = new ArrayList<>();
    	SFID sfid;
    	for(Element ele:eles)
    	{
    		sfid = SFID.parseConfig(ele);
    		if(sfid == null){
    			return null;
    		}
    		sfids.add(sfid);
    	}
    	sfidConfig.setSFIDS(sfids);
    	return sfidConfig;
	}
	
	public byte getHeadSprt() {
		return headSprt;
	}


	public void setHeadSprt(byte headSprt) {
		this.headSprt = headSprt;
	}


	public byte getTailSprt() {
		return tailSprt;
	}


	public void setTailSprt(byte tailSprt) {
		this.tailSprt = tailSprt;
	}


	public byte getScreened() {
		return screened;
	}


	public void setScreened(byte screened) {
		this.screened = screened;
	}


	public List<SFID> getSFIDS() {
		return SFIDS;
	}
	public void setSFIDS(List<SFID> sFIDS) {
		SFIDS = sFIDS;
	}

	public boolean isWithoutTailSprt() {
		return withoutTailSprt;
	}

	public void setWithoutTailSprt(boolean withoutTailSprt) {
		this.withoutTailSprt = withoutTailSprt;
	}

	@Override
	public String toString() {
		String ret = "\n===============SFIDConfig========================";
		ret += "\nheadSprt->" + String.format("%02X", headSprt);
		ret += "\ntailSprt->" + String.format("%02X", tailSprt);
		ret += "\nscreened->" + String.format("%02X", screened);
		return ret;
	}
	
}
