/*
 * Opens the page server's join pages in the web view of the inherited common web screen.
 * initNXJoin carries the email, nickname and birthday extras as query parameters. initNXJoinAuth
 * opens the user-auth page. Both set the dialog message before showWebView, and both need the
 * nxjoin layout's close button to exist.
 */
package kr.co.callalin.npaccount;

import android.widget.Button;

import com.callalin.npaccount.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.callalin.npaccount.request.NPRequestType;

/** The page server's join pages; subclasses set webView and the nxjoin layout first. */
public abstract class NPNXJoinWebActivity extends NPCommonWebActivity {
	public static final String EMAIL = "email";
	public static final String NICKNAME = "nickname";
	public static final String BIRTHDAY = "birthday";

	protected void initNXJoin() {
		// Example: email "a b@x" is sent as "a+b%40x". A missing extra is sent as an empty value.
		showJoinPage(NPRequestType.AWS_PAGE_SERVER + "join?email=" + encode(getIntent().getStringExtra(EMAIL))
				+ "&nickname=" + encode(getIntent().getStringExtra(NICKNAME))
				+ "&birthday=" + encode(getIntent().getStringExtra(BIRTHDAY)));
	}

	protected void initNXJoinAuth() {
		showJoinPage(NPRequestType.AWS_PAGE_SERVER + "join/userauth");
	}

	private void showJoinPage(String url) {
		progressDialog.setMessage(loadingMessage());
		showWebView(1, url, (Button) findViewById(R.id.nxjoin_close_btn), null);
	}

	private static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
