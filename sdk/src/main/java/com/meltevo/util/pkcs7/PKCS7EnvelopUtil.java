/*
 * Builds and opens CMS enveloped data with one RSA key-transport recipient and triple-DES CBC
 * content encryption. createEnvelop encrypts the data under a generated key, wraps that key with
 * the certificate's public key and DER-encodes a ContentInfo. The parse methods read the structure
 * back and check the content type, version 0 and algorithm identifiers; they either decrypt fully
 * with a SecretStore private key or return the pieces so the key can be unwrapped elsewhere and
 * passed to parseEnvelopData. Methods that look at recipients read only the first one. The class
 * also parses X.509 certificate lists and offers a standalone triple-DES CBC decrypt.
 */
package com.meltevo.util.pkcs7;

import com.meltevo.asn1.ASN1EncodableVector;
import com.meltevo.asn1.ASN1InputStream;
import com.meltevo.asn1.DEROctetString;
import com.meltevo.asn1.DERSet;
import com.meltevo.asn1.cms.CMSObjectIdentifiers;
import com.meltevo.asn1.cms.ContentInfo;
import com.meltevo.asn1.cms.EncryptedContentInfo;
import com.meltevo.asn1.cms.EnvelopedData;
import com.meltevo.asn1.cms.IssuerAndSerialNumber;
import com.meltevo.asn1.cms.KeyTransRecipientInfo;
import com.meltevo.asn1.cms.RecipientIdentifier;
import com.meltevo.asn1.cms.RecipientInfo;
import com.meltevo.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.asn1.x509.AlgorithmIdentifier;
import com.meltevo.asn1.x509.X509Name;
import com.meltevo.asn1.x509.X509NameTokenizer;
import com.meltevo.cert.SecretStore;
import com.meltevo.crypto.DESUtil;
import com.meltevo.crypto.RSAUtil;
import com.meltevo.crypto.engines.DESedeEngine;
import com.meltevo.crypto.modes.CBCBlockCipher;
import com.meltevo.crypto.paddings.PaddedBufferedBlockCipher;
import com.meltevo.crypto.params.KeyParameter;
import com.meltevo.crypto.params.ParametersWithIV;
import com.meltevo.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * <p> pk7格式数字信封
 *
 * 
 */
public class PKCS7EnvelopUtil
{
	/**
	 * Private key source for the instance parseEnvelop. It is null after the no-argument
	 * constructor, and that method then throws.
	 */
	private SecretStore decryptStore;
	
	/**
	 * <p>解析数字信封的结果: 加密后的密钥、接收者证书序列号、密文及iv
	 */
	public static class EnvelopResult
	{
		/**
		 * Filled by parseEnvelopKey: the key still RSA-encrypted, the recipient serial as
		 * uppercase hex, the ciphertext, and the IV from the algorithm parameters.
		 */
		public byte[] envelop_key = null;
		public String cert_sn = null;
		public byte[] envelop_content = null;
		public byte[] envelop_ivparam = null;
	}
	
	/**
	 * <p>创建数字信封工具（无解码私钥）
	 */
	public PKCS7EnvelopUtil()
	{
	}
	
	/**
	 * <p>创建解码数字信封
	 *
	 * @param decrypt 解码私钥
	 */
	public PKCS7EnvelopUtil(SecretStore decrypt)
	{
		this.decryptStore = decrypt;
	}
	
	/**
	 * <p>检查dirName是对应cn为首,还是uid为首
	 *
	 * @param dirName
	 * @return
	 */
	public static X509Name toX509Name(String dirName) {
		// Only the first RDN is inspected, and it must contain '='. A string without tokens, or
		// one whose first token lacks '=', raises IllegalArgumentException. The whole string is
		// then passed to X509Name unchanged.
		X509NameTokenizer nTok = new X509NameTokenizer(dirName);
		boolean isCnFirst = true;
		if (nTok.hasMoreTokens()) {
			// first token, we check it
			String token = nTok.nextToken();
			int index = token.indexOf('=');
			if (index == -1) {
				throw new IllegalArgumentException(
						"badly formated directory string");
			}
			String name = token.substring(0, index);
			isCnFirst = name.equalsIgnoreCase("CN");
			
			return new X509Name(true, dirName);
		} else {
			throw new IllegalArgumentException(
						"badly formated directory string");
		}
	}
	
