/*
 * Starts a sign-up either by email, through npAccount.goNXEmailJoin, or with Google Plus account
 * data. GPlus first checks Play services and then tries to read the user's info. If that read
 * fails, it logs in, reads again and logs out afterwards. A successful read goes to nxsignup,
 * which opens NXJoinWebActivity with email, nickname and birthday extras. onActivityResult
 * forwards every activity result to the object from getGPlus().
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
import com.callalin.npaccount.view.NPProgressDialog;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPNXJoinWebActivity;
import kr.co.callalin.npaccount.sns.NPSnsListener;
import kr.co.callalin.util.NXLog;

public class NXJoinSelectActivity extends Activity {

	private NPAccount npAccount;
	private NPProgressDialog progressDialog;

	public LinearLayout nploginBox;
	
	/**
	 * The request code passed to the Play services error dialog when the error can be recovered.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nxjoin_select);

		npAccount = NPAccount.getInstance(this);
		
		textViewSetting();

		// The dialog is created but not shown here. Email passes it to goNXEmailJoin.
		progressDialog = new NPProgressDialog(this);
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

	public void Close(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded whatever its requestCode.
		npAccount.getGPlus().onActivityResult(this, requestCode, resultCode, data);
	}

	public void Email(View v) {
		npAccount.goNXEmailJoin(this, progressDialog);
	}
	
	private void nxsignup(String nickname, String birthday, String accountName) {
		Log.d("PLUSInfo", nickname + " " + birthday + " " + accountName);

		// Both nickname and account name are required. Birthday may be null and is passed on as it
		// is, and the account name travels as the EMAIL extra.
		if (nickname != null && accountName != null) {

			Intent intent = new Intent(NXJoinSelectActivity.this, NXJoinWebActivity.class);
			intent.putExtra(NPNXJoinWebActivity.EMAIL, accountName);
			intent.putExtra(NPNXJoinWebActivity.NICKNAME, nickname);
			intent.putExtra(NPNXJoinWebActivity.BIRTHDAY, birthday);
			startActivity(intent);

		} else {
			Toast.makeText(NXJoinSelectActivity.this, NPStringResource.getText(getApplicationContext(), R.string.nxjoin_gplus_read_userinfo_fail), Toast.LENGTH_SHORT)
					.show();
		}
	}
	/**
	 * NXPlate 회원 가입에 구글플러스의 계정을 이용할 경우.
	 */
	public void GPlus(View v) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Any GPlus call happens only when Play services reports SUCCESS.
		if (resultCode == ConnectionResult.SUCCESS) {
			npAccount.getGPlus().getUserInfo(this, new NPSnsListener() {
				@Override
				public void onResult(int errorCode, String errorDetail, Bundle bundle) {
					NXLog.debug("getUserInfo errorCode = " + errorCode);
					// First the info is read without logging in. Any non-zero code falls back to
					// login followed by a second read.
					if (errorCode == 0) {
						nxsignup(bundle.getString("KEY_PERSON_NAME"), bundle.getString("KEY_BIRTHDAY"), bundle.getString("KEY_ACCOUNTNAME"));
					} else {
						npAccount.getGPlus().login(NXJoinSelectActivity.this, new NPSnsListener() {
							@Override
							public void onResult(int errorCode, String errorDetail, Bundle bundle) {
								if (errorCode == 0) {
									npAccount.getGPlus().getUserInfo(NXJoinSelectActivity.this, new NPSnsListener() {
										@Override
										public void onResult(int errorCode, String errorDetail, Bundle bundle) {
											if (errorCode == 0) {
												nxsignup(bundle.getString("KEY_PERSON_NAME"), bundle.getString("KEY_BIRTHDAY"), bundle.getString("KEY_ACCOUNTNAME"));
											} else {
												Toast.makeText(NXJoinSelectActivity.this, NPStringResource.getText(getApplicationContext(), R.string.nxjoin_gplus_read_userinfo_fail), Toast.LENGTH_SHORT)
														.show();
											}
											
											// getUserInfo 수행 후 logout
											npAccount.getGPlus().logout(NXJoinSelectActivity.this, null);
										}
									});

								} else {
									Toast.makeText(NXJoinSelectActivity.this, NPStringResource.getText(getApplicationContext(), R.string.nxjoin_gplus_read_userinfo_fail), Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
					}
				}
			});
		} else {
			// A recoverable error shows Play services' own dialog with
			// PLAY_SERVICES_RESOLUTION_REQUEST. Otherwise the error is only logged.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("GooglePlusLogin", "This device is not supported.");
			}
		}
	}
	
	public void textViewSetting() {
		// Texts are replaced only when a language is set. Otherwise the layout's own texts stay.
		if(npAccount.getLanguage() != null) {
			TextView tv = (TextView) findViewById(R.id.nxjoin_title);
			tv.setText(NPStringResource.getText(getApplicationContext(), R.string.nplogin_join_btn));
	
			TextView tv1 = (TextView) findViewById(R.id.nxjoin_gplus_description);
			tv1.setText(NPStringResource.getText(getApplicationContext(), R.string.nxjoin_gplus_description));
			
			Button btn = (Button) findViewById(R.id.nxjoin_select_email_btn);
			btn.setText(NPStringResource.getText(getApplicationContext(), R.string.nxjoin_email_btn));
			
			Button btn1 = (Button) findViewById(R.id.nxjoin_select_gplus_btn);
			btn1.setText(NPStringResource.getText(getApplicationContext(), R.string.nxjoin_gplus_btn));
		}
	}
}
