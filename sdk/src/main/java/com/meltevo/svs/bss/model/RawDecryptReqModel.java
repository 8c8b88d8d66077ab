/*
 * Carries the raw-decrypt service inputs: Base64 ciphertext, a certificate alias or DN that
 * selects the key, and the key PIN. Each starts as an empty string and is changed only by its
 * setter.
 */
package com.meltevo.svs.bss.model;

/**
 * “原始解密数据服务”的请求数据模型。
 */
public class RawDecryptReqModel extends BaseReqModel {
    private String b64EncData = "";    // Base64(密文数据)，必填
    private String certAlias = "";     // 证书别名，当CertDN信息为空时必填
    private String certDn = "";        // 证书的DN信息，当CertAlias信息为空时必填
    private String keyPin = "";        // 应用层传递明文PIN

    public String getB64EncData() {
        return b64EncData;
    }

    public void setB64EncData(String b64EncData) {
        this.b64EncData = b64EncData;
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

    public String getKeyPin() {
        return keyPin;
    }

    public void setKeyPin(String keyPin) {
        this.keyPin = keyPin;
    }

    @Override
    public String toString() {
        // The PIN is printed as a fixed mask. This form leaves out serviceName, unlike several
        // sibling models.
        return "RawDecryptReqModel [b64EncData=" + b64EncData + ", certAlias="
                + certAlias + ", certDn=" + certDn + ", keyPin=" + "******" + "]";
    }

}
