/*
 * Keeps one process-wide instance built from the app's resources. Login goes through the account
 * server: guest and SNS logins first get an id and token, then loginAccount posts them and stores
 * the answered keys as temp keys. Those keys become the account's own keys at once, or only after
 * the terms screen returns RESULT_OK through onActivityResult. Requests run on their own threads,
 * so listeners are called off the UI thread. It also sets the static page-server address that the
 * notice and join screens build their URLs from.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.callalin.npaccount.NPTermsActivity;
import com.callalin.npaccount.NPNoticeActivity;
import com.callalin.npaccount.NXJoinUserAuthWebActivity;
import com.callalin.npaccount.R;
import com.callalin.npaccount.view.NPProgressDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import kr.co.callalin.npaccount.request.NPRequest;
import kr.co.callalin.npaccount.request.NPRequestType;
import kr.co.callalin.npaccount.resultset.NPLoginResult;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPTerm;
import kr.co.callalin.npaccount.sns.NPDeviceAccount;
import kr.co.callalin.npaccount.sns.NPSns;
import kr.co.callalin.npaccount.sns.NPSnsListener;
import kr.co.callalin.npaccount.sns.NPTwitter;

/**
 * The account SDK's entry: logs in through the account server (guest, SNS, Nexon.com, email), gates
 * new accounts behind the terms screen and opens the page server's screens.
 */
public class NPAccount {
	/**
	 * Sent as the loginType parameter. The default type and email are handled by the login screens
	 * through loginAccount; login rejects them as unknown.
	 */
	public static final int LOGIN_TYPE_NEXON_COM = 1;
	public static final int LOGIN_TYPE_EMAIL = 4;
	public static final int LOGIN_TYPE_DAUM = 5;
	public static final int LOGIN_TYPE_FACEBOOK = 101;
	public static final int LOGIN_TYPE_TWITTER = 102;
	public static final int LOGIN_TYPE_GOOGLE = 103;
	public static final int LOGIN_TYPE_GUEST = 9999;

	/**
	 * These three codes are the only ones onActivityResult answers. The device accounts use 38951
	 * to 38953, so their results never overlap.
	 */
	public static final int REQUEST_TERMS = 38921;
	public static final int REQUEST_NEXON_COM_LOGIN = 38931;
	public static final int REQUEST_EMAIL_LOGIN = 38941;

	public interface NPListener {
		void onResult(NPResult result);
	}

	public static class NPLanguage {
		private final String languageCode;

		NPLanguage(String languageCode) { this.languageCode = languageCode; }

		public String getLanguageCode() { return languageCode; }
	}

	public static class NPCountry {
		private final String countryCode;

		NPCountry(String countryCode) { this.countryCode = countryCode; }

		public String getCountryCode() { return countryCode; }
	}

	/**
	 * Null until the first getInstance(context), so the no-argument getInstance and
	 * NPStringResource must handle null.
	 */
	private static NPAccount instance;

	public String serviceID;
	private final Context context;
	private final String clientId;
	private final String accountServer;
	private final boolean global;
	private final NPLanguage language;
	private final NPCountry country;
	private final NPPrefCtl pref;
	private NPTwitter twitter;
	private final NPDeviceAccount gPlus;
	private final NPDeviceAccount facebook;
	private final NPDeviceAccount daum;
	/**
	 * Only one notice listener is held. A second showNotice replaces the first before it hears
	 * anything.
	 */
	private NPListener noticeListener;

	private NPAccount(Context context) {
		this.context = context;
		serviceID = context.getString(R.string.np_service_id);
		clientId = context.getString(R.string.np_client_id);
		accountServer = context.getString(R.string.np_account_server);
		// This is a side effect on a static field, so page-server URLs are empty until the first
		// instance is built.
		NPRequestType.AWS_PAGE_SERVER = context.getString(R.string.np_page_server);
		global = context.getResources().getBoolean(R.bool.np_global);
		// The locale is read once, so later locale changes do not reach requests or
		// NPStringResource.
		Locale locale = context.getResources().getConfiguration().locale;
		language = new NPLanguage(locale.getLanguage());
		country = new NPCountry(locale.getCountry());
		pref = NPPrefCtl.getInstance(context, clientId);
		gPlus = new NPDeviceAccount(context, NPDeviceAccount.TYPE_GOOGLE, 38951,
				NPResult.CODE_GPLUS_LOGIN_FAIL, NPResult.CODE_GPLUS_NOT_CONNECTED);
		facebook = new NPDeviceAccount(context, NPDeviceAccount.TYPE_FACEBOOK, 38952,
				NPResult.CODE_FBLOGIN_FAIL, NPResult.CODE_FB_NOT_CONNECT);
		daum = new NPDeviceAccount(context, NPDeviceAccount.TYPE_DAUM, 38953,
				NPResult.CODE_DAUMCHN_ACCESS_DENIED, NPResult.CODE_SNS_NOT_CONNECTED);
	}

