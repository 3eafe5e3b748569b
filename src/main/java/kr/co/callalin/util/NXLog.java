/*
 * Writes debug messages to the platform log under one fixed tag.
 */
package kr.co.callalin.util;

import android.util.Log;

public class NXLog {
	public static void debug(String msg) {
		Log.d("NXLog", msg);
	}
}
