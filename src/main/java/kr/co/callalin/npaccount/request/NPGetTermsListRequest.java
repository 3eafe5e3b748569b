package kr.co.callalin.npaccount.request;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPGetTermsListResult;

/** The list of terms, each shown as a page of the page server. */
public class NPGetTermsListRequest extends NPRequest {
	public NPGetTermsListRequest(NPAccount.NPListener listener) {
		super("termsList", NPGetTermsListResult.class, listener);
	}

	public void setTermsMethod(String method) {
		parameters.put("method", method);
	}
}
