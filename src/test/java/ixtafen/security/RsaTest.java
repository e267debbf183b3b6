/*
 * Round-trips the Rsa helpers with two fresh 1024-bit RSA pairs. One pair is the real one and the
 * other is foreign, which proves that signatures verify and ciphertext decrypts only with the
 * matching key. Bad input gives false or null rather than an exception.
 */
package ixtafen.security;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;

import org.junit.Test;

public class RsaTest
{
	@Test
	public void signsAndEncryptsOnlyForTheMatchingKey() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		KeyPair foreign = generator.generateKeyPair();
		String privateText = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
		PrivateKey privateKey = Rsa.decodePrivateKey(privateText);
		PublicKey publicKey = Rsa.decodePublicKey(Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
		// Config.config derives the local public key from the private key string.
		assertEquals(publicKey, Rsa.decodePublicKey(privateText));
		assertNull(Rsa.decodePublicKey("not a key"));

		String calltime = "2026-12-17 10:00:00";
		String sign = Rsa.signData(calltime, privateKey);
		assertTrue(Rsa.verifySign(calltime, sign, publicKey));
		assertFalse(Rsa.verifySign("2026-12-17 10:00:01", sign, publicKey));
		// Changing the first Base64 character changes the signature bytes, so verification must
		// fail.
		assertFalse(Rsa.verifySign(calltime, (sign.charAt(0) == 'A' ? "B" : "A") + sign.substring(1), publicKey));
		assertFalse(Rsa.verifySign(calltime, sign, foreign.getPublic()));
		// "%%" is not Base64, so verifySign reports false rather than throwing.
		assertFalse(Rsa.verifySign(calltime, "%%", publicKey));

		// The plaintext is a calltime followed by a uid, the same layout SsoServer uses when it
		// builds sso_token.
		String secret = Rsa.encryptData(calltime + "uid", publicKey);
		assertEquals(calltime + "uid", Rsa.decryptData(secret, privateKey));
		// Decrypting with the wrong private key gives null.
		assertNull(Rsa.decryptData(secret, foreign.getPrivate()));
	}
}
