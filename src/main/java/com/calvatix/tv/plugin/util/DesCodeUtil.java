package com.calvatix.tv.plugin.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES coding of the ad server's answers.
 */
public class DesCodeUtil {

	/**
	 * Base64 text of DES ciphertext back to its UTF-8 string; the DES key is the first 8 bytes
	 * of the key string.
	 */
	public static String decodeValue(String key, String data) throws Exception {
		DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
	}
}
