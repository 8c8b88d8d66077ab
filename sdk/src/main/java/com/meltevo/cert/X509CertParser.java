/*
 * Turns raw certificate bytes into an X509Certificate array. The content decides between the
 * DER/PEM parser and the base64 parser, and every failure becomes null.
 */
package com.meltevo.cert;

import java.security.cert.X509Certificate;

import com.meltevo.util.pkcs7.PKCS7EnvelopUtil;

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
			X509Certificate[] certs;
			// 0x30 is the DER SEQUENCE tag and "-----BEGIN" marks PEM. ISO-8859-1 maps each byte
			// to exactly one char, so any bytes can be searched.
			if (data[0] == 0x30 || new String(data, "ISO-8859-1").indexOf("-----BEGIN") >= 0) {
				certs = PKCS7EnvelopUtil.parseDerCert(data);
			} else {
				certs = parseB64Cert(new String(data, "ISO-8859-1"));
			}
			// An empty result becomes null, so callers test only one failure value.
			return certs.length == 0 ? null : certs;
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
		// Strips all whitespace, including line breaks, before decoding.
		return PKCS7EnvelopUtil.parseB64Cert(b64.replaceAll("\\s", ""));
	}
}
