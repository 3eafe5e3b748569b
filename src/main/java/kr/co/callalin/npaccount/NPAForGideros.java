package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;

import com.quanolor.android.player.WeakActivityHolder;

/** The account SDK as a plugin of the game engine. */
public class NPAForGideros {
	public static void onCreate() {
		NPAccount.getInstance(WeakActivityHolder.get());
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		NPAccount.getInstance(activity).onActivityResult(activity, requestCode, resultCode, data, null);
	}
}
