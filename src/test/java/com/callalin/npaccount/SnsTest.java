/*
 * Tests Twitter sign-in, the NPTwitter calls and device-account sign-in under Robolectric, against
 * the TestSupport server. Twitter login is played by clicking the twitter button and waiting until
 * NPTwitterAuthDialog's WebView loads the authorization page. Callback URLs are then passed to its
 * WebViewClient.onPageStarted, as a redirect would. openTwitterDialog keeps the dialog and its
 * WebView in static fields that browse uses, so browse works only after a dialog has been opened.
 * Answer queues every listener call so a test can take the answers in order, with a timeout.
 */
package com.callalin.npaccount;

import static com.callalin.npaccount.AccountTest.start;
import static com.callalin.npaccount.AccountTest.startedForResult;
import static com.callalin.npaccount.AccountTest.waitToast;
import static com.quanolor.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quanolor.android.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPPrefCtl;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.sns.NPSnsFriendsListener;
import kr.co.callalin.npaccount.sns.NPSnsListener;
import kr.co.callalin.npaccount.sns.NPSnsUser;
import kr.co.callalin.npaccount.sns.NPTwitter;
import kr.co.callalin.npaccount.sns.NPTwitterAuthDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SnsTest extends TestSupport {
	/**
	 * Stored as the callback URL in the prefs and given to NPTwitter; the redirects that browse
	 * plays are built on it with token, verifier or denied parameters.
	 */
	private static final String CALLBACK = "mtcg://twitter-callback";
	/**
	 * Static so that the static helpers share them; both are replaced on each openTwitterDialog
	 * call.
	 */
	private static Dialog authDialog;
	private static WebView authWeb;
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSdk();
		app = RuntimeEnvironment.getApplication();
		// Creates NPAccount with the application, and the tests below then use the no-argument
		// getInstance().
		NPAccount.getInstance(app);
	}

	/**
	 * Without these prefs, a Twitter login answers CODE_NEED_CHECK_TWITTER_SETTING, as the first
	 * test checks.
	 */
	private static void storeTwitterSettings() {
		NPPrefCtl.getInstance().setTwitterConsumerKey("consumer-key");
		NPPrefCtl.getInstance().setTwitterConsumerSecret("consumer-secret");
		NPPrefCtl.getInstance().setTwitterCallbackURL(CALLBACK);
	}

	/**
	 * Depth-first search of the view tree for the first WebView; null when there is none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** Presses the twitter button and plays the browser up to the authorization page; answers the request token. */
	private static String openTwitterDialog(Activity select) throws Exception {
		select.findViewById(R.id.nplogin_type_box).findViewWithTag("twitter").performClick();
		// The click must open the auth dialog itself, which is then the latest dialog shown.
		authDialog = ShadowDialog.getLatestDialog();
		assertTrue(authDialog instanceof NPTwitterAuthDialog);
		final String[] url = new String[1];
		// Polls until the dialog's WebView exists and has loaded a URL carrying a request token,
		// because the token request completes later.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				authWeb = webView(authDialog.getWindow().getDecorView());
				url[0] = authWeb == null ? null : shadowOf(authWeb).getLastLoadedUrl();
				return url[0] != null && url[0].contains("oauth_token=");
			}
		});
		assertTrue(url[0].startsWith("http://127.0.0.1:18080/twitter/oauth/authorize?oauth_token="));
		// The token is everything after the first '=', which is the one following oauth_token: a
		// URL ending "authorize?oauth_token=abc" gives "abc".
		return url[0].substring(url[0].indexOf('=') + 1);
	}

	private static void browse(String url) {
		// Calls onPageStarted as if the WebView had begun loading url; nothing is fetched, and the
		// dialog only sees the URL.
		shadowOf(authWeb).getWebViewClient().onPageStarted(authWeb, url, null);
	}

	private static Activity twitterSelect() {
		return start(NPLoginATypeSelectActivity.class, new Intent().putExtra("useTwitter", true));
	}

	private static void twitterLogin(Activity select) throws Exception {
		String token = openTwitterDialog(select);
		// A callback with both the token and a verifier completes the dialog, and the login
		// continues to the terms screen.
		browse(CALLBACK + "?oauth_token=" + token + "&oauth_verifier=mtcg_hero");
		assertEquals(NPTermsActivity.class.getName(), startedForResult(select).intent.getComponent().getClassName());
	}

	private static String lastToast() throws Exception {
		String text = waitToast();
		// Resetting makes the next waitToast wait for a new toast rather than return this one at
		// once.
		ShadowToast.reset();
		return text;
	}

	@Test
	public void twitterLoginThroughDialogAndItsRefusals() throws Exception {
		final NPResult[] result = new NPResult[1];
		// Login type 102 before the settings are stored. The answer is read right after the call,
		// so it has to arrive before login returns.
		NPAccount.getInstance().login(twitterSelect(), 102, new NPAccount.NPListener() {
			public void onResult(NPResult r) {
				result[0] = r;
			}
		});
		assertEquals(NPResult.CODE_NEED_CHECK_TWITTER_SETTING, result[0].errorCode);

		storeTwitterSettings();
		Activity select = twitterSelect();
		openTwitterDialog(select);
		// A callback with denied instead of a token cancels with the login_canceled toast.
		browse(CALLBACK + "?denied=abc");
		assertEquals(app.getString(R.string.login_canceled), lastToast());
		// Reopens the dialog on the same select screen and keeps the new token for the callback.
		String token = openTwitterDialog(select);
		// A callback with the token but no verifier fails with a toast of its own.
		browse(CALLBACK + "?oauth_token=" + token);
		assertEquals("oauth verifier is null", lastToast());
		openTwitterDialog(select);
		// Backing out of the dialog also counts as a canceled login.
		authDialog.onBackPressed();
		assertEquals(app.getString(R.string.login_canceled), lastToast());

		twitterLogin(select);
		// A completed login stores an access token and temp login type 102.
		assertTrue(NPPrefCtl.getInstance().getTwitterToken().startsWith("501-"));
		assertEquals(102, NPPrefCtl.getInstance().getTempLoginType());
	}

	/** Collects what an SNS call answers on its own thread. */
	static class Answer implements NPSnsListener, NPSnsFriendsListener, NPAccount.NPListener {
		/**
		 * Each call adds an array laid out by listener: [code, bundle], [code, hasNext, friends]
		 * or [code, errorText]. errorDetail is not kept.
		 */
		final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();

		public void onResult(int errorCode, String errorDetail, Bundle bundle) {
			answers.add(new Object[] { errorCode, bundle });
		}

		public void onResult(int errorCode, String errorDetail, boolean hasNext, ArrayList<NPSnsUser> friends) {
			answers.add(new Object[] { errorCode, hasNext, friends });
		}

		public void onResult(NPResult result) {
			answers.add(new Object[] { result.errorCode, result.errorText });
		}

		Object[] next() throws InterruptedException {
			// Waits up to 10 seconds for the next answer and otherwise fails with "no answer", so
			// a missing callback cannot hang the test.
			Object[] answer = answers.poll(10, TimeUnit.SECONDS);
			assertTrue("no answer", answer != null);
			return answer;
		}
	}

	private static List<String> friendNames(Object[] answer) {
		List<String> names = new ArrayList<String>();
		// Valid only for a friends answer, whose third slot holds the list.
		for (NPSnsUser user : (ArrayList<NPSnsUser>) answer[2])
			names.add(user.accountName);
		return names;
	}

	@Test
	public void twitterCallsAnswerNotEnabledBeforeLoginAndServeTheLoggedInUser() throws Exception {
		storeTwitterSettings();
		NPTwitter twitter = new NPTwitter(app, "consumer-key", "consumer-secret", CALLBACK);
		Answer answer = new Answer();
		twitter.sendPost("too early", answer);
		twitter.getUserInfo(app, answer);
		twitter.getFriends(app, false, answer);
		twitter.getAccessToken(app, answer);
		twitter.isConnect(app, answer);
		// Before any Twitter login, each of the five calls answers 90803.
		for (int i = 0; i < 5; i++)
			assertEquals(90803, answer.next()[0]);

		twitterLogin(twitterSelect());
		// A new NPTwitter built after the dialog login, so its calls start from what that login
		// stored.
		twitter = new NPTwitter(app, "consumer-key", "consumer-secret", CALLBACK);
		twitter.sendPost("first clear!", answer);
		// The post answers code 0 with the posted text in errorText, and the server holds the
		// status under mtcg_hero.
		assertEquals(Arrays.asList(0, "first clear!"), Arrays.asList(answer.next()));
		assertEquals(Arrays.asList("first clear!"), server.statuses.get("mtcg_hero"));
		twitter.getUserInfo(app, answer);
		Bundle user = (Bundle) answer.next()[1];
		assertEquals("501", user.getString("KEY_ID"));
		assertEquals("mtcg_hero", user.getString("KEY_PERSON_NAME"));
		assertEquals("http://127.0.0.1:18080/img/501.png", user.getString("KEY_PICTURE_URL"));

		// Five friends come in pages of two. isNext false gives the first page with hasNext true,
		// then isNext true gives pages of 2 and 1, the last with hasNext false.
		twitter.getFriends(app, false, answer);
		Object[] page = answer.next();
		assertEquals(Arrays.asList("ally_one", "ally_two"), friendNames(page));
		assertEquals(true, page[1]);
		twitter.getFriends(app, true, answer);
		assertEquals(Arrays.asList("ally_three", "ally_four"), friendNames(answer.next()));
		twitter.getFriends(app, true, answer);
		page = answer.next();
		assertEquals(Arrays.asList("ally_five"), friendNames(page));
		assertEquals(false, page[1]);
		// Asking for the next page after the last one starts over at the first page.
		twitter.getFriends(app, true, answer);
		assertEquals(Arrays.asList("ally_one", "ally_two"), friendNames(answer.next()));

		twitter.getAccessToken(app, answer);
		// getAccessToken answers the same token the login stored in the prefs.
		assertEquals(NPPrefCtl.getInstance().getTwitterToken(), ((Bundle) answer.next()[1]).getString("KEY_ACCESSTOKEN"));
		twitter.isConnect(app, answer);
		assertEquals(0, answer.next()[0]);
		twitter.logout(app, answer);
		assertEquals(0, answer.next()[0]);
		// After logout, isConnect answers 90803 again, as it did before login.
		twitter.isConnect(app, answer);
		assertEquals(90803, answer.next()[0]);
	}

	@Test
	public void parseQueryStringDecodesValuesAndDropsBadPairs() {
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("k", "v+1");
		expected.put("x", "2");
		// %2B is decoded, so k maps to v+1. Neither a pair is kept, neither a=b=c nor a=. For the
		// repeated x the later value wins. An empty string gives an empty map.
		assertEquals(expected, NPTwitterAuthDialog.parseQueryString("k=v%2B1&a=b=c&a=&x=1&x=2"));
		assertTrue(NPTwitterAuthDialog.parseQueryString("").isEmpty());
	}

	/**
	 * Without the gms package, the G+ button offers a store install instead of signing in. Once it
	 * is installed, each button opens an account chooser limited to its provider's account type.
	 * There, cancel shows a "canceled" toast, OK without an account answers the provider's failure
	 * code, and OK with an account name goes on to terms.
	 */
	@Test
	public void deviceAccountsSignInThroughChooserOrAnswerProviderCode() throws Exception {
		Intent all = new Intent().putExtra("useGPlus", true).putExtra("useFacebook", true).putExtra("useDaumChanneling", true);
		NPLoginSelectActivity select = start(NPLoginSelectActivity.class, all);
		select.findViewById(R.id.nplogin_gplus_btn).performClick();
		// No loading indicator shows while the install prompt is up.
		assertEquals(View.GONE, select.nploginLoading.getVisibility());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the prompt starts the store page for result under request code 9000.
		ShadowActivity.IntentForResult store = startedForResult(select);
		assertEquals(9000, store.requestCode);
		assertEquals("market://details?id=com.google.android.gms", store.intent.getDataString());
		shadowOf(select).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
		// Canceling the store page leaves the loading indicator hidden.
		assertEquals(View.GONE, select.nploginLoading.getVisibility());

		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// With the gms package registered in the shadow package manager, the G+ button goes
		// straight to the chooser like the others.
		shadowOf(app.getPackageManager()).installPackage(gms);
		// The arrays line up by index: one provider's button, chooser account type, login type and
		// failure code.
		int[] buttons = { R.id.nplogin_gplus_btn, R.id.nplogin_fb_btn, R.id.nplogin_daumchanneling_btn };
		String[] types = { "com.google", "com.facebook.auth.login", "com.daum" };
		int[] loginTypes = { 103, 101, 5 };
		int[] codes = { NPResult.CODE_GPLUS_LOGIN_FAIL, NPResult.CODE_FBLOGIN_FAIL, NPResult.CODE_DAUMCHN_ACCESS_DENIED };
		for (int i = 0; i < 3; i++) {
			select.findViewById(buttons[i]).performClick();
			Intent chooser = startedForResult(select).intent;
			assertEquals(Arrays.asList(types[i]), Arrays.asList(chooser.getStringArrayExtra("allowableAccountTypes")));
			shadowOf(select).receiveResult(chooser, Activity.RESULT_CANCELED, null);
			assertEquals("canceled", lastToast());
			Answer answer = new Answer();
			// login is called directly with the provider's type, and the chooser it starts is
			// answered OK with no data, which yields that provider's failure code.
			NPAccount.getInstance().login(select, loginTypes[i], answer);
			shadowOf(select).receiveResult(startedForResult(select).intent, Activity.RESULT_OK, null);
			assertEquals(codes[i], answer.next()[0]);
			select.findViewById(buttons[i]).performClick();
			// OK with an account name moves on to the terms screen and stores the provider's temp
			// login type.
			shadowOf(select).receiveResult(startedForResult(select).intent, Activity.RESULT_OK,
					new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "hero" + i + "@mail.com"));
			assertEquals(NPTermsActivity.class.getName(), startedForResult(select).intent.getComponent().getClassName());
			assertEquals(loginTypes[i], NPPrefCtl.getInstance().getTempLoginType());
		}
		// The first pass, G+, left its chosen account name as the gplus id.
		assertEquals("hero0@mail.com", NPPrefCtl.getInstance().getGPlusID());
	}
}
