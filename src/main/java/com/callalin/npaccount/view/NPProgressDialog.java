package com.callalin.npaccount.view;

import android.app.ProgressDialog;
import android.content.Context;

/** The SDK's wait dialog; back does not close it. */
public class NPProgressDialog extends ProgressDialog {
	public NPProgressDialog(Context context) {
		super(context);
		setCancelable(false);
	}
}
