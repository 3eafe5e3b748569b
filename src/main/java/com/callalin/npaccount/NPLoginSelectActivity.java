/*
 * Shows a login chooser and starts the chosen login through the shared NPAccount instance, then
 * reports back to the caller through the activity result. Each provider button is hidden unless
 * the launching intent enables it. Button handlers show the loading overlay, then either call
 * NPAccount.login with the shared listener or launch NPLoginActivity for a result; those results
 * are forwarded to NPAccount.onActivityResult. Error code 0 finishes with RESULT_OK. The overlay's
 * visibility also serves as the busy flag: it blocks the back key and is kept when the activity is
 * recreated.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.util.NXLog;

public class NPLoginSelectActivity extends Activity{
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public LinearLayout nploginBox;
	/**
	 * Overlay shown while a login is in flight; its visibility is what onSaveInstanceState stores
	 * and what onBackPressed checks.
	 */
	public LinearLayout nploginLoading;
	public NPAccount npAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nplogin_select);

		//NPAA 생성
		npAccount = NPAccount.getInstance(this);

		// Runs after npAccount is assigned because textViewSetting reads its language; both calls
		// need the layout set above.
		textViewSetting();
		checkLayout();

		// These fields are assigned last, so nothing called earlier in onCreate may touch them.
		nploginBox = (LinearLayout)findViewById(R.id.nplogin_box);
		nploginLoading = (LinearLayout)findViewById(R.id.nplogin_loading);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState != null)
		{
			// Restores the Integer visibility saved under "nploading", so a login in progress
			// stays covered after recreation.
			nploginLoading.setVisibility((Integer) savedInstanceState.getSerializable("nploading"));
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("nploading", nploginLoading.getVisibility());
	}

	@Override
	protected void onPause() {
		super.onPause();
		nploginBox.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the texts on every return so the labels follow NPAccount's current language.
		textViewSetting();
		nploginBox.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		textViewSetting();                                       
	}                               

	@Override
	public void onBackPressed() {
		// Back is ignored while the loading overlay is visible; otherwise it cancels the same way
		// as the close button.
		if(nploginLoading.getVisibility() != View.VISIBLE)
		{
			Close(nploginBox);
		}
	}

	/**
	 * Hides each provider button whose use* boolean extra is absent or false, so an intent with no
	 * extras hides all five, while a null intent hides none.
	 */
	private void checkLayout()
	{
		Intent intent = this.getIntent();
		if(intent != null)
		{
			if( ! intent.getBooleanExtra("useNexonCom", false) )
				findViewById(R.id.nplogin_nxcom_btn).setVisibility(View.GONE);
			if( ! intent.getBooleanExtra("useFacebook", false) )
				findViewById(R.id.nplogin_fb_btn).setVisibility(View.GONE);
			if( ! intent.getBooleanExtra("useGPlus", false) )
				findViewById(R.id.nplogin_gplus_btn).setVisibility(View.GONE);
			if( ! intent.getBooleanExtra("useGuest", false))
				findViewById(R.id.nplogin_guest_btn).setVisibility(View.GONE);
			if( ! intent.getBooleanExtra("useDaumChanneling", false))
				findViewById(R.id.nplogin_daumchanneling_btn).setVisibility(View.GONE);
		}
	}

	public void Loading(View view)
	{
		NXLog.debug("NPA login...");
	}

	/**
	 * The caller receives RESULT_CANCELED with no data.
	 */
	public void Close(View view)
	{
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

	//페이스북로그인
	public void FBLogin(View view)
	{
		// The overlay goes up before the call, and the shared listener takes it down when
		// NPAccount reports a result.
		nploginLoading.setVisibility(View.VISIBLE);
		npAccount.login(NPLoginSelectActivity.this, 101, listener);
	}

	//다음채널링 로그인
	public void DaumChannelingLogin(View view)
	{
		nploginLoading.setVisibility(View.VISIBLE);
		npAccount.login(NPLoginSelectActivity.this, 5, listener);
	}

	//Guset Login
	public void GuestLogin(View view)
	{
		nploginLoading.setVisibility(View.VISIBLE);
		npAccount.login(NPLoginSelectActivity.this, 9999, listener);
	}

	//구글플러스로그인
	public void GPlusLogin(View view)
	{
		nploginLoading.setVisibility(View.VISIBLE);
		// Checks Play services first and starts the login only on SUCCESS. Otherwise it removes
		// the overlay at once and either shows a resolution dialog under
		// PLAY_SERVICES_RESOLUTION_REQUEST or, for an unrecoverable code, only logs.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(resultCode != ConnectionResult.SUCCESS)
		{
			nploginLoading.setVisibility(View.GONE);
			if(GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				GooglePlayServicesUtil.getErrorDialog( resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} 
			else 
			{
				Log.i("GooglePlusLogin", "This device is not supported.");
			}
		}
		else npAccount.login(NPLoginSelectActivity.this, 103, listener);	}

	//넥슨 로그인
	public void ShowNXComLogin(View view)
	{
		nploginLoading.setVisibility(View.VISIBLE);

		// The outcome of request 38931 returns through onActivityResult, which hands it to
		// NPAccount.
		Intent intent = new Intent(this, NPLoginActivity.class);
		startActivityForResult(intent, 38931);
	}

	//액티비티 결과 처리
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A cancelled child activity removes the overlay here, but the result is still forwarded
		// to NPAccount below.
		if(resultCode == RESULT_CANCELED)
		{
			nploginLoading.setVisibility(View.GONE);
		}	

		// Every result, whatever its request code, goes to NPAccount.onActivityResult. That
		// listener acts only on success and the withdrawal code, so other errors just hide the
		// overlay and keep the chooser open.
		npAccount = NPAccount.getInstance(this);
		npAccount.onActivityResult(NPLoginSelectActivity.this, requestCode, resultCode, intent, new NPAccount.NPListener() {

			@Override
			public void onResult(NPResult result) {
				nploginLoading.setVisibility(View.GONE);
				if(result.errorCode == 0)
				{
					setResult(RESULT_OK);
					finish();
				}
				else if(result.errorCode == NPResult.CODE_WITHDRAWAL_PROCESSING_BY_THE_USER)
				{
					Intent resultIntent = new Intent();
					resultIntent.putExtra("errorCode", result.errorCode);
					setResult(RESULT_CANCELED, resultIntent);
					finish();
				}
			}
		});
	}

	/**
	 * Callback shared by the direct login calls. It posts its work through runOnUiThread so view
	 * changes and finish run on the UI thread. Code 0 returns RESULT_OK, and the withdrawal code
	 * returns RESULT_CANCELED with errorCode in the extras. Any other code is converted to text by
	 * NPStringResource.convertErrorText and shown as a toast while the chooser stays open.
	 */
	private NPAccount.NPListener listener = new NPAccount.NPListener() {

		@Override
		public void onResult(final NPResult result) {
			NPLoginSelectActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					nploginLoading.setVisibility(View.GONE);
					if(result.errorCode == 0)
					{
						setResult(RESULT_OK);
						finish();
					}
					else if(result.errorCode == NPResult.CODE_WITHDRAWAL_PROCESSING_BY_THE_USER)
					{
						Intent resultIntent = new Intent();
						resultIntent.putExtra("errorCode", result.errorCode);
						setResult(RESULT_CANCELED, resultIntent);
						finish();
					}
					else if(result.errorCode != 0)
					{
						NPStringResource.convertErrorText(NPLoginSelectActivity.this, result);
						Toast.makeText(getApplicationContext(), result.errorText, Toast.LENGTH_SHORT).show();
					}
				} 
			});
		}
	};
	
	/**
	 * Replaces the title and all five button labels with NPStringResource texts. When NPAccount
	 * has no language, the layout's own texts stay.
	 */
	public void textViewSetting(){
		if(npAccount.getLanguage() != null){

			TextView textview = (TextView)findViewById(R.id.nplogin_title);
			textview.setText(NPStringResource.getText(getApplicationContext(), R.string.nplogin_select_desc));

			Button btn = (Button)findViewById(R.id.nplogin_nxcom_btn);
			btn.setText(NPStringResource.getText(getApplicationContext(), R.string.nplogin_nxcom_btn));

			btn = (Button)findViewById(R.id.nplogin_fb_btn);
			btn.setText(NPStringResource.getText(getApplicationContext(), R.string.nplogin_fb_btn));

			btn = (Button)findViewById(R.id.nplogin_gplus_btn);
			btn.setText(NPStringResource.getText(getApplicationContext(), R.string.nplogin_gplus_btn));

			btn = (Button)findViewById(R.id.nplogin_guest_btn);
			btn.setText(NPStringResource.getText(getApplicationContext(), R.string.nplogin_guest_btn));

			btn = (Button)findViewById(R.id.nplogin_daumchanneling_btn);
			btn.setText(NPStringResource.getText(getApplicationContext(), R.string.nplogin_daumchanneling_btn));
			
		}
	}
}
