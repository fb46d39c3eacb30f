/*
 * Groups enums for video and audio codecs, each with an UNKNOW fallback.
 */
package com.obnonor.common;

public class FormatType {
	public static enum Video_Format {
		MPEG4, JPEG, H264, H265, UNKNOW
	};

	public static enum Audio_Format {
		G711, G726, AAC, UNKNOW
	};
}
