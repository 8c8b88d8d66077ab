/*
 * Holds the inputs of the encrypt-data service: a Base64 recipient certificate, Base64 plaintext,
 * a certificate alias or DN, an algorithm name and certificate-verification options. The
 * constructor fills verifyCertOpt with the shared object from VerifyCertOptReqModel.getInstance().
 * Every model built this way points at that same options object until setVerifyCertOpt replaces
 * it.
 */
package com.meltevo.svs.bss.model;

/**
 * "加密数据服务"的请求数据模型。
 */
public class EncryptDataReqModel extends BaseReqModel {
	private String b64Cert = "";            // Base64(证书)，必填
	private String b64OriginData = "";      // Base64(原文)，必填
	private String certAlias = "";          // 证书别名，当CertDN信息为空时必填
	private String certDn = "";             // 证书的DN信息，当CertAlias信息为空时必填
	private String encryptAlg = "";         // 加密算法。SGD_RSA|SGD_SM2_3
	private VerifyCertOptReqModel verifyCertOpt = null; // 验证证书选项，必填

	public EncryptDataReqModel() {
		// This is the shared instance, so changing its flags through getVerifyCertOpt() changes
		// them for every other request holding it. For per-request settings, pass a new
		// VerifyCertOptReqModel to setVerifyCertOpt.
		verifyCertOpt = VerifyCertOptReqModel.getInstance();
	}

	public String getCertAlias() {
		return certAlias;
	}

	public void setCertAlias(String certAlias) {
		this.certAlias = certAlias;
	}

	public String getB64OriginData() {
		return b64OriginData;
	}
	
	public String getCertDn() {
		return certDn;
	}

	public void setCertDn(String certDn) {
		this.certDn = certDn;
	}

	public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
		this.verifyCertOpt = verifyCertOpt;
	}

	public void setB64OriginData(String b64OriginData) {
		this.b64OriginData = b64OriginData;
	}

	public String getB64Cert() {
		return b64Cert;
	}

	public void setB64Cert(String b64Cert) {
		this.b64Cert = b64Cert;
	}

	public String getEncryptAlg() {
		return encryptAlg;
	}

	public void setEncryptAlg(String encryptAlg) {
		this.encryptAlg = encryptAlg;
	}

	public VerifyCertOptReqModel getVerifyCertOpt() {
		return verifyCertOpt;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("EncryptDataReqModel [b64Cert=");
		builder.append(b64Cert);
		builder.append(", b64OriginData=");
		builder.append(b64OriginData);
		builder.append(", certAlias=");
		builder.append(certAlias);
		builder.append(", certDn=");
		builder.append(certDn);
		builder.append(", encryptAlg=");
		builder.append(encryptAlg);
		builder.append(", verifyCertOpt=");
		// Uses the options' own toString to print the flags inline; it prints "null" if
		// setVerifyCertOpt(null) was called.
		builder.append(verifyCertOpt);
		builder.append("]");
		return builder.toString();
	}

}
