/*
 * Plain field holder for one SNS user or friend.
 */
package kr.co.callalin.npaccount.sns;

public class NPSnsUser {
	public String memID;
	public String name;
	public String accountName;
	public String pictureURL;
}
