package com.meltevo.svs.client;

/**
 * Checked exception carrying a numeric client error code from the constants below (1101 to 1115);
 * getErrorNo returns it.
 */
public class Svs2ClientException extends Exception {
	public final static int ERROR_SVS_CLIENT_ARG					= 1101;
	public final static int ERROR_SVS_CLIENT_INIT					= 1102;
	public final static int ERROR_SVS_CLIENT_FILE_READ				= 1103;
	public final static int ERROR_SVS_CLIENT_NO_IDLE_SOCK			= 1104;
	public final static int ERROR_SVS_CLIENT_UNSUPPORT_HASH_ALG		= 1105;
	public final static int ERROR_SVS_CLIENT_PARSE_PKCS7_SIGN		= 1106;
	public final static int ERROR_SVS_CLIENT_PARSE_CERT				= 1107;
	public final static int ERROR_SVS_CLIENT_VERIFY_NO_ORIDATA		= 1108;
	public final static int ERROR_SVS_CLIENT_VERIFY_ORIDATA			= 1109;

	public final static int ERROR_SVS_CLIENT_CREATE_PKCS7_ENVELOP	= 1110;
	public final static int ERROR_SVS_CLIENT_PARSE_PKCS7_ENVELOP	= 1111;
	
	public final static int ERROR_SVS_CLIENT_FORMAT_SIGNED_DATA		= 1112;
	
	public final static int ERROR_SVS_CLIENT_SM3_CERT_NOT_SM2		= 1113;
	public final static int ERROR_SVS_CLIENT_UNKOWN_CERT_TYPE		= 1114;
	public final static int ERROR_SVS_CLIENT_PARSE_PUBLICKEY		= 1115;
	
	private int		m_errorno	= 0;
	private Throwable	m_cause	= null;
	
	/**
	 * With no argument the error code stays 0 and no cause is kept.
	 */
	public Svs2ClientException() {
		
	}
	
	/**
	 * Wrapping copies the inner exception's code, so the outer exception reports the same error
	 * number as the one it wraps.
	 */
	public Svs2ClientException(Svs2ClientException exp) {
		m_cause = exp;
		m_errorno = exp.m_errorno;
	}
	
	public Svs2ClientException(int nErrorCode) {
		m_errorno = nErrorCode;
	}
	
	/**
	 * Here the cause is kept only in m_cause and is not passed to Exception, unlike the
	 * three-argument form below.
	 */
	public Svs2ClientException(int nErrorCode, Throwable exp) {
		m_cause = exp;
		m_errorno = nErrorCode;
	}
	
	/**
	 * Passes message and cause to Exception as well as keeping the cause in m_cause.
	 */
	public Svs2ClientException(int nErrorCode, String message, Throwable exp) {
		super(message, exp);
		
		m_cause = exp;
		m_errorno = nErrorCode;
	}
	
	public int getErrorNo() {
		return m_errorno;
	}
}
