/*
 * Defines the checked exception that client operations declare, carrying an integer error code
 * from the constants below and an optional wrapped throwable. Each constructor sets the code and
 * cause directly on the instance, and callers read the code back through getErrorNo. A message is
 * only available when the three-argument constructor is used, because the others call the empty
 * super constructor.
 */
package com.meltevo.svs.client;

public class Svs2ClientException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	/*错误码*/
	public static final int ERROR_SVS_CLIENT_DO_NOT_SUPPORT_FUNCTION 	= 1000;  ///< 不支持该功能 
	
	public static final int ERROR_SVS_CLIENT_ARG 			          	= 1101;	///< 错误的输入参数
	public static final int ERROR_SVS_CLIENT_INIT 						= 1102;  ///< 初始化错误
	public static final int ERROR_SVS_CLIENT_FILE_READ	 				= 1103;	///< 读文件错误
	public final static int ERROR_SVS_CLIENT_NO_IDLE_SOCK			= 1104;
	public static final int ERROR_SVS_CLIENT_UNSUPPORT_HASH_ALG 		= 1105;  ///< 不支持hash算法
	public static final int ERROR_SVS_CLIENT_PARSE_PKCS7_SIGN 			= 1106;   ///< 解析pkcs7签名数据错误
	public static final int ERROR_SVS_CLIENT_PARSE_CERT                 = 1107;   ///< 解析证书错误
	public final static int ERROR_SVS_CLIENT_VERIFY_NO_ORIDATA		= 1108;
	public final static int ERROR_SVS_CLIENT_VERIFY_ORIDATA			= 1109;

	public final static int ERROR_SVS_CLIENT_CREATE_PKCS7_ENVELOP	= 1110;
	public final static int ERROR_SVS_CLIENT_PARSE_PKCS7_ENVELOP	= 1111;
	public static final int ERROR_SVS_CLIENT_FORMAT_SIGNED_DATA 		= 1112;  ///< 格式转换错误

	public final static int ERROR_SVS_CLIENT_SM3_CERT_NOT_SM2		= 1113;
	public final static int ERROR_SVS_CLIENT_UNKOWN_CERT_TYPE		= 1114;
	public final static int ERROR_SVS_CLIENT_PARSE_PUBLICKEY		= 1115;
	
	public static final int ERROR_SVS_CLIENT_KNOWN_KEY_TYPE 	        = 1201;		///< 未知密钥类型
	public static final int ERROR_SVS_CLIENT_ENCRYPT_DATA			    = 1202;  ///< 加密原始数据失败
	public static final int ERROR_SVS_CLIENT_DECRYPT_DATA 				= 1203;  ///< 解密原始数据失败
	public static final int ERROR_SVS_CLIENT_ARG_NULL 	                = 1204;  ///< 参数为空
	public static final int ERROR_SVS_CLIENT_KNOWN_CIPHER_ALG 			= 1205;  ///< 未知加密或解密算法
	public static final int ERROR_SVS_CLIENT_KNOWN_PADDING_TYPE 		= 1206;  ///< 未知加密或解密填充方式
	public static final int ERROR_SVS_CLIENT_PIN_LENGTH           		= 1207;  ///< PIN长度错误
	public static final int ERROR_SVS_CLIENT_SIGN_NULL        			= 1208;   ///< 签名原文为空
	public static final int ERROR_SVS_CLIENT_VERIFY_NULL        		= 1209;   ///< 验证签名原文为空
	public static final int ERROR_SVS_CLIENT_CERT_ID_NULL        		= 1210;
	public static final int ERROR_SVS_CLIENT_RESPONSE                   = 1211;

    /**
     * 错误码
     */
    private int	m_errorno           					   = 0;
    /**
     * Keeps the wrapped throwable in its own field. Only the three-argument constructor also
     * passes it to Throwable, so getCause returns null for exceptions built by the other
     * constructors.
     */
    private Throwable m_cause = null;

    /**
     * 构造函数
     */
    public Svs2ClientException()
    {
    }
    
    /**
     * Wraps another client exception and copies its error code, so a rethrow reports the same
     * number. A null argument throws NullPointerException when its code is read.
     */
    public Svs2ClientException(Svs2ClientException exp)
    {
    	super();
    	
    	this.m_cause = exp;
    	this.m_errorno = exp.m_errorno;
    }

    /**
     * 构造函数
     * @param nErrorCode 错误码
     */
    public Svs2ClientException(int nErrorCode)
    {
    	super();
    	this.m_errorno = nErrorCode;
    }
    
    public Svs2ClientException(int nErrorCode, Throwable exp)
    {
    	super();
    	
    	this.m_cause = exp;
    	this.m_errorno = nErrorCode;
    }
    
    public Svs2ClientException(int nErrorCode, String message, Throwable exp)
    {
    	super(message, exp);
    	this.m_cause = exp;
    	this.m_errorno = nErrorCode;
    }
    
    /**
     * Returns 0 when the no-argument constructor was used, because that constructor sets no code.
     */
    public int getErrorNo()
    {
    	return this.m_errorno;
    }
}
