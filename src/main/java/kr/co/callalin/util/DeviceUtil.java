/*
 * Static display helpers: dip-to-pixel conversion and screen height.
 */
package kr.co.callalin.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceUtil {
	public static int dipToPix(Context context, double dip) {
		// Adding 0.5 before the int cast rounds to nearest: 3 dip at density 1.5 gives 4.5, then
		// 5.0, so 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5);
	}

	public static int getScreenHeight(WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}
}
