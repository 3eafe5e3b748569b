/*
 * Stand-in for the Gideros engine, which is native and not rebuilt here. It starts the plugins it is
 * handed and logs every call with its arguments (tag GiderosApplication), so a run can read what the
 * engine was handed.
 */
package com.quanolor.android.player;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Arrays;

public class GiderosApplication {
	private static final String TAG = "GiderosApplication";
	private static GiderosApplication instance;

	public static void onCreate(String[] pluginClassNames) {
		instance = new GiderosApplication();
		Log.d(TAG, "onCreate " + Arrays.toString(pluginClassNames));
		for (String name : pluginClassNames) {
			try {
				Class.forName(name).getMethod("onCreate").invoke(null);
				Log.d(TAG, "plugin started " + name);
			} catch (ClassNotFoundException | NoSuchMethodException e) {
				Log.d(TAG, "plugin passed over " + name);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static GiderosApplication getInstance() {
		return instance;
	}

	public static void onDestroy() {
		Log.d(TAG, "onDestroy");
		instance = null;
	}

	public void onStart() { Log.d(TAG, "onStart"); }

	public void onRestart() { Log.d(TAG, "onRestart"); }

	public void onStop() { Log.d(TAG, "onStop"); }

	public void onPause() { Log.d(TAG, "onPause"); }

	public void onResume() { Log.d(TAG, "onResume"); }

	public void onLowMemory() { Log.d(TAG, "onLowMemory"); }

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
	}

	public void onSurfaceCreated() { Log.d(TAG, "onSurfaceCreated"); }

	public void onSurfaceChanged(int width, int height) { Log.d(TAG, "onSurfaceChanged " + width + " " + height); }

	/**
	 * Draws nothing in this stub, whereas the Gideros engine renders each frame from this call.
	 */
	public void onDrawFrame() { }

	public void onTouchesBegin(int size, int[] id, int[] x, int[] y, int actionIndex) {
		touches("onTouchesBegin", size, id, x, y, " actionIndex=" + actionIndex);
	}

	public void onTouchesMove(int size, int[] id, int[] x, int[] y) {
		touches("onTouchesMove", size, id, x, y, "");
	}

	public void onTouchesEnd(int size, int[] id, int[] x, int[] y, int actionIndex) {
		touches("onTouchesEnd", size, id, x, y, " actionIndex=" + actionIndex);
	}

	public void onTouchesCancel(int size, int[] id, int[] x, int[] y) {
		touches("onTouchesCancel", size, id, x, y, "");
	}

	private void touches(String name, int size, int[] id, int[] x, int[] y, String rest) {
		Log.d(TAG, name + " id=" + Arrays.toString(Arrays.copyOf(id, size)) + " x=" + Arrays.toString(Arrays.copyOf(x, size))
				+ " y=" + Arrays.toString(Arrays.copyOf(y, size)) + rest);
	}

	/** The stand-in handles no key. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown " + keyCode);
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyUp " + keyCode);
		return false;
	}
}
