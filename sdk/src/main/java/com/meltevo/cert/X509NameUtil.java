/*
 * Helpers for DN strings. One tests whether a string parses as an X.500 name. The other builds an
 * X509Name whose ordering flag depends on the first attribute.
 */
package com.meltevo.cert;

import com.meltevo.asn1.x509.X509Name;
import com.meltevo.asn1.x509.X509NameTokenizer;

/**
 * <p>证书DN字符串的判断与规范化
 */
public class X509NameUtil
{
	/**
	 * <p>判断字符串是否为X.500 DN（如 C=CN,O=..,CN=..），证书别名返回false
	 */
	public static boolean isX509Name(String s)
	{
		if (s == null || s.indexOf('=') < 0) {
			return false;
		}
		try {
			// A string counts as a DN only if it parses and yields at least one attribute OID.
			return new X509Name(s).getOIDs().size() > 0;
		} catch (Exception exp) {
			return false;
		}
	}

	/**
	 * <p>检查dirName是对应cn为首,还是uid为首; 以cn(uid)为首的DN按逆序解析
	 *
	 * @param dn DN字符串
	 * @return X509Name
	 */
	public static X509Name toX509Name(String dn)
	{
		X509NameTokenizer nTok = new X509NameTokenizer(dn);
		if (!nTok.hasMoreTokens()) {
			throw new IllegalArgumentException("badly formated directory string");
		}
		String token = nTok.nextToken();
		int index = token.indexOf('=');
		if (index == -1) {
			throw new IllegalArgumentException("badly formated directory string");
		}
		String name = token.substring(0, index).trim();
		// Only the first token decides. For example, "uid=x,o=y" gives true, while "C=CN,CN=a"
		// gives false even though it contains CN.
		boolean isCnFirst = name.equalsIgnoreCase("CN") || name.equalsIgnoreCase("UID");
		return new X509Name(isCnFirst, dn);
	}
}
