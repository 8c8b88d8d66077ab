package com.meltevo.cert;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import com.meltevo.util.encoders.Base64;

/**
 * <p>解析X.509证书（base64、PEM或DER）
 */
public class X509CertParser
{
	/**
	 * <p>解析证书数据，可为base64文本、PEM或DER
	 *
	 * @param data 证书数据
	 * @return 证书数组，失败返回null
	 */
	public static X509Certificate[] parseCert(byte[] data)
	{
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			if (data[0] == 0x30) {
				return parseDerCert(data);
			}
			String text = new String(data, "ISO-8859-1");
			if (text.indexOf("-----BEGIN") >= 0) {
				return parseDerCert(data);
			}
			return parseB64Cert(text);
		} catch (Exception exp) {
			return null;
		}
	}

	/**
	 * <p>解析base64编码的证书
	 *
	 * @param b64 base64证书，可含空白
	 * @return 证书数组
	 */
	public static X509Certificate[] parseB64Cert(String b64) throws Exception
	{
		return parseDerCert(Base64.decode(b64.replaceAll("\\s", "")));
	}

	private static X509Certificate[] parseDerCert(byte[] der) throws Exception
	{
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		Collection<?> col = cf.generateCertificates(new ByteArrayInputStream(der));
		if (col.isEmpty()) {
			return null;
		}
		return col.toArray(new X509Certificate[col.size()]);
	}
}
