/*
 * Hosts the game engine in a single GL surface view and forwards lifecycle, focus, touch, key and
 * activity-result events to the engine singleton. onCreate saves any URI the activity was opened
 * with, starts analytics and the anti-cheat client, and then hands the plugin class list to the
 * engine. mHasFocus and mPlaying together decide when the engine and GL view are resumed or
 * paused. The static blocks load the native libraries in a set order before any instance exists.
 */
package com.quanolor.android;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.quanolor.android.player.GiderosApplication;
import com.quanolor.android.player.WeakActivityHolder;
import com.wellbia.xigncode.XigncodeClient;
import com.wellbia.xigncode.XigncodeClientSystem;

import io.fiverocks.android.FiveRocks;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import kr.co.callalin.npaccount.NPAForGideros;

public class MTCGActivity extends Activity implements View.OnTouchListener,
		XigncodeClientSystem.Callback {
	private GLSurfaceView mGLView;
	private MTCGUtility mtcgUtility;
	private boolean mHasFocus = false;
	private boolean mPlaying = false;
	/**
	 * Scratch buffers for one touch event, reused on every call; slot i holds the pointer id and
	 * integer coordinates of pointer i, for at most 256 pointers.
	 */
	int id[] = new int[256];
	int x[] = new int[256];
	int y[] = new int[256];

	// 5rocks
	public static final String FiveRocks_AppId = "YOUR_FIVEROCKS_APP_ID";
	public static final String FiveRocks_AppKey = "YOUR_FIVEROCKS_APP_KEY";

	/**
	 * Static, so it is shared across every instance and outlives any one activity. Pause and focus
	 * loss clear it, while resume and focus gain set it.
	 */
	private static boolean activityVisible = false;

	private static boolean activityRunning = false;

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static boolean isActivityRunning() {
		return activityRunning;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// A launch by URI writes its data string to the private file intent.txt, and an empty
		// string if the URI has none. This runs before super.onCreate and overwrites any earlier
		// content.
		if (intent.getScheme() != null) {
			String data = intent.getDataString();
			if (data == null)
				data = "";

			try {
				FileOutputStream fOut = openFileOutput("intent.txt",
						MODE_PRIVATE);
				OutputStreamWriter osw = new OutputStreamWriter(fOut);
				osw.write(data);
				osw.flush();
				osw.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		super.onCreate(savedInstanceState);

		FiveRocks.init(this, FiveRocks_AppId, FiveRocks_AppKey);
		
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_KEY");
		AppsFlyerLib.sendTracking(this);

		mGLView = new GiderosGLSurfaceView(this);

		setContentView(mGLView);
		mGLView.setOnTouchListener(this);

		// The activity holder and the utility singleton are set before the engine's onCreate runs
		// below, so both are in place during plugin startup.
		WeakActivityHolder.set(this);
		mtcgUtility = new MTCGUtility(this);
		XigncodeClient zClient = XigncodeClient.getInstance();
		int nRet = zClient.initialize(this, "YOUR_XIGNCODE_LICENSE", "", this);
		// A nonzero result from the anti-cheat client is sent to OnHackDetected with the info
		// "InitFail".
		if (nRet != 0) {
			this.OnHackDetected(nRet, "InitFail");
		}

		// The engine loads the plugin classes named in externalClasses; that static array is
		// filled before any instance runs.
		GiderosApplication.onCreate(externalClasses);
		activityRunning = true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// An intent without a scheme becomes the activity's intent. An intent with a scheme only
		// rewrites intent.txt and leaves getIntent unchanged.
		if (intent.getScheme() == null) {
			super.onNewIntent(intent);
			setIntent(intent);
		} else {
			String data = intent.getDataString();
			if (data == null)
				data = "";

			try {
				FileOutputStream fOut = openFileOutput("intent.txt",
						MODE_PRIVATE);
				OutputStreamWriter osw = new OutputStreamWriter(fOut);
				osw.write(data);
				osw.flush();
				osw.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		FiveRocks.onActivityStart(this);
		GiderosApplication.getInstance().onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		GiderosApplication.getInstance().onRestart();
	}

	@Override
	public void onStop() {
		// Runs in the reverse order of onStart: the engine stops first, then analytics, then the
		// framework.
		GiderosApplication.getInstance().onStop();
		FiveRocks.onActivityStop(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		activityRunning = false;

		GiderosApplication.onDestroy();
		XigncodeClient zClient = XigncodeClient.getInstance();
		zClient.cleanup();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		activityVisible = false;

		// The mPlaying guard pauses the engine and GL view only once, even if onPause follows a
		// focus loss.
		if (mPlaying) {
			GiderosApplication.getInstance().onPause();
			mGLView.onPause();
			mPlaying = false;
		}

		XigncodeClient zClient = XigncodeClient.getInstance();
		zClient.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		activityVisible = true;

		super.onResume();

		// Resuming needs both onResume and window focus. If focus arrives later,
		// onWindowFocusChanged does the resume, and mPlaying stops it from happening twice.
		if (mHasFocus && !mPlaying) {
			mGLView.onResume();
			GiderosApplication.getInstance().onResume();
			mPlaying = true;
		}

		XigncodeClient zClient = XigncodeClient.getInstance();
		zClient.onResume();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		GiderosApplication application = GiderosApplication.getInstance();
		if (application != null)
			application.onLowMemory();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GiderosApplication.getInstance().onActivityResult(requestCode,
				resultCode, data);
		NPAForGideros.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Losing focus clears mHasFocus and visibility but never pauses the engine; only onPause
		// does that.
		mHasFocus = hasFocus;

		activityVisible = hasFocus;
		if (mHasFocus && !mPlaying) {
			mGLView.onResume();
			GiderosApplication.getInstance().onResume();
			mPlaying = true;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		GiderosApplication application = GiderosApplication.getInstance();
		if (application != null) {
			int size = event.getPointerCount();

			// Every current pointer is copied, not just the one that changed, so the engine
			// receives the whole touch set.
			for (int i = 0; i < size; i++) {
				id[i] = event.getPointerId(i);
				x[i] = (int) event.getX(i);
				y[i] = (int) event.getY(i);
			}

			int action = event.getActionMasked();
			boolean isPointer = (action == MotionEvent.ACTION_POINTER_DOWN)
					|| (action == MotionEvent.ACTION_POINTER_UP);
			// The index of the pointer that changed only has meaning for secondary pointer events;
			// for example, a second finger going down gives size 2 and actionIndex 1. Primary down
			// and up use 0.
			int actionIndex = isPointer ? event.getActionIndex() : 0;

			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				application.onTouchesBegin(size, id, x, y, actionIndex);
				break;
			case MotionEvent.ACTION_MOVE:
				application.onTouchesMove(size, id, x, y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				application.onTouchesEnd(size, id, x, y, actionIndex);
				break;
			case MotionEvent.ACTION_CANCEL:
				application.onTouchesCancel(size, id, x, y);
				break;
			}

			// Touches are consumed whenever the engine exists, even for actions the switch
			// ignores. Before the engine exists they return false to the view.
			return true;
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		GiderosApplication application = GiderosApplication.getInstance();
		// The engine gets the first chance at each key, and only keys it does not handle go to the
		// default activity handling.
		if (application != null && application.onKeyDown(keyCode, event))
			return true;

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		GiderosApplication application = GiderosApplication.getInstance();
		if (application != null && application.onKeyUp(keyCode, event))
			return true;

		return super.onKeyUp(keyCode, event);
	}

	/*******************************************************************************************
	 * XIGNCODE
	 ******************************************************************************************/
	public int SendPacket(byte[] buffer) {
		// Returns 0 without sending anything from the buffer.
		return 0;
	}

	public void OnLog(String msg) {
	}

	public void OnHackDetected(int code, String info) {
	}

	/*******************************************************************************************
	 * LIBRARY LOAD ORDER
	 ******************************************************************************************/
	// 1) zlib
	static {
		// Static initializers run from top to bottom when the class is first initialized, so zlib
		// loads before the engine libraries and the project library loads before the analytics
		// ones.
		System.loadLibrary("zlib");
	}

	// 2) Gideros libraries and plugins
	static {
		System.loadLibrary("gvfs");
		System.loadLibrary("lua");
		System.loadLibrary("gideros");
		System.loadLibrary("luasocket");
		System.loadLibrary("lfs");
		System.loadLibrary("lsqlite3");
		System.loadLibrary("json");
		System.loadLibrary("bitop");
		System.loadLibrary("gmedia");
		System.loadLibrary("facebook");
		System.loadLibrary("iab");
		System.loadLibrary("NPAccountForGideros");
	}

	// 3) Project Library
	static {
		System.loadLibrary("mtcg");
	}

	// 4) 5rocks libraries
	static {
		FiveRocks.loadSharedLibrary();
		System.loadLibrary("fiverockslua");
	}

	/*******************************************************************************************
	 * PLUGINS INIT
	 ******************************************************************************************/
	private static String externalClasses[] = {
            "com.quanolor.android.plugins.iab.Iab",
            "com.quanolor.android.plugins.media.GMedia",
			"com.quanolor.android.plugins.facebook.GFacebook",
			"kr.co.callalin.npaccount.NPAForGideros",
	};
}
