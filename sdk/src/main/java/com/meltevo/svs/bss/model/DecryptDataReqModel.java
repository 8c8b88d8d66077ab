/*
 * Carries the inputs of the decrypt-data service: a Base64 EnvelopedData and the key PIN, plus the
 * inherited serviceName. Each value starts as an empty string and changes only through its setter.
 */
package com.meltevo.svs.bss.model;

/**
 * "解密数据服务"的请求数据模型。
 */
public class DecryptDataReqModel extends BaseReqModel {
	private String b64EvpData = "";    // Base64(EvpData)，即Base64编码的EnvelopedData结构，必填
	private String keyPin = "";        // 应用层传递明文PIN

	public String getB64EvpData() {
		return b64EvpData;
	}

	public void setB64EvpData(String b64EvpData) {
		this.b64EvpData = b64EvpData;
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
		builder.append("DecryptDataReqModel [b64EvpData=");
		builder.append(b64EvpData);
		builder.append(", keyPin=");
		// The PIN is replaced by a fixed mask, so this string form can be logged without exposing
		// the PIN.
		builder.append("******");
		builder.append(", serviceName=");
		builder.append(serviceName);
		builder.append("]");
		return builder.toString();
	}

}
