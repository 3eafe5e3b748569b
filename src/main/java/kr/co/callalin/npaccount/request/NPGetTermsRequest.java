/*
 * Asks the account server's terms path for the terms with their contents; the answer parses into
 * NPGetTermResult.
 */
package kr.co.callalin.npaccount.request;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPGetTermResult;

/** The terms with their contents. */
public class NPGetTermsRequest extends NPRequest {
	public NPGetTermsRequest(NPAccount.NPListener listener) {
		super("terms", NPGetTermResult.class, listener);
	}
}
