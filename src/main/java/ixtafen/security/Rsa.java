/*
 * Wraps JCA calls for RSA keys, SHA256withRSA signatures and PKCS#1 v1.5 encryption, with keys and
 * results passed as Base64 text. Each method catches every exception, logs it through DebugLog and
 * returns null, or false for verifySign, so callers test the result instead of catching. Text
 * becomes bytes as UTF-8 when signing and verifying alike.
 */
package ixtafen.security;

import ixtafen.util.DebugLog;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA helpers. A key string is Base64 of its DER encoding: PKCS#8 for a private key, X.509 for a
 * public key. Signatures and ciphertext are Base64 too.
 */
public class Rsa
{
	protected static final String SIGN_ALGORITHM = "SHA256withRSA";
	/**
	 * PKCS#1 v1.5 padding uses 11 bytes of each block, so a 2048-bit key encrypts at most 245
	 * bytes of UTF-8 text; longer input fails, and encryptData returns null.
	 */
	protected static final String CIPHER = "RSA/ECB/PKCS1Padding";

	public static PrivateKey decodePrivateKey(String key)
	{
		try
		{
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
		} catch (Exception e)
		{
			DebugLog.print(e);
			return null;
		}
	}

	/**
	 * Takes an X.509 public key, or a PKCS#8 private key whose public half is derived from it.
	 */
	public static PublicKey decodePublicKey(String key)
	{
		try
		{
			KeyFactory factory = KeyFactory.getInstance("RSA");
			byte[] der = Base64.getDecoder().decode(key);
			try
			{
				return factory.generatePublic(new X509EncodedKeySpec(der));
			} catch (Exception e)
			{
				// Tried only after the X.509 parse fails. The public key is rebuilt from the
				// modulus and public exponent, which needs a CRT private key; a failure here
				// reaches the outer catch and gives null.
				RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) factory.generatePrivate(new PKCS8EncodedKeySpec(der));
				return factory.generatePublic(new RSAPublicKeySpec(privateKey.getModulus(), privateKey.getPublicExponent()));
			}
		} catch (Exception e)
		{
			DebugLog.print(e);
			return null;
		}
	}

	public static String signData(String data, PrivateKey key)
	{
		try
		{
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			signature.initSign(key);
			signature.update(data.getBytes("UTF-8"));
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (Exception e)
		{
			DebugLog.print(e);
			return null;
		}
	}

	public static boolean verifySign(String data, String sign, PublicKey key)
	{
		try
		{
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			signature.initVerify(key);
			signature.update(data.getBytes("UTF-8"));
			// Bad Base64 or any other failure gives false, the same as a wrong signature.
			return signature.verify(Base64.getDecoder().decode(sign));
		} catch (Exception e)
		{
			DebugLog.print(e);
			return false;
		}
	}

	public static String encryptData(String data, PublicKey key)
	{
		try
		{
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e)
		{
			DebugLog.print(e);
			return null;
		}
	}

	public static String decryptData(String data, PrivateKey key)
	{
		try
		{
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(data)), "UTF-8");
		} catch (Exception e)
		{
			DebugLog.print(e);
			return null;
		}
	}
}
