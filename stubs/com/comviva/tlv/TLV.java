/*
 * Stand-in for the maker's TLV library (com.comviva.tlv), which can't be had.
 * Written from CysaLix's callers: only the members they use.
 * A TLV is a 1-byte tag, a 2-byte big-endian length that counts the 3-byte
 * header too, then the value.
 */
package com.comviva.tlv;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class TLV {
	private final int type;
	private final byte[] value;

	TLV(int type, byte[] value) {
		this.type = type;
		this.value = value;
	}

	/** @return the tag, 0..255 */
	public int getType() {
		return type;
	}

	/** @return the value's bytes */
	public byte[] getValue() {
		return value;
	}

	/** @return the value read as a 4-byte big-endian int */
	public int getValueInt() throws IOException {
		if (4 != value.length) {
			throw new IOException("TLV tag [" + type + "] holds " + value.length + " bytes, not an int");
		}
		return ByteBuffer.wrap(value).getInt();
	}

	/** @return the value read as UTF-8 */
	public String getValueString() throws UnsupportedEncodingException {
		return new String(value, "UTF-8");
	}
}
