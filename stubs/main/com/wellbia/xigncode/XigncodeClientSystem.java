/*
 * Stand-in for the Xigncode anti-cheat client's callback type (see XigncodeClient).
 */
package com.wellbia.xigncode;

public class XigncodeClientSystem {
	public interface Callback {
		int SendPacket(byte[] buffer);

		void OnLog(String msg);

		void OnHackDetected(int code, String info);
	}
}
