/*
 * Drives the account SDK's web screens under Robolectric against the server that TestSupport opens
 * on port 18080, which PAGE points at. The tests start activities with the AccountTest helpers and
 * reach each WebView's clients through ShadowWebView. They call the client callbacks by hand, then
 * read back the last loaded URL or script, the next started activity, toasts and alert dialogs.
 * setUp must run first so that no singleton or log line from an earlier test leaks in. The tests
 * cover join selection, the join pages and their npaInfo script, gallery upload and file choosing,
 * and the notice screen.
 */
package com.callalin.npaccount;

import static com.callalin.npaccount.AccountTest.start;
import static com.callalin.npaccount.AccountTest.startedForResult;
import static com.callalin.npaccount.AccountTest.waitToast;
import static com.quanolor.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanolor.android.TestSupport;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Base64;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPCommonWebActivity;
import kr.co.callalin.npaccount.NPNXJoinWebActivity;
import kr.co.callalin.npaccount.NPPrefCtl;
import kr.co.callalin.npaccount.resultset.NPResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebTest extends TestSupport {
	/**
	 * Base of every URL the web activities are expected to load; its host and port match
	 * TestSupport.PORT, where the server listens.
	 */
	private static final String PAGE = "http://127.0.0.1:18080/m-page/";
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Must come before getInstance: with the singletons cleared, the next line builds
		// NPAccount on this test's Application instead of reusing the one a previous test left.
		TestSupport.resetSdk();
		app = RuntimeEnvironment.getApplication();
		// Created here so that the no-argument NPAccount.getInstance() calls in later tests find
		// an instance.
		NPAccount.getInstance(app);
	}

	@Test
	public void joinSelectOpensEmailJoinOrJoinWithGoogleAccount() throws Exception {
		// The GooglePlayServicesUtil stub reports services present only when this package is
		// installed, so the Google button below is expected to go to the account chooser and not
		// to the error dialog.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
		NXJoinSelectActivity select = start(NXJoinSelectActivity.class, new Intent());
		select.findViewById(R.id.nxjoin_select_email_btn).performClick();
		assertEquals(NXJoinUserAuthWebActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());

		select.findViewById(R.id.nxjoin_select_gplus_btn).performClick();
		// startedForResult gives the request the Google button started; its intent is answered
		// below without running the chooser.
		Intent chooser = startedForResult(select).intent;
		// A cancelled pick must surface the read-userinfo failure text as a toast.
		shadowOf(select).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertEquals(app.getString(R.string.nxjoin_gplus_read_userinfo_fail), waitToast());

		select.findViewById(R.id.nxjoin_select_gplus_btn).performClick();
		chooser = startedForResult(select).intent;
		// With an account name, the join page gets that address as EMAIL and the part before the @
		// as NICKNAME (name@host gives name), no BIRTHDAY, and the stored Google ID stays empty.
		shadowOf(select).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "hero.player@gmail.com"));
		Intent join = shadowOf(select).getNextStartedActivity();
		assertEquals(NXJoinWebActivity.class.getName(), join.getComponent().getClassName());
		assertEquals("hero.player@gmail.com", join.getStringExtra(NPNXJoinWebActivity.EMAIL));
		assertEquals("hero.player", join.getStringExtra(NPNXJoinWebActivity.NICKNAME));
		assertNull(join.getStringExtra(NPNXJoinWebActivity.BIRTHDAY));
		assertEquals("", NPPrefCtl.getInstance().getGPlusID());

		// Close is called directly with null, not through a view click, and must still finish the
		// screen.
		select.Close(null);
		assertTrue(select.isFinishing());
	}

	@Test
	public void joinWebPagesGetParametersNpaInfoBackAndErrors() throws Exception {
		// The values hold a space, an @ and a +, which the loaded URL must form-encode as +, %40
		// and %2B; the meta extra is JSON that must come back unchanged as gameMetaInfo.
		Intent extras = new Intent().putExtra(NPNXJoinWebActivity.EMAIL, "a b@x.com")
				.putExtra(NPNXJoinWebActivity.NICKNAME, "hero+1").putExtra(NPNXJoinWebActivity.BIRTHDAY, "2000-01-02")
				.putExtra("meta", "{\"stage\":3}");
		NXJoinWebActivity join = start(NXJoinWebActivity.class, extras);
		ShadowWebView web = shadowOf(join.webView);
		assertEquals(PAGE + "join?email=a+b%40x.com&nickname=hero%2B1&birthday=2000-01-02", web.getLastLoadedUrl());
		WebViewClient client = web.getWebViewClient();
		// The close button stays hidden while a page loads and only shows once it has finished.
		client.onPageStarted(join.webView, PAGE + "join", null);
		View close = join.findViewById(R.id.nxjoin_close_btn);
		assertEquals(View.GONE, close.getVisibility());
		client.onPageFinished(join.webView, PAGE + "join");
		assertEquals(View.VISIBLE, close.getVisibility());
		// onPageFinished injects npaInfo by loading a javascript: URL, so the last loaded URL is
		// now that script and not the page. It must carry the SDK version, the meta, Robolectric's
		// default en/US locale, and an emailAddr getter that returns an empty address.
		String npaInfo = web.getLastLoadedUrl();
		assertTrue(npaInfo, npaInfo.startsWith("javascript:npaInfo = ") && npaInfo.contains("\"sdk\":\"1.1.2\"")
				&& npaInfo.contains("\"gameMetaInfo\":{\"stage\":3}") && npaInfo.contains("\"language\":\"en\"")
				&& npaInfo.contains("\"country\":\"US\"") && npaInfo.contains("return {\"emailAddr\":\"\"}"));

		// With history available, back steps back inside the WebView instead of finishing.
		web.setCanGoBack(true);
		join.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(join.isFinishing());
		// A host-lookup failure shows only the network_error toast.
		client.onReceivedError(join.webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", PAGE);
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// A bad URL opens an OK dialog instead, and its button finishes the activity.
		client.onReceivedError(join.webView, WebViewClient.ERROR_BAD_URL, "bad url", PAGE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AccountTest.waitFinishing(join);

		// With login type 4 and a stored email account ID, the user-auth page's npaInfo must
		// return that address; no meta extra is given, so gameMetaInfo comes out as {}.
		NPPrefCtl.getInstance().setLoginType(4);
		NPPrefCtl.getInstance().setEmailAccountID("mail@example.com");
		NXJoinUserAuthWebActivity auth = start(NXJoinUserAuthWebActivity.class, new Intent());
		assertEquals(PAGE + "join/userauth", shadowOf(auth.webView).getLastLoadedUrl());
		shadowOf(auth.webView).getWebViewClient().onPageFinished(auth.webView, PAGE);
		npaInfo = shadowOf(auth.webView).getLastLoadedUrl();
		assertTrue(npaInfo, npaInfo.contains("\"gameMetaInfo\":{}") && npaInfo.contains("{\"emailAddr\":\"mail@example.com\"}"));
	}

	/**
	 * Writes an all-black RGB PNG of the given size into the cache dir under a name such as
	 * 1600x900.png, so the upload script can be matched by file name.
	 */
	private static File image(int width, int height) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), width + "x" + height + ".png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** The page's Android.open(popupId), then the picked file: answers the size of the image handed to the page. */
	private static String upload(final NXJoinWebActivity join, final File file) throws Exception {
		((NPCommonWebActivity.WebViewJavaScriptInterface) shadowOf(join.webView).getJavascriptInterface("Android")).open("popup-1");
		// Calling open on the JavaScript interface registered as Android starts a picker for
		// result; answering it with the file's URI makes the activity hand the image to the page
		// as script.
		Intent picker = startedForResult(join).intent;
		shadowOf(join).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The script may arrive later, so the main looper is run until the loaded script both
		// calls addImage and names this file. The name check stops a script left from an earlier
		// upload from ending the wait.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(join.webView).getLastLoadedUrl().contains("addImage($('#image-name'))")
						&& shadowOf(join.webView).getLastLoadedUrl().contains(file.getName());
			}
		});
		String script = shadowOf(join.webView).getLastLoadedUrl();
		assertTrue(script.contains("getElementById(\"popup-1\")") && script.contains("attr('value', \"" + file.getName() + "\")"));
		// 27 is the length of the searched prefix, so the substring starts at the base64 text. The
		// text runs to the next quote, and escaped slashes are undone before decoding.
		String base64 = script.substring(script.indexOf("$('#image').attr('value', \"") + 27);
		byte[] jpeg = Base64.getDecoder().decode(base64.substring(0, base64.indexOf('"')).replace("\\/", "/"));
		BufferedImage sent = ImageIO.read(new ByteArrayInputStream(jpeg));
		// Gives the size of the image the page received, for example 720x405, rather than the size
		// of the file on disk.
		return sent.getWidth() + "x" + sent.getHeight();
	}

	@Test
	public void galleryUploadResizesPickedImageAndFileChooserHandsUriOrNullOnCancel() throws Exception {
		NXJoinWebActivity join = start(NXJoinWebActivity.class, new Intent());
		// 1600x900 comes back as 720x405: the longer side is brought to 720 and the ratio is kept
		// (900*720/1600 = 405). 300x200 is already within bounds and keeps its size.
		assertEquals("720x405", upload(join, image(1600, 900)));
		assertEquals("300x200", upload(join, image(300, 200)));

		// A one-slot array, because the anonymous callback can only write through a final
		// reference.
		final Uri[] picked = new Uri[1];
		Object chrome = shadowOf(join.webView).getWebChromeClient();
		// Looked up by reflection on the client's own class, since WebChromeClient's public API
		// has no such method.
		Method openFileChooser = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
		openFileChooser.setAccessible(true);
		ValueCallback<Uri> callback = new ValueCallback<Uri>() {
			public void onReceiveValue(Uri value) {
				picked[0] = value;
			}
		};
		openFileChooser.invoke(chrome, callback);
		Intent chooser = startedForResult(join).intent;
		// An OK result hands the picked URI to the callback.
		shadowOf(join).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		assertEquals(Uri.parse("content://media/1"), picked[0]);
		openFileChooser.invoke(chrome, callback);
		// A cancel must hand the callback null, which also overwrites the URI left by the previous
		// pick.
		shadowOf(join).receiveResult(startedForResult(join).intent, Activity.RESULT_CANCELED, null);
		assertNull(picked[0]);
	}

	@Test
	public void noticeBoardAndShowWebOpenInNoticeScreen() throws Exception {
		final NPResult[] closed = new NPResult[1];
		Activity game = start(Activity.class, new Intent());
		// showNotice records a start of the notice screen on game; Robolectric does not launch it,
		// so the screen is built here from that intent.
		NPAccount.getInstance().showNotice(game, new NPAccount.NPListener() {
			public void onResult(NPResult result) {
				closed[0] = result;
			}
		});
		Intent intent = shadowOf(game).getNextStartedActivity();
		NPNoticeActivity notice = start(NPNoticeActivity.class, intent);
		WebView webView = (WebView) notice.findViewById(R.id.npcommon_webview);
		ShadowWebView web = shadowOf(webView);
		assertEquals(PAGE + "notice?os=android", web.getLastLoadedUrl());
		WebViewClient client = web.getWebViewClient();
		// Links under PAGE stay in the WebView and are loaded by the client itself; other hosts go
		// out as ACTION_VIEW. Both cases return true, so the WebView does not load them on its
		// own.
		assertTrue(client.shouldOverrideUrlLoading(webView, PAGE + "notice/2"));
		assertEquals(PAGE + "notice/2", web.getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://example.com/event"));
		Intent out = shadowOf(notice).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://example.com/event", out.getDataString());
		// A timeout gets the same network_error toast as a host-lookup failure.
		client.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "timeout", PAGE);
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		client.onReceivedError(webView, WebViewClient.ERROR_BAD_URL, "bad url", PAGE);
		assertEquals("OK", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Going back inside the WebView leaves the screen open and the listener uncalled; with no
		// history, back finishes the screen and reports errorCode 0.
		web.setCanGoBack(true);
		notice.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertNull(closed[0]);
		web.setCanGoBack(false);
		notice.onBackPressed();
		assertTrue(notice.isFinishing());
		assertEquals(0, closed[0].errorCode);

		// showWeb takes no listener, so closing its page must leave closed[0] null; the URL is
		// loaded exactly as given, with no query added.
		closed[0] = null;
		NPAccount.getInstance().showWeb(game, "Terms", PAGE + "term/text/1");
		NPNoticeActivity page = start(NPNoticeActivity.class, shadowOf(game).getNextStartedActivity());
		assertEquals(PAGE + "term/text/1", shadowOf((WebView) page.findViewById(R.id.npcommon_webview)).getLastLoadedUrl());
		page.findViewById(R.id.npglobalcs_end_btn).performClick();
		assertTrue(page.isFinishing());
		assertNull(closed[0]);
	}

	@Test
	@Config(qualifiers = "ko")
	public void notGlobalNoticeAddsLanguageServiceAndBoard() {
		Activity game = start(Activity.class, new Intent());
		// A null listener must still start the notice screen.
		NPAccount.getInstance().showNotice(game, null);
		NPNoticeActivity notice = start(NPNoticeActivity.class, shadowOf(game).getNextStartedActivity());
		// Under the ko locale the notice URL gains language, svcID and boardID, which the en run
		// above lacks; this screen's views use the npnotice IDs.
		assertEquals(PAGE + "notice?os=android&language=ko&svcID=1000&boardID=1",
				shadowOf((WebView) notice.findViewById(R.id.npnotice_webview)).getLastLoadedUrl());
		notice.findViewById(R.id.npnotice_end_btn).performClick();
		assertTrue(notice.isFinishing());
	}
}
