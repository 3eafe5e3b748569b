/*
 * Abstract base for one sign-in service: a subclass logs in through an activity, finishes any
 * sign-in that returns through onActivityResult, and answers its other calls through
 * NPSnsListener, or NPSnsFriendsListener for friends, with an error code, a detail text and a
 * result.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** A sign-in service whose id and tokens the account server takes. */
public abstract class NPSns {
	/**
	 * Kept from construction for subclasses, although every abstract call is also handed a context
	 * of its own.
	 */
	protected Context applicationContext;

	public NPSns(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	public abstract String getServiceName();

	public abstract void login(Activity activity, NPSnsListener listener);

	public abstract void logout(Context applicationContext, NPSnsListener listener);

	public abstract void getUserInfo(Context applicationContext, NPSnsListener listener);

	public abstract void getFriends(Context applicationContext, boolean isNext, NPSnsFriendsListener listener);

	public abstract void getAccessToken(Context applicationContext, NPSnsListener listener);

	public abstract void isConnect(Context applicationContext, NPSnsListener listener);

	/** Finishes a sign-in that went through another activity. */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
