/*
 * Builds and checks CMS signed data with the Bouncy Castle generator and parser, and reads single
 * fields out of a signature through a separate ASN.1 layer. createSign makes signatures without
 * signed attributes, so getAuthenticatedAttrs returns null for them. getSignerInfo and
 * getSignerCertDN look only at the first signer, and getSignedData wraps decoding failures in
 * PKCS7Exception.
 */
package com.meltevo.util.pkcs7;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import com.meltevo.asn1.ASN1InputStream;
import com.meltevo.asn1.ASN1OctetString;
import com.meltevo.asn1.ASN1Set;
import com.meltevo.asn1.cms.Attribute;
import com.meltevo.asn1.cms.AttributeTable;
import com.meltevo.asn1.cms.ContentInfo;
import com.meltevo.asn1.cms.IssuerAndSerialNumber;
import com.meltevo.asn1.cms.SignedData;
import com.meltevo.asn1.cms.SignerInfo;
import com.meltevo.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.asn1.x509.X509CertificateStructure;
import com.meltevo.cert.SecretStore;
import com.meltevo.cert.SecretStoreException;

/**
 * <p>PKCS#7签名数据的生成、验证和解析
 */
public class PKCS7SignUtil
{
	/**
	 * <p>用私钥做带原文的PKCS#7签名(SHA1withRSA, 无签名属性)
	 *
	 * @param store 私钥和证书
	 * @param data 原文
	 * @return PKCS#7签名(DER)
	 */
	public static byte[] createSign(SecretStore store, byte[] data)
			throws PKCS7Exception, SecretStoreException, CertificateEncodingException
	{
		// Always attaches the original data to the signature.
		return createSign(store.getPrivKey(), store.getCert(), data, true);
	}

