/*
 * Decodes a big-endian int from four bytes of an array.
 */
package com.utils;

public class ByteUtils {

	public static int bytesToInt(byte[] src, int offset) {
		// Bytes 0, 0, 1, 2 give 258; each & 0xFF stops a negative byte from sign-extending into
		// the higher bits.
		return ((src[offset] & 0xFF) << 24) | ((src[offset + 1] & 0xFF) << 16)
				| ((src[offset + 2] & 0xFF) << 8) | (src[offset + 3] & 0xFF);
	}

}
