/*
 * Keeps the map from field number to FieldParseInfo that is shared by every Message it creates.
 * parseMsg decodes raw bytes in wire order: the header, the optional field 0, the bitmap, then
 * each field the bitmap flags. Each step advances a running offset by the bytes that field
 * consumed. The dynamic-bitmap flag is passed to new messages and also changes how bitmap length
 * is handled during parsing.
 */
package cn.dorvovan.protocol.iso8583;

import android.util.Log;

import cn.dorvovan.protocol.iso8583.parse.FieldParseInfo;
import cn.dorvovan.protocol.iso8583.util.AppFileUtils;
import cn.dorvovan.protocol.iso8583.util.BitUtils;
import cn.dorvovan.protocol.iso8583.util.HexCodec;

import com.dorvovan.common.ByteUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MessageFactory {

	private final String TAG = "MessageFactory";
	
	private Map<Integer, FieldParseInfo> mParseMap = new HashMap<Integer, FieldParseInfo>();
	private boolean dynamicConfigBitmap = false;
	
	/**
	 * A later call with the same field id replaces the earlier config.
	 */
	public void setParseMap(int fieldId, FieldParseInfo info){
		mParseMap.put(fieldId, info);
	}
	
	public Map<Integer, FieldParseInfo> getParseMap(){
		return this.mParseMap;
	}

	public Message newMessage() {
		if(!AppFileUtils.checkPermisson()){
			Log.e(TAG, "==============no permission=================");
			return null;
		}
		if(dynamicConfigBitmap){
			Message m = new Message(this);
			m.setDynamicConfigBitmap(true);
			return m;
		}
		return new Message(this);
	}

	/**
	 * offset is the header length: those leading bytes become the hex header, so with offset 5 at
	 * least 15 bytes are required.
	 */
	public Message parseMsg(byte[] buf, int offset){
		int minlength = offset + 2 + 8;
		if(!AppFileUtils.checkPermisson()){
			Log.e(TAG, "==============no permission=================");
			return null;
		}
		if(buf == null || buf.length < minlength){
			Log.e(TAG, "msg len is less min ->"+ minlength);
			return null;
		}
		Message m = newMessage();
		byte[] header = Arrays.copyOfRange(buf, 0, offset);
		m.setHeader(HexCodec.hexEncode(header, 0, header.length));

		// Field 0 is optional; without a config, the bitmap is read directly after the header.
		FieldParseInfo fieldCfg = mParseMap.get(0);
		if(fieldCfg != null){
			FieldValue msgTypeValue = fieldCfg.parse(0, buf, offset);
			if(msgTypeValue == null){
				Log.e(TAG, "msg type error");
				return null;
			}

			m.setMsgType(msgTypeValue.getValue());
			m.setFieldValue(0, msgTypeValue.getValue());
			offset += msgTypeValue.getParseOffset();
		}

		fieldCfg = mParseMap.get(1);
		// Field 1 must be configured; ConfigParser always supplies one.
		FieldValue bitmapValue = fieldCfg.parse(1, buf, offset);
		if(bitmapValue == null){
			Log.e(TAG, "bitmap error");
			return null;
		}
		
		if(dynamicConfigBitmap){
			Log.e(TAG, "enable dynamiConfigBitmap====ParseMessage");
			int bitmapLen = 0;
			byte[] tmp =  ByteUtils.hexString2ByteArray(bitmapValue.getValue());
			if(tmp == null || tmp.length == 0){
				Log.e(TAG, "bitmap error");
				return null;
			}
			Log.e(TAG, " bitmapValue.getValue()"+ByteUtils.byteArray2HexString(tmp));
			Log.e(TAG, " bitmapValue.getFieldType()"+fieldCfg.getFieldType());
			Log.e(TAG, " bitmapValue.getFieldMaxLen()"+fieldCfg.getFieldMaxLen());
			Log.e(TAG, " bitmapValue.getParseOffset()"+bitmapValue.getParseOffset());
			if(fieldCfg.getFieldType() == FieldType.ALPHA){
				bitmapLen = fieldCfg.getFieldMaxLen()/2;
			}else{
				bitmapLen = fieldCfg.getFieldMaxLen();
			}
			// no secondary bitmap flag: keep only the primary 8 bytes
			if(((tmp[0] & 0x80) != 0x80) && (bitmapLen > 8) ){
				// The full configured bitmap length was consumed, so the part past the primary
				// bitmap is subtracted and the next field starts right after it. For example, 16
				// HEX bytes consumed advance the offset by only 8, 32 ALPHA characters by 16.
				offset += bitmapValue.getParseOffset() - (bitmapLen - 8) * (fieldCfg.getFieldMaxLen() / bitmapLen);
				byte[] primaryBitmap = Arrays.copyOfRange(ByteUtils.hexString2ByteArray(bitmapValue.getValue()), 0, 8);
				bitmapValue.setValue(ByteUtils.byteArray2HexString(primaryBitmap));
				Log.e(TAG, " bitmapValue.getValue()"+ByteUtils.byteArray2HexString(primaryBitmap));
				Log.e(TAG, " bitmapValue.getValue()"+bitmapValue.getValue());
			}else{
				offset += bitmapValue.getParseOffset();
			}
			m.setFieldValue(1, bitmapValue.getValue());
			Log.e(TAG, " offset"+offset);
		}else{
			m.setFieldValue(1, bitmapValue.getValue());
			offset += bitmapValue.getParseOffset();
		}

		byte[] bitmapBytes = HexCodec.hexDecode(bitmapValue.getValue());

		// Bit i-1 flags field i, so 8 bytes cover fields 2..64 and 16 bytes cover fields 2..128.
		// Any flagged field that has no config or fails to parse makes the whole result null.
		for(int i=2; i < bitmapBytes.length*8 + 1; i++){
			if(BitUtils.getBitFromBytes(bitmapBytes, i-1)){
				fieldCfg = mParseMap.get(i);
				if(fieldCfg == null){
					Log.e(TAG, "field not cfg->"+i);
					return null;
				}

				FieldValue fieldValue = fieldCfg.parse(i, buf, offset);
				if(fieldValue == null){
					Log.e(TAG, "field error->"+ i);
					return null;
				}

				m.setFieldValue(i, fieldValue.getValue());
				offset += fieldValue.getParseOffset();
			}
		}
		return m;
	}

	public boolean isDynamiConfigBitmap() {
		return dynamicConfigBitmap;
	}

	public void setDynamiConfigBitmap(boolean dynamicConfigBitmap) {
		this.dynamicConfigBitmap = dynamicConfigBitmap;
	}
}
