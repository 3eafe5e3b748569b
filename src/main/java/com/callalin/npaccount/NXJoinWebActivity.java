/*
 * Hosts the sign-up web page in the nxjoin layout. onCreate sets the content and the localized
 * title, assigns the inherited webView and then calls the base class's initNXJoin. The title is
 * applied again on resume and on configuration change, loadingMessage supplies the base class's
 * loading text, and Close finishes.
 */
package com.callalin.npaccount;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPNXJoinWebActivity;

public class NXJoinWebActivity extends NPNXJoinWebActivity {

	private NPAccount npAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before textViewSetting and findViewById, or they find no views.
		setContentView(R.layout.nxjoin);

		npAccount = NPAccount.getInstance(this);
		
		textViewSetting();

		// The inherited webView field must be set before initNXJoin() runs.
		webView = (WebView) findViewById(R.id.webview);
		initNXJoin();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		textViewSetting();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		textViewSetting();
	}

	@Override
	public String loadingMessage() {
		// Unlike the title, this text comes straight from getString and not through
		// NPStringResource.
		return getString(R.string.progress_loading);
	}

	public void Close(View v) {
		finish();
	}
	
	public void textViewSetting() {
		if(npAccount.getLanguage() != null) {
			TextView tv = (TextView) findViewById(R.id.nxjoin_web_title);
			tv.setText(NPStringResource.getText(getApplicationContext(), R.string.nxjoin_title));
		}
	}
}
