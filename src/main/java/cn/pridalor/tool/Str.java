/*
 * Reports whether a string is null or has zero length; whitespace-only strings count as non-empty.
 */
package cn.pridalor.tool;

public class Str {

	public static boolean isNullOrEmpty(String str){
		return  (str==null) || str.isEmpty();
	}
}
