/*
 * Holds the raw-encrypt service inputs: a Base64 certificate, Base64 plaintext, a certificate
 * alias or DN, an algorithm name and certificate-verification options. The constructor takes the
 * shared VerifyCertOptReqModel from getInstance(), the same object the other request models
 * receive by default. The string fields start empty and are changed only by their setters.
 */
package com.meltevo.svs.bss.model;

/**
 * “原始加密数据服务”的请求数据模型。
 */
public class RawEncryptReqModel extends BaseReqModel {
    private String b64Cert = "";          // Base64(证书)，必填
    private String b64OriginData = "";    // Base64(原文)，必填
    private String certAlias = "";        // 证书别名，当CertDN信息为空时必填
    private String certDn = "";           // 证书的DN信息，当CertAlias信息为空时必填
    private String encryptAlg = "";       // 加密算法。SGD_RSA|SGD_SM2_3
    private VerifyCertOptReqModel verifyCertOpt = null; // 验证证书选项

    public RawEncryptReqModel() {
        // Because this object is shared, flipping a flag on it through getVerifyCertOpt() affects
        // every model still holding it. Use setVerifyCertOpt with a separately constructed
        // instance to isolate one request.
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

    public String getEncryptAlg() {
        return encryptAlg;
    }

    public void setEncryptAlg(String encryptAlg) {
        this.encryptAlg = encryptAlg;
    }

    public VerifyCertOptReqModel getVerifyCertOpt() {
        return verifyCertOpt;
    }

    public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
        this.verifyCertOpt = verifyCertOpt;
    }

    @Override
    public String toString() {
        // Embeds the options' own string form, which prints "null" after setVerifyCertOpt(null).
        return "RawEncryptReqModel [b64Cert=" + b64Cert + ", b64OriginData="
                + b64OriginData + ", certAlias=" + certAlias + ", certDn="
                + certDn + ", encryptAlg=" + encryptAlg + ", verifyCertOpt="
                + verifyCertOpt + "]";
    }

}
