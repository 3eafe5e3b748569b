package kr.co.callalin.npaccount.resultset;

public class NPTerm extends NPClassInfo {
	public int termID;
	public String title;
	public String contents;
	/** 1 when the user agreed. */
	public int isAgree;
}
