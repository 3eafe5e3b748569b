/*
 * Encrypts and decrypts with AES in ECB mode and PKCS5 padding, and converts bytes to and from
 * lowercase hex. Every public method goes through aes, which builds the key the same way each
 * time, so text encrypted with a key decrypts with that same key string.
 */
package kr.co.callalin.crypto;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 with the key's UTF-8 bytes cut or zero-padded to 16 bytes.
 */
public class NXMPCrypto {
	private static byte[] aes(int mode, String key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Example: a 20-byte UTF-8 key keeps its first 16 bytes, and a 5-byte key gets 11 zero
		// bytes appended.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
		return cipher.doFinal(data);
	}

	public static byte[] AES128Encrypt(String key, byte[] data) throws Exception {
		return aes(Cipher.ENCRYPT_MODE, key, data);
	}

	public static String AES128EncryptToHex(String key, byte[] data) throws Exception {
		return BytesToHexString(aes(Cipher.ENCRYPT_MODE, key, data));
	}

	/** Decrypts data and answers the plain bytes as hex. */
	public static String AES128DecryptToHex(String key, byte[] data) throws Exception {
		return BytesToHexString(aes(Cipher.DECRYPT_MODE, key, data));
	}

	private static String BytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	public static byte[] HexStringToBytes(String hex) {
		// Example: "0aff" gives {10, -1}. An odd final character is dropped, and a non-hex pair
		// makes parseInt throw NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		return bytes;
	}
}
