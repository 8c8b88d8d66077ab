/*
 * Carries the inputs for verifying a detached signed message: Base64 plaintext, a Base64 message
 * bundling the certificate and PKCS#7 signature, a hash type name and verification options. The
 * constructor installs the shared VerifyCertOptReqModel from getInstance(). The string fields
 * start empty and change only through their setters.
 */
package com.meltevo.svs.bss.model;

/**
 * 验证分离式签名消息服务的请求数据模型。
 */
public class VerifySignedMessageDetachReqModel extends BaseReqModel {
    private String b64OriginData = "";       // Base64(原文)，必填
    private String b64SignedMessage = "";    // Base64(Base64(签名证书)+Base64(P7签名结构))，必填
    private String hashType = "";            // 原文Hash类型。SHA1|MD5
    private VerifyCertOptReqModel verifyCertOpt = null; // 验证证书选项

    public VerifySignedMessageDetachReqModel() {
        // This is the shared options object, so changes to its flags also reach the other request
        // models that use it. Call setVerifyCertOpt with a new instance to keep them separate.
        verifyCertOpt = VerifyCertOptReqModel.getInstance();
    }

    public String getB64OriginData() {
        return b64OriginData;
    }

    public void setB64OriginData(String b64OriginData) {
        this.b64OriginData = b64OriginData;
    }

    public String getB64SignedMessage() {
        return b64SignedMessage;
    }

    public void setB64SignedMessage(String b64SignedMessage) {
        this.b64SignedMessage = b64SignedMessage;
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
        // Includes the nested options' string form and this model's inherited serviceName.
        return "VerifySignedMessageDetachReqModel [b64OriginData="
                + b64OriginData + ", b64SignedMessage=" + b64SignedMessage
                + ", hashType=" + hashType + ", verifyCertOpt=" + verifyCertOpt
                + ", serviceName=" + serviceName + "]";
    }

}
