/*
 * Pairs one field's string value with the FieldParseInfo that encodes it, so write delegates the
 * wire format to that info. parseOffset records how many bytes parsing the field consumed, and
 * MessageFactory.parseMsg adds it to its running offset.
 */
package cn.dorvovan.protocol.iso8583;

import cn.dorvovan.protocol.iso8583.parse.FieldParseInfo;

import java.io.IOException;
import java.io.OutputStream;

public class FieldValue implements Cloneable{

	private int parseOffset;
	private FieldParseInfo fieldInfo;
	private String value;
	
	public FieldValue(FieldParseInfo fieldInfo, String value) {
		this.fieldInfo = fieldInfo;
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	public void write(OutputStream outs) throws IOException {
		fieldInfo.write(outs, value);
	}
	
	public int getParseOffset() {
		return parseOffset;
	}

	public void setParseOffset(int parseOffset) {
		this.parseOffset = parseOffset;
	}
}
