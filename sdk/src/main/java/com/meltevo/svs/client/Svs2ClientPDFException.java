/*
 * Defines the checked exception that the PDF signing and verification code throws, carrying an int
 * error code next to the usual message and cause. The code is one of the constants below, or 0
 * when the constructor taking a GeneralSecurityException is used. toString puts the code in front
 * of the standard Throwable text. log expands this into a multi-line dump of code, text, cause
 * message and stack frames.
 */
package com.meltevo.svs.client;

import java.security.GeneralSecurityException;

/**
 * The codes run without gaps from -2100 to -2140 and no two constants share a value, so callers
 * can tell the cases apart by getErrCode alone.
 */
public class Svs2ClientPDFException extends Exception {
	// 从文件中读取原文出错
	public final static int ERROR_PDFSIGNATURE_RD_ORI_CONTENT				= -2100;
	// 读取PDF文件出错
	public final static int ERROR_PDFSIGNATURE_OPEN_PDF						= -2101;

	// 解析P7格式出错
	public final static int ERROR_PDFSIGNATURE_PARSE_P7_FORMAT				= -2102;
	// 摘要错误
	public final static int ERROR_PDFSIGNATURE_DIGEST						= -2103;
	// 生成PKCS7签名错误
	public final static int ERROR_PDFSIGNATURE_CREATE_SIGNATURE				= -2104;
	// 签名错误
	public final static int ERROR_PDFSIGNATURE_SIGN_ERROR					= -2105;
	// 读取签名密钥错误
	public final static int ERROR_PDFSIGNATURE_UNRECOVERABLE_KEY			= -2106;
	// 验证P7错误
	public final static int ERROR_PDFSIGNATURE_P7VERIFY						= -2107;

	public final static int ERROR_PDFSIGNATURE_INVALID_P7_OBJECT			= -2108;
	public final static int ERROR_PDFSIGNATURE_NOT_FIND_SIGNATURE			= -2109;
	// PDF SignatureAppearance 实例化失败
	public final static int ERROR_PDFSIGNATURE_SIGNATURE_APPEARANCE			= -2110;
	// 创建Document失败
	public final static int ERROR_PDFSIGNATURE_DOCUMENT						= -2111;
	public final static int ERROR_PDFSIGNATURE_NO_SUCH_ALGORITHM			= -2112;
	public final static int ERROR_PDFSIGNATURE_GENERAL_SECURITY				= -2113;
	public final static int ERROR_PDFSIGNATURE_PKCS12						= -2114;
	public final static int ERROR_PDFSIGNATURE_CERTIFICATE					= -2115;
	public final static int ERROR_PDFSIGNATURE_NO_SUCH_KEYSTORE				= -2116;
	public final static int ERROR_PDFSIGNATURE_RESERVED_SAPCE_NOT_ENOUGH	= -2117;
	// 密钥文件错误
	public final static int ERROR_PDFSIGNATURE_KEYSTORE						= -2118;
	public final static int ERROR_PDFSIGNATURE_IO							= -2119;
	// 关闭输出PDF文件失败
	public final static int ERROR_CLOSE_OUTPUTE_FILE						= -2120;
	// 参数错误
	public final static int ERROR_PDFSIGNATURE_ARG							= -2121;
	// 读取输出PDF文件失败
	public final static int ERROR_PDFSIGNATURE_GET_SIGCONTENT				= -2122;
	// 读取输出PDF文件失败
	public final static int ERROR_PDFSIGNATUR_IO_AVAILABLE					= -2123;

	public final static int ERROR_PDFSIGNATURE_NO_PROVIDER					= -2124;
	public final static int ERROR_PDFSIGNATURE_NO_SUCH_FILE					= -2125;
	// 密钥文件错误
	public final static int ERROR_PDFSIGNATURE_PKCS12_NULL					= -2126;
	public final static int ERROR_PDFSIGNATURE_APPEARANCE_NULL				= -2127;
	public final static int ERROR_PDFSIGNATURE_SVSSING_GETCERT				= -2128;

