/*
 * Receives one page of friends; hasNext tells whether a further page follows.
 */
package kr.co.callalin.npaccount.sns;

import java.util.ArrayList;

public interface NPSnsFriendsListener {
	void onResult(int errorCode, String errorDetail, boolean hasNext, ArrayList<NPSnsUser> friends);
}
