/*
 * Stand-in for Google Play services' availability check (Google sign-in is not rebuilt): services
 * are there when the package com.google.android.gms is installed on the device; else the error
 * dialog's button opens its store page for result.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class GooglePlayServicesUtil {
	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING;
	}

	public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services is missing on this device (" + errorCode + ").")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE)), requestCode);
					}
				})
				.create();
	}
}