	/**
	 * <p>创建数字信封
	 *
	 * @param encryptcert 解码公钥证书
	 * @param oridata 明文
	 * @return 数字信封
	 * @throws PKCS7Exception 
	 */
	public static byte[] createEnvelop(X509Certificate encryptcert,
										byte[] oridata) throws PKCS7Exception
	{ 
		if(encryptcert==null || oridata==null)
		{
			throw new IllegalArgumentException();
		}

		// A new key is made for each envelope and then encrypted with the certificate's public
		// key.
		byte[] key = DESUtil.generateKey(null);
		
		byte[] encryptkey = null;
		try {
			encryptkey = RSAUtil.pubKeyEncrypt(encryptcert.getPublicKey(), key);
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		
		return createEnvelop(encryptcert, oridata, encryptkey, key);
	}
	
	/**
	 * <p>用已加密的des密钥创建数字信封
	 *
	 * @param encryptcert 解码公钥证书
	 * @param oridata 明文
	 * @param encryptkey 用证书公钥加密后的des密钥
	 * @param key des密钥
	 * @return 数字信封
	 * @throws PKCS7Exception 
	 */
	public static byte[] createEnvelop(X509Certificate encryptcert,
										byte[] oridata, byte[] encryptkey, byte[] key) throws PKCS7Exception
	{
		// The recipient is identified by the certificate's issuer DN and serial number, which
		// getIssuerDnAndSN and parseEnvelopKey read back.
		IssuerAndSerialNumber isn = new IssuerAndSerialNumber(
				toX509Name(encryptcert.getIssuerDN().getName()), 
				encryptcert.getSerialNumber());

		// Records rsaEncryption as the key-transport algorithm; parseEnvelop and parseEnvelopKey
		// reject any other.
		KeyTransRecipientInfo recinfo = new KeyTransRecipientInfo(
				new RecipientIdentifier(isn),
				new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption),
				new DEROctetString(encryptkey));

		
		ASN1EncodableVector recinfos = new ASN1EncodableVector();
		recinfos.add(new RecipientInfo(recinfo));
		
		DESUtil.DESResulte encdata = null;
		try { encdata = DESUtil.encrypt(key, oridata);
		} catch (Exception e) { throw new PKCS7Exception(e); }
		
		// The IV goes in as an OCTET STRING parameter of the des-EDE3-CBC identifier, and the
		// parse methods cast it back to DEROctetString.
		EncryptedContentInfo enccont = new EncryptedContentInfo(
				CMSObjectIdentifiers.data,
				new AlgorithmIdentifier(PKCSObjectIdentifiers.des_EDE3_CBC, 
						new DEROctetString(encdata.m_ivp)),
				new DEROctetString(encdata.m_encrypt));
		
		// No originator info and no unprotected attributes.
		EnvelopedData evpdata = new EnvelopedData(null, new DERSet(recinfos),
				enccont,
				null);
		
		ContentInfo p7 = new ContentInfo(CMSObjectIdentifiers.envelopedData,
				evpdata);
		
		return p7.getDEREncoded();
	}
	
