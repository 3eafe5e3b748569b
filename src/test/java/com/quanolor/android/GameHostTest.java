/*
 * Runs the game's Application and MTCGActivity under Robolectric and checks, through
 * TestSupport.logs, what reaches the GiderosApplication stub and the SDK stubs. Those stubs log
 * each call, so each test drives the activity through a controller or direct calls and then
 * compares the log lines, in order where order matters. setUp clears the NPAccount and NPPrefCtl
 * singletons and the log, so counts and indexOf searches see only this test's lines. Saved launch
 * URIs are read back from intent.txt in the app's files directory.
 */
package com.quanolor.android;

import static com.quanolor.android.TestSupport.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPPrefCtl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameHostTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.resetSdk();
	}

	@Test
	public void startRunsAnalyticsRefusedAntiCheatEngineAndAccountPlugin() throws Exception {
		GApplication application = (GApplication) RuntimeEnvironment.getApplication();
		// The watchdog thread is already running from the Application's creation, before the test
		// body.
		assertTrue(application.anrWatchDog.isAlive());
		Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		// The launcher activity is taken from the manifest's launch intent rather than named; it
		// is set up and given window focus, as the engine needs to resume.
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().windowFocusChanged(true);
		// Only prints what the engine received, to help read a failure; nothing is asserted on it.
		for (String handed : logs("GiderosApplication"))
			System.out.println("engine was handed: " + handed);
		// The analytics calls are only logged, the anti-cheat client's initialize is expected to
		// be refused, and the engine passes over the billing plugin (class missing or without
		// onCreate) while the account plugin starts.
		assertTrue(logs("FiveRocks").contains("init YOUR_FIVEROCKS_APP_ID"));
		assertTrue(logs("AppsFlyerLib").contains("sendTracking"));
		assertTrue(logs("XigncodeClient").contains("initialize refused"));
		assertTrue(logs("GiderosApplication").contains("plugin passed over com.quanolor.android.plugins.iab.Iab"));
		assertTrue(logs("GiderosApplication").contains("plugin started kr.co.callalin.npaccount.NPAForGideros"));
		// Starting NPAForGideros leaves an NPAccount instance behind.
		assertNotNull(NPAccount.getInstance());
	}

	/**
	 * Reads the file in which the activity stores the URI it was launched or re-launched with.
	 */
	private static String intentFile() throws Exception {
		return new String(Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath("intent.txt").toPath()));
	}

	@Test
	public void launchUriIsSavedAndNewIntentsFollowTheirScheme() throws Exception {
		ActivityController<MTCGActivity> controller = Robolectric.buildActivity(MTCGActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("mtcg://open?stage=3"))).setup();
		// The launch URI is saved whole, query included.
		assertEquals("mtcg://open?stage=3", intentFile());
		Intent first = controller.get().getIntent();
		// A new intent with a URI rewrites the file but does not replace getIntent(); one without
		// a URI replaces getIntent() and leaves the file as it was.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mtcg://open?stage=4")));
		assertEquals("mtcg://open?stage=4", intentFile());
		assertEquals(first, controller.get().getIntent());
		Intent plain = new Intent(Intent.ACTION_MAIN);
		controller.newIntent(plain);
		assertEquals(plain, controller.get().getIntent());
		assertEquals("mtcg://open?stage=4", intentFile());
	}

	@Test
	public void lifecycleReachesEngineAndPlayStartsWhenResumedAndFocused() {
		ActivityController<MTCGActivity> controller = Robolectric.buildActivity(MTCGActivity.class).setup();
		// Setup alone resumes the activity, but the engine's onResume also waits for window focus.
		assertFalse(logs("GiderosApplication").contains("onResume"));
		controller.windowFocusChanged(true);
		assertEquals(1, Collections.frequency(logs("GiderosApplication"), "onResume"));
		// controller.pause() already runs onPause, and the extra direct call must not log a second
		// engine onPause, so the count stays 1.
		controller.pause();
		controller.get().onPause();
		assertEquals(1, Collections.frequency(logs("GiderosApplication"), "onPause"));
		// After restart and resume, a second engine onResume follows.
		controller.stop().restart().resume();
		assertEquals(2, Collections.frequency(logs("GiderosApplication"), "onResume"));
		controller.get().onLowMemory();
		controller.pause().stop().destroy();
		// The log from the first onStart on must match exactly, so no engine call may be doubled,
		// dropped or reordered.
		List<String> log = logs("GiderosApplication");
		assertEquals(Arrays.asList("onStart", "onResume", "onPause", "onStop", "onRestart", "onStart", "onResume",
				"onLowMemory", "onPause", "onStop", "onDestroy"), log.subList(log.indexOf("onStart"), log.size()));
	}

	@Test
	public void touchesReachEngineWithEveryPointer() {
		MTCGActivity activity = Robolectric.buildActivity(MTCGActivity.class).setup().get();
		// The pointers get ids 7 and 8 (p + 7). POINTER_DOWN and POINTER_UP carry index 1 above
		// ACTION_POINTER_INDEX_SHIFT, which must come out as actionIndex=1.
		int[][] points = { { 10, 20 }, { 30, 40 } };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL };
		// Pointers per event: one goes down, a second joins, both move, the second lifts while
		// both are still in the event, the first lifts alone, then a two-pointer cancel.
		int[] counts = { 1, 2, 2, 2, 1, 2 };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[counts[i]];
			MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[counts[i]];
			for (int p = 0; p < counts[i]; p++) {
				properties[p] = new MotionEvent.PointerProperties();
				properties[p].id = p + 7;
				coords[p] = new MotionEvent.PointerCoords();
				coords[p].x = points[p][0];
				coords[p].y = points[p][1];
			}
			// onTouch is called with a null view and must report every event as consumed.
			assertTrue(activity.onTouch(null, MotionEvent.obtain(0, 0, actions[i], counts[i], properties, coords, 0, 0, 1, 1, 0, 0, 0, 0)));
		}
		List<String> log = logs("GiderosApplication");
		// The last six engine lines pair each action with Begin, Move, End or Cancel and list
		// every pointer in the event, not only the acting one.
		assertEquals(Arrays.asList("onTouchesBegin id=[7] x=[10] y=[20] actionIndex=0",
				"onTouchesBegin id=[7, 8] x=[10, 30] y=[20, 40] actionIndex=1",
				"onTouchesMove id=[7, 8] x=[10, 30] y=[20, 40]",
				"onTouchesEnd id=[7, 8] x=[10, 30] y=[20, 40] actionIndex=1",
				"onTouchesEnd id=[7] x=[10] y=[20] actionIndex=0",
				"onTouchesCancel id=[7, 8] x=[10, 30] y=[20, 40]"), log.subList(log.size() - 6, log.size()));
	}

	@Test
	public void keysReachEngineAndDeclinedBackFinishes() {
		MTCGActivity activity = Robolectric.buildActivity(MTCGActivity.class).setup().get();
		// The engine's onKeyDown and onKeyUp return false, so back counts as declined and the
		// activity finishes.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(logs("GiderosApplication").containsAll(Arrays.asList("onKeyDown 4", "onKeyUp 4")));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void activityResultReachesEngineAndAccount() {
		MTCGActivity activity = Robolectric.buildActivity(MTCGActivity.class).setup().get();
		// The terms result must reach both the engine, which logs REQUEST_TERMS as 38921 and
		// RESULT_OK as -1 with no data, and the account SDK, after which getNPSN answers the
		// temporary 77.
		NPPrefCtl.getInstance().setTempNPSN(77);
		activity.onActivityResult(NPAccount.REQUEST_TERMS, Activity.RESULT_OK, null);
		assertTrue(logs("GiderosApplication").contains("onActivityResult 38921 -1 null"));
		assertEquals(77, NPPrefCtl.getInstance().getNPSN());
	}
}
