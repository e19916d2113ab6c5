/*
 * Holds one ISO 8583 message as slots 0..128, each encoded by the FieldParseInfo its
 * MessageFactory maps to that index. formMsg fills slot 0 from the message type and slot 1 from a
 * freshly generated bitmap, then writes every present slot in index order. The overload with
 * arguments adds a length prefix and a hex header in front. toString prints the fields but masks
 * the sensitive ones.
 */
package cn.dorvovan.protocol.iso8583;

import android.util.Log;

import cn.dorvovan.protocol.iso8583.parse.FieldParseInfo;
import cn.dorvovan.protocol.iso8583.util.BitUtils;
import cn.dorvovan.protocol.iso8583.util.HexCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Message {

	static final char[] HEX = {
		'0', '1', '2', '3',
        '4', '5', '6', '7',
        '8', '9', 'A', 'B', 
        'C', 'D', 'E', 'F'
	};
	
	private String mHeader;
	private String mMsgType;
	/**
	 * Slot 0 is the message type, slot 1 is the bitmap and slots 2..128 are data fields.
	 */
	private FieldValue[] mFields = new FieldValue[129];
	private MessageFactory mMft;
	private boolean dynamicConfigBitmap = false;
	
	public Message(MessageFactory m){
		this.mMft = m;
	}
	
	public String getHeader() {
		return mHeader;
	}

	public void setHeader(String header) {
		mHeader = header;
	}

	public String getMsgType() {
		return mMsgType;
	}

	public void setMsgType(String msgType) {
		this.mMsgType = msgType;
	}

	/**
	 * An out-of-range or unconfigured index is only logged and ignored; null or empty text clears
	 * the slot. Returning this allows chained calls.
	 */
	public Message setFieldValue(int index, String value) {
		if(index < 0 || index > 128){
			Log.e("ContentValues", "setValue: index->"+index);
			return this;
		}

		FieldParseInfo info = mMft.getParseMap().get(index);
		if(info == null){
			Log.e("ContentValues", "setValue: not config");
			return this;
		}
		
		if(value == null || value.length() == 0){
			mFields[index] = null;
		}else{
			mFields[index] = new FieldValue(info, value);
		}
		
		return this;
	}

	/**
	 * There is no bounds check, so an index outside 0..128 throws ArrayIndexOutOfBoundsException.
	 */
	public boolean hasField(int index) {
		return mFields[index] != null;
	}

	public String getFieldValue(int index) {
		FieldValue value = mFields[index];
		if (value == null) {
			return null;
		}

		return value.getValue();
	}

	/**
	 * The length prefix counts header plus body but not itself: a 5-byte header and a 40-byte body
	 * encode 45 in lengthBytes bytes. Any lenType other than BCD or HEX is written as ASCII.
	 */
	public byte[] formMsg(int lengthBytes, LenType lenType) {
		if(lengthBytes > 4){
			Log.e("ContentValues", "formMsg lengthBytes > 4");
			return null;
		}
		ByteArrayOutputStream  bos = new ByteArrayOutputStream ();
		try{
			byte[] data = formMsg();
			byte[] bHeader = HexCodec.hexDecode(mHeader);
			if (lengthBytes > 0){
				int length = data.length + bHeader.length;
				byte[] buf;
				if (lenType == LenType.BCD){
					buf = HexCodec.int2MBCD(length, lengthBytes);
				}else if(lenType == LenType.HEX){
					buf = HexCodec.int2Hex(length, lengthBytes);
				}else{
					buf = HexCodec.int2AscByteArray(length, lengthBytes);
				}
				bos.write(buf);
			}
			bos.write(bHeader);
			bos.write(data);
			bos.flush();
			
			
		}catch(IOException e){
			return null;
		}
		
		return bos.toByteArray();
	}
	
	public byte[] formMsg(){
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try{
			// A null message type leaves whatever is already in slot 0.
			if (this.mMsgType != null){
				this.setFieldValue(0, this.mMsgType);
			}
			// The bitmap is rebuilt on every call, so it always matches the slots set at that
			// moment.
			this.setFieldValue(1, generateBitmap());
			for (int i = 0; i < 129; i++){
				FieldValue value = mFields[i];
				if (value != null){
					value.write(bout);
				}
			}
		}catch(IOException e){
			return null;
		}
		
		return bout.toByteArray();
	}
	
	private String generateBitmap(){
		FieldParseInfo bitmapCfg = mMft.getParseMap().get(1);
		byte[] bitmapBytes;
		boolean hasSecondaryBitmap = false;
		// In dynamic mode the size ignores the config: 16 bytes when any of fields 65..128 is set,
		// otherwise 8.
		if(dynamicConfigBitmap){
			Log.e("ContentValues", "enable dynamiConfigBitmap====formMessage");
			// a secondary bitmap is needed only for fields 65..128
			for(int k=65;k<=128;k++){
				if(mFields[k] != null){
					hasSecondaryBitmap = true;
					break;
				}
			}
			
			Log.e("ContentValues", " bitmapLenType:"+hasSecondaryBitmap);
			if(hasSecondaryBitmap){
				bitmapBytes = new byte[16];
			}else{
				bitmapBytes = new byte[8];
			}
		}else{
			// For ALPHA the configured length counts hex characters, so a length of 16 gives 8
			// bytes.
			if(bitmapCfg.getFieldType() == FieldType.ALPHA){
				Log.e("ContentValues", "generateBitmap ALPHA LEN:"+bitmapCfg.getFieldMaxLen());
				bitmapBytes = new byte[bitmapCfg.getFieldMaxLen()/2];
			}else{
				bitmapBytes = new byte[bitmapCfg.getFieldMaxLen()];
			}
		}
		
		Arrays.fill(bitmapBytes, (byte) 0);
		Log.e("ContentValues", "generateBitmap bitmapBytes:"+HexCodec.hexEncode(bitmapBytes, 0, bitmapBytes.length));
		if (bitmapBytes.length > 8){  // first bit flags the secondary bitmap
			BitUtils.setBitIntoBytes(bitmapBytes, 0, true);
		}
		
		// Bit i stands for field i+1, and bit 0 is kept for the secondary flag. With 8 bytes only
		// fields 2..64 are flagged, and the i+1 bound stops at field 128.
		for (int i=1; i<bitmapBytes.length*8 && i+1 < mFields.length; i++){
			BitUtils.setBitIntoBytes(bitmapBytes, i, mFields[i+1]!=null);
		}
		
		return HexCodec.hexEncode(bitmapBytes, 0, bitmapBytes.length);
	}
	
	public String getBitmap(){
		FieldValue value = mFields[1];
		if (value == null){
			return null;
		}
		
		return value.getValue();
	}

	@Override
	public String toString() {
		try{
			StringBuilder sb = new StringBuilder();
			int i = 0;
			for(FieldValue v: mFields){
				if(v != null){
					// The card-data fields 2, 35 and 36 keep only their first 6 and last 4
					// characters; field 14 is hidden entirely.
					if(i == 2 || i==35 || i == 36){
						String maskStr = maskString(v.getValue(), 6, 4, '*');
						sb.append("field").append(i).append(":").append(maskStr).append("\n");
					}else if(i == 14){
						sb.append("field").append(i).append(":").append("****").append("\n");					
					}else{
						sb.append("field").append(i).append(":").append(v.getValue()).append("\n");
					}
				}
				i++;
			}
			
			return sb.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
		
	}
	
	/**
	 * For example, "1234567890123456" with head 6 and end 4 becomes "123456******3456"; text
	 * shorter than head+end is returned unchanged.
	 */
	private String maskString(String text, int head, int end, char mask){
		if(text == null)
			return null;
		
		if(head+end > text.length())
			return text;
		
		char[] buf = text.toCharArray();
		for(int i = head; i < buf.length-end; i++){
			buf[i] = mask;
		}
		
		return new String(buf);
	}

	public void setDynamicConfigBitmap(boolean dynamicConfigBitmap) {
		this.dynamicConfigBitmap = dynamicConfigBitmap;
	}
	
	public boolean getDynamicConfigBitmap(){
		return this.dynamicConfigBitmap;
	}
}