	public static synchronized NPAccount getInstance(Context context) {
		if (instance == null)
			instance = new NPAccount(context.getApplicationContext());
		return instance;
	}

	public static NPAccount getInstance() {
		return instance;
	}

	public NPLanguage getLanguage() { return language; }

	public NPCountry getCountry() { return country; }

	public boolean isGlobal() { return global; }

	public int getLoginType() { return pref.getLoginType(); }

	public NPSns getGPlus() { return gPlus; }

	/** Runs the request on its own thread and hands its answer to the request's listener there. */
	public void sendRequest(final NPRequest request) {
		// These three keys overwrite any same-named parameters the request set.
		request.parameters.put("serviceID", serviceID);
		request.parameters.put("language", language.getLanguageCode());
		request.parameters.put("country", country.getCountryCode());
		new Thread(new Runnable() {
			@Override
			public void run() {
				NPResult result;
				try {
					String answer = post(accountServer + request.path, request.parameters);
					// Gson answers null for an empty body, which becomes a parse error.
					result = new Gson().fromJson(answer, request.resultClass);
					if (result == null)
						result = new NPResult(NPResult.CODE_PARSE_ERR2, "empty answer");
				} catch (SocketTimeoutException e) {
					result = new NPResult(NPResult.CODE_NETWORK_TIMEOUT, e.toString());
				} catch (IOException e) {
					result = new NPResult(NPResult.CODE_NETWORK_UNAVAILABLE, e.toString());
				} catch (JsonParseException e) {
					result = new NPResult(NPResult.CODE_PARSE_ERR2, e.toString());
				}
				// The listener runs on this worker thread. UI callers must switch threads
				// themselves.
				if (request.listener != null)
					request.listener.onResult(result);
			}
		}).start();
	}

