/*
 * Runs an id/password login against the account server and ends with RESULT_OK on success. A
 * withdrawal-in-progress answer ends with RESULT_CANCELED and its code in the errorCode extra,
 * which NPAccount.onActivityResult reads. Other errors stay on screen as a toast. Login shows the
 * dialog and calls NPAccount.loginAccount. Its listener answers on a worker thread, so
 * loginListener moves the handling to the UI thread before it touches views or finishes.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.npaccount.view.NPProgressDialog;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPPrefCtl;
import kr.co.callalin.npaccount.resultset.NPResult;

/** Nexon.com id/password login, started for result with NPAccount.REQUEST_NEXON_COM_LOGIN. */
public class NPLoginActivity extends Activity {
	protected NPAccount npAccount;
	protected NPProgressDialog progressDialog;
	private EditText idText;
	private EditText passwordText;

	/**
	 * The email subclass overrides this; the value picks the server's login type, the screen texts
	 * and whether the last id is saved.
	 */
	protected int loginType() {
		return NPAccount.LOGIN_TYPE_NEXON_COM;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nplogin);
		npAccount = NPAccount.getInstance(this);
		progressDialog = new NPProgressDialog(this);
		idText = (EditText) findViewById(R.id.nplogin_id);
		passwordText = (EditText) findViewById(R.id.nplogin_password);
		if (loginType() == NPAccount.LOGIN_TYPE_NEXON_COM) {
			// Only the default login type restores the id saved by the last successful login.
			idText.setText(NPPrefCtl.getInstance().getLastNexonComID());
		} else {
			((TextView) findViewById(R.id.nplogin_login_title)).setText(NPStringResource.getText(this, R.string.nplogin_email_title));
			idText.setHint(NPStringResource.getText(this, R.string.nplogin_email_hint));
		}
	}

	public void Login(View v) {
		progressDialog.show();
		npAccount.loginAccount(this, loginType(), idText.getText().toString(), passwordText.getText().toString(), loginListener);
	}

	public void Join(View v) {
		startActivity(new Intent(this, NXJoinSelectActivity.class));
	}

	public void Close(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needed so the terms screen that loginAccount may start from this activity reports back.
		// RESULT_OK from REQUEST_TERMS copies the temp keys and then reaches loginListener with
		// code 0, which finishes this screen.
		npAccount.onActivityResult(this, requestCode, resultCode, data, loginListener);
	}

	private final NPAccount.NPListener loginListener = new NPAccount.NPListener() {
		@Override
		public void onResult(final NPResult result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Every answer dismisses the dialog, so after an error the user can try again.
					progressDialog.dismiss();
					if (result.errorCode == 0) {
						if (loginType() == NPAccount.LOGIN_TYPE_NEXON_COM)
							NPPrefCtl.getInstance().setLastNexonComID(idText.getText().toString());
						setResult(RESULT_OK);
						finish();
					} else if (result.errorCode == NPResult.CODE_WITHDRAWAL_PROCESSING_BY_THE_USER) {
						Intent resultIntent = new Intent();
						resultIntent.putExtra("errorCode", result.errorCode);
						setResult(RESULT_CANCELED, resultIntent);
						finish();
					} else {
						// Known codes get a localized text. Any other code keeps the errorText it
						// came with.
						NPStringResource.convertErrorText(NPLoginActivity.this, result);
						Toast.makeText(getApplicationContext(), result.errorText, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};
}
