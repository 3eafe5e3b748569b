package kr.co.callalin.util;

public class StringUtil {
	/** True for a string that holds at least one character. */
	public static boolean isNotNull(String str) {
		return str != null && str.length() > 0;
	}
}