	private static String post(String url, Map<String, String> parameters) throws IOException {
		StringBuilder body = new StringBuilder();
		// Example: {a="x y", b=null} gives "a=x+y&b=". The order follows the request's
		// LinkedHashMap.
		for (Map.Entry<String, String> e : parameters.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		try {
			out.write(body.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
		// Codes of 400 and above read the error stream, so a JSON error body from the server is
		// still parsed into a result.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				answer.write(buffer, 0, n);
		} finally {
			in.close();
		}
		return answer.toString("UTF-8");
	}

	public void login(final Activity activity, final int loginType, final NPListener listener) {
		// Bridges each SNS sign-in to the account server: on success the SNS id and token become
		// the id and password of loginAccount.
		NPSnsListener snsListener = new NPSnsListener() {
			@Override
			public void onResult(int errorCode, String errorDetail, Bundle bundle) {
				if (errorCode != 0)
					listener.onResult(new NPResult(errorCode, errorDetail));
				else
					loginAccount(activity, loginType, bundle.getString("KEY_ID"), bundle.getString("KEY_ACCESSTOKEN"), listener);
			}
		};
		switch (loginType) {
		case LOGIN_TYPE_GUEST:
			SharedPreferences prefs = context.getSharedPreferences("NPlay." + clientId, Context.MODE_PRIVATE);
			// The guest id is a random UUID made once per clientId and kept in preferences. Later
			// guest logins send the same id, and commit writes it synchronously.
			String deviceId = prefs.getString("guest_device_id", "");
			if (deviceId.equals("")) {
				deviceId = UUID.randomUUID().toString();
				prefs.edit().putString("guest_device_id", deviceId).commit();
			}
			loginAccount(activity, loginType, deviceId, "", listener);
			break;
		case LOGIN_TYPE_TWITTER:
			String consumerKey = pref.getTwitterConsumerKey();
			String consumerSecret = pref.getTwitterConsumerSecret();
			String callbackURL = pref.getTwitterCallbackURL();
			if (consumerKey.equals("") || consumerSecret.equals("") || callbackURL.equals("")) {
				listener.onResult(new NPResult(NPResult.CODE_NEED_CHECK_TWITTER_SETTING, "twitter setting is empty"));
				return;
			}
			// The Twitter client is built once and reused. A constructor failure is reported as a
			// settings error.
			try {
				if (twitter == null)
					twitter = new NPTwitter(context, consumerKey, consumerSecret, callbackURL);
			} catch (Exception e) {
				listener.onResult(new NPResult(NPResult.CODE_NEED_CHECK_TWITTER_SETTING, e.toString()));
				return;
			}
			twitter.login(activity, snsListener);
			break;
		case LOGIN_TYPE_GOOGLE:
			gPlus.login(activity, snsListener);
			break;
		case LOGIN_TYPE_FACEBOOK:
			facebook.login(activity, snsListener);
			break;
		case LOGIN_TYPE_DAUM:
			daum.login(activity, snsListener);
			break;
		default:
			// LOGIN_TYPE_NEXON_COM and LOGIN_TYPE_EMAIL also end here.
			listener.onResult(new NPResult(NPResult.CODE_INVALID_ARGS, "unknown login type " + loginType));
		}
	}

	/**
	 * The account-server login of every path. The keys it answers are kept as temp keys; an account
	 * with terms to agree opens the terms screen for result from activity, else the keys are taken
	 * at once and the listener hears code 0. For SNS logins the password is the SNS token.
	 */
	public void loginAccount(final Activity activity, final int loginType, final String id, String password, final NPListener listener) {
		NPRequest request = new NPRequest("login", NPLoginResult.class, new NPListener() {
			@Override
			public void onResult(NPResult result) {
				// Errors pass through unchanged, and no temp key is written.
				if (result.errorCode != 0) {
					listener.onResult(result);
					return;
				}
				NPLoginResult login = (NPLoginResult) result;
				pref.setTempLoginType(loginType);
				pref.setTempNPSN(login.npsn);
				pref.setTempNPToken(login.npToken);
				pref.setTempMasterKey(login.masterKey);
				if (loginType == LOGIN_TYPE_EMAIL)
					pref.setTempEmailAccountID(id);
				// On this path the listener is not called now. The answer comes later from
				// onActivityResult with REQUEST_TERMS, on the activity that started the terms
				// screen.
				if (login.needAgreeTerms) {
					// The answer arrives on the request thread, and startActivityForResult is
					// called on the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.startActivityForResult(new Intent(activity, NPTermsActivity.class), REQUEST_TERMS);
						}
					});
				} else {
					// Without terms to agree, the temp keys become the account's keys before the
					// caller hears code 0.
					pref.copyFromTempKeys();
					listener.onResult(result);
				}
			}
		});
		request.parameters.put("loginType", String.valueOf(loginType));
		request.parameters.put("id", id);
		request.parameters.put("password", password);
		sendRequest(request);
	}

	/** Results for the terms screen, the login screens and the SNS sign-ins; listener may be null. */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, NPListener listener) {
		// All three device accounts get every result, and each ignores codes other than its own.
		gPlus.onActivityResult(activity, requestCode, resultCode, data);
		facebook.onActivityResult(activity, requestCode, resultCode, data);
		daum.onActivityResult(activity, requestCode, resultCode, data);
		if (requestCode != REQUEST_TERMS && requestCode != REQUEST_NEXON_COM_LOGIN && requestCode != REQUEST_EMAIL_LOGIN)
			return;
		int code = 0;
		// For the login screens, RESULT_OK needs no copy because loginAccount already took the
		// keys.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_TERMS)
				pref.copyFromTempKeys();
		} else {
			// Example: a login screen closed with RESULT_CANCELED and no data gives
			// CODE_LOGIN_USER_CANCELED. A withdrawal answer carries its code in the errorCode
			// extra.
			code = data == null ? NPResult.CODE_LOGIN_USER_CANCELED
					: data.getIntExtra("errorCode", NPResult.CODE_LOGIN_USER_CANCELED);
		}
		if (listener != null)
			listener.onResult(new NPResult(code, ""));
	}

	/** Sends the agreed terms for the account that is logging in. */
	public void agree(Activity activity, List<NPTerm> terms, NPListener listener) {
		// Example: terms with IDs 3 and 7 give "3,7", and an empty list gives "".
		StringBuilder termIDs = new StringBuilder();
		for (NPTerm term : terms) {
			if (termIDs.length() > 0)
				termIDs.append(',');
			termIDs.append(term.termID);
		}
		NPRequest request = new NPRequest("agree", NPResult.class, listener);
		// Uses the temp npsn and token, because the account's keys are not taken until the terms
		// are agreed.
		request.parameters.put("npsn", String.valueOf(pref.getTempNPSN()));
		request.parameters.put("npToken", pref.getTempNPToken());
		request.parameters.put("termIDs", termIDs.toString());
		sendRequest(request);
	}

	public void showWeb(Activity activity, String title, String url) {
		// Opens the given url as board "0" with the global flag set.
		startNotice(activity, url, true, "0");
	}

	/** Opens the notice board; closing it reports code 0 to listener. */
	public void showNotice(Activity activity, NPListener listener) {
		noticeListener = listener;
		// Builds the URL from the page-server address that the constructor set.
		startNotice(activity, NPRequestType.AWS_PAGE_SERVER + "notice?os=android", global, "1");
	}

	private void startNotice(Activity activity, String url, boolean isGlobal, String boardID) {
		Intent intent = new Intent(activity, NPNoticeActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("isGlobal", isGlobal);
		intent.putExtra("boardID", boardID);
		activity.startActivity(intent);
	}

	public void closeNotice() {
		// The listener is cleared after its call, so each showNotice is answered at most once.
		if (noticeListener != null)
			noticeListener.onResult(new NPResult(0, ""));
		noticeListener = null;
	}

	/** The email join begins with the page server's user-auth page. */
	public void goNXEmailJoin(Activity activity, NPProgressDialog progressDialog) {
		// startActivity returns at once, so the dialog is dismissed right after it is shown.
		progressDialog.show();
		activity.startActivity(new Intent(activity, NXJoinUserAuthWebActivity.class));
		progressDialog.dismiss();
	}
}
