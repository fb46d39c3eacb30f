package com.talsavan.lib.utils;

public class ByteArrayUtil {

	/***
	 * Returns the index within this byte-array of the first occurrence of the
	 * specified(Byte) array pointer.
	 */
	public static int search(byte[] source, byte[] pattern) {

		// The upper bound keeps source[i+j] in range. An empty pattern matches at 0, and a pattern
		// longer than source returns -1.
		for(int i = 0; i <= source.length - pattern.length; i++) {
			boolean found = true;
			for(int j = 0; j < pattern.length; j++) {
				if (source[i+j] != pattern[j]) {
					found = false;
					break;
				}
			}
			if (found) return i;
		}
		return -1;
	}
}
