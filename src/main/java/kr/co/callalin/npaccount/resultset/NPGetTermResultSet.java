/*
 * Holds the answer's terms; Gson leaves the list null when missing.
 */
package kr.co.callalin.npaccount.resultset;

import java.util.List;

public class NPGetTermResultSet extends NPClassInfo {
	public List<NPTerm> terms;
}
