/*
 * Stand-in for the FiveRocks analytics SDK (outside code, not served): each call is only logged.
 */
package io.fiverocks.android;

import android.app.Activity;
import android.util.Log;

public class FiveRocks {
	private static final String TAG = "FiveRocks";

	public static void init(Activity activity, String appId, String appKey) { Log.d(TAG, "init " + appId); }

	public static void onActivityStart(Activity activity) { Log.d(TAG, "onActivityStart"); }

	public static void onActivityStop(Activity activity) { Log.d(TAG, "onActivityStop"); }

	public static void loadSharedLibrary() { Log.d(TAG, "loadSharedLibrary"); }
}
