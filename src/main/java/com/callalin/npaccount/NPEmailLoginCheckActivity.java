package com.callalin.npaccount;

import kr.co.callalin.npaccount.NPAccount;

/** Email/password login, started for result with NPAccount.REQUEST_EMAIL_LOGIN. */
public class NPEmailLoginCheckActivity extends NPLoginActivity {
	@Override
	protected int loginType() {
		return NPAccount.LOGIN_TYPE_EMAIL;
	}
}
