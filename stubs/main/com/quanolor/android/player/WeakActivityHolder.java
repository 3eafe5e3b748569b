/*
 * Stand-in for the Gideros engine's holder of the running activity (part of the engine, not rebuilt).
 */
package com.quanolor.android.player;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class WeakActivityHolder {
	private static WeakReference<Activity> activity = new WeakReference<Activity>(null);

	public static void set(Activity a) {
		activity = new WeakReference<Activity>(a);
	}

	public static Activity get() {
		return activity.get();
	}
}
