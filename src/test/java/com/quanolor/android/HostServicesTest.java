/*
 * Checks the Java host services the engine calls: MTCGHTTPManager's HTTP loads, crash reporting
 * through ACRA, and MTCGUtility's helpers. NativeSide is a Robolectric shadow that takes the place
 * of MTCGHTTPManager's native callbacks. It records those calls in static state shared across
 * threads, which setUp resets before every test. Each test starts a load with an id and polls
 * ended through waitFor until that id reports completion or an error. Requests and crash reports
 * go to the server TestSupport opens on 18080.
 */
package com.quanolor.android;

import static com.quanolor.android.TestSupport.logs;
import static com.quanolor.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.acra.ACRA;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostServicesTest.NativeSide.class)
public class HostServicesTest extends TestSupport {
	/** Plays the engine's part: records what MTCGHTTPManager hands the native side. */
	@Implements(MTCGHTTPManager.class)
	public static class NativeSide {
		/**
		 * Synchronized because the callbacks add while the test reads; iterating still needs the
		 * list's lock, which ended takes.
		 */
		static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Body bytes from all callbacks, written under its own lock; it is reset between loads so
		 * each body is checked alone.
		 */
		static final ByteArrayOutputStream content = new ByteArrayOutputStream();
		/**
		 * The id whose response code triggers a cancel; -1 matches none of the ids used.
		 */
		static volatile long cancelId = -1;
		/**
		 * Set by the test from load's return value and read on the callback's thread, hence
		 * volatile.
		 */
		static volatile AsyncTask<?, ?, ?> cancelOnResponse;

		@Implementation
		protected static void onResponseCode(long id, int responseCode) {
			calls.add(id + " code " + responseCode);
			// The response can arrive before the test has stored the task that load returned, so
			// the callback spins until it appears. cancel(false) marks the task cancelled without
			// interrupting it.
			if (id == cancelId) {
				while (cancelOnResponse == null)
					Thread.yield();
				cancelOnResponse.cancel(false);
			}
		}

		@Implementation
		protected static void onNextField(long id, String field, String value) {
			calls.add(id + " field " + field + ": " + value);
		}

		@Implementation
		protected static void onNextContent(long id, byte[] bytes, int offset, int length) {
			synchronized (content) {
				content.write(bytes, offset, length);
			}
		}

		@Implementation
		protected static void onError(long id, String error) {
			calls.add(id + " error " + error);
		}

		@Implementation
		protected static void onComplete(long id, HttpURLConnection urlConnection) {
			calls.add(id + " complete");
		}
	}


	@Before
	public void setUp() throws Exception {
		TestSupport.resetSdk();
		NativeSide.calls.clear();
		NativeSide.content.reset();
		NativeSide.cancelOnResponse = null;
		NativeSide.cancelId = -1;
	}

