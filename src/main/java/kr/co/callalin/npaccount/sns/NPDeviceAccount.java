/*
 * Signs in with an account of one type already on the device. login opens the platform account
 * chooser, and onActivityResult takes the chosen name and any cached auth token and passes them to
 * the pending listener. NPAccount uses that name and token as id and password. The chosen name
 * stays in memory and marks the account as connected for the user-info, token and connect checks
 * until logout. For the first type the name and token are also saved in preferences.
 */
package kr.co.callalin.npaccount.sns;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import kr.co.callalin.npaccount.NPPrefCtl;
import kr.co.callalin.npaccount.resultset.NPResult;

/**
 * Sign-in with an account the device holds (Google, Facebook, Daum): the platform account chooser
 * picks it, and its name and auth token go to the account server.
 */
public class NPDeviceAccount extends NPSns {
	public static final String TYPE_GOOGLE = "com.google";
	public static final String TYPE_FACEBOOK = "com.facebook.auth.login";
	public static final String TYPE_DAUM = "com.daum";

	private final String accountType;
	private final int requestCode;
	private final int failCode;
	private final int notConnectedCode;
	/**
	 * Only one sign-in is pending at a time; a second login replaces the listener.
	 */
	private NPSnsListener pendingListener;
	/**
	 * Null means not connected for getUserInfo, getAccessToken and isConnect.
	 */
	private String accountName;
	private String accessToken;

	public NPDeviceAccount(Context applicationContext, String accountType, int requestCode, int failCode, int notConnectedCode) {
		super(applicationContext);
		this.accountType = accountType;
		this.requestCode = requestCode;
		this.failCode = failCode;
		this.notConnectedCode = notConnectedCode;
	}

	@Override
	public String getServiceName() {
		return accountType;
	}

	@Override
	public void login(Activity activity, NPSnsListener listener) {
		pendingListener = listener;
		// The result comes back to the activity, which must forward it here through
		// NPAccount.onActivityResult.
		activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
				new String[] { accountType }, false, null, null, null, null), requestCode);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Results for other codes, or with no pending login, are ignored. That allows NPAccount to
		// forward every result to each device account.
		if (requestCode != this.requestCode || pendingListener == null)
			return;
		NPSnsListener listener = pendingListener;
		// Cleared before the listener runs, so the same result cannot answer twice.
		pendingListener = null;
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onResult(failCode, "canceled", null);
			return;
		}
		accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		String token = null;
		try {
			// peekAuthToken returns only a cached token and never prompts. With no token, an empty
			// string is sent.
			token = AccountManager.get(activity).peekAuthToken(new Account(accountName, accountType), accountType);
		} catch (SecurityException e) {
			// only the account type's authenticator may peek its tokens
		}
		accessToken = token == null ? "" : token;
		if (TYPE_GOOGLE.equals(accountType)) {
			NPPrefCtl.getInstance().setGPlusID(accountName);
			NPPrefCtl.getInstance().setGPlusToken(accessToken);
		}
		Bundle bundle = new Bundle();
		bundle.putString("KEY_ID", accountName);
		bundle.putString("KEY_ACCESSTOKEN", accessToken);
		listener.onResult(0, "", bundle);
	}

	@Override
	public void logout(Context applicationContext, NPSnsListener listener) {
		accountName = null;
		accessToken = null;
		if (TYPE_GOOGLE.equals(accountType)) {
			NPPrefCtl.getInstance().setGPlusID("");
			NPPrefCtl.getInstance().setGPlusToken("");
		}
		if (listener != null) listener.onResult(0, "", null);
	}

	@Override
	public void getUserInfo(Context applicationContext, NPSnsListener listener) {
		if (accountName == null) {
			listener.onResult(notConnectedCode, "not connected", null);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("KEY_ID", accountName);
		bundle.putString("KEY_ACCOUNTNAME", accountName);
		int at = accountName.indexOf('@');
		bundle.putString("KEY_PERSON_NAME", at < 0 ? accountName : accountName.substring(0, at));
		bundle.putString("KEY_BIRTHDAY", null);
		listener.onResult(0, "", bundle);
	}

	/** A device account has no friends list. */
	@Override
	public void getFriends(Context applicationContext, boolean isNext, NPSnsFriendsListener listener) {
		listener.onResult(NPResult.CODE_GET_FRIENDS_FAILED, "no friends list", false, new ArrayList<NPSnsUser>());
	}

	@Override
	public void getAccessToken(Context applicationContext, NPSnsListener listener) {
		if (accountName == null) {
			listener.onResult(notConnectedCode, "not connected", null);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("KEY_SNS_NAME", accountType);
		bundle.putString("KEY_ACCESSTOKEN", accessToken);
		listener.onResult(0, "", bundle);
	}

	@Override
	public void isConnect(Context applicationContext, NPSnsListener listener) {
		// Connected means a name was chosen and logout has not run since.
		listener.onResult(accountName == null ? notConnectedCode : 0, "", null);
	}
}
