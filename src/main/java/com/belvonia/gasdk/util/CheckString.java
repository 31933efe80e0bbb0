package com.belvonia.gasdk.util;

public class CheckString {

	/**
	 * An 11-digit mainland mobile number: 1, then 3 to 9, then 9 digits.
	 */
	public static boolean isPhoneNumber(String str) {
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	/**
	 * Letters, digits and underscore only.
	 */
	public static boolean isAccount(String str) {
		return str != null && str.matches("\\w+");
	}

	/**
	 * Digits only.
	 */
	public static boolean isNumber(String str) {
		return str != null && str.matches("\\d+");
	}
}
