/*
 * Builds one button per account type from the inherited tag, image and title lists and sends each
 * click to the activity's own onClick. The type that displayAccountType returns picks how a button
 * looks, so subclasses change only that method.
 */
package com.callalin.npaccount;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import kr.co.callalin.npaccount.NPAccount;

/** Account type select, type A: one image button per account type, each carrying its tag as its word. */
public class NPLoginATypeSelectActivity extends NPLoginUITypeSelectActivity {
	/**
	 * NPLoginBTypeSelectActivity overrides this, which makes onCreate take the else branch below.
	 */
	protected int displayAccountType() {
		return LOGIN_SELECT_TYPE_A;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nplogin_type_select);
		npAccount = NPAccount.getInstance(this);
		setDisplayAccountType(displayAccountType());
		LinearLayout box = (LinearLayout) findViewById(R.id.nplogin_type_box);
		// The lists are read by the same index, so the image and title lists need at least as many
		// entries as the tag list.
		for (int i = 0; i < accountTypeTagList.size(); i++) {
			Button button = new Button(this);
			// The tag is the value the shared onClick handler gets back from v.
			button.setTag(accountTypeTagList.get(i));
			if (displayAccountType() == LOGIN_SELECT_TYPE_A) {
				button.setBackgroundResource(accountTypeImgList.get(i));
				button.setText(accountTypeTagList.get(i));
				button.setTextColor(Color.WHITE);
			} else {
				button.setCompoundDrawablesWithIntrinsicBounds(accountTypeImgList.get(i), 0, 0, 0);
				button.setText(accountTypeTitleList.get(i));
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NPLoginATypeSelectActivity.this.onClick(v);
				}
			});
			box.addView(button);
		}
	}
}