	public final static int ERROR_PDFSIGNATURE_CREATE_READER				= -2129;
	public final static int ERROR_PDFSIGNATUR_IO_RESET						= -2130;

	// 散列值验证错误
	public final static int ERROR_PDFSIGNATUR_SVSVERIFY_ORIDIGEST_NOT_EQUAL_DIGESTINATTRS
																			= -2131;
	// 获取PDF文档域错误
	public final static int ERROR_PDFSIGNATUR_SVSVERIFY_GET_ACROFORM		= -2132;
	// 获取PDF文档域成员错误
	public final static int ERROR_PDFSIGNATUR_SVSVERIFY_GET_ACROFORM_FIELDS
																			= -2133;
	// 获取PDF域类型错误
	public final static int ERROR_PDFSIGNATUR_SVSVERIFY_GET_FIELDTYPE		= -2134;
	// 获取PDF文档签名字典错误
	public final static int ERROR_PDFSIGNATUR_SVSVERIFY_GET_SIGDIC			= -2135;
	// 获取PDF文档签名内容错误
	public final static int ERROR_PDFSIGNATUR_SVSVERIFY_GET_SIGCONTENT		= -2136;
	// 获取PDF文档签名覆盖范围错误
	public final static int ERROR_PDFSIGNATUR_SVSVERIFY_GET_SIGBYTERANGE	= -2137;
	// 文档内容错误
	public final static int ERROR_PDFSIGNATUR_SVSVERIFY_UPDATE				= -2138;
	// 签名字典过滤器错误
	public final static int ERROR_PDFSIGNATUR_SVSVERIFY_FILTER				= -2139;
	public final static int ERROR_PDFSIGNATUR_SVSVERIFY_GET_SIGREASON		= -2140;

	/**
	 * Package-private and without a setter, so after construction only classes in this package can
	 * change it. It stays 0 unless a constructor sets it, and 0 lies outside the -2100..-2140
	 * range of the constants.
	 */
	int	errCode	= 0;

	/**
	 * Sets no code, so getErrCode returns 0. Throwable(Throwable) makes the cause's toString the
	 * detail message.
	 */
	public Svs2ClientPDFException(GeneralSecurityException e) {
		super(e);
	}

	/**
	 * No message is passed, so getMessage returns null and toString ends with just the class name.
	 */
	public Svs2ClientPDFException(int errCode) {
		this.errCode = errCode;
	}

	public Svs2ClientPDFException(int errCode, String msg) {
		super(msg);
		this.errCode = errCode;
	}

	public Svs2ClientPDFException(int errCode, String msg, Throwable t) {
		super(msg, t);
		this.errCode = errCode;
	}

	public Svs2ClientPDFException(int errCode, Throwable t) {
		super(t);
		this.errCode = errCode;
	}

	/**
	 * Example: new Svs2ClientPDFException(-2121, "bad arg") gives "errCode:-2121
	 * com.meltevo.svs.client.Svs2ClientPDFException: bad arg".
	 */
	public String toString() {
		return "errCode:" + this.errCode + " " + super.toString();
	}

	public int getErrCode() {
		return this.errCode;
	}

	/**
	 * Builds one newline-separated block: the code, then Throwable.toString, then the cause
	 * message if there is a cause, then one line per stack frame.
	 */
	public String log() {
		StringBuffer sb = new StringBuffer();
		sb.append("errCode:" + this.errCode + "\n");
		sb.append(super.toString() + "\n");

		if (null != getCause()) {
			// A cause whose message is null appends the text "null".
			sb.append(getCause().getMessage() + "\n");
		}
		// Only this exception's own frames are listed; the cause's stack trace is not added.
		StackTraceElement stes[] = this.getStackTrace();
		for (StackTraceElement ste : stes) {
			sb.append(ste.toString() + "\n");
		}
		return sb.toString();
	}
}
