package com.callalin.npaccount.listener;

import android.os.SystemClock;
import android.view.View;

/** Drops a click that comes within a second of the last one taken. */
public abstract class NPSingleClickListener implements View.OnClickListener {
	private static final long MIN_CLICK_INTERVAL = 1000;
	private long lastClickTime = -MIN_CLICK_INTERVAL;

	@Override
	public final void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime < MIN_CLICK_INTERVAL)
			return;
		lastClickTime = now;
		onSingleClick(v);
	}

	public abstract void onSingleClick(View v);
}
