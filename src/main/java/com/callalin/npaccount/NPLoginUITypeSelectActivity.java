/*
 * Base chooser that turns the launching intent's use* flags into three parallel lists of button
 * images, tags and titles, then starts a login when a view carrying one of those tags is clicked.
 * setDisplayAccountType fills the lists. onClick dispatches on the clicked view's tag to one of
 * three paths: NPAccount.login, a Google Play services check, or a child activity started for a
 * result. Direct logins report through npListener, and child results come through
 * onActivityResult, which forwards them to NPAccount; success finishes with RESULT_OK. The
 * progress dialog created in onCreate marks a login in flight and blocks the back key while it
 * shows.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.callalin.npaccount.view.NPProgressDialog;

import java.util.ArrayList;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPResult;

public class NPLoginUITypeSelectActivity extends Activity{
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * onClick compares each clicked view's tag against these strings, so views must carry exactly
	 * the values added to accountTypeTagList.
	 */
	public static final String TAG_FACEBOOK = "facebook";
	public static final String TAG_NEXON = "nexon";
	public static final String TAG_GOOGLE_PLUS = "google +";
	public static final String TAG_TWITTER = "twitter";
	public static final String TAG_EMAIL = "email";
	public static final String TAG_GUEST = "guest";
	
	/**
	 * Extra key and values that pick the image set: type A uses the btn_account_* drawables, and
	 * any other value uses the btn_76_account_* ones.
	 */
	public static final String LOGIN_SELECT_TYPE = "loginSelectType";
	public static final int LOGIN_SELECT_TYPE_A = 1;
	public static final int LOGIN_SELECT_TYPE_B = 2;
	
	/**
	 * Parallel lists rebuilt by setDisplayAccountType, filled in the order its checks run rather
	 * than the order of the extras.
	 */
	protected ArrayList<Integer> accountTypeImgList = new ArrayList<Integer>();
	protected ArrayList<String> accountTypeTagList = new ArrayList<String>();
	protected ArrayList<String> accountTypeTitleList = new ArrayList<String>();
	
	protected NPProgressDialog progressDialog;

	public NPAccount npAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//NAO 계정유형 선택 생성
		progressDialog = new NPProgressDialog(this);
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	/**
	 * 표시할 계정 유형 설정
	 * @param displayAccountType 표시 유형 (LOGIN_SELECT_TYPE_A 또는 LOGIN_SELECT_TYPE_B)
	 */
	protected void setDisplayAccountType(int displayAccountType){
		// Clears all three lists first, so repeated calls rebuild them instead of appending
		// duplicates.
		accountTypeImgList.clear();
		accountTypeTagList.clear();
		accountTypeTitleList.clear();
		//인텐트를 가져온다.
		Intent intent = this.getIntent();
		// With no intent the lists stay empty; otherwise each enabled provider adds one image and
		// one tag.
		if(intent != null)
		{
			//페이스북
			if(intent.getBooleanExtra("useFacebook", false)){
				accountTypeImgList.add(displayAccountType == LOGIN_SELECT_TYPE_A?R.drawable.btn_account_facebook:R.drawable.btn_76_account_facebook);
				accountTypeTagList.add(TAG_FACEBOOK);
				accountTypeTitleList.add(NPStringResource.getText(getApplicationContext(), R.string.nplogin_type_facebook_btn));
			}
			//구글플러스
			if(intent.getBooleanExtra("useGPlus", false)){
				accountTypeImgList.add(displayAccountType == LOGIN_SELECT_TYPE_A?R.drawable.btn_account_google:R.drawable.btn_76_account_google);
				accountTypeTagList.add(TAG_GOOGLE_PLUS);
				accountTypeTitleList.add(NPStringResource.getText(getApplicationContext(), R.string.nplogin_type_gplus_btn));
			}
			//트위터
			if(intent.getBooleanExtra("useTwitter", false)){
				accountTypeImgList.add(displayAccountType == LOGIN_SELECT_TYPE_A?R.drawable.btn_account_twitter:R.drawable.btn_76_account_twitter);
				accountTypeTagList.add(TAG_TWITTER);
				accountTypeTitleList.add(NPStringResource.getText(getApplicationContext(), R.string.nplogin_type_twitter_btn));
			}
			//넥슨
			if(intent.getBooleanExtra("useNexonCom", false)){
				accountTypeImgList.add(displayAccountType == LOGIN_SELECT_TYPE_A?R.drawable.btn_account_nexon:R.drawable.btn_76_account_nexon);
				accountTypeTagList.add(TAG_NEXON);
				accountTypeTitleList.add(NPStringResource.getText(getApplicationContext(), R.string.nplogin_type_nexon_btn));
			}
			//이메일
			if(intent.getBooleanExtra("useNPAA", false)){
				// Email gets an image and a tag only under type A, and never a title. Under type B
				// it is left out entirely, and under type A the title list holds one entry fewer
				// than the other two.
				if(displayAccountType == LOGIN_SELECT_TYPE_A){
					accountTypeImgList.add(R.drawable.btn_account_email);
					accountTypeTagList.add(TAG_EMAIL);
				}
			}
			//게스트
			if(intent.getBooleanExtra("useGuest", false)){
				accountTypeImgList.add(displayAccountType == LOGIN_SELECT_TYPE_A?R.drawable.btn_account_guest:R.drawable.btn_76_account_guest);
				accountTypeTagList.add(TAG_GUEST);
				accountTypeTitleList.add(NPStringResource.getText(getApplicationContext(), R.string.nplogin_type_guest_btn));
			}

		}

	}
	
	/**
	 * Both buttons cancel the same way, so the caller sees RESULT_CANCELED with no data.
	 */
	public void onBackBtnClick(View view)
	{
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public void onCloseBtnClick(View view){
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// While the progress dialog shows, the back key is swallowed.
		if(!progressDialog.isShowing())
			super.onBackPressed();
	}
	
	public void onClick(View view)
	{
		// The tag must be one of the TAG_* strings; a tag matching none of them does nothing.
		String tag = (String)view.getTag();
		if(tag.equals(TAG_FACEBOOK))
		{
			//페이스북로그인
			progressDialog.show();
			npAccount.login(NPLoginUITypeSelectActivity.this, 101, npListener);
		}
		else if(tag.equals(TAG_GOOGLE_PLUS))
		{
			//구글플러스
			progressDialog.show();
			gPlusLogin();
		}
		else if(tag.equals(TAG_TWITTER))
		{
			//트위터
			progressDialog.show();
			npAccount.login(NPLoginUITypeSelectActivity.this, 102, npListener);
		}
		else if(tag.equals(TAG_NEXON))
		{
			//넥슨 로그인
			progressDialog.show();
			Intent intent = new Intent(this, NPLoginActivity.class);
			startActivityForResult(intent, 38931);
		}
		else if(tag.equals(TAG_EMAIL))
		{
			//이메일 로그인
			Intent intent = new Intent(this, NPEmailLoginCheckActivity.class);
			// The email path shows no progress dialog and always passes type A; its result returns
			// under request code 38941.
			intent.putExtra(NPLoginUITypeSelectActivity.LOGIN_SELECT_TYPE, LOGIN_SELECT_TYPE_A);
			startActivityForResult(intent, 38941);
		}
		else if(tag.equals(TAG_GUEST))
		{
			//게스트로그인
			progressDialog.show();
			npAccount.login(NPLoginUITypeSelectActivity.this, 9999, npListener);
		}
	}

	//구글플러스로그인
	public void gPlusLogin()
	{
		// Runs with the dialog already shown by onClick. A non-SUCCESS result dismisses the
		// dialog, then shows the Play services resolution dialog if the error is recoverable or
		// only logs if not; only SUCCESS calls NPAccount.login.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(resultCode != ConnectionResult.SUCCESS)
		{
			progressDialog.dismiss();
			if(GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				GooglePlayServicesUtil.getErrorDialog( resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} 
			else 
			{
				Log.i("GooglePlusLogin", "This device is not supported.");
			}
		}
		else npAccount.login(NPLoginUITypeSelectActivity.this, 103, npListener);	}

	/**
	 * Hops to the UI thread and dismisses the dialog. On code 0 it finishes with RESULT_OK, and on
	 * the withdrawal code it finishes with RESULT_CANCELED plus an errorCode extra. Any other code
	 * shows the converted error text as a toast and keeps the chooser open.
	 */
	protected NPAccount.NPListener npListener = new NPAccount.NPListener() {

		@Override
		public void onResult(final NPResult result) {
			NPLoginUITypeSelectActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDialog.dismiss();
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
						NPStringResource.convertErrorText(NPLoginUITypeSelectActivity.this, result);
						Toast.makeText(getApplicationContext(), result.errorText, Toast.LENGTH_SHORT).show();
					}
				} 
			});
		}
	};
	
	
	//액티비티 결과 처리
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A cancelled child activity dismisses the dialog, but every result is still forwarded to
		// NPAccount below.
		if(resultCode == RESULT_CANCELED)
		{
			progressDialog.dismiss();
		}	

		// The forwarding listener handles only success and the withdrawal code, so any other
		// outcome closes the dialog and leaves the chooser open.
		npAccount = NPAccount.getInstance(this);
		npAccount.onActivityResult(NPLoginUITypeSelectActivity.this, requestCode, resultCode, intent, new NPAccount.NPListener() {

			@Override
			public void onResult(NPResult result) {
				progressDialog.dismiss();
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
}
