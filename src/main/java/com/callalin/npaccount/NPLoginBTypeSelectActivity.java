package com.callalin.npaccount;

/** Account type select, type B: image and title per account type, no email. */
public class NPLoginBTypeSelectActivity extends NPLoginATypeSelectActivity {
	@Override
	protected int displayAccountType() {
		return LOGIN_SELECT_TYPE_B;
	}
}
