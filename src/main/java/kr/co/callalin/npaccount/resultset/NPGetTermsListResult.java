/*
 * Gson parses a terms-list answer here; the list sits under result.
 */
package kr.co.callalin.npaccount.resultset;

public class NPGetTermsListResult extends NPResult {
	public NPGetTermsListResultSet result;
}