	/**
	 * <p>解数字信封
	 *
	 * @param evpdata 数字信封
	 * @return 明文
	 * @throws PKCS7Exception 
	 */
	public byte[] parseEnvelop(byte[] evpdata) throws PKCS7Exception {
		if (evpdata == null) { throw new IllegalArgumentException(); }
		if (this.decryptStore == null) { throw new PKCS7Exception("not find decrypt store"); }
		
		ContentInfo cinfo = null;
		try {
			cinfo = ContentInfo.getInstance(new ASN1InputStream(evpdata).readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		if (!cinfo.getContentType().equals(CMSObjectIdentifiers.envelopedData))
		{ throw  new PKCS7Exception("illegal content type " + cinfo.getContentType().getId()); }

		EnvelopedData edata = EnvelopedData.getInstance(cinfo.getContent());
		if (edata == null) { throw  new PKCS7Exception("parse envelopedData error");	}
		// Only version 0 is accepted.
		if (edata.getVersion().getValue().intValue() != 0)
		{ throw  new PKCS7Exception("unsupported envelopedData version " + edata.getVersion().getValue().intValue());	}
		
		/**
		 * support only one 
		 */
		KeyTransRecipientInfo recinfo = KeyTransRecipientInfo
			.getInstance(edata.getRecipientInfos().getObjectAt(0));
		// Only the first recipient info is used, and its key algorithm must be rsaEncryption.
		if (!recinfo.getKeyEncryptionAlgorithm().getObjectId().equals(
				PKCSObjectIdentifiers.rsaEncryption))
		{ throw  new PKCS7Exception("unsupported encrypt key alg " + recinfo.getKeyEncryptionAlgorithm().getObjectId());	}
		
		byte[] encryptkey = recinfo.getEncryptedKey().getOctets();
		byte[] key = null;
		try {
			// The key is unwrapped before the content algorithm is checked, so a wrong private key
			// fails here as a PKCS7Exception.
			key = RSAUtil.privKeyDecrypt(this.decryptStore.getPrivKey(), encryptkey);
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		
		EncryptedContentInfo enccont = edata.getEncryptedContentInfo();
		if (!enccont.getContentEncryptionAlgorithm().getObjectId().equals(
				PKCSObjectIdentifiers.des_EDE3_CBC))
		{ throw  new PKCS7Exception("unsupported encrypt content alg " + enccont.getContentEncryptionAlgorithm().getObjectId());	}
		byte[] oridata = null;
		try {
			// The IV comes from the algorithm parameters; a parameter that is not an OCTET STRING
			// fails the cast and is wrapped as a PKCS7Exception.
			oridata = DESUtil.decrypt(key, enccont.getEncryptedContent().getOctets(),
					((DEROctetString)enccont.getContentEncryptionAlgorithm().getParameters()).getOctets());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		
		return oridata;
	}
	
	/**
	 * <p>解数字信封
	 *
	 * @param store 私钥
	 * @param evpdata 数字信封
	 * @return 明文
	 * @throws PKCS7Exception 
	 */
	public static byte[] parseEnvelop(SecretStore store, 
						byte[] evpdata) throws PKCS7Exception
	{
		PKCS7EnvelopUtil envutil = new PKCS7EnvelopUtil(store);
		return envutil.parseEnvelop(evpdata);
	}

	/**
	 * <p>获取数字信封签发证书的DN
	 *
	 * @param evpdata 数字信封
	 * @return
	 * @throws PKCS7Exception
	 */
	public static X509Name getRecipientIssuerDN(byte[] evpdata) throws PKCS7Exception {
		return getIssuerDnAndSN(evpdata).getName();
	}

	/**
	 * <p>获取数字信封签发证书的序列号
	 *
	 * @param evpdata 数字信封
	 * @return
	 * @throws PKCS7Exception
	 */
	public static BigInteger getRecipientSN(byte[] evpdata) throws PKCS7Exception {
		// getPositiveValue reads the serial as an unsigned number.
		return getIssuerDnAndSN(evpdata).getSerialNumber().getPositiveValue();
	}
	
	/**
	 * <p> 获取数字信封签发证书的DN和序列号
	 *
	 * @param evpdata 数字信封
	 * @return
	 */
	protected static IssuerAndSerialNumber getIssuerDnAndSN(byte[] evpdata) throws PKCS7Exception {
		if (evpdata == null) { throw new IllegalArgumentException(); }

		ContentInfo cinfo = null;
		try {
			cinfo = ContentInfo.getInstance(new ASN1InputStream(evpdata).readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		if (!cinfo.getContentType().equals(CMSObjectIdentifiers.envelopedData))
		{ throw  new PKCS7Exception("illegal content type " + cinfo.getContentType().getId()); }

		EnvelopedData edata = EnvelopedData.getInstance(cinfo.getContent());
		if (edata == null) { throw  new PKCS7Exception("parse envelopedData error");	}
		if (edata.getVersion().getValue().intValue() != 0)
		{ throw  new PKCS7Exception("unsupported envelopedData version " + edata.getVersion().getValue().intValue());	}

		/**
		 * support only one
		 */
		KeyTransRecipientInfo recinfo = KeyTransRecipientInfo
					.getInstance(edata.getRecipientInfos().getObjectAt(0));

		IssuerAndSerialNumber ias = null;
		try {
			// The recipient identifier is re-encoded and parsed as IssuerAndSerialNumber; any
			// parse failure becomes a PKCS7Exception.
			ias = IssuerAndSerialNumber.getInstance(new ASN1InputStream(recinfo.getRecipientIdentifier().getDEREncoded()).readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		return ias;
	}
	
	
	
	
	
	/**
	 * <p>解base64格式的cert数组文本
	 * <pre>
	 * 
	 * 	 * like
	 * 	 *  -----BEGIN CERTIFICATE-----
	 *		..............
	 *
	 *  -----BEGIN CERTIFICATE-----
	 *	.................
	 *	
	 *  * </pre>
	 * @param b64Cert
	 * @return
	 */
	public static X509Certificate[] parseB64Cert(String b64Cert)
	{
		// The whole string is base64-decoded (bytes taken in the default charset), and the result
		// is parsed as DER.
		return parseDerCert(Base64.decode(b64Cert.getBytes()));
	}
	
	/**
	 * <p>解der格式的cert数组文本
	 * <pre>
	 *	 * like
	 * 	 *  -----BEGIN CERTIFICATE-----
	 *		..............
	 *
	 *  -----BEGIN CERTIFICATE-----
	 *	.................
	 *	
	 *  * </pre>
	 * @param derCert
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static X509Certificate[] parseDerCert(byte[] derCert)
	{
		try {
			CertificateFactory cf = CertificateFactory
					.getInstance("X.509");

			// Reads every certificate in the stream; the array is sized to that count and filled
			// in collection order.
			Collection col = cf.generateCertificates(new ByteArrayInputStream(derCert));

			int clen = col.size();
			X509Certificate x509s[] = new X509Certificate[clen];
			col.toArray(x509s);
			return x509s;
		} catch (Exception exp) {
			// Every failure, including an unavailable X.509 factory, becomes an
			// IllegalArgumentException.
			throw new IllegalArgumentException("parse der cert  - " + exp);
		}
	}
	
	
	/**
	 * <p>解数字信封获取加密后密钥
	 *
	 * @param evpdata 数字信封
	 * @return 加密后密钥、接收者证书序列号（十六进制大写）、密文及iv
	 * @throws PKCS7Exception 
	 */
	public static EnvelopResult parseEnvelopKey(byte[] evpdata) throws PKCS7Exception
	{
		if (evpdata == null) { throw new IllegalArgumentException(); }
		
		ContentInfo cinfo = null;
		try {
			cinfo = ContentInfo.getInstance(new ASN1InputStream(evpdata).readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		if (!cinfo.getContentType().equals(CMSObjectIdentifiers.envelopedData))
		{ throw  new PKCS7Exception("illegal content type " + cinfo.getContentType().getId()); }

		EnvelopedData edata = EnvelopedData.getInstance(cinfo.getContent());
		if (edata == null) { throw  new PKCS7Exception("parse envelopedData error");	}
		if (edata.getVersion().getValue().intValue() != 0)
		{ throw  new PKCS7Exception("unsupported envelopedData version " + edata.getVersion().getValue().intValue());	}
		
		/**
		 * support only one 
		 */
		KeyTransRecipientInfo recinfo = KeyTransRecipientInfo
			.getInstance(edata.getRecipientInfos().getObjectAt(0));
		if (!recinfo.getKeyEncryptionAlgorithm().getObjectId().equals(
				PKCSObjectIdentifiers.rsaEncryption))
		{ throw  new PKCS7Exception("unsupported encrypt key alg " + recinfo.getKeyEncryptionAlgorithm().getObjectId());	}
		
		byte[] encryptkey = recinfo.getEncryptedKey().getOctets();

		// Nothing is decrypted. The caller unwraps envelop_key, then passes it with
		// envelop_content and envelop_ivparam to the three-argument parseEnvelopData.
		EnvelopResult ret = new EnvelopResult();
		ret.envelop_key = encryptkey;
		try {
			// Uppercase hex with no leading zeros; for example, serial 255 becomes "FF".
			ret.cert_sn = IssuerAndSerialNumber.getInstance(recinfo.getRecipientIdentifier().getId())
					.getSerialNumber().getPositiveValue().toString(16).toUpperCase();
			EncryptedContentInfo enccont = edata.getEncryptedContentInfo();
			ret.envelop_content = enccont.getEncryptedContent().getOctets();
			ret.envelop_ivparam = ((DEROctetString)enccont.getContentEncryptionAlgorithm().getParameters()).getOctets();
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		return ret;
	}
	
	
	/**
	 * <p>用已解密的des密钥解数字信封获取明文
	 *
	 * @param deskey des密钥
	 * @param evpdata 数字信封
	 * @return 明文
	 * @throws PKCS7Exception 
	 */
	public static byte[] parseEnvelopData(byte[] deskey, byte[] evpdata) throws PKCS7Exception
	{
		if (evpdata == null) { throw new IllegalArgumentException(); }
		
		ContentInfo cinfo = null;
		try {
			cinfo = ContentInfo.getInstance(new ASN1InputStream(evpdata).readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		
		EnvelopedData edata = EnvelopedData.getInstance(cinfo.getContent());
		if (edata == null) { throw  new PKCS7Exception("parse envelopedData error");	}
		if (edata.getVersion().getValue().intValue() != 0)
		{ throw  new PKCS7Exception("unsupported envelopedData version " + edata.getVersion().getValue().intValue());	}

		EncryptedContentInfo enccont = edata.getEncryptedContentInfo();
		if (!enccont.getContentEncryptionAlgorithm().getObjectId().equals(
				PKCSObjectIdentifiers.des_EDE3_CBC))
		{ throw  new PKCS7Exception("unsupported encrypt content alg " + enccont.getContentEncryptionAlgorithm().getObjectId());	}
		
		// The IV is read from the algorithm parameters, the same way parseEnvelop does it.
		DEROctetString ivparameters = (DEROctetString)enccont.getContentEncryptionAlgorithm().getParameters();
		byte[] ivparam = ivparameters.getOctets();
		
		byte[] oridata = null;
		
		try {
			oridata = DESUtil.decrypt(deskey,
					enccont.getEncryptedContent().getOctets(),ivparam);
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		
		return oridata;
	}
	
	
	/**
	 * <p>用已解密的des密钥解密数字信封中的密文
	 *
	 * @param deskey des密钥
	 * @param content 密文
	 * @param ivparam iv
	 * @return 明文
	 * @throws PKCS7Exception 
	 */
	public static byte[] parseEnvelopData(byte[] deskey, byte[] content, byte[] ivparam) throws PKCS7Exception
	{
		try {
			// Only turns any DESUtil failure into a PKCS7Exception.
			return DESUtil.decrypt(deskey, content, ivparam);
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
	}
	
	/**
	 * Decrypts triple-DES CBC with the block-cipher classes directly instead of DESUtil; the
	 * padded cipher removes the padding in doFinal.
	 */
	public static byte[] decrypt(byte[] key, byte[] secretdata, byte[] ivparam) throws Exception
	{
		if (key == null || secretdata == null)
		{ throw new IllegalArgumentException(); }

		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(
				new CBCBlockCipher(new DESedeEngine()));
		
		cipher.init(false, new ParametersWithIV(new KeyParameter(key), ivparam));
		
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		
		int outlen = 0;
		// Sized by getOutputSize for the whole input, so one buffer can hold the output of
		// processBytes.
		byte[] outblock = new byte[cipher.getOutputSize(secretdata.length)];
		outlen = cipher.processBytes(secretdata, 0, secretdata.length,
				outblock, 0);
		if (outlen > 0) {
			bout.write(outblock, 0, outlen);
		}
		// doFinal writes at offset 0 again; this works because the earlier output has already been
		// copied into bout.
		outlen = cipher.doFinal(outblock, 0);
		if (outlen > 0) {
			bout.write(outblock, 0, outlen);
		}
		
		return bout.toByteArray();
	}
	
}
