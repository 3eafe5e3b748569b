package kr.co.callalin.npaccount.request;

public class NPRequestType {
	/** The page server's address, ending in "/"; NPAccount sets it from the settings. */
	public static String AWS_PAGE_SERVER = "";
}
