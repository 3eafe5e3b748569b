package com.quanolor.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPPrefCtl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLog;

import stubserver.StandInServer;

/**
 * What the tests share: the default uncaught-exception handler, the stand-in server on the settings'
 * port (up for each class that extends this one), fresh SDK singletons, waiting.
 */
public class TestSupport {
	public static final int PORT = 18080;
	protected static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// As Android's runtime does before the Application starts; ACRA ends each crash report in it.
		if (Thread.getDefaultUncaughtExceptionHandler() == null)
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread thread, Throwable e) {
					Log.e("TestSupport", "uncaught on " + thread.getName(), e);
				}
			});
		server = new StandInServer(PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Forgets the SDK's singletons, which outlive a test. */
	public static void resetSdk() throws Exception {
		for (Class<?> c : new Class<?>[] { NPAccount.class, NPPrefCtl.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		ShadowLog.clear();
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}
}
