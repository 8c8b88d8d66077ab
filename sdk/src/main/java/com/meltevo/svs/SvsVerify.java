/*
 * Verifies locally, returning 0 or the negative codes from SvsBase. verifyPkcs7Sign handles PKCS#7
 * with attached or detached content and checks only the first signer. The signer's certificate is
 * found by serial number among the embedded certificates, falling back to the loaded one. On
 * success that certificate replaces m_signCert, so later verifySign calls use it. verifySign
 * checks a bare SHA1withRSA signature against m_signCert. The static verify overload reads the
 * certificate from a file.
 */
package com.meltevo.svs;

import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

import com.meltevo.svs.client.Svs2ClientHelper;

/**
 * 本地验签: 签名值(SHA1withRSA)及PKCS#7签名
 */
public class SvsVerify extends SvsBase
{
	public SvsVerify()
	{
	}

	/**
	 * 验证PKCS#7签名. 带原文的签名, 给出的原文须与其一致; 不带原文的签名用给出的原文验证.
	 * 签名证书按序列号从PKCS#7中取, 没有则用已加载的证书; 验证通过后即为签名证书
	 */
	public int verifyPkcs7Sign(byte[] data, String b64P7)
	{
		try
		{
			byte[] p7 = base64Decode(b64P7);
			CMSSignedData sd = new CMSSignedData(p7);
			if (sd.getSignedContent() != null)
			{
				// A null data argument skips the comparison and verifies the embedded content
				// only.
				if (data != null && !Arrays.equals(data, (byte[]) sd.getSignedContent().getContent()))
					return ERR_DATA;
			}
			else
			{
				if (data == null)
					return ERR_ARG;
				// Detached signature: the structure is rebuilt with the given data as content so
				// the digest covers it.
				sd = new CMSSignedData(new CMSProcessableByteArray(data), p7);
			}
			// Only the first signer is verified. A signature with no signers throws and ends as
			// ERR_PARSE.
			SignerInformation signer = sd.getSignerInfos().getSigners().iterator().next();
			X509Certificate cert = m_signCert;
			for (X509CertificateHolder holder : sd.getCertificates().getMatches(null))
			{
				// Matches on serial number alone, ignoring the issuer part of the signer ID.
				if (holder.getSerialNumber().equals(signer.getSID().getSerialNumber()))
				{
					cert = new JcaX509CertificateConverter().getCertificate(holder);
					break;
				}
			}
			if (cert == null)
				return ERR_ARG;
			if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)))
				return ERR_SIGN;
			// Side effect: the verified certificate becomes the loaded signing certificate.
			m_signCert = cert;
			return 0;
		}
		catch (org.bouncycastle.cms.CMSSignerDigestMismatchException exp)
		{
			return ERR_SIGN;
		}
		catch (Exception exp)
		{
			return ERR_PARSE;
		}
	}

	public int verifyPkcs7SignFile(String path, String b64P7)
	{
		// A null result from readFile is mapped to ERR_IO.
		byte[] data = Svs2ClientHelper.readFile(path);
		if (data == null)
			return ERR_IO;
		return verifyPkcs7Sign(data, b64P7);
	}

	/**
	 * 用已加载的证书验证签名值
	 */
	public int verifySign(byte[] data, String b64Sig)
	{
		return verify(data, b64Sig, m_signCert);
	}

	public int verifyFileSign(String path, String b64Sig)
	{
		byte[] data = Svs2ClientHelper.readFile(path);
		if (data == null)
			return ERR_IO;
		return verifySign(data, b64Sig);
	}

	/**
	 * 用证书文件验证签名值
	 */
	public static int verify(byte[] data, String b64Sig, String certPath) throws Exception
	{
		// Unlike the other methods, an unreadable or unparsable certificate file throws instead of
		// returning a code.
		return verify(data, b64Sig, parseX509CertFile(certPath));
	}

	private static int verify(byte[] data, String b64Sig, X509Certificate cert)
	{
		if (data == null || b64Sig == null || cert == null)
			return ERR_ARG;
		try
		{
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(cert.getPublicKey());
			sig.update(data);
			// A malformed base64 signature throws inside the try block and so also yields
			// ERR_SIGN.
			return sig.verify(base64Decode(b64Sig)) ? 0 : ERR_SIGN;
		}
		catch (Exception exp)
		{
			return ERR_SIGN;
		}
	}

	/**
	 * BASE64解码, 忽略空白
	 */
	public static byte[] base64Decode(String b64)
	{
		// The MIME decoder skips line breaks and any other characters outside the base64 alphabet.
		return Base64.getMimeDecoder().decode(b64);
	}
}
