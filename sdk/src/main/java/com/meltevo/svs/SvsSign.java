/*
 * Signs data with the first private key in a PKCS#12 store. initSignCertAndKey must run first: it
 * sets the private key and the inherited signing certificate. The signing methods then produce
 * either a bare base64 SHA1withRSA signature or a base64 PKCS#7 signature, with the data attached
 * or detached. File variants read the whole file into memory first. Every failure is thrown rather
 * than returned as an error code.
 */
package com.meltevo.svs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.util.ASN1Dump;

import com.meltevo.util.pkcs7.PKCS7SignUtil;

/**
 * 用PKCS#12文件中的私钥做本地签名(SHA1withRSA)
 */
public class SvsSign extends SvsBase
{
	private PrivateKey m_privKey = null;

	public SvsSign()
	{
	}

	/**
	 * 加载pfx文件中第一个私钥及其证书
	 */
	public void initSignCertAndKey(String pfxPath, String password) throws Exception
	{
		// The finally block closes the stream even if loading the store throws.
		InputStream in = new FileInputStream(pfxPath);
		try
		{
			initSignCertAndKey(in, password);
		}
		finally
		{
			in.close();
		}
	}

	public void initSignCertAndKey(InputStream pfx, String password) throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// A null password throws here.
		ks.load(pfx, password.toCharArray());
		for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();)
		{
			String alias = e.nextElement();
			if (ks.isKeyEntry(alias))
			{
				// The entry key is recovered with the same password that opened the store.
				m_privKey = (PrivateKey) ks.getKey(alias, password.toCharArray());
				m_signCert = (X509Certificate) ks.getCertificate(alias);
				// Stops at the first key entry in the order the alias enumeration yields.
				return;
			}
		}
		throw new KeyStoreException("no private key in pfx");
	}

	/**
	 * @return 签名值(BASE64编码)
	 */
	public String signData(byte[] data) throws Exception
	{
		return signData(data, 0, data.length);
	}

	public String signData(byte[] data, int offset, int len) throws Exception
	{
		Signature sig = Signature.getInstance("SHA1withRSA");
		// Throws if no key has been loaded, since m_privKey is still null.
		sig.initSign(m_privKey);
		sig.update(data, offset, len);
		// This is the raw signature bytes in base64, not a PKCS#7 structure.
		return Base64.getEncoder().encodeToString(sig.sign());
	}

	public String signFile(String path) throws Exception
	{
		return signData(Files.readAllBytes(Paths.get(path)));
	}

	/**
	 * @return 带原文的PKCS#7签名(BASE64编码)
	 */
	public String pkcs7SignData(byte[] data) throws Exception
	{
		// true embeds the data in the PKCS#7.
		return Base64.getEncoder().encodeToString(PKCS7SignUtil.createSign(m_privKey, m_signCert, data, true));
	}

	/**
	 * @return 不带原文的PKCS#7签名(BASE64编码)
	 */
	public String pkcs7DetachSignData(byte[] data) throws Exception
	{
		return Base64.getEncoder().encodeToString(PKCS7SignUtil.createSign(m_privKey, m_signCert, data, false));
	}

	public String pkcs7SignFile(String path) throws Exception
	{
		return pkcs7SignData(Files.readAllBytes(Paths.get(path)));
	}

	/**
	 * 打印PKCS#7的ASN.1结构
	 */
	public static void dumpPkcs7(String b64P7) throws Exception
	{
		// Prints the ASN.1 dump with values shown verbosely.
		System.out.println(ASN1Dump.dumpAsString(ASN1Primitive.fromByteArray(SvsVerify.base64Decode(b64P7)), true));
	}
}
