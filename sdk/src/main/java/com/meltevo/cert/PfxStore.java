/*
 * Loads a PKCS#12 file once, in the constructor, and keeps the private key and certificate of the
 * first key entry that the key store's alias enumeration returns. The getters only hand back those
 * two fields. Any read or parse failure is wrapped in SecretStoreException. A file with no usable
 * key entry fails too, so a constructed object holds both a key and a certificate.
 */
package com.meltevo.cert;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * <p>PKCS#12(pfx)文件中的私钥和证书
 */
public class PfxStore extends SecretStore
{
	private PrivateKey m_privKey = null;
	private X509Certificate m_cert = null;

	/**
	 * <p>读取pfx文件，取第一个私钥条目的私钥和证书
	 *
	 * @param pfxFilePath pfx文件路径
	 * @param password 密码
	 * @throws SecretStoreException 文件或密码错误
	 */
	public PfxStore(String pfxFilePath, String password) throws SecretStoreException
	{
		InputStream in = null;
		try {
			in = new FileInputStream(pfxFilePath);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			// A null password throws here, and the catch block below wraps it like any other load
			// error.
			ks.load(in, password.toCharArray());
			for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
				String alias = e.nextElement();
				if (ks.isKeyEntry(alias)) {
					// The entry key is recovered with the same password that opened the store.
					m_privKey = (PrivateKey) ks.getKey(alias, password.toCharArray());
					m_cert = (X509Certificate) ks.getCertificate(alias);
					break;
				}
			}
		} catch (Exception exp) {
			throw new SecretStoreException("load pfx " + pfxFilePath + " failed", exp);
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception exp) {
				// ignore
			}
		}
		// This check sits outside the try block, so its message is not caught and rewrapped as a
		// generic load failure.
		if (m_privKey == null || m_cert == null) {
			throw new SecretStoreException("no private key in " + pfxFilePath);
		}
	}

	public PrivateKey getPrivKey()
	{
		return m_privKey;
	}

	public X509Certificate getCert()
	{
		return m_cert;
	}
}
