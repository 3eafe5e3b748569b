/*
 * Shows the terms fetched from the server as rows that the user can tick, and returns RESULT_OK
 * only once every term is ticked. onCreate shows the progress dialog and sends one of two terms
 * requests. Both requests are answered by the shared getTermsListener, which stores the terms
 * field and builds one row per term on the UI thread. The row checkboxes flip isAgree on those
 * same term objects. Agree then either hands the terms back as JSON when started with "useSave",
 * or sends them through npAccount.agree and finishes on success.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.npaccount.view.NPProgressDialog;

import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.request.NPGetTermsListRequest;
import kr.co.callalin.npaccount.request.NPGetTermsRequest;
import kr.co.callalin.npaccount.request.NPRequestType;
import kr.co.callalin.npaccount.resultset.NPGetTermResult;
import kr.co.callalin.npaccount.resultset.NPGetTermResultSet;
import kr.co.callalin.npaccount.resultset.NPGetTermsListResult;
import kr.co.callalin.npaccount.resultset.NPGetTermsListResultSet;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPTerm;
import kr.co.callalin.util.NXLog;

public class NPTermsActivity extends Activity {

	private NPAccount npAccount;
	
	private NPProgressDialog progressDialog;

	private NPAccount.NPListener getTermsListener;
	
	private LinearLayout termsLayout;

	/**
	 * Filled by getTermsListener from the server reply. The row checkboxes change isAgree on these
	 * same objects, and Agree reads them back.
	 */
	List<NPTerm> terms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.npterms);

		npAccount = NPAccount.getInstance(this);
		
		textViewSetting();

		progressDialog = new NPProgressDialog(this);
		// The dialog stays up until the terms reply arrives, and onBackPressed ignores Back while
		// it is showing.
		progressDialog.show();

		// The listener must exist before the requests below are built, because both request
		// constructors take it.
		makeGetTermsListener();
		termsLayout = (LinearLayout) findViewById(R.id.npterms_terms);
		// The match is by substring of the calling activity's class name, and a match makes the
		// popup's background transparent.
		String parentClassName = getCallingActivity().getClassName();
		if (parentClassName.contains("NPLoginActivity") || parentClassName.contains("NPLoginSelectActivity")
				|| parentClassName.contains("NPTermsActivity") || parentClassName.contains("NPLoginATypeSelectActivity")
				|| parentClassName.contains("NPLoginBTypeSelectActivity")
				|| parentClassName.contains("NPEmailLoginActivity") || parentClassName.contains("NPEmailSignUpActivity")) 
		{
			LinearLayout mainPopupLayout = (LinearLayout)findViewById(R.id.terms_layout);
			mainPopupLayout.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}

		// The listener casts the reply by the same isGlobal check. Global accounts get an
		// NPGetTermsListResult, and the others get an NPGetTermResult.
		if (npAccount.isGlobal()) {
			NPGetTermsListRequest getTermsListRequest = new NPGetTermsListRequest(getTermsListener);
			getTermsListRequest.setTermsMethod("app");
			npAccount.sendRequest(getTermsListRequest);
		} else {
			NPGetTermsRequest getTermsRequest = new NPGetTermsRequest(getTermsListener);
			npAccount.sendRequest(getTermsRequest);
		}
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
	public void onBackPressed() {
		// Back is swallowed while a request is in flight, because the progress dialog is showing
		// then.
		if (!progressDialog.isShowing()) {
			super.onBackPressed();
		}
	}

	private void makeGetTermsListener() {
		getTermsListener = new NPAccount.NPListener() {
			@Override
			public void onResult(final NPResult result) {
				// Only errorCode 0 builds the list. Any other code dismisses the dialog and shows
				// the result text as a long toast, which leaves terms unchanged.
				if (result.errorCode == 0) {
					if (npAccount.isGlobal()) {
						NPGetTermsListResultSet termsList = ((NPGetTermsListResult) result).result;
						terms = termsList.terms;
					} else {
						NPGetTermResult getTermResult = (NPGetTermResult) result;
						terms = getTermResult.result.terms;
					}
					// All view work is posted with runOnUiThread, so it runs on the UI thread
					// whatever thread onResult is called on.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (null != progressDialog && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							LayoutInflater layoutInflater = getLayoutInflater();
							for (NPTerm npTerm : terms) {
								View v = layoutInflater.inflate(R.layout.npterms_item, null, false);
								ImageView checkBox = (ImageView) v.findViewById(R.id.npterms_item_checkbox);
								TextView textView = (TextView) v.findViewById(R.id.npterms_item_title);
								Button showTerm = (Button) v.findViewById(R.id.npterms_item_view);

								textView.setText(npTerm.title);

								// The term is kept as the view's tag so the click handler can
								// fetch the term behind the clicked checkbox.
								checkBox.setTag(npTerm);
								checkBox.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ImageView tmpCheckBox = (ImageView) v;
										NPTerm npTerm = (NPTerm) tmpCheckBox.getTag();

										// Only 0 counts as unticked. A click on a term with 0
										// shows check_t and sets 1, and a click on any other value
										// shows check_n and sets 0.
										if (npTerm.isAgree == 0) {
											tmpCheckBox.setImageResource(R.drawable.check_t);
											npTerm.isAgree = 1;
										} else {
											tmpCheckBox.setImageResource(R.drawable.check_n);
											npTerm.isAgree = 0;
										}
									}
								});

								showTerm.setTag(npTerm);
								showTerm.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										NPTerm term = (NPTerm) v.getTag();
										// Global terms open as a web page at AWS_PAGE_SERVER +
										// "term/text/" + termID. The others pass their title and
										// contents to NPTermViewActivity.
										if (npAccount.isGlobal()) {
											// term view
											npAccount.showWeb(NPTermsActivity.this, term.title, NPRequestType.AWS_PAGE_SERVER + "term/text/" + term.termID);
										} else {
											// term view
											Intent intent = new Intent(NPTermsActivity.this, NPTermViewActivity.class);
											intent.putExtra("termTitle", term.title);
											intent.putExtra("termContent", term.contents);
											startActivity(intent);
										}
									}
								});

								termsLayout.addView(v);
								// This is set on every pass, so the box becomes visible as soon as
								// at least one term row exists.
								findViewById(R.id.nplogin_box).setVisibility(View.VISIBLE);
								
								textViewSetting_TermViewBtn(showTerm);
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							NPStringResource.convertErrorText(NPTermsActivity.this, result);
							Toast.makeText(NPTermsActivity.this, result.toString(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		};
	}

	/**
	 * Close and Disagree both finish with RESULT_CANCELED, so the caller sees no difference
	 * between them.
	 */
	public void Close(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void Disagree(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void Agree(View v) {
		NXLog.debug(terms.toString());
		// Every term must have isAgree exactly 1. The first term that fails shows the
		// need_terms_agree toast and returns without finishing, and an empty list passes the
		// check.
		for (NPTerm term : terms) {
			if (term.isAgree != 1) {
				Toast.makeText(this, NPStringResource.getText(getApplicationContext(), R.string.need_terms_agree), Toast.LENGTH_LONG).show();
				return;
			}
		}

		// 임시저장 모드로 실행된 경우
		if (null != getIntent() && getIntent().getBooleanExtra("useSave", false)) {
			// No agreement request is sent here. The terms go back to the caller wrapped in an
			// NPGetTermResultSet, serialized by Gson under the "terms" extra.
			Intent intent = new Intent();

			NPGetTermResultSet termResultSet = new NPGetTermResultSet();
			termResultSet.terms = terms;

			// 필수값 없음 처리
			for (NPTerm term : terms) {
				// Neither text goes into the JSON. Because these are the objects held in terms,
				// the texts are also blank on them afterwards.
				term.contents = "";
				term.title = "";
			}
			intent.putExtra("terms", new Gson().toJson(termResultSet));

			setResult(RESULT_OK, intent);
			finish();
		} else {
			// The dialog is shown again while the agree request runs, which also blocks Back.
			progressDialog.show();
			// send request
			NPAccount.NPListener agreeTermListener = new NPAccount.NPListener() {
				@Override
				public void onResult(final NPResult result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (null != progressDialog && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}

							// Only success finishes with RESULT_OK. A failure shows a toast and
							// leaves the screen open, so Agree can be pressed again.
							if (result.errorCode == 0) {
								setResult(RESULT_OK);
								finish();
							} else {
								NPStringResource.convertErrorText(NPTermsActivity.this, result);
								Toast.makeText(NPTermsActivity.this, result.toString(), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			};
			npAccount.agree(this, terms, agreeTermListener);
		}
	}
		
	
	public void textViewSetting() {
		// Texts are replaced only when a language is set. Otherwise the layout's own texts stay.
		if(npAccount.getLanguage() != null) {
			TextView tv = (TextView) findViewById(R.id.npterms_title);
			tv.setText(NPStringResource.getText(getApplicationContext(), R.string.npterms_terms_header));
			
			Button btn = (Button) findViewById(R.id.npterms_agree);
			btn.setText(NPStringResource.getText(getApplicationContext(), R.string.npterms_agree_btn));
			
			Button btn1 = (Button) findViewById(R.id.npterms_disagree);
			btn1.setText(NPStringResource.getText(getApplicationContext(), R.string.npterms_disagree_btn));
		}
	}
	
	public void textViewSetting_TermViewBtn(Button btn) {
		if(npAccount.getLanguage() != null) {
			btn.setText(NPStringResource.getText(getApplicationContext(), R.string.npterms_term_view_btn));
		}
	}
}
