package kr.co.callalin.npaccount.resultset;

/** The account server's answer to a login. */
public class NPLoginResult extends NPResult {
	public long npsn;
	public String npToken;
	public String masterKey;
	/** True while the account has terms to agree to. */
	public boolean needAgreeTerms;
}
