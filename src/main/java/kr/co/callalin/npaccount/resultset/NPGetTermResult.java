/*
 * Gson parses a terms answer here; the terms sit under result.
 */
package kr.co.callalin.npaccount.resultset;

public class NPGetTermResult extends NPResult {
	public NPGetTermResultSet result;
}
