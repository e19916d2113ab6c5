/*
 * Builds a MessageFactory from an XML config by turning each "field" element's index, type, align,
 * lenType and padding attributes into a FieldParseInfo registered under that field number. Both
 * public entry points funnel into parse, which returns null for the whole factory as soon as any
 * field is invalid or the XML cannot be read. The "type" attribute is read three times: its first
 * letter run gives the field type, its first digit run gives the maximum length, and
 * PatternUtil.matcherDotNum gives the length-prefix size. When the config defines no field 1,
 * parse adds a default 8-byte HEX bitmap.
 */
package cn.dorvovan.protocol.iso8583;

import android.util.Log;

import cn.dorvovan.protocol.iso8583.parse.FieldParseInfo;
import cn.dorvovan.protocol.iso8583.util.AppFileUtils;
import cn.dorvovan.protocol.iso8583.util.HexCodec;
import cn.dorvovan.protocol.iso8583.util.PatternUtil;
import cn.dorvovan.protocol.iso8583.util.XmlOper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ConfigParser {

	private static final String TAG = "ConfigParser";
	
	/**
	 * Returns null when the permission check fails, the file is missing or reading fails; parse
	 * also returns null on malformed content, so a null result covers every failure.
	 */
	public static MessageFactory creatFromConfig(String path){
		if(!AppFileUtils.checkPermisson()){
			Log.e(TAG, "==============no permission=================");
			return null;
		}
		File file = new File(path);
		if (!file.exists()) {
			Log.e(TAG, "file not exists");
			return null;
		}

		try (InputStream is = new FileInputStream(file)) {
			return parse(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * The stream is not closed here, so the caller keeps ownership of it.
	 */
	public static MessageFactory creatFromStream(InputStream stream){
		return parse(stream);

	}

	private static MessageFactory parse(InputStream stream) {
		MessageFactory mft = new MessageFactory();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(stream);
			Element[] fieldItems = XmlOper.getElementsByName(doc.getDocumentElement(), "field");

			if (fieldItems == null || fieldItems.length == 0) {
				// Thrown only to reach the IOException handler below, which returns null.
				throw new IOException("config error");
			}

			for (Element field : fieldItems) {
				// A missing index gives -1 and is rejected; a non-numeric index throws
				// NumberFormatException, which is not caught and reaches the caller.
				int id = parseFieldIndex(XmlOper.getElementAttr(field, "index"));
				if(id < 0){
					Log.e(TAG, "index error->"+id);
					return null;
				}
				
				FieldType fieldType = parseFieldType(XmlOper.getElementAttr(field, "type"));
				if(fieldType == null){
					return null;
				}
				AlignType alignType = parseAlignType(XmlOper.getElementAttr(field, "align"));

				// The first digit run of the type text is the maximum length, so a type whose
				// first number is 19 gives len 19; no digits gives -1.
				int len = parseFieldMaxLen(XmlOper.getElementAttr(field, "type"));
				if(len <= 0){
					Log.e(TAG, "len error->"+len);
					return null;
				}
				
				LenType lenType = parseLenType(XmlOper.getElementAttr(field, "lenType"));
				
				// One less than the count PatternUtil.matcherDotNum returns for the type text,
				// clamped so that it is never negative.
				int lenLen = PatternUtil.matcherDotNum(XmlOper.getElementAttr(field, "type")) - 1;
				if (lenLen <= 0) {
					lenLen = 0;
				}

				boolean fillStyleFlag = XmlOper.getElementAttr(field, "padding") != null;
				byte fillByte = 0;
				if(fillStyleFlag){
					// Padding must be exactly two hex characters; any other length leaves the fill
					// byte 0.
					fillByte = parseByte(XmlOper.getElementAttr(field, "padding"));
				}
				
				FieldParseInfo fip = FieldParseInfo.getInstance(fieldType, alignType, len, lenType, lenLen, fillStyleFlag, fillByte);
				if(fip == null){
					return null;
				}
				
				mft.setParseMap(id, fip);
			}
			
			// default bitmap config when field 1 is not configured
			if(mft.getParseMap().get(1) == null){
				// Primary bitmap default: 8 HEX bytes, left aligned, no length prefix and no
				// padding.
				FieldParseInfo bitmapConfig = FieldParseInfo.getInstance(FieldType.HEX, AlignType.LEFT, 8, LenType.HEX, 0, false, (byte)0);
				mft.setParseMap(1, bitmapConfig);
			}
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return mft;
	}

	private static int parseFieldMaxLen(String text) {
		if (text == null) {
			return -1;
		}
		String[] digs = PatternUtil.matcherNums(text);
		if (digs == null) {
			return -1;
		}

		return Integer.parseInt(digs[0]);
	}

	private static int parseFieldIndex(String text) {
		if (text == null) {
			return -1;
		}

		return Integer.parseInt(text);
	}

	/**
	 * Only the first letter run counts, case-insensitively: N is NUMERIC, H is HEX, A is ALPHA;
	 * anything else gives null, and parse then rejects the config.
	 */
	private static FieldType parseFieldType(String text) {
		if (text == null) {
			return null;
		}
		String[] letters = PatternUtil.matcherLetters(text);
		if (letters == null) {
			return null;
		}

		String letter = letters[0];

		if ("N".equalsIgnoreCase(letter)) {
			return FieldType.NUMERIC;
		}

		if ("H".equalsIgnoreCase(letter)) {
			return FieldType.HEX;
		}
		
		if("A".equalsIgnoreCase(letter)){
			return FieldType.ALPHA;
		}
		
		return null;
	}

	/**
	 * Only "right" in any case gives RIGHT; null, missing or other text falls back to LEFT.
	 */
	private static AlignType parseAlignType(String text) {
		AlignType alignType = AlignType.LEFT;
		if (AlignType.RIGHT.name().equalsIgnoreCase(text)) {
			alignType = AlignType.RIGHT;
		}

		return alignType;
	}
	
	/**
	 * Matching is case-sensitive: only "ASC" and "HEX" change the result, and anything else,
	 * including null, stays BCD. The null check comes first because a switch on a null string
	 * throws.
	 */
	private static LenType parseLenType(String lenType){
		LenType ret = LenType.BCD;
		if(lenType == null){
			return ret;
		}
		
		switch (lenType) {
		case "ASC":
			ret = LenType.ASC;
			break;
		case "HEX":
			ret = LenType.HEX;
			break;
		}
		return ret;
	}
	
	/**
	 * A null value gives 2; otherwise the text must be a decimal integer.
	 */
	private static int parseInt(String lenLen){
		if(lenLen == null){
			return 2;
		}
		
		return Integer.parseInt(lenLen);
	}
	
	/**
	 * The two hex characters decode to a single byte, which is returned.
	 */
	private static byte parseByte(String fillByte){
		if(fillByte== null || fillByte.length() != 2){
			return 0;
		}

		return HexCodec.hexDecode(fillByte)[0];
	}
}