	/**
	 * <p>PKCS#7签名(SHA1withRSA, 无签名属性, 只含签名证书)
	 *
	 * @param key 私钥
	 * @param cert 签名证书
	 * @param data 原文
	 * @param attached 是否包含原文
	 * @return PKCS#7签名(DER)
	 */
	public static byte[] createSign(PrivateKey key, X509Certificate cert, byte[] data, boolean attached)
			throws PKCS7Exception, CertificateEncodingException
	{
		try {
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			// setDirectSignature(true) makes the signer sign the content digest directly, with no
			// signed attributes.
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().build()).setDirectSignature(true)
					.build(new JcaContentSignerBuilder("SHA1withRSA").build(key), cert));
			// Only the signer's own certificate is embedded, which verifySign later uses to find
			// the verification key.
			gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
			return gen.generate(new CMSProcessableByteArray(data), attached).getEncoded("DER");
		} catch (CertificateEncodingException exp) {
			// Certificate encoding errors pass through unchanged; every other failure is wrapped
			// in PKCS7Exception.
			throw exp;
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
	}

	/**
	 * <p>用PKCS#7中的签名证书验证签名; 带原文时原文须与data一致
	 *
	 * @param p7Der PKCS#7签名(DER)
	 * @param data 原文
	 * @return 验证通过返回true
	 */
	public static boolean verifySign(byte[] p7Der, byte[] data) throws PKCS7Exception
	{
		try {
			CMSSignedData sd = new CMSSignedData(p7Der);
			// For an attached signature the embedded content must equal data byte for byte,
			// otherwise the result is false before any cryptographic check.
			if (sd.getSignedContent() != null
					&& !Arrays.equals((byte[]) sd.getSignedContent().getContent(), data)) {
				return false;
			}
			// Re-parsing with data as external content lets one verification path handle attached
			// and detached signatures alike.
			sd = new CMSSignedData(new CMSProcessableByteArray(data), p7Der);
			for (SignerInformation signer : sd.getSignerInfos().getSigners()) {
				// The signer's certificate must be embedded: a signer with no matching certificate
				// fails the whole check, and every match must verify.
				Collection<?> certs = sd.getCertificates().getMatches(signer.getSID());
				if (certs.isEmpty()) {
					return false;
				}
				for (Object o : certs) {
					if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build((X509CertificateHolder) o))) {
						return false;
					}
				}
			}
			// An empty signer set yields false rather than true.
			return sd.getSignerInfos().size() > 0;
		} catch (org.bouncycastle.cms.CMSSignerDigestMismatchException exp) {
			// A digest mismatch is an ordinary verification failure; other exceptions, such as
			// malformed DER, are wrapped.
			return false;
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
	}

	/**
	 * <p>取PKCS#7签名中的第一个签名者信息(允许末尾补零)
	 */
	public static SignerInfo getSignerInfo(byte[] p7) throws PKCS7Exception
	{
		// Only the first SignerInfo is returned; the DER is decoded by getSignedData.
		return SignerInfo.getInstance(getSignedData(p7).getSignerInfos().getObjectAt(0));
	}

	/**
	 * <p>签名属性的DER编码(SET), 即签名值所签的数据; 没有签名属性返回null
	 */
	public static byte[] getAuthenticatedAttrs(SignerInfo si)
	{
		ASN1Set attrs = si.getAuthenticatedAttributes();
		return attrs == null ? null : attrs.getDEREncoded();
	}

	/**
	 * <p>摘要算法, 对应Svs2ClientHelper.DIGEST_ALGO_*
	 */
	public static int getDigestAlgorithm(SignerInfo si) throws PKCS7Exception
	{
		String oid = si.getDigestAlgorithm().getObjectId().getId();
		// The array order defines the returned numbers: a digest OID equal to the first entry
		// returns 1 and the fifth returns 5, so the entries must stay in step with the DIGEST_ALGO
		// constants.
		String[] oids = {"1.2.840.113549.2.5", "1.3.14.3.2.26", "2.16.840.1.101.3.4.2.1",
				"2.16.840.1.101.3.4.2.3", "1.2.156.10197.1.401"};
		for (int i = 0; i < oids.length; i++) {
			if (oids[i].equals(oid)) {
				return i + 1;
			}
		}
		throw new PKCS7Exception("unsupported digest algorithm " + oid);
	}

	/**
	 * <p>签名值
	 */
	public static byte[] getEncryptedDigest(SignerInfo si)
	{
		return si.getEncryptedDigest().getOctets();
	}

	/**
	 * <p>签名证书的主题DN
	 */
	public static String getSignerCertDN(byte[] p7) throws PKCS7Exception
	{
		SignedData sd = getSignedData(p7);
		SignerInfo si = SignerInfo.getInstance(sd.getSignerInfos().getObjectAt(0));
		// Matching uses only the serial number: the first embedded certificate with the same
		// serial supplies the subject DN.
		BigInteger sn = IssuerAndSerialNumber.getInstance(si.getSID().getId()).getSerialNumber().getValue();
		if (sd.getCertificates() != null) {
			for (Enumeration<?> e = sd.getCertificates().getObjects(); e.hasMoreElements();) {
				X509CertificateStructure cert = X509CertificateStructure.getInstance(e.nextElement());
				if (cert.getSerialNumber().getValue().equals(sn)) {
					return cert.getSubject().toString();
				}
			}
		}
		// No embedded certificates, or none with that serial, ends here.
		throw new PKCS7Exception("signer certificate not found");
	}

	/**
	 * <p>签名属性中的messageDigest
	 */
	public static byte[] getMessageDigestAttrInAuthenticatedAttris(SignerInfo si) throws PKCS7Exception
	{
		Attribute attr = new AttributeTable(si.getAuthenticatedAttributes())
				.get(PKCSObjectIdentifiers.pkcs_9_at_messageDigest);
		if (attr == null) {
			throw new PKCS7Exception("no messageDigest attribute");
		}
		// Only the first value of the attribute is read, as an OCTET STRING.
		return ASN1OctetString.getInstance(attr.getAttrValues().getObjectAt(0)).getOctets();
	}

	private static SignedData getSignedData(byte[] p7) throws PKCS7Exception
	{
		try {
			// Expects a ContentInfo wrapping SignedData; decoding or cast failures are wrapped in
			// PKCS7Exception so callers see one exception type.
			ContentInfo cinfo = ContentInfo.getInstance(new ASN1InputStream(p7).readObject());
			return SignedData.getInstance(cinfo.getContent());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
	}
}
