/*
 * Gives the SDK's string resources in the language and country that NPAccount took from the device
 * locale. When no NPAccount exists yet, the context's own strings are used. It also maps network
 * and login error codes to shared texts, so screens show one wording for each kind of failure.
 */
package com.callalin.npaccount;

import android.content.Context;
import android.content.res.Configuration;
import android.webkit.WebViewClient;

import java.util.Locale;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPResult;

/** The SDK's texts in the account's language. */
public class NPStringResource {
	/**
	 * Example: language "ko" and country "KR" give a context whose resources resolve as for that
	 * locale, and Android's normal fallback applies when no matching resource exists.
	 */
	public static String getText(Context context, int resId) {
		NPAccount npAccount = NPAccount.getInstance();
		if (npAccount == null || npAccount.getLanguage() == null)
			return context.getString(resId);
		// The configuration is copied, so the caller's context keeps its own locale. A new
		// configuration context is created on each call.
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(new Locale(npAccount.getLanguage().getLanguageCode(), npAccount.getCountry().getCountryCode()));
		return context.createConfigurationContext(configuration).getString(resId);
	}

	/** A text for a WebViewClient network error; null for other errors. */
	public static String getWebViewClientErrorText(Context context, int errorCode) {
		// Host lookup, connect and timeout failures share the network_error text that
		// convertErrorText also uses.
		switch (errorCode) {
		case WebViewClient.ERROR_HOST_LOOKUP:
		case WebViewClient.ERROR_CONNECT:
		case WebViewClient.ERROR_TIMEOUT:
			return getText(context, R.string.network_error);
		default:
			return null;
		}
	}

	/** Puts the text for the codes it knows into errorText and leaves the rest. */
	public static void convertErrorText(Context context, NPResult result) {
		// Codes with no case here leave errorText unchanged, so callers can show it directly.
		switch (result.errorCode) {
		case NPResult.CODE_NETWORK_UNAVAILABLE:
		case NPResult.CODE_NETWORK_TIMEOUT:
			result.errorText = getText(context, R.string.network_error);
			break;
		case NPResult.CODE_RECOVERY_USER_WRONG_ID_PW_ERROR:
		case NPResult.CODE_EMAIL_LOGIN_PASSWORD_INVAILD:
			result.errorText = getText(context, R.string.wrong_id_password);
			break;
		case NPResult.CODE_LOGIN_USER_CANCELED:
			result.errorText = getText(context, R.string.login_canceled);
			break;
		}
	}
}
