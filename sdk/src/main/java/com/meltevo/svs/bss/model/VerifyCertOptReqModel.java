/*
 * Holds five certificate-verification switches, each true by default and overridable by system
 * properties that the constructor reads. getInstance() lazily builds one shared object, which the
 * request models use as their default options. The public constructor still lets callers create
 * independent objects. Properties are read only when an object is constructed, so the shared
 * instance keeps the values present at the first getInstance() call.
 */
package com.meltevo.svs.bss.model;

import com.meltevo.util.SysUtil;

/**
 * 验证证书请求选项的数据模型。
 */
public class VerifyCertOptReqModel extends BaseReqModel {
	private boolean allowListFlag = true;   // 即时信任列表验证标识
	private boolean certChainFlag = true;   // 证书信任链验证标识
	private boolean certValidFlag = true;   // 证书有效期验证标识
	private boolean crlFlag = true;         // 证书吊销列表验证标识
	private boolean verifyCertFlag = true;  // 验证证书总标识

	// 私有的静态成员变量
	private static VerifyCertOptReqModel verifyCertOptReqModel = null;

	// 获取实例。
	public static VerifyCertOptReqModel getInstance() {
		// Builds the object on the first call only; every later call returns that same object and
		// its current flag values.
		if (null == verifyCertOptReqModel) {
			verifyCertOptReqModel = new VerifyCertOptReqModel();
		}
		return verifyCertOptReqModel;
	}

	/**
	 * 构造方法。
	 */
	public VerifyCertOptReqModel() {
		// A flag changes only if its property is present. Boolean.parseBoolean returns true only
		// for "true" in any letter case, so "TRUE" keeps a flag on, while "yes" or "1" turns it
		// off. An absent property leaves the default of true.
		String flag = SysUtil.getSysProperties().getProperty("svs.service.allow.list.flag");
		if (null != flag) {
			allowListFlag = Boolean.parseBoolean(flag);
		}
		flag = SysUtil.getSysProperties().getProperty("svs.service.chain.flag");
		if (null != flag) {
			certChainFlag = Boolean.parseBoolean(flag);
		}
		flag = SysUtil.getSysProperties().getProperty("svs.service.valid.flag");
		if (null != flag) {
			certValidFlag = Boolean.parseBoolean(flag);
		}
		flag = SysUtil.getSysProperties().getProperty("svs.service.crl.flag");
		if (null != flag) {
			crlFlag = Boolean.parseBoolean(flag);
		}
		flag = SysUtil.getSysProperties().getProperty("svs.service.verify.cert.flag");
		if (null != flag) {
			verifyCertFlag = Boolean.parseBoolean(flag);
		}
	}

	public boolean isAllowListFlag() {
		return allowListFlag;
	}

	public void setAllowListFlag(boolean allowListFlag) {
		this.allowListFlag = allowListFlag;
	}

	public boolean isCertChainFlag() {
		return certChainFlag;
	}

	public void setCertChainFlag(boolean certChainFlag) {
		this.certChainFlag = certChainFlag;
	}

	public boolean isCertValidFlag() {
		return certValidFlag;
	}

	public void setCertValidFlag(boolean certValidFlag) {
		this.certValidFlag = certValidFlag;
	}

	public boolean isCrlFlag() {
		return crlFlag;
	}

	public void setCrlFlag(boolean crlFlag) {
		this.crlFlag = crlFlag;
	}

	public boolean isVerifyCertFlag() {
		return verifyCertFlag;
	}

	public void setVerifyCertFlag(boolean verifyCertFlag) {
		this.verifyCertFlag = verifyCertFlag;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("VerifyCertOptReqModel [allowListFlag=");
		builder.append(allowListFlag);
		builder.append(", certChainFlag=");
		builder.append(certChainFlag);
		builder.append(", certValidFlag=");
		builder.append(certValidFlag);
		builder.append(", crlFlag=");
		builder.append(crlFlag);
		builder.append(", verifyCertFlag=");
		builder.append(verifyCertFlag);
		// serviceName is inherited from BaseReqModel and is printed even when this object is
		// nested inside another request's string.
		builder.append(", serviceName=");
		builder.append(serviceName);
		builder.append("]");
		return builder.toString();
	}

}
