/*
 * Stand-in for the Xigncode anti-cheat client. Its start is a licence check, so this stand-in always
 * refuses: initialize answers a nonzero code and no session is opened, so there is no cookie.
 */
package com.wellbia.xigncode;

import android.app.Activity;
import android.util.Log;

public class XigncodeClient {
	private static final String TAG = "XigncodeClient";
	/** The licence was not accepted. */
	public static final int E_LICENSE_REFUSED = 0xE0190001;
	private static final XigncodeClient instance = new XigncodeClient();
	private String userInfo;

	public static XigncodeClient getInstance() {
		return instance;
	}

	public int initialize(Activity activity, String licence, String param, XigncodeClientSystem.Callback callback) {
		Log.d(TAG, "initialize refused");
		return E_LICENSE_REFUSED;
	}

	public void cleanup() { Log.d(TAG, "cleanup"); }

	public void onPause() { Log.d(TAG, "onPause"); }

	public void onResume() { Log.d(TAG, "onResume"); }

	public void setUserInfo(String info) {
		userInfo = info;
		Log.d(TAG, "setUserInfo " + userInfo);
	}

	public String getCookie() {
		return null;
	}
}
