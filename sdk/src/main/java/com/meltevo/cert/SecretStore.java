package com.meltevo.cert;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * <p>密钥存储: 持有私钥及其证书，用于解数字信封和本地签名
 */
public abstract class SecretStore
{
	/**
	 * <p>获取私钥
	 */
	public abstract PrivateKey getPrivKey() throws SecretStoreException;

	/**
	 * <p>获取私钥对应的证书
	 */
	public abstract X509Certificate getCert() throws SecretStoreException;
}
