/*
 * Callback for single-answer SNS calls: error code, detail and result Bundle.
 */
package kr.co.callalin.npaccount.sns;

import android.os.Bundle;

public interface NPSnsListener {
	void onResult(int errorCode, String errorDetail, Bundle bundle);
}
