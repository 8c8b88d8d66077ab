/*
 * Stateless RSA helpers: public-key encryption and private-key decryption with PKCS#1 v1.5
 * padding.
 */
package com.meltevo.crypto;

import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * <p>RSA公钥加密、私钥解密(PKCS#1 v1.5填充)
 */
public class RSAUtil
{
	public static byte[] pubKeyEncrypt(PublicKey key, byte[] data) throws Exception
	{
		// A new Cipher is created for each call, so no cipher state is shared between calls.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS#1 v1.5 limits the input to the modulus length minus 11 bytes. For a 2048-bit key
		// that is 245 bytes.
		return cipher.doFinal(data);
	}

	public static byte[] privKeyDecrypt(PrivateKey key, byte[] data) throws Exception
	{
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
