/*
 * Carries the lookup keys for the allow-list certificate export service: alias, DN or hexadecimal
 * serial number. All three start as empty strings, and the inherited serviceName travels with
 * them.
 */
package com.meltevo.svs.bss.model;

/**
 * “获取协同证书服务”的请求数据模型。
 */
public class ExportAllowListCertReqModel extends BaseReqModel {
    private String certAlias = "";    // 证书别名，当CertDN信息为空时必填
    private String certDn = "";       // 证书的DN信息，当CertAlias信息为空时必填
    private String certHexSn = "";    // 证书SN的十六进制字符串信息，当CertAlias和CertDN信息为空时必填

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

    public String getCertHexSn() {
        return certHexSn;
    }

    public void setCertHexSn(String certHexSn) {
        this.certHexSn = certHexSn;
    }

    @Override
    public String toString() {
        // The output is labelled GetVerifyCertReqModel rather than with this class name, so log
        // searches must match that label.
        return "GetVerifyCertReqModel [certAlias=" + certAlias + ", certDn="
                + certDn + ", certHexSn=" + certHexSn + ", serviceName="
                + serviceName + "]";
    }

}
