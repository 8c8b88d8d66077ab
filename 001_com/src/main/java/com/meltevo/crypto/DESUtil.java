package com.meltevo.crypto;

import java.security.SecureRandom;

import com.meltevo.crypto.KeyGenerationParameters;
import com.meltevo.crypto.engines.DESedeEngine;
import com.meltevo.crypto.generators.DESedeKeyGenerator;
import com.meltevo.crypto.modes.CBCBlockCipher;
import com.meltevo.crypto.paddings.PaddedBufferedBlockCipher;
import com.meltevo.crypto.params.KeyParameter;
import com.meltevo.crypto.params.ParametersWithIV;

/**
 * <p>3DES(DES-EDE3)加解密, CBC模式, PKCS7填充
 */
public class DESUtil
{
	/**
	 * <p>加密结果: iv和密文
	 */
	public static class DESResulte
	{
		public byte[] m_ivp = null;
		public byte[] m_encrypt = null;
	}

	/**
	 * <p>生成24字节的3DES密钥
	 *
	 * @param seed 随机数种子, null则不设置种子
	 * @return 密钥
	 */
	public static byte[] generateKey(byte[] seed)
	{
		SecureRandom random = new SecureRandom();
		if (seed != null) {
			random.setSeed(seed);
		}
		DESedeKeyGenerator keygen = new DESedeKeyGenerator();
		keygen.init(new KeyGenerationParameters(random, 192));
		return keygen.generateKey();
	}

	/**
	 * <p>用随机iv加密
	 *
	 * @param key 密钥
	 * @param data 明文
	 * @return iv和密文
	 */
	public static DESResulte encrypt(byte[] key, byte[] data) throws Exception
	{
		DESResulte ret = new DESResulte();
		ret.m_ivp = new byte[8];
		new SecureRandom().nextBytes(ret.m_ivp);
		ret.m_encrypt = process(true, key, data, ret.m_ivp);
		return ret;
	}

	/**
	 * <p>用给定iv解密
	 *
	 * @param key 密钥
	 * @param data 密文
	 * @param iv iv
	 * @return 明文
	 */
	public static byte[] decrypt(byte[] key, byte[] data, byte[] iv) throws Exception
	{
		return process(false, key, data, iv);
	}

	private static byte[] process(boolean encrypt, byte[] key, byte[] data, byte[] iv) throws Exception
	{
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(
				new CBCBlockCipher(new DESedeEngine()));
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		int len = cipher.processBytes(data, 0, data.length, out, 0);
		len += cipher.doFinal(out, len);
		byte[] ret = new byte[len];
		System.arraycopy(out, 0, ret, 0, len);
		return ret;
	}
}
