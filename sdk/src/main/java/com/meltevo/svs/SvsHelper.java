/*
 * Static PKCS#7 helpers built on the Bouncy Castle CMS classes. Each input is base64 text, decoded
 * with SvsVerify.base64Decode, that can return the attached content or every embedded certificate.
 * getSubjectInfo reads a certificate's subject DN with LdapName and returns every value of one
 * attribute type, in the order written in the DN.
 */
package com.meltevo.svs;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;

/**
 * PKCS#7签名及证书的解析
 */
public class SvsHelper
{
	/**
	 * @return 带原文的PKCS#7签名中的原文, 不带原文返回null
	 */
	public static byte[] getOriData(String b64P7) throws Exception
	{
		CMSSignedData sd = new CMSSignedData(SvsVerify.base64Decode(b64P7));
		// For signed data parsed from bytes, the content object is the byte array itself, hence
		// the cast.
		return sd.getSignedContent() == null ? null : (byte[]) sd.getSignedContent().getContent();
	}

	/**
	 * @return PKCS#7签名中的全部证书
	 */
	public static X509Certificate[] getCerts(String b64P7) throws Exception
	{
		// getMatches(null) selects every certificate in the store.
		Collection<X509CertificateHolder> holders = new CMSSignedData(SvsVerify.base64Decode(b64P7))
				.getCertificates().getMatches(null);
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		for (X509CertificateHolder holder : holders)
			certs.add(new JcaX509CertificateConverter().getCertificate(holder));
		return certs.toArray(new X509Certificate[certs.size()]);
	}

	/**
	 * 取证书主题中某属性(如 cn、o、ou)的全部值, 按DN中的顺序
	 */
	public static String[] getSubjectInfo(X509Certificate cert, String attr)
	{
		List<String> list = new ArrayList<String>();
		List<Rdn> rdns;
		try
		{
			// An unparsable subject name surfaces as an unchecked IllegalArgumentException.
			rdns = new LdapName(cert.getSubjectDN().getName()).getRdns();
		}
		catch (InvalidNameException e)
		{
			throw new IllegalArgumentException(e);
		}
		// getRdns lists the DN from its end
		for (int i = rdns.size() - 1; i >= 0; i--)
		{
			// The attribute type is matched case-insensitively, so "cn" and "CN" both match.
			if (rdns.get(i).getType().equalsIgnoreCase(attr))
				list.add(rdns.get(i).getValue().toString());
		}
		return list.toArray(new String[list.size()]);
	}
}
