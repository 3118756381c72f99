package com.draroren.fruits.util;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {
	// encryption mode
	static final String ALGORITHM = "AES";
	static final String PADDING = "PKCS5Padding";
	static final String MODE = "ECB";

	// character set
	static final String ISO_8859_1 = "ISO-8859-1";

	/**
	 * make original data encrypted and encoded Base64
	 *
	 * @param _rawString
	 *            original data
	 * @param _key
	 *            secret key
	 * @return encrytpted and encoded String
	 */
	public static String encryptToBase64(String _rawString, String _key) {
		String encryptedString = null;

		encryptedString = Base64.encodeBytes(encrypt(_rawString, _key));

		return encryptedString;
	}

	/**
	 * decode data and decrypt to original String
	 *
	 * @param _base64String
	 *            base64 encoded data
	 * @param _key
	 *            secret key
	 * @return decrypted String, or null on failure
	 */
	public static String decryptFromBase64(String _base64String, String _key) {
		String result = null;

		try {
			result = decrypt(Base64.decode(_base64String), _key);
		} catch (Exception ex) {
			Log.e("[CipherUtil.java]",
					"[decryptFromBase64] " + ex.toString());
		}

		return result;
	}

	/**
	 * encryption
	 *
	 * @param _rawString
	 *            original data
	 * @param _key
	 *            secret key
	 * @return encrypted data
	 */
	public static byte[] encrypt(String _rawString, String _key) {
		byte[] encryptedBytes = null;

		try {
			// Open an initial encryption
			SecretKeySpec keySpec = null;
			try {
				keySpec = new SecretKeySpec(_key.getBytes(), ALGORITHM);
			} catch (Exception ex1) {
				System.out.println("[encrypt] " + ex1.toString());
				return encryptedBytes;
			}

			// Encrypt.
			String requestEncrypt = new String(ALGORITHM + "/" + MODE + "/"
					+ PADDING);
			Cipher cipher = Cipher.getInstance(requestEncrypt);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			encryptedBytes = cipher.doFinal(_rawString.getBytes("UTF-8"));

		} catch (Exception ex) {
			System.out.println("[encrypt] " + ex.toString());
		}

		return encryptedBytes;
	}

	/**
	 * 復号化
	 *
	 * @param _encryptedBytes
	 *            暗号化されたデータ
	 * @param _key
	 *            秘密鍵
	 * @return 復号化された文字列
	 */
	public static String decrypt(byte[] _encryptedBytes, String _key) {
		String result = null;

		byte[] decryptedBytes = null;

		try {
			// 秘密鍵の生成
			SecretKeySpec keySpec = null;
			try {
				keySpec = new SecretKeySpec(_key.getBytes(), ALGORITHM);
			} catch (Exception ex1) {
				System.out.println("[decrypt] " + ex1.toString());
				return result;
			}

			// 復号化
			String requestDecrypt = new String(ALGORITHM + "/" + MODE + "/"
					+ PADDING);
			Cipher cipher = Cipher.getInstance(requestDecrypt);
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			decryptedBytes = cipher.doFinal(_encryptedBytes);

			result = new String(decryptedBytes, "UTF-8");

		} catch (Exception ex) {
			System.out.println("[decrypt] " + ex.toString());
		} finally {
			decryptedBytes = null;
		}

		return result;
	}
}
