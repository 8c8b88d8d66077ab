package com.meltevo.crypto;

import com.meltevo.kgsp.core.crypto.KcTripleDES;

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
		return new KcTripleDES().generateKey(seed);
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
		KcTripleDES des = new KcTripleDES("CBC");
		DESResulte ret = new DESResulte();
		ret.m_ivp = des.generateIV();
		ret.m_encrypt = des.encrypt(data, key, ret.m_ivp);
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
		return new KcTripleDES("CBC").decrypt(data, key, iv);
	}
}
