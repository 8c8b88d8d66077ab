/*
 * Triple DES block cipher on the shared block-cipher base with a DESede engine; this class
 * supplies key generation, while modes, padding, IVs and encrypt/decrypt come from the base. main
 * is a demo round trip, first in ECB and then in CBC.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.crypto.KeyGenerationParameters;
import com.meltevo.kgsp.bc.crypto.engines.DESedeEngine;
import com.meltevo.kgsp.bc.crypto.generators.DESedeKeyGenerator;
import com.meltevo.kgsp.bc.util.encoders.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

public class KcTripleDES extends KcBlockCipher{
	public KcTripleDES() {
		super(new DESedeEngine());
	}
	
	public KcTripleDES(String mode) {
		super(new DESedeEngine(), mode);
	}

	@Override
	public byte[] generateKey(byte[] seed) {
		SecureRandom sr = new SecureRandom();
		// A non-null seed is added to the generator before the key is drawn; null leaves the
		// generator's own seeding as it is.
		if(null != seed) {
			sr.setSeed(seed);
		}
		
		DESedeKeyGenerator keyGen = new DESedeKeyGenerator();
		// A 192-bit strength requests a 24-byte, three-key DESede key.
		keyGen.init(new KeyGenerationParameters(sr, 192));
		return keyGen.generateKey();
	}
	
	public static void main(String[]args) throws Exception {
		String s = "1";
		KcTripleDES des = new KcTripleDES("ECB");
		des.setPaddingMode(PADDING_ZERO);

		byte[] key = des.generateKey();
		// The IV is ignored by the ECB run and only used after the switch to CBC below.
		byte[] iv = des.generateIV();
		System.out.println("key length==> " + key.length);
		System.out.println("key base64==> " + new String(Base64.encode(key)));
		System.out.println("key:" + Arrays.toString(key));
		
		System.out.println("iv length==> " + iv.length);
		System.out.println("iv base64==> "+new String(Base64.encode(iv)));
		System.out.println("iv:" + Arrays.toString(iv));
		
		byte[]secData = des.encrypt(s.getBytes(), key);
		System.out.println(des.getAlgorithmName() + ":" + secData.length);
		System.out.println("secData:"+new String(Base64.encode(secData)));

		byte[]oriData = des.decrypt(secData, key);
		System.out.println(new String(oriData));

		/***********************************CBC**************************************/
		des.setAlgMode("CBC");
		// The same key is reused, and CBC needs the same IV on both encrypt and decrypt.
		secData = des.encrypt(s.getBytes(), key, iv);
		System.out.println(des.getAlgorithmName() + ":" + secData.length);
		System.out.println("secData ==> " + new String(Base64.encode(secData)));

		oriData = des.decrypt(secData, key, iv);
		System.out.println(new String(oriData));
	}
}
