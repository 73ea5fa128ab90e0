package com.valvivio.core.restsec.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * AES-128/ECB/PKCS5Padding with the key of an application: the first 16 bytes of the SHA-256 of
 * its appId's UTF-8 bytes. Encrypted text is Base64, in the standard or the URL-safe alphabet.
 */
public final class EncryptionUtil {

	private EncryptionUtil() {
	}

	public static byte[] getEncryptionKey(String appId) throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(appId.getBytes(StandardCharsets.UTF_8));
		return Arrays.copyOf(digest, 16);
	}

	public static String decryptStringAES(String text, byte[] key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return new String(cipher.doFinal(Base64.decodeBase64(text)), StandardCharsets.UTF_8);
	}
}
