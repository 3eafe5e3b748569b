/*
 * Stand-in for the AppsFlyer ad-attribution SDK (the served versions lack these static calls): each
 * call is only logged.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyerLib";

	public static void setAppsFlyerKey(String key) { Log.d(TAG, "setAppsFlyerKey " + key); }

	public static void sendTracking(Context context) { Log.d(TAG, "sendTracking"); }
}
