/*
 * Shows the title and contents passed in the termTitle and termContent extras. Close ends the
 * screen.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** Shows one term's title and contents. */
public class NPTermViewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npterm_view);
		((TextView) findViewById(R.id.npterm_view_title)).setText(getIntent().getStringExtra("termTitle"));
		((TextView) findViewById(R.id.npterm_view_content)).setText(getIntent().getStringExtra("termContent"));
	}

	public void Close(View v) {
		finish();
	}
}