	/**
	 * A waitFor condition that holds once id has a complete or error line. Matching the id plus a
	 * space keeps id 1 from matching id 10's lines.
	 */
	private static Callable<Boolean> ended(final long id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				synchronized (NativeSide.calls) {
					for (String call : NativeSide.calls)
						if (call.startsWith(id + " complete") || call.startsWith(id + " error"))
							return true;
				}
				return false;
			}
		};
	}

	@Test
	public void httpGetAndPostReportCodeHeadersBodyAndCompletion() throws Exception {
		// The id comes back in every callback. An empty body is expected to go as GET, and the
		// form body of load 2 as POST.
		MTCGHTTPManager.load(1, 5000, 5000, "http://127.0.0.1:18080/account/termsList?method=app", new byte[0]);
		waitFor(ended(1));
		assertTrue(NativeSide.calls.contains("1 code 200"));
		assertTrue(NativeSide.calls.toString(), NativeSide.calls.contains("1 field Content-type: application/json; charset=UTF-8"));
		assertTrue(NativeSide.content.toString("UTF-8").contains("\"title\":\"Privacy Policy\""));
		// Completion must be the last callback, after the code, the header fields and the body.
		assertEquals("1 complete", NativeSide.calls.get(NativeSide.calls.size() - 1));

		NativeSide.content.reset();
		MTCGHTTPManager.load(2, 5000, 5000, "http://127.0.0.1:18080/account/login",
				"loginType=1&id=player1&password=secret1".getBytes("UTF-8"));
		waitFor(ended(2));
		assertTrue(NativeSide.calls.contains("2 code 200"));
		assertTrue(NativeSide.content.toString("UTF-8").contains("\"npsn\":1001"));
	}

	@Test
	public void httpErrorStatusBodyComesFromErrorStream() throws Exception {
		// For a 404 the body is read from the error stream, and completion still follows rather
		// than an error.
		MTCGHTTPManager.load(3, 5000, 5000, "http://127.0.0.1:18080/account/nothing", new byte[0]);
		waitFor(ended(3));
		assertTrue(NativeSide.calls.contains("3 code 404"));
		assertEquals("no such call", NativeSide.content.toString("UTF-8"));
		assertTrue(NativeSide.calls.contains("3 complete"));
	}

	@Test
	public void httpUnreachableAndCancelledGiveErrorWithStack() throws Exception {
		// Nothing listens on loopback port 1, so the connect fails; the error text includes the
		// stack trace, hence the line break.
		MTCGHTTPManager.load(4, 2000, 2000, "http://127.0.0.1:1/", new byte[0]);
		waitFor(ended(4));
		String error = NativeSide.calls.get(NativeSide.calls.size() - 1);
		assertTrue(error, error.startsWith("4 error java.net.ConnectException") && error.contains("\n"));

		// cancelId is set before load so the callback watches id 5; cancelOnResponse can only be
		// set after load returns, which is why onResponseCode waits for it.
		NativeSide.cancelId = 5;
		NativeSide.cancelOnResponse = MTCGHTTPManager.load(5, 5000, 5000, "http://127.0.0.1:18080/account/terms", new byte[0]);
		waitFor(ended(5));
		error = NativeSide.calls.get(NativeSide.calls.size() - 1);
		assertTrue(error, error.startsWith("5 error java.util.concurrent.CancellationException") && error.contains("HTTPTask.doInBackground"));
	}

	@Test
	public void silentExceptionAndAnrReachCrashReceiver() throws Exception {
		// The configured report URI is HTTPS; pointing it at the local server makes reports land
		// in server.reports.
		assertTrue(ACRA.getConfig().formUri().startsWith("https://"));
		ACRA.getConfig().setFormUri("http://127.0.0.1:18080/reports.php");
		// The exception is reported without crashing, and the wait lasts until its report reaches
		// the server.
		ACRA.getErrorReporter().handleSilentException(new IllegalStateException("silent one"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.reports.toString().contains("silent one");
			}
		});
		// A device runs one watchdog: those of earlier tests' Applications stop.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("|ANR-WatchDog|") && thread != ((GApplication) RuntimeEnvironment.getApplication()).anrWatchDog)
				thread.interrupt();
		// Gives the interrupted watchdogs time to stop and any report in flight time to land
		// before the list is cleared.
		Thread.sleep(1000);
		server.reports.clear();
		// The main thread is held past the watchdog's 5 s.
		Thread.sleep(11000);
		// Exactly one report, an ANRError, must arrive, so only this Application's watchdog fired;
		// the extra second lets a late duplicate show up.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !server.reports.isEmpty();
			}
		});
		Thread.sleep(1000);
		assertEquals(1, server.reports.size());
		assertTrue(server.reports.get(0).contains("ANRError"));
	}

	@Test
	public void utilityAnswersDataDirCallsAndRefusingAntiCheat() throws Exception {
		MTCGActivity activity = Robolectric.buildActivity(MTCGActivity.class).setup().get();
		// getDataDir must answer the application's data directory.
		assertEquals(activity.getApplicationInfo().dataDir, MTCGUtility.getDataDir());
		MTCGUtility utility = (MTCGUtility) MTCGUtility.getInstance();
		// TestFunc takes one value of each primitive type plus a String and logs them under MTCG,
		// with float and double printed to six decimals as %f gives.
		assertEquals("ok", utility.TestFunc(true, (byte) 1, 'c', (short) 2, 3, 4L, 5.5f, 6.5, "text"));
		assertTrue(logs("MTCG").contains("TestFunc true 1 c 2 3 4 5.500000 6.500000 text"));
		// User info is passed on to the anti-cheat client, whose cookie is expected to be null
		// here.
		MTCGUtility.setXigncodeUserInfo("player1");
		assertTrue(logs("XigncodeClient").contains("setUserInfo player1"));
		assertNull(MTCGUtility.getXigncodeCookie());
		// dumpLogcat writes the named file under external storage.
		MTCGUtility.dumpLogcat("dump.txt");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "dump.txt").exists());
		// initNative is expected to log the Application it initializes with.
		GApplication.initNative();
		assertTrue(logs("AcraNativeTest").contains("initializing with " + RuntimeEnvironment.getApplication()));
	}
}
