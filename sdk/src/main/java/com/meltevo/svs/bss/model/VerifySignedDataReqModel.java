/*
 * Holds the inputs of the verify-signed-data service: a Base64 certificate, the plaintext, the
 * PKCS#7 signature, a combined signed message, a certificate alias or DN, a hash type name and
 * certificate-verification options. The string fields start empty and are changed only by their
 * setters. The constructor takes the shared options object from
 * VerifyCertOptReqModel.getInstance(), so the verification flags come from system properties
 * unless another options object is set.
 */
package com.meltevo.svs.bss.model;

/**
 * "验证签名数据服务"的请求数据模型。
 */
public class VerifySignedDataReqModel extends BaseReqModel {
	private String b64Cert = "";            // Base64(证书)，必填
	private String b64OriginData = "";      // Base64(原文)，看分离标识，可填可不填
	private String b64SignedData = "";      // Base64(P7签名结构)，必填
	private String b64SignedMessage = "";   // Base64(Base64(证书)+Base64(原文)+Base64(P7签名结构))，必填
	private String certAlias = "";          // 证书别名，当CertDN信息为空时必填
	private String certDn = "";             // 证书的DN信息，当CertAlias信息为空时必填
	private String hashType = "";           // 原文Hash类型。SHA1|MD5
	private VerifyCertOptReqModel verifyCertOpt = null; // 验证证书选项，必填

	public VerifySignedDataReqModel() {
		// Because every model constructed this way shares this object, editing its flags through
		// getVerifyCertOpt() alters verification for all of them. A request that needs its own
		// settings should receive a fresh VerifyCertOptReqModel through setVerifyCertOpt.
		verifyCertOpt = VerifyCertOptReqModel.getInstance();
	}

	public String getB64Cert() {
		return b64Cert;
	}

	public void setB64Cert(String b64Cert) {
		this.b64Cert = b64Cert;
	}

	public String getB64OriginData() {
		return b64OriginData;
	}

	public void setB64OriginData(String b64OriginData) {
		this.b64OriginData = b64OriginData;
	}

	public String getB64SignedData() {
		return b64SignedData;
	}

	public void setB64SignedData(String b64SignedData) {
		this.b64SignedData = b64SignedData;
	}

	public String getB64SignedMessage() {
		return b64SignedMessage;
	}

	public void setB64SignedMessage(String b64SignedMessage) {
		this.b64SignedMessage = b64SignedMessage;
	}

	public String getCertAlias() {
		return certAlias;
	}

	public void setCertAlias(String certAlias) {
		this.certAlias = certAlias;
	}

	public String getCertDn() {
		return certDn;
	}

	public void setCertDn(String certDn) {
		this.certDn = certDn;
	}

	public String getHashType() {
		return hashType;
	}

	public void setHashType(String hashType) {
		this.hashType = hashType;
	}

	public VerifyCertOptReqModel getVerifyCertOpt() {
		return verifyCertOpt;
	}

	public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
		this.verifyCertOpt = verifyCertOpt;
	}

	@Override
	public String toString() {
		// Prints every Base64 field in full, so the string grows with the certificate, data and
		// signature sizes.
		StringBuilder builder = new StringBuilder();
		builder.append("VerifySignedDataReqModel [b64Cert=");
		builder.append(b64Cert);
		builder.append(", b64OriginData=");
		builder.append(b64OriginData);
		builder.append(", b64SignedData=");
		builder.append(b64SignedData);
		builder.append(", b64SignedMessage=");
		builder.append(b64SignedMessage);
		builder.append(", certAlias=");
		builder.append(certAlias);
		builder.append(", certDn=");
		builder.append(certDn);
		builder.append(", hashType=");
		builder.append(hashType);
		builder.append(", verifyCertOpt=");
		// Uses the options' own toString, which ends with that object's serviceName; it prints
		// "null" if the options were cleared.
		builder.append(verifyCertOpt);
		builder.append("]");
		return builder.toString();
	}

}
