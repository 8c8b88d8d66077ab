/*
 * Carries the sign-data service inputs: Base64 plaintext, a certificate alias or DN, a hash type
 * name and the key PIN. Unlike the encrypt and verify models, it takes no verification options and
 * has no constructor logic. Every field starts as an empty string.
 */
package com.meltevo.svs.bss.model;

/**
 * "签名数据服务"的请求数据模型。
 */
public class SignDataReqModel extends BaseReqModel {
	private String b64OriginData = "";  // Base64(原文)，必填
	private String certAlias = "";      // 证书别名，当CertDN信息为空时必填
	private String certDn = "";         // 证书的DN信息，当CertAlias信息为空时必填
	/**
	 * Kept as a raw name string that is not checked here, so whatever is set is passed on
	 * unchanged.
	 */
	private String hashType = "";       // 原文Hash类型。SHA1|MD5
	private String keyPin = "";         // 应用层传递明文PIN

	public String getB64OriginData() {
		return b64OriginData;
	}

	public void setB64OriginData(String b64OriginData) {
		this.b64OriginData = b64OriginData;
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

	public String getKeyPin() {
		return keyPin;
	}

	public void setKeyPin(String keyPin) {
		this.keyPin = keyPin;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SignDataReqModel [b64OriginData=");
		builder.append(b64OriginData);
		builder.append(", certAlias=");
		builder.append(certAlias);
		builder.append(", certDn=");
		builder.append(certDn);
		builder.append(", hashType=");
		builder.append(hashType);
		builder.append(", keyPin=");
		// A fixed mask stands in for the PIN, so logged request strings never carry it.
		builder.append("******");
		builder.append("]");
		return builder.toString();
	}

}
