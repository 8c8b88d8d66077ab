/*
 * Base class for local signing and verifying. It holds the signing certificate and an optional
 * X509CertChecker. The certificate is loaded from a file here or set by subclasses. The check
 * methods return 0 or one of the negative codes below, except remoteCheckSignCert, which passes on
 * the server's number. Parsing goes through X509CertParser, and only the first certificate found
 * is kept.
 */
package com.meltevo.svs;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;

import com.meltevo.cert.X509CertParser;

/**
 * 本地签名、验签的基类: 签名证书的加载、检查及证书验证器
 * <p>
 * 返回值 0 表示成功, 其它为错误号
 */
public class SvsBase
{
	public static final int ERR_ARG				= -1;	// 参数错误或未加载证书
	public static final int ERR_PARSE			= -2;	// 解析错误
	public static final int ERR_SIGN			= -3;	// 签名值错误
	public static final int ERR_DATA			= -4;	// 原文不一致
	public static final int ERR_IO				= -5;	// 读文件错误
	public static final int ERR_EXPIRED			= -6;	// 证书已过期
	public static final int ERR_NOT_YET_VALID	= -7;	// 证书尚未生效
	public static final int ERR_CHAIN			= -8;	// 证书不是由信任的证书链签发

	protected X509Certificate	m_signCert	= null;
	protected X509CertChecker	m_checker	= null;

	public SvsBase()
	{
	}

	/**
	 * 从文件加载签名证书(DER或BASE64)
	 */
	public void initSignCertFile(String path) throws Exception
	{
		m_signCert = parseX509CertFile(path);
	}

	/**
	 * @return 签名证书(BASE64编码, 单行)
	 */
	public String getEncodedSignCert() throws Exception
	{
		// Throws if no certificate has been loaded.
		return Base64.getEncoder().encodeToString(m_signCert.getEncoded());
	}

	public X509Certificate getSignCert()
	{
		return m_signCert;
	}

	/**
	 * 获取并简单验证证书: 已加载且在有效期内
	 */
	public int checkSignCert()
	{
		if (m_signCert == null)
			return ERR_ARG;
		// Checks only the dates against the current time, not the issuer.
		return X509CertChecker.checkCertValidity(m_signCert);
	}

	public void setCertChecker(X509CertChecker checker)
	{
		m_checker = checker;
	}

	/**
	 * 用证书验证器的信任证书链验证签名证书
	 */
	public int localCheckSignCert()
	{
		if (m_checker == null || m_signCert == null)
			return ERR_ARG;
		// Needs both a loaded certificate and a checker set through setCertChecker; otherwise
		// ERR_ARG.
		return m_checker.localCheck(m_signCert);
	}

	/**
	 * 由SVS服务器验证签名证书
	 */
	public int remoteCheckSignCert() throws Exception
	{
		if (m_checker == null || m_signCert == null)
			return ERR_ARG;
		return m_checker.remoteCheck(m_signCert);
	}

	/**
	 * 解析BASE64编码的证书
	 */
	public static X509Certificate parseX509Cert(String b64Cert) throws Exception
	{
		// Uses the platform charset, which is enough for ASCII base64 or PEM text.
		return parse(b64Cert.getBytes());
	}

	/**
	 * 解析证书文件(DER、BASE64或PEM)
	 */
	public static X509Certificate parseX509CertFile(String path) throws Exception
	{
		return parse(Files.readAllBytes(Paths.get(path)));
	}

	private static X509Certificate parse(byte[] data) throws CertificateException
	{
		X509Certificate[] certs = X509CertParser.parseCert(data);
		if (certs == null)
			throw new CertificateException("not a X.509 certificate");
		// A file holding several certificates yields only its first.
		return certs[0];
	}
}
