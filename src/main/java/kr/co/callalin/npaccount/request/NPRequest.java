package kr.co.callalin.npaccount.request;

import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPResult;

/** A call to the account server: its path, parameters, the class its answer parses into and who hears it. */
public class NPRequest {
	public final String path;
	public final Map<String, String> parameters = new LinkedHashMap<String, String>();
	public final Class<? extends NPResult> resultClass;
	public final NPAccount.NPListener listener;

	public NPRequest(String path, Class<? extends NPResult> resultClass, NPAccount.NPListener listener) {
		this.path = path;
		this.resultClass = resultClass;
		this.listener = listener;
	}
}
