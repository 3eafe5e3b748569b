/*
 * Sets up crash reporting and a watchdog for a frozen main thread when the process starts, and
 * keeps the running application in a static field that initNative only logs.
 */
package com.quanolor.android;

import android.app.Application;
import android.util.Log;

import com.github.anrwatchdog.ANRWatchDog;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "",
		formUri = "https://www.quanolor.com/reports.php")
public class GApplication extends Application {
	public ANRWatchDog anrWatchDog;
	private static volatile GApplication sInstance;
	{
		anrWatchDog = new ANRWatchDog();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		ACRA.init(this);
		anrWatchDog.start();
		// Set last, so initNative logs null until crash reporting and the watchdog have been
		// started.
		sInstance = this;
		
		Log.d("AcraNativeTest", "saving " + sInstance);
	}
	
	public static void initNative()
	{
		Log.d("AcraNativeTest", "initializing with " + sInstance);
	}
}
