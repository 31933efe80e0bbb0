/*
 * Formats a byte count as a short size string with one decimal digit, choosing Byte, KB, MB or GB
 * by the largest unit the value reaches. For example, 1536 bytes gives 1536/1024 = 1.5 and
 * "1.5KB".
 */
package cn.pridalor.tool;

import java.text.DecimalFormat;

public class Format {
	private static final int KB = 1024;
	private static final int MB = 1048576;
	private static final int GB = 1073741824;
	/**
	 * With "#.0" the integer part is optional, so 0.5 formats as ".5" and 0 bytes as ".0Byte".
	 */
	static DecimalFormat format1 = new DecimalFormat("#.0");

	public static String sizeBytesToStr(int bytes) {
		String strBreak = null;
		float result = 0;

		if (bytes < KB) {
			strBreak = "Byte";
			result = (float) bytes;
		} else if (bytes < MB) {
			strBreak = "KB";
			result = (float) bytes * 1.0f / (float) KB;
		} else if (bytes < GB) {
			strBreak = "MB";
			result = (float) bytes * 1.0f / (float) MB;
		} else {
			strBreak = "GB";
			result = (float) bytes * 1.0f / (float) GB;
		}
		return floatToStr(result) + strBreak;
	}

	public static String floatToStr(float value){
		return Format.format1.format(value);
	}
}
