package com.pelladex.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the classes that keep settings in preferences. Its encoder guards the values, such as
 * passwords, that the preferences file must not hold in plain text.
 */
public abstract class APreferences {

	protected final Encoder encoder = new Encoder();

	/**
	 * Reversible AES cipher, stored as Base64 text. The empty string stays empty.
	 */
	public static class Encoder {

		private static final SecretKeySpec KEY = new SecretKeySpec(
				"com.pelladex.prf".getBytes(StandardCharsets.UTF_8), "AES");

		public String encrypt(String value) {
			if (value == null || value.isEmpty())
				return "";
			return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, value.getBytes(StandardCharsets.UTF_8)));
		}

		public String decrypt(String value) {
			if (value == null || value.isEmpty())
				return "";
			return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
		}

		private byte[] run(int mode, byte[] input) {
			try {
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(mode, KEY);
				return cipher.doFinal(input);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
