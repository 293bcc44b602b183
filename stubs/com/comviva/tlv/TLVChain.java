/*
 * Stand-in for the maker's TLV library (com.comviva.tlv), which can't be had.
 * Written from CysaLix's callers: only the members they use.
 * A chain is TLVs one after another; see TLV for the encoding.
 */
package com.comviva.tlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TLVChain {
	private static final int HEADER = 3;

	private final ByteArrayOutputStream chain = new ByteArrayOutputStream();

	public void addString(int tag, String value) throws IOException {
		add(tag, value.getBytes("UTF-8"));
	}

	public void addInt(int tag, int value) throws IOException {
		add(tag, ByteBuffer.allocate(4).putInt(value).array());
	}

	public void addTLVChain(int tag, TLVChain value) throws IOException {
		add(tag, value.toByteArray());
	}

	public byte[] toByteArray() {
		return chain.toByteArray();
	}

	private void add(int tag, byte[] value) throws IOException {
		int length = HEADER + value.length;
		if (length > 0xFFFF) {
			throw new IOException("TLV tag [" + tag + "] value of " + value.length + " bytes is too long");
		}
		chain.write(tag);
		chain.write(length >> 8);
		chain.write(length);
		chain.write(value);
	}

	/**
	 * Reads the TLV that data starts with as a wrapper of fields, ignoring what
	 * follows it.
	 *
	 * @return the fields inside the first TLV in order, or null when the data
	 *         can't be read so
	 */
	public static List<TLV> parseTlv(byte[] data) {
		int end = lengthAt(data, 0, data.length);
		if (end < 0) {
			return null;
		}
		List<TLV> fields = new ArrayList<TLV>();
		for (int pos = HEADER; pos < end;) {
			int length = lengthAt(data, pos, end);
			if (length < 0) {
				return null;
			}
			fields.add(new TLV(data[pos] & 0xFF, Arrays.copyOfRange(data, pos + HEADER, pos + length)));
			pos += length;
		}
		return fields;
	}

	/** @return the length of the TLV at pos, or -1 when it doesn't fit before end */
	private static int lengthAt(byte[] data, int pos, int end) {
		if (pos + HEADER > end) {
			return -1;
		}
		int length = ((data[pos + 1] & 0xFF) << 8) | (data[pos + 2] & 0xFF);
		return (length < HEADER || pos + length > end) ? -1 : length;
	}
}
