/*
 * Turns strings into Base64 text and back with password-based DES. The constructor derives one key
 * from the pass phrase, the fixed salt and the iteration count, and sets up one cipher for each
 * direction that every later call reuses. A failure there is thrown as an IllegalStateException,
 * while a failure in encrypt or decrypt prints the stack trace and returns null.
 */
package brivomex;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Encrypts strings with DES under a pass phrase. The salt is fixed, so the same text always gives the same
 * (Base64) result.
 */
public class DesEncrypter {

	private static final byte[]	SALT		= { (byte) 0xA9, (byte) 0x9B, (byte) 0xC8, (byte) 0x32, (byte) 0x56, (byte) 0x35, (byte) 0xE3, (byte) 0x03 };
	private static final int	ITERATIONS	= 19;

	private Cipher				ecipher;
	private Cipher				dcipher;

	public DesEncrypter(String passPhrase) {
		try {
			SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(passPhrase.toCharArray()));
			PBEParameterSpec params = new PBEParameterSpec(SALT, ITERATIONS);
			ecipher = Cipher.getInstance(key.getAlgorithm());
			dcipher = Cipher.getInstance(key.getAlgorithm());
			ecipher.init(Cipher.ENCRYPT_MODE, key, params);
			dcipher.init(Cipher.DECRYPT_MODE, key, params);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	public String encrypt(String str) {
		try {
			// Text becomes UTF-8 bytes before encryption and decrypt reads them back as UTF-8, so
			// decrypt(encrypt(s)) gives s again.
			return Base64.getEncoder().encodeToString(ecipher.doFinal(str.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public String decrypt(String str) {
		try {
			return new String(dcipher.doFinal(Base64.getDecoder().decode(str)), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
