/*
 * Holds the listed terms; Gson leaves the list null when missing.
 */
package kr.co.callalin.npaccount.resultset;

import java.util.List;

public class NPGetTermsListResultSet extends NPClassInfo {
	public List<NPTerm> terms;
}
