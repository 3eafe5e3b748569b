/*
 * Shows a notice or web page in a WebView, with a progress dialog during loads, and picks one of
 * two layouts by the isGlobal extra. The non-global layout appends language, service and board
 * parameters to the given url. A nested WebViewClient toggles the dialog and buttons around each
 * load. It keeps matching urls inside the WebView, sends others to an external viewer, and hides
 * the view on errors. Closing through the button or the back key calls NPAccount.closeNotice when
 * boardID is "1".
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.npaccount.view.NPProgressDialog;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.util.StringUtil;

public class NPNoticeActivity extends Activity {

	private WebView wv;
	private NPProgressDialog progressDialog;
	private TextView tv;
	private NPAccount npAccount;
	private String url;
	private boolean webViewErrorFlag;
	private Button endBtn;
	private Button arrowBtn;
	
	@Override
	public void onBackPressed() {
		// Back is swallowed while a page loads, steps back through WebView history when it can,
		// and only then closes the activity.
		if(progressDialog!=null && progressDialog.isShowing()){
			
		}
		else if(wv.canGoBack()){
			wv.goBack();
		}
		else {
			super.onBackPressed();
			if(getIntent().getStringExtra("boardID").equals("1"))
				npAccount.closeNotice();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		npAccount = NPAccount.getInstance(this);
		
		url = getIntent().getStringExtra("url");

		// isGlobal defaults to true, so an intent without it gets the common layout, with its back
		// arrow hidden until there is history.
		if(getIntent().getBooleanExtra("isGlobal", true)){
			setContentView(R.layout.commonweb);
			wv = (WebView)findViewById(R.id.npcommon_webview);
			endBtn = (Button)findViewById(R.id.npglobalcs_end_btn);
			arrowBtn = (Button)findViewById(R.id.npglobalcs_back_btn);
			arrowBtn.setVisibility(View.GONE);

		}
		else{
			setContentView(R.layout.notice);
			wv = (WebView)findViewById(R.id.npnotice_webview);
			endBtn = (Button)findViewById(R.id.npnotice_end_btn);
			// SDK 14 and 15 get a translucent dark background; every other version gets a fully
			// transparent one.
			if (Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT == 15) {
				wv.setBackgroundColor(Color.argb(149,29,39,54));
			}
			else{
				wv.setBackgroundColor(Color.TRANSPARENT);
			}
			tv = (TextView)findViewById(R.id.notice_title);
	
			// Parameters are joined with '&', so url must already hold a query: "...?a=1" becomes
			// "...?a=1&language=<code>&svcID=<id>&boardID=<id>".
			url +="&language="+npAccount.getLanguage().getLanguageCode();
			url +="&svcID="+npAccount.serviceID;
			url +="&boardID="+getIntent().getStringExtra("boardID");
		}

		// This flag is reset only here, so once an error sets it, later finished pages never make
		// the view visible again.
		webViewErrorFlag = false;
		wv.setWebViewClient(new NPNoticeWebViewClient());
		wv.setVerticalScrollbarOverlay(true);

		// javascript를 사용할 수 있도록 합니다.
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		progressDialog = new NPProgressDialog(this);
		wv.loadUrl(url);

		
	}

	class NPNoticeWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// Each load hides the end button and shows the dialog; onPageFinished reverses both.
			endBtn.setVisibility(View.GONE);
			progressDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Only a load that showed the dialog updates the title and buttons. tv exists only in
			// the non-global layout, and arrowBtn only in the global one, where it appears once
			// there is history.
			if(progressDialog != null && progressDialog.isShowing()){
				if(tv != null){
					tv.setText(view.getTitle());
				}
				progressDialog.dismiss();
				endBtn.setVisibility(View.VISIBLE);
				if(view.canGoBack() && arrowBtn != null){
					arrowBtn.setVisibility(View.VISIBLE);
				}
			}
			if(!webViewErrorFlag){
				view.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Urls containing any of these substrings load in this WebView, and all others open in
			// an external activity. Returning true keeps the WebView from loading any link on its
			// own.
			if(url.contains("npacapi") || url.contains("dev-npacapi") || url.contains("apis-npa") || url.contains("m-page")){
				view.loadUrl(url);
			}
			else{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			return true;
		}

		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			Log.e("NOTICERROR", "errorCode "+errorCode+" description "+description+" url "+failingUrl);

			// Marks the error so onPageFinished leaves the view hidden. A mapped message shows as
			// a toast; otherwise a dialog titled with the description finishes the activity on
			// confirm.
			webViewErrorFlag = true;
			view.setVisibility(View.GONE);
			String errormsg = NPStringResource.getWebViewClientErrorText(NPNoticeActivity.this, errorCode);

			if(StringUtil.isNotNull(errormsg)){
				Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_SHORT).show();
			}
			else{
				AlertDialog.Builder builder = new AlertDialog.Builder(NPNoticeActivity.this)
				.setTitle(description)
				.setPositiveButton(NPStringResource.getText(getApplicationContext(), R.string.confirm),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}
						);
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * Finishes first, then notifies NPAccount for board "1", the same as the back-key path.
	 */
	public void webClose(View view){
		this.finish();
		if(getIntent().getStringExtra("boardID").equals("1"))
			npAccount.closeNotice();
	}

}
