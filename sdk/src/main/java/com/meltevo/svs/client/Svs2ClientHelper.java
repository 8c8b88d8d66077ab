/*
 * Client for a remote signature verification service, plus local helpers for digests, base64,
 * PKCS#7 parsing, certificate fields and symmetric ciphers. A typical operation fills a private
 * SvsMessage, createRequest turns it into an XML request, sendAndRecv sends it over a pooled or
 * one-shot TCP socket, and parseResponse or getErrorFromResult reads the reply by plain tag
 * search. Most methods report failure as a code in SvsResultData.m_errno or as a returned int
 * rather than throwing. Connection, retry and password state live in instance fields; the static
 * singleton from getInstance() is initialised first, and each later instance copies that state in
 * its constructor. A second group of message-version-1 methods near the end builds its XML by hand
 * from fixed headers, and some of them sign or encrypt locally without the server.
 */
package com.meltevo.svs.client;

import com.alibaba.fastjson.JSONObject;
import com.meltevo.asn1.ASN1InputStream;
import com.meltevo.asn1.ASN1OctetString;
import com.meltevo.asn1.ASN1Set;
import com.meltevo.asn1.DERObjectIdentifier;
import com.meltevo.asn1.pkcs.ContentInfo;
import com.meltevo.asn1.pkcs.IssuerAndSerialNumber;
import com.meltevo.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.asn1.pkcs.SignedData;
import com.meltevo.asn1.pkcs.SignerInfo;
import com.meltevo.asn1.x509.X509CertificateStructure;
import com.meltevo.asn1.x509.X509Extension;
import com.meltevo.asn1.x509.X509Extensions;
import com.meltevo.asn1.x509.X509Name;
import com.meltevo.cert.PfxStore;
import com.meltevo.cert.SecretStoreException;
import com.meltevo.cert.X509CertParser;
import com.meltevo.cert.X509NameUtil;
import com.meltevo.crypto.DESUtil;
import com.meltevo.crypto.RSAUtil;
import com.meltevo.kgsp.core.crypto.KcBlockCipher;
import com.meltevo.svs.bss.model.ExportAllowListCertReqModel;
import com.meltevo.svs.client.rest.BssTemplate;
import com.meltevo.svs.client.sock.SockClientPool;
import com.meltevo.svs.client.sock.TcpSockClient;
import com.meltevo.svs.client.sock.TcpSockClientException;
import com.meltevo.svs.enums.PKCS7Opts;
import com.meltevo.util.cert.X509Cert;
import com.meltevo.util.digest.Sm3WithSm2;
import com.meltevo.util.encoders.Base64;
import com.meltevo.util.log.LogUtil;
import com.meltevo.util.pkcs7.PKCS7EnvelopUtil;
import com.meltevo.util.pkcs7.PKCS7Exception;
import com.meltevo.util.pkcs7.PKCS7SignUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Svs2ClientHelper
{
	/**
	 * Pool used when m_use_pool is true. It is null until one of the init overloads creates it,
	 * and clean() sets it back to null; sendAndRecv_P throws ERROR_SVS_CLIENT_INIT (1102) while it
	 * is null.
	 */
	protected SockClientPool	m_sock_pool		= null;
	/**
	 * Remote endpoint and timeout. The init overloads compare them with their arguments to decide
	 * whether the pool must be rebuilt, and sendAndRecv_S uses them for every one-shot socket.
	 */
	protected String			m_remote_host	= "";
	protected int				m_remote_port	= 0;
	protected int				m_timeout_sec	= 30;
	/**
	 * Chooses the transport in sendAndRecv. True, the default, goes through the pool; false opens
	 * a new socket per request. initNoPool sets it to false and every init overload sets it to
	 * true.
	 */
	protected boolean			m_use_pool		= true;
	protected boolean			m_use_lb		= false;

	/**
	 * Retry settings saved by setRetry. sendAndRecv_S passes them to each new socket only when
	 * this flag is true, so the unset zero values of the two ints below are never applied.
	 */
	private boolean				m_is_set_retry	= false;
	private int					m_retry_times;
	private int					m_retry_wait_sec;

	/**
	 * Ids written into msg_id of the request header. The server selects the operation from this
	 * id, while the request body layout from createRequest is shared by all of them; only the
	 * SvsMessage fields each caller fills differ.
	 */
	private static final int	MSG_ID_VERIFY_CERT							= 1000;	// 验证证书
	private static final int	MSG_ID_VERIFY_SIGN							= 1001;	// 验证签名
	private static final int	MSG_ID_PKCS7_SIGN							= 1005;	// pkcs7签名
	private static final int	MSG_ID_PKCS7_VERIFY							= 1006;	// pkcs7验证
	private static final int	MSG_ID_SIGN									= 1007;	// 签名

	private static final int	MSG_ID_PKCS7_DETACHE_SIGN					= 1040;	// 分离的pkcs7签名
	private static final int	MSG_ID_PKCS7_DETACHE_VERIFY					= 1041;	// 分离的pkcs7验证
	private static final int	MSG_ID_PKCS7_DETACHE_VERIFY_EXT				= 1042;	// 兼容的分离的pkcs7验证

	// GM算法的处理命令
	private static final int	MSG_ID_SM2_VERIFY_SIGN						= 1201;	// 验证签名(gm算法)；
	private static final int	MSG_ID_SM2_PKCS7_SIGN						= 1205;	// pkcs7签名（gm算法）；
	private static final int	MSG_ID_SM2_PKCS7_VERIFY						= 1206;	// pkcs7验签（gm算法）；
	private static final int	MSG_ID_SM2_SIGN								= 1207;	// 签名(gm算法)；
	private static final int	MSG_ID_SM2_PKCS7_DETACH_SIGN				= 1208;	// 分离的pkcs7签名(gm算法)；
	private static final int	MSG_ID_SM2_PKCS7_DETACH_VERIFY				= 1209;	// 分离的pkcs7验签(gm算法)；

	// cdb的命令
	private static final int	MSG_ID_CDB_SIGN								= 1500;// 签名,指定密钥对
	private static final int	MSG_ID_CDB_VERIFY_SIGN						= 1501;// 验签,指定公钥
	private static final int	MSG_ID_CDB_PKCS7_DETACH_SIGN_EXT			= 1504;// 扩展分离的pkcs7签名
	private static final int	MSG_ID_CDB_PKCS7_DETACH_VERIFY_EXT_CNAPS	= 1505;// 兼容分离的pkcs7验签
	private static final int	MSG_ID_CDB_PKCS7_DETACH_VERIFY_EXT			= 1506;// 兼容的分离的pkcs7验签
	private static final int	MSG_ID_CDB_PKCS7_SIGN						= 1526;// pkcs7签名
	private static final int	MSG_ID_CDB_PKCS7_VERIFY						= 1527;// pkcs7验签

	/**
	 * parseResponse checks these list ids to decide how each dnN value is read: the two
	 * certificate-list ids carry base64 of UTF-8 text, the two alias-list ids carry the text
	 * itself.
	 */
	private static final int	MSG_ID_CDB_GET_CERT_LIST					= 1511;// 获取所有证书列表
	private static final int	MSG_ID_CDB_GET_CERT_ALIAS_LIST				= 1552;// 获取所有证书别名列表
	private static final int	MSG_ID_CDB_GET_SIGNCERT_LIST				= 1551;// 获取签名证书列表
	private static final int	MSG_ID_CDB_GET_SIGNCERT_ALIAS_LIST			= 1553; // 获取所有签名证书别名列表
	private static final int	MSG_ID_CDB_GET_SIGNCERT						= 1554; // 获取签名证书

	private static final int	MSG_ID_CDB_PKCS7_ENVELOP_ENCRYPT			= 1521;							// 信封加密
	private static final int	MSG_ID_CDB_PKCS7_ENVELOP_DECRYPT 			= 1522;							// 信封解密
	private static final int	MSG_ID_CDB_PUBLIC_KEY_ENCRYPT 				= 1531;							// 公钥加密
	private static final int	MSG_ID_CDB_PRIVATE_KEY_DECRYPT 				= 1533;							// 私钥解密

	private static final int	MSG_ID_CDB_PKCS7_DETACH_SIGN_BY_DIGEST 		= 1570;		// 分离摘要的pkcs#7 签名
	private static final int	MSG_ID_CDB_PKCS7_DETACH_VERIFY_BY_DIGEST 	= 1571;		// 分离摘要的pkcs#7 验签

	// 专有扩展命令
	private static final int	MSG_ID_CDB_PKCS7_ATTACHED_AUTH_SIGN			= 1822;							// 带签名属性的解析消息
	private static final int	MSG_ID_CDB_PKCS7_ATTACHED_AUTH_VERIFY		= 1823;							// 验证带签名属性的解析消息
	private static final int	MSG_ID_CDB_PKCS7_DETACHED_AUTH_SIGN			= 1824;							// 带签名属性的分离消息
	private static final int	MSG_ID_CDB_PKCS7_DETACHED_AUTH_VERIFY		= 1825;
	private static final int	MSG_ID_CDB_SIGN_DATA_BY_DIGEST				= 1826;
	private static final int	MSG_ID_CDB_VERIFY_SIGN_BY_DIGEST			= 1827;
	private static final int	MSG_ID_CDB_SIGN_WITH_USERID					= 1828;
	private static final int	MSG_ID_CDB_VERIFY_SIGN_WITH_USERID			= 1829;

	/**
	 * Version number and XML encoding that createReqMsgHeader writes into every request built
	 * through createRequest; instances default to version 2 with utf-8.
	 */
	private static final int	KSVSC_MESSAGE_VERSION_1						= 1;
	private static final String	KSVSC_MESSAGE_ENCODING_1					= "gb2312";

	private static final int	KSVSC_MESSAGE_VERSION_2						= 2;
	private static final String	KSVSC_MESSAGE_ENCODING_2					= "utf-8";

	private static final int	MSG_ID_GET_KEY_TYPE				= 1517;	//获取密钥别名类型
	/**
	 * Signing attribute option set by setP7Opts and copied into signType for the two ...WithAttr
	 * sign requests; while it is null no signType element is sent. The constructor does not copy
	 * it from the singleton, so every new instance starts with null.
	 */
	private PKCS7Opts p7Opts; //签名附加属性

	// 按证书标识存放私钥密码
	private Map<String, String> privKeyPasswd=new HashMap<String,String>();

	/**
	 * Fields for one request. createRequest writes an element only for a field that is non-null
	 * (or, for the two counts, non-zero), so each operation sets just what its message id needs;
	 * digestAlg defaults to DIGEST_ALGO_NONE, which leaves alg_digest out.
	 */
	private class SvsMessage
	{
		private int		msgId;
		private int 	digestAlg			= DIGEST_ALGO_NONE;

		private PKCS7Opts signType = null;
		private byte[]	oriData				= null;
		private byte[]	oriDataHash			= null;
		private String	signData			= null;
		private String	certData			= null;
		private String	certId				= null;
		/**
		 * Looked up from the helper's password map by certId and written as-is into a passwd
		 * element only when non-null; operations that do not set it send no password.
		 */
		private String 	privKeyPasswd		= null;
		// MAX_CERT_Count域，列表请求时返回的最大证书个数
		private int		maxCertCnt			= 0;
		// getcert域，标识是否返回证书
		private int		isGetCert			= 0;
		// 信封数据evp_data域
		private String evpData 				= null;
		// 密文cipher_data域
		private String cipherData			= null;
		// cert_sn域,用于私钥解密时指定证书
		private String certSn				= null;

		// userid域，用于传输签名用户身份信息
		private byte[] userId				= null;
	}

	/**
	 * Result of one operation. m_errno starts at -1, becomes 0 on success and otherwise holds a
	 * client error code, a socket error number or the server's error_no; the other fields are only
	 * meaningful when it is 0 and stay null when the reply lacks them.
	 */
	public class SvsResultData
	{
		public int		m_msgId			= 0;
		public int		m_errno			= -1;
		public byte[]	m_originData	= null;
		public String	m_b64SignedData	= null;
		// 信封数据
		public String	m_b64EvpData	= null;
		public String	m_b64EncData	= null;
		// 加密后的数据
		public String	m_b64CipherData	= null;

		/**
		 * parseResponse fills both this and m_b64Cert from the same b64_cert element; the PKCS#7
		 * sign methods then overwrite both with the first certificate found inside the returned
		 * signature.
		 */
		public String	m_b64SignedCert	= null;
		public String	m_b64Cert		= null;
		// m_certCnt和m_certs用于保存返回的证书列表
		public int				m_certCnt	= 0;
		public String					m_certId;
		/**
		 * Filled only by parseResponse for the four list message ids; it stays null when DN_Count
		 * is zero or missing.
		 */
		public ArrayList<String>	m_certs;

		// 签名的摘要算法和签名算法
		public String	m_digestAlg;
		/**
		 * Set by parsePkcs7Sign: m_digestAlg is the oidMap name of the digest OID or the dotted
		 * OID itself, and m_signAlg is the signature name with the RSA modulus bit length appended
		 * when it can be measured, e.g. RSA2048.
		 */
		public String	m_signAlg;

		/**
		 * Used by the version-1 methods: m_encryptData and m_decryptData take the dest_data reply
		 * element, and publicKeyEncryptData puts its local ciphertext in m_encryptData.
		 */
		public String m_encryptData = null;		//加密数据
		public String m_decryptData = null;		//解密后的数据
		public List m_certDNs = new ArrayList();	//证书DN列表
		public int m_maxCertCnt = 0;				//最大返回dn数
	}

	// 摘要算法标识
	public static final int	DIGEST_ALGO_NONE	= -1;
	/**
	 * Digest ids. createRequest maps only ids 1 to 4 to an alg_digest element; NONE, SM3 and
	 * SM3WITHSM2 send nothing. digestAlgID2Name maps any unknown id, NONE included, to SHA1 for
	 * local hashing.
	 */
	public static final int	DIGEST_ALGO_MD5		= 1;
	public static final int	DIGEST_ALGO_SHA1	= 2;
	public static final int	DIGEST_ALGO_SHA256	= 3;
	public static final int	DIGEST_ALGO_SHA512	= 4;
	
	public static final int DIGEST_ALGO_SM3		= 5;
	public static final int DIGEST_ALGO_SM3WITHSM2	= 6;

	// 摘要算法名称常量
	public static final String DIGEST_NAME_NONE		= "";
	/**
	 * Names passed to MessageDigest.getInstance through digestAlgID2Name; a name no registered
	 * provider knows makes digest() throw ERROR_SVS_CLIENT_UNSUPPORT_HASH_ALG (1105).
	 */
	public static final String DIGEST_NAME_MD5		= "MD5";
	public static final String DIGEST_NAME_SHA1		= "SHA1";
	public static final String DIGEST_NAME_SHA256	= "SHA256";
	public static final String DIGEST_NAME_SHA512	= "SHA512";
	public static final String DIGEST_NAME_SM3		= "SM3";
	public static final String DIGEST_NAME_SM3WITHSM2	= "SM3WITHSM2";
	// 摘要算法名称常量ALIAS形式
	public static final String DIGEST_ALIAS_MD5		= "MD-5";
	/**
	 * Hyphenated spellings that digestName2AlgID accepts in addition to the plain names, compared
	 * case-insensitively.
	 */
	public static final String DIGEST_ALIAS_SHA1	= "SHA-1";
	public static final String DIGEST_ALIAS_SHA256	= "SHA-256";
	public static final String DIGEST_ALIAS_SHA512	= "SHA-512";

	public static final String	version	= "2.6.9";

	/**
	 * Registers the BouncyCastle provider once per class load when no provider named BC is
	 * installed yet, so the MessageDigest and KeyFactory lookups below can use its algorithms.
	 */
	static
	{
		if(Security.getProvider("BC")==null)
		{
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * Maps OIDs found in a SignerInfo to short names for m_digestAlg and m_signAlg; parsePkcs7Sign
	 * stores the dotted OID for anything missing. Several OIDs share one name, e.g. both RSA OIDs
	 * give RSA, and that name is what triggers the modulus-length lookup.
	 */
	private static final Map<String, String>	oidMap			= new HashMap<String, String>()
																{
																	{
																		put("1.2.840.113549.2.2", "MD2");
																		put("1.2.840.113549.2.4", "MD4");
																		put("1.2.840.113549.2.5", "MD5");
																		put("1.3.14.3.2.26", "SHA1");
																		put("2.16.840.1.101.3.4.2.1", "SHA256");
																		put("2.16.840.1.101.3.4.2.2", "SHA384");
																		put("2.16.840.1.101.3.4.2.3", "SHA512");
																		put("1.2.840.113549.1.1.5", "RSA");
																		put("1.2.840.113549.1.1.1", "RSA");
																		put("1.2.156.10197.1.401", "SM3");
																		put("1.2.156.10197.1.401.1", "SM3");
																		put("1.2.156.10197.1.401.2", "SM3");
																		put("1.2.156.10197.1.301", "SM2");
																		put("1.2.156.10197.1.301.1", "SM2");
																		put("1.2.156.10197.1.301.2", "SM2");
																		put("1.2.156.10197.1.301.3", "SM2");
																		put("1.2.156.10197.1.104", "SM4");
																		put("1.2.840.10045.2.1", "ECC");
																		put("1.2.156.10197.1.501", "SM2");
																	}
																};

	/**
	 * Singleton created lazily by getInstance. The public constructor copies its connection state,
	 * so instances made before getInstance().init(...) get the field defaults instead.
	 */
	private static Svs2ClientHelper	m_helper	= null;

	private int				m_msgVersion	= KSVSC_MESSAGE_VERSION_2;
	private String			m_msgEncoding	= KSVSC_MESSAGE_ENCODING_2;

	/**
	 * Any value other than 1 selects version 2. Version 1 also makes createRequest add fixed
	 * sign_type, crl_flag and sign_stytle elements to MSG_ID_VERIFY_SIGN requests.
	 */
	public void setMessageVersion(int ver)
	{
		if(KSVSC_MESSAGE_VERSION_1 == ver)
		{
			m_msgVersion = KSVSC_MESSAGE_VERSION_1;
		}
		else
		{
			m_msgVersion = KSVSC_MESSAGE_VERSION_2;
		}
	}

	/**
	 * 新建的实例使用 getInstance().init(...) 建立的连接
	 */
	public Svs2ClientHelper()
	{
		// Copies connection, retry and encoding settings from the singleton. The pool and the
		// password map are shared by reference, so setPrivateKeyPassword on either instance is
		// seen by both, and clean() on either closes the pool the other still holds. m_use_lb and
		// p7Opts are not copied.
		if(m_helper != null)
		{
			m_sock_pool = m_helper.m_sock_pool;
			m_remote_host = m_helper.m_remote_host;
			m_remote_port = m_helper.m_remote_port;
			m_timeout_sec = m_helper.m_timeout_sec;
			m_use_pool = m_helper.m_use_pool;
			m_is_set_retry = m_helper.m_is_set_retry;
			m_retry_times = m_helper.m_retry_times;
			m_retry_wait_sec = m_helper.m_retry_wait_sec;
			m_msgVersion = m_helper.m_msgVersion;
			m_msgEncoding = m_helper.m_msgEncoding;
			privKeyPasswd = m_helper.privKeyPasswd;
		}
	}

	/**
	 * 设置日志文件
	 * 
	 * @param log_path
	 */
	public void setLogFile(String log_path)
	{
		if(log_path == null)
		{
			LogUtil.clean();
		}
		else
		{
			LogUtil.init(log_path);
		}
	}

	/**
	 * 获取客户端版本
	 * 
	 * @return String 版本号
	 */
	public static String version()
	{
		return Svs2ClientHelper.version;
	}

	/**
	 * 取日志行的随机前缀, 用于关联同一请求的日志
	 * 
	 * @return String 如 "[1f0c9a7e3b2d4c5a] "
	 */
	public static String getRandom()
	{
		// A new SecureRandom per call; %016x pads the 64-bit value to 16 lowercase hex digits and
		// prints negative values in two's complement, e.g. -1 gives [ffffffffffffffff] followed by
		// a space.
		return String.format("[%016x] ", new java.security.SecureRandom().nextLong());
	}

	/**
	 * 使用单例模式实现Svs2ClientHelper的取得实例方法
	 * 
	 * @return Svs2ClientHelper
	 */
	public static Svs2ClientHelper getInstance()
	{
		// On the first call the constructor runs while m_helper is still null, so the singleton
		// itself starts from the field defaults and copies nothing.
		if(m_helper == null)
		{
			m_helper = new Svs2ClientHelper();
		}
		return m_helper;
	}

	/**
	 * 清除连接池资源
	 */
	public void clean()
	{
		// A failure while closing is logged and swallowed; the field is set to null either way, so
		// pooled requests then fail with 1102 until an init overload runs again.
		if(m_sock_pool != null)
		{
			try
			{
				LogUtil.info("closing the pool");
				m_sock_pool.clean();
			}
			catch(Exception exp)
			{
				LogUtil.error("close the pool failed: " + exp.getMessage());
			}

			m_sock_pool = null;

		}
	}

	/**
	 * 不使用连接池，每次请求建立新连接
	 * 
	 * @param remotehost:
	 *            服务端IP地址
	 * @param nport:
	 *            服务端端口号
	 * @param timeout_sec:
	 *            超时时间，单位为秒
	 * @return true 或者 false
	 */
	public boolean initNoPool(String remotehost, int nport, int timeout_sec)
	{
		// Rejects a null or empty host and a port of zero or below; the timeout is taken as given.
		// An existing pool is not closed here, only bypassed because m_use_pool becomes false.
		if(remotehost == null || remotehost.length() == 0 || nport <= 0)
		{
			return false;
		}

		m_remote_host = remotehost;
		m_remote_port = nport;
		m_timeout_sec = timeout_sec;

		m_use_pool = false;

		LogUtil.info("init api without pool, ip is:" + m_remote_host + " port is:" + nport
				+ " timeout is:" + m_timeout_sec + "s");

		return true;
	}

	/**
	 * 使用连接池
	 * 
	 * @param remotehost:
	 *            服务端IP地址
	 * @param nport:
	 *            服务端端口号
	 * @param timeout_sec:
	 *            超时时间，单位为秒
	 * @return true 或者 false
	 */
	public boolean init(String remotehost, int nport, int timeout_sec)
	{
		if(remotehost == null || remotehost.length() == 0 || nport <= 0)
		{
			return false;
		}

		// Fast path without the lock: same host, port and timeout with a live pool means the pool
		// is kept. The same test is repeated inside the lock so two callers racing here build only
		// one pool.
		if(remotehost.equals(m_remote_host) && nport == m_remote_port && timeout_sec == m_timeout_sec
				&& m_sock_pool != null)
		{
			LogUtil.info("the api has been inited, ip is:" + m_remote_host + " port is:" + nport
					+ " timeout is:" + m_timeout_sec + "s");
			return true;
		}

		synchronized(this)
		{
			if(remotehost.equals(m_remote_host) && nport == m_remote_port
					&& timeout_sec == m_timeout_sec && m_sock_pool != null)
			{
				return true;
			}

			m_remote_host = remotehost;
			m_remote_port = nport;
			m_timeout_sec = timeout_sec;

			LogUtil.info("init api using pool, ip is:" + remotehost + " port is:" + nport
					+ " timeout is:" + m_timeout_sec + "s");

			// The old pool is closed before the new one replaces it; clean() also nulls the field,
			// which is reassigned two lines later.
			if(m_sock_pool != null)
			{
				clean();
			}

			m_use_pool = true;

			m_sock_pool = new SockClientPool();
			m_sock_pool.init(remotehost, nport, timeout_sec);
		}

		return true;
	}

	/**
	 * 使用连接池
	 * 
	 * @param remotehost:
	 *            服务端IP地址
	 * @param nport:
	 *            服务端端口号
	 * @param timeout_sec
	 *            :超时时间，单位为秒
	 * @param nconcurrent
	 *            :连接池中保留的连接数目
	 * @return true 或者 false
	 */
	public boolean init(String remotehost, int nport, int timeout_sec, int nconcurrent)
	{
		// Same flow as the three-argument init, but nconcurrent is handed to the new pool. Only
		// host, port and timeout are compared, so a call that changes nothing but nconcurrent
		// returns early and keeps the existing pool.
		if(remotehost == null || remotehost.length() == 0 || nport <= 0)
		{
			return false;
		}

		if(remotehost.equals(m_remote_host) && nport == m_remote_port && timeout_sec == m_timeout_sec
				&& m_sock_pool != null)
		{
			LogUtil.info("the api has been inited, ip is:" + m_remote_host + " port is:" + nport
					+ " timeout is:" + m_timeout_sec + "s");
			return true;
		}

		synchronized(this)
		{
			if(remotehost.equals(m_remote_host) && nport == m_remote_port
					&& timeout_sec == m_timeout_sec && m_sock_pool != null)
			{
				return true;
			}

			m_remote_host = remotehost;
			m_remote_port = nport;
			m_timeout_sec = timeout_sec;

			LogUtil.info("init api using pool, ip is:" + remotehost + " port is:" + nport
					+ " timeout is:" + m_timeout_sec + "s");

			if(m_sock_pool != null)
			{
				clean();
			}

			m_use_pool = true;

			m_sock_pool = new SockClientPool();
			m_sock_pool.init(remotehost, nport, timeout_sec, nconcurrent);
		}

		return true;
	}
	/**
	 * 
	 * init
	 * 初始化 连接池
	 * @param remotehost
	 * @param nport
	 * @param timeout_sec
	 * @param nconcurrent 并发数
	 * @param nmax_size 最大保持连接数
	 * @return
	 * boolean
	 */
	public boolean init(String remotehost, int nport, int timeout_sec, int nconcurrent, int nmax_size)
	{
		// Adds the maximum number of kept connections. As in the other overloads, a call that
		// differs only in nconcurrent or nmax_size keeps the existing pool unchanged.
		if(remotehost == null || remotehost.length() == 0 || nport <= 0)
		{
			return false;
		}

		if(remotehost.equals(m_remote_host) && nport == m_remote_port && timeout_sec == m_timeout_sec
				&& m_sock_pool != null)
		{
			LogUtil.info("the api has been inited, ip is:" + m_remote_host + " port is:" + nport
					+ " timeout is:" + m_timeout_sec + "s");
			return true;
		}

		synchronized(this)
		{
			if(remotehost.equals(m_remote_host) && nport == m_remote_port
					&& timeout_sec == m_timeout_sec && m_sock_pool != null)
			{
				return true;
			}

			m_remote_host = remotehost;
			m_remote_port = nport;
			m_timeout_sec = timeout_sec;

			LogUtil.info("init api using pool, ip is:" + remotehost + " port is:" + nport
					+ " timeout is:" + m_timeout_sec + "s");

			if(m_sock_pool != null)
			{
				clean();
			}

			m_use_pool = true;

			m_sock_pool = new SockClientPool();
			m_sock_pool.init(remotehost, nport, timeout_sec, nconcurrent, nmax_size);
		}

		return true;
	}

	/**
	 * 设置请求发送失败重试策略
	 * 
	 * @param nretry:
	 *            重试次数
	 * @param retry_wait_sec:
	 *            重试时间，单位为秒
	 */
	public void setRetry(int nretry, int retry_wait_sec)
	{
		// Values are stored even without a pool so sendAndRecv_S and instances constructed later
		// pick them up. A pool that exists now is updated at once; init does not pass these values
		// to a pool it creates afterwards, so call setRetry after init when pooling.
		m_is_set_retry = true;

		m_retry_times = nretry;
		m_retry_wait_sec = retry_wait_sec;

		if(m_sock_pool != null)
		{
			m_sock_pool.setRetry(nretry, retry_wait_sec);
		}
	}

	/**
	 * 设置连接池并发数量
	 * 
	 * @param concurrent
	 *            ：并发数量
	 */
	public void setConcurrent(int concurrent)
	{
		// Has no effect before an init overload has created a pool.
		if(m_sock_pool != null)
		{
			m_sock_pool.setConcurrent(concurrent);
		}
	}

	/**
	 * 解析svs返回的数据
	 * 
	 * @param result：svs
	 *            返回报文
	 * @return SvsResultData
	 */
	private SvsResultData parseResponse(String result)
	{
		// Turns an XML reply into SvsResultData by tag search. A null reply gives
		// ERROR_SVS_CLIENT_ARG; a non-zero error_no (or -2 for an unreadable one) is returned
		// alone; otherwise every known element found is copied and m_errno is 0.
		SvsResultData svsResultData = new SvsResultData();

		if(result == null)
		{
			svsResultData.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_ARG;

			return svsResultData;
		}

		int nErrorNo = getErrorFromResult(result);
		if(nErrorNo != 0)
		{
			svsResultData.m_errno = nErrorNo;

			return svsResultData;
		}

		svsResultData.m_errno = 0;
		svsResultData.m_msgId = getIntFromResult(result, "msg_id");

		svsResultData.m_b64SignedCert = getValueFromResult(result, "b64_cert");
		svsResultData.m_b64Cert = getValueFromResult(result, "b64_cert");
		svsResultData.m_b64SignedData = getValueFromResult(result, "signed_data");
		svsResultData.m_b64EvpData = getValueFromResult(result, "evp_data");
		svsResultData.m_b64CipherData = getValueFromResult(result, "cipher_data");

		// origin_data comes back as base64; base64Decode strips all whitespace before decoding, so
		// wrapped lines are accepted.
		String b64Ori = getValueFromResult(result, "origin_data");
		if(b64Ori != null && b64Ori.length() > 0)
		{
			svsResultData.m_originData = base64Decode(b64Ori.getBytes());
		}

		// 获取证书列表
		svsResultData.m_certCnt = getIntFromResult(result, "DN_Count");
		// DN_Count N means elements dn1 to dnN, numbered from 1. For the certificate-list ids each
		// value is base64-decoded into UTF-8 text, for the alias-list ids it is kept as is, and
		// for any other id the list stays empty while m_certCnt still holds N.
		if(svsResultData.m_certCnt > 0)
		{
			svsResultData.m_certs = new ArrayList<String>();
			String s = null;
			byte[] b = null;
			for(int i = 1; i <= svsResultData.m_certCnt; i++)
			{
				s = getValueFromResult(result, "dn" + i);
				// A missing dnI is skipped, so m_certs can end up with fewer entries than
				// m_certCnt.
				if(s == null)
				{
					LogUtil.warn("parse dn" + (i + 1) + " return null, omit it!");
					continue;
				}
				if((MSG_ID_CDB_GET_CERT_LIST == svsResultData.m_msgId || MSG_ID_CDB_GET_SIGNCERT_LIST == svsResultData.m_msgId))
				{
					b = base64Decode(s.getBytes());
					svsResultData.m_certs.add(new String(b, Charset.forName("UTF-8")));
				}
				else if(MSG_ID_CDB_GET_CERT_ALIAS_LIST == svsResultData.m_msgId
						|| MSG_ID_CDB_GET_SIGNCERT_ALIAS_LIST == svsResultData.m_msgId)
				{
					svsResultData.m_certs.add(s);
				}
			}
		}

		return svsResultData;
	}

	/**
	 * 创建请求消息头
	 * 
	 * @param msg_id
	 *            : 消息id号
	 * @return StringBuffer
	 */
	private StringBuffer createReqMsgHeader(int msg_id)
	{
		// Opens the msg element and writes the header with msg_type and msg_sn fixed at 0. The
		// caller must append msg_body and close msg itself, as createRequest does.
		StringBuffer sbuf = new StringBuffer();

		// 编码和消息版本
		sbuf.append("<?xml version=\"1.0\" encoding=\"");
		sbuf.append(m_msgEncoding);
		sbuf.append("\"?><msg><msg_head><msg_type>0</msg_type><msg_id>");
		sbuf.append(msg_id);
		sbuf.append("</msg_id><msg_sn>0</msg_sn><version>");
		sbuf.append(m_msgVersion);
		sbuf.append("</version></msg_head>");

		return sbuf;
	}

	/**
	 * 创建请求消息
	 * 
	 * @param smeg
	 * @return StringBuffer
	 */
	private StringBuffer createRequest(SvsMessage smeg)
	{
		// Builds the complete request XML for one SvsMessage. The element order is fixed by the
		// sequence of blocks below, and every element appears only when its field is set.
		StringBuffer sbuf = null;
		String b64Data = null;
		String s = null;
		sbuf = createReqMsgHeader(smeg.msgId);

		sbuf = sbuf.append("<msg_body>");
		b64Data = null;
		if(smeg.oriData != null)
		{
			// origin_data_len is the length of the base64 text, not of the raw bytes: every 3
			// bytes become 4 characters, so 10 bytes give 16.
			b64Data = new String(base64Encode(smeg.oriData));
			sbuf.append("<origin_data_len>");
			sbuf.append(b64Data.length());
			sbuf.append("</origin_data_len>");
			sbuf.append("<origin_data>");
			sbuf.append(b64Data);
			sbuf.append("</origin_data>");
		}
		// Digest-based operations send the digest here instead of in origin_data; no length
		// element goes with it.
		if(smeg.oriDataHash != null)
		{
			b64Data = new String(base64Encode(smeg.oriDataHash));
			sbuf.append("<origin_data_hash>");
			sbuf.append(b64Data);
			sbuf.append("</origin_data_hash>");
		}
		if(smeg.signData != null)
		{
			// Every whitespace character, including line breaks of wrapped base64, is removed
			// before the signature or certificate goes into the XML.
			s = trim(smeg.signData);
			sbuf.append("<signed_data>");
			sbuf.append(s);
			sbuf.append("</signed_data>");
		}
		if(smeg.certData != null)
		{
			s = trim(smeg.certData);
			sbuf.append("<b64_cert>");
			sbuf.append(s);
			sbuf.append("</b64_cert>");
		}
		// Only ids 1 to 4 produce alg_digest; NONE, SM3 and SM3WITHSM2 fall to default, and the
		// server then applies its own default algorithm.
		switch (smeg.digestAlg)
		{
			case DIGEST_ALGO_MD5:
				sbuf.append("<alg_digest>md5</alg_digest>");
				break;
			case DIGEST_ALGO_SHA1:
				sbuf.append("<alg_digest>sha1</alg_digest>");
				break;
			case DIGEST_ALGO_SHA256:
				sbuf.append("<alg_digest>sha256</alg_digest>");
				break;
			case DIGEST_ALGO_SHA512:
				sbuf.append("<alg_digest>sha512</alg_digest>");
				break;
			default:
				// 默认不传alg_digest,使用SVS服务默认算法
				break;
		}
		if(smeg.certId != null)
		{
			// The identifier is sent as base64 of its UTF-8 bytes. When X509NameUtil recognises it
			// as a distinguished name it goes into CERT_DN together with CERT_DN_len, the length
			// of that base64 text; any other string is taken as an alias in cert_id.
			b64Data = new String(base64Encode(smeg.certId.getBytes(Charset.forName("UTF-8"))));
			// 根据是否是证书主题，作不同字段传值
			if(X509NameUtil.isX509Name(smeg.certId))
			{
				sbuf.append("<CERT_DN>");
				sbuf.append(b64Data);
				sbuf.append("</CERT_DN>");
				sbuf.append("<CERT_DN_len>");
				sbuf.append(b64Data.length());
				sbuf.append("</CERT_DN_len>");
			}
			else
			{
				sbuf.append("<cert_id>");
				sbuf.append(b64Data);
				sbuf.append("</cert_id>");
			}
		}
		// 私钥密码：用户设置了就传，没设置就不传，由SVS自己处理
		if(smeg.privKeyPasswd!=null) {
			   // The stored password is inserted unencoded and unescaped, between passwd tags.
			   sbuf.append("<passwd>");
			   sbuf.append(smeg.privKeyPasswd);
			   sbuf.append("</passwd>");
		}
		
		// 签名属性选项
		if(smeg.signType != null)
		{
			sbuf.append("<signType>");
			sbuf.append(smeg.signType.getOption());
			sbuf.append("</signType>");
		}
			
		// 0 is the default and means the element is omitted; the three certId-based verify methods
		// set it to 1.
		if(smeg.isGetCert != 0)
		{
			sbuf.append("<getcert>");
			sbuf.append(smeg.isGetCert);
			sbuf.append("</getcert>");
		}
		// cdbGetList always sets a positive count, so every list request carries MAX_CERT_Count.
		if(smeg.maxCertCnt != 0)
		{
			sbuf.append("<MAX_CERT_Count>");
			sbuf.append(smeg.maxCertCnt);
			sbuf.append("</MAX_CERT_Count>");
		}
		// 信封数据
		if(smeg.evpData != null)
		{
			// evp_data and cipher_data are inserted as given, so callers must pass text that is
			// already base64.
			sbuf.append("<evp_data>");
			sbuf.append(smeg.evpData);
			sbuf.append("</evp_data>");
		}
		// 密文数据
		if(smeg.cipherData != null)
		{
			sbuf.append("<cipher_data>");
			sbuf.append(smeg.cipherData);
			sbuf.append("</cipher_data>");
		}
		// 证书序列号，用于私钥解密
		if(smeg.certSn != null)
		{
			// cert_sn names the decryption key by certificate serial number instead of certId;
			// cdbPrivateKeyDecryptBySn sets only this and sends no certId or password.
			sbuf.append("<cert_sn>");
			sbuf.append(smeg.certSn);
			sbuf.append("</cert_sn>");
		}

		// 版本1的验签消息附带签名类型和CRL标志
		if(KSVSC_MESSAGE_VERSION_1 == m_msgVersion && smeg.msgId == MSG_ID_VERIFY_SIGN)
		{
			// Fixed extra fields for the version-1 verify request; other message ids and version 2
			// never add them.
			sbuf.append("<sign_type>");
			sbuf.append("-1");
			sbuf.append("</sign_type>");

			sbuf.append("<crl_flag>");
			sbuf.append("1");
			sbuf.append("</crl_flag>");

			sbuf.append("<sign_stytle>");
			sbuf.append("0");
			sbuf.append("</sign_stytle>");
		}
		// userid字段用于传输签名用户身份信息
		if(smeg.userId != null)
		{
			// Raw identity bytes, base64-encoded here; only the two WithUserId calls set them.
			b64Data = new String(base64Encode(smeg.userId));
			sbuf.append("<userid>");
			sbuf.append(b64Data);
			sbuf.append("</userid>");
		}
		sbuf.append("</msg_body>");
		sbuf.append("</msg>");

		return sbuf;
	}
	
	/**
	 * 
	 * signDataBySM2
	 * 	sm2签名
	 * @param originData
	 * @return
	 * SvsResultData
	 */
	public SvsResultData signDataBySM2(byte[] originData)
	{
		// Server-side SM2 signature with no certId, password or digest id in the request, so the
		// server picks the key. A transport failure becomes m_errno instead of an exception.
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_SM2_SIGN;
		smeg.oriData = originData;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}
		return parseResponse(resp);
	}
	
	/**
	 * 
	 * verifySignBySM2
	 * 	sm2验证签名
	 * @param originData
	 * @param b64SignedData
	 * @param b64SignCert
	 * @return
	 * int
	 */
	public int verifySignBySM2(byte[] originData, String b64SignedData, String b64SignCert)
	{
		// b64SignedDataFormat rejects non-base64 characters with 1112 and pads with '=' before
		// sending. The return is 0 on success, otherwise a transport error number, the server's
		// error_no, or -2 when error_no cannot be parsed.
		try
		{
			b64SignedData = b64SignedDataFormat(b64SignedData);
		}
		catch(Svs2ClientException exp)
		{
			return exp.getErrorNo();
		}
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_SM2_VERIFY_SIGN;
		smeg.oriData = originData;
		smeg.certData = b64SignCert;
		smeg.signData = b64SignedData;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			return exp.getErrorNo();
		}

		return getErrorFromResult(resp);
	}
	
	/**
	 * 
	 * verifySignDataBySM2
	 * 	sm2验签，同verifySignBySM2
	 * @param originData
	 * @param b64SignedData
	 * @param b64SignCert
	 * @return
	 * int
	 */
	public int verifySignDataBySM2(byte[] originData,String b64SignedData, String b64SignCert)
	{
		return verifySignBySM2(originData,b64SignedData,b64SignCert);
	}
	
	/**
	 * 
	 * verifySignDataBySM2
	 * 	sm2验签，同verifySignBySM2
	 * @param originData
	 * @param hash					未使用
	 * @param b64SignedData
	 * @param b64SignCert
	 * @return
	 * int
	 */
	public int verifySignDataBySM2(byte[] originData, int hash, 
			String b64SignedData, String b64SignCert)
	{
		// The hash argument is ignored; the request carries no digest id.
		return verifySignBySM2(originData,b64SignedData,b64SignCert);
		
	}
		
	/**
	 * 
	 * pkcs7SignBySM2
	 * 	sm2pkcs7签名
	 * @param originData
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7SignBySM2(byte[] originData)
	{
		SvsMessage smeg = new SvsMessage();
		smeg.oriData = originData;
		smeg.msgId = MSG_ID_SM2_PKCS7_SIGN;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		SvsResultData ret = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		// On success the returned PKCS#7 is parsed locally only to pull out its first certificate.
		// If that parse fails both certificate fields become null while m_errno stays 0.
		ret = parseResponse(resp);
		if(ret.m_errno == 0)
		{
			SvsResultData p7ret = parsePkcs7Sign(ret.m_b64SignedData);
			ret.m_b64SignedCert = p7ret.m_b64Cert;
			ret.m_b64Cert = p7ret.m_b64Cert;
		}

		return ret;
	}
	
	/**
	 * 
	 * pkcs7AttachSignBySM2
	 * 	sm2附加pkcs#7签名
	 * @param originData
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7AttachSignBySM2(byte[] originData)
	{
		return pkcs7SignBySM2(originData);
	}
	
	/**
	 * 
	 * pkcs7SignFileBySM2
	 * 	sm2p7签名
	 * @param fullPathName
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7SignFileBySM2(String fullPathName)
	{
		SvsResultData result = null;
		// readFile returns null on any failure to open or read, which is reported as
		// ERROR_SVS_CLIENT_FILE_READ (1103) without contacting the server.
		byte[] fdata = readFile(fullPathName);
		if(fdata == null)
		{
			result = new SvsResultData();
			result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_FILE_READ;
			return result;
		}
		else
		{
			return pkcs7SignBySM2(fdata);
		}
	}
	
	/**
	 * 
	 * pkcs7VerifyBySM2
	 * 	sm2验签
	 * @param b64SignedData
	 * @param originData
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7VerifyBySM2(String b64SignedData, byte[] originData)
	{
		// Checks the attached signature locally before asking the server: it must parse, and when
		// both the embedded content and originData exist they must match byte for byte. The
		// request then carries the embedded content when present, otherwise originData.
		SvsResultData ret = new SvsResultData();
		try
		{
			b64SignedData = b64SignedDataFormat(b64SignedData);
		}
		catch(Svs2ClientException exp)
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}
		// 解析
		ret = parsePkcs7Sign(b64SignedData);
		if(ret.m_errno != 0)
			return ret;

		// Neither the signature nor the caller supplies content, so there is nothing to verify
		// against: 1108.
		if((ret.m_originData == null) && (originData == null))
		{
			ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_VERIFY_NO_ORIDATA;
			return ret;
		}
		if((ret.m_originData != null) && (originData != null))
		{
			// A length mismatch or any differing byte gives 1109 without a network call.
			if(ret.m_originData.length != originData.length)
			{
				ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_VERIFY_ORIDATA;
				return ret;
			}
			for(int i = 0; i < originData.length; i++)
			{
				if(ret.m_originData[i] != originData[i])
				{
					ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_VERIFY_ORIDATA;
					return ret;
				}
			}
		}

		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_SM2_PKCS7_VERIFY;
		smeg.oriData = (ret.m_originData == null) ? originData : ret.m_originData;
		smeg.signData = b64SignedData;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		// The returned object keeps the certificate and algorithm names from the local parse; only
		// m_errno is replaced by the server's verdict.
		ret.m_errno = getErrorFromResult(resp);
		return ret;
	}
	
	/**
	 * 
	 * pkcs7VerifyFileBySM2
	 * 	  sm2验签
	 * @param b64SignedData
	 * @param fullPathName
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7VerifyFileBySM2(String b64SignedData, String fullPathName)
	{
		SvsResultData result = null;
		byte[] fdata = readFile(fullPathName);
		if(fdata == null)
		{
			result = new SvsResultData();
			result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_FILE_READ;
			return result;
		}
		else
		{
			return pkcs7VerifyBySM2(b64SignedData, fdata);
		}
	}
	
	/**
	 * 
	 * pkcs7DetachSignBySM2
	 * 	sm2p7分离签名
	 * @param originData
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7DetachSignBySM2(byte[] originData)
	{
		SvsMessage smeg = new SvsMessage();
		smeg.oriData = originData;
		smeg.msgId = MSG_ID_SM2_PKCS7_DETACH_SIGN;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		SvsResultData ret = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		// As in the attached SM2 sign, the local parse only supplies the signer certificate for
		// the two certificate fields.
		ret = parseResponse(resp);
		if(ret.m_errno == 0)
		{
			SvsResultData p7ret = parsePkcs7Sign(ret.m_b64SignedData);
			ret.m_b64SignedCert = p7ret.m_b64Cert;
			// 返回证书m_b64Cert
			ret.m_b64Cert = p7ret.m_b64Cert;
		}

		return ret;
	}
	
	/**
	 * 
	 * pkcs7DetachSignFileBySM2
	 * 	sm2p7分离签名
	 * @param fullPathName
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7DetachSignFileBySM2(String fullPathName)
	{
		SvsResultData result = null;
		byte[] fdata = readFile(fullPathName);
		if(fdata == null)
		{
			result = new SvsResultData();
			result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_FILE_READ;
			return result;
		}
		else
		{
			return pkcs7DetachSignBySM2(fdata);
		}
	}
	
	/**
	 * 
	 * pkcs7DetachVerifyExBySM2
	 * 	sm2p7分离验证
	 * @param b64SignedData
	 * @param originData
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7DetachVerifyExBySM2(String b64SignedData, byte[] originData)
	{
		// Unlike the attached SM2 verify, the original data is neither compared nor required here;
		// it is sent as origin_data, and a null array simply leaves that element out.
		SvsResultData ret = new SvsResultData();
		try
		{
			b64SignedData = b64SignedDataFormat(b64SignedData);
		}
		catch(Svs2ClientException exp)
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}
		// 解析
		ret = parsePkcs7Sign(b64SignedData);
		if(ret.m_errno != 0)
			return ret;

		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_SM2_PKCS7_DETACH_VERIFY;
		smeg.oriData = originData;
		smeg.signData = b64SignedData;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		ret.m_errno = getErrorFromResult(resp);
		return ret;
	}
	
	/**
	 * 
	 * pkcs7DetachVerifyFileExBySM2
	 * 	 sm2p7分离验证
	 * @param b64SignedData
	 * @param fullPathName
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7DetachVerifyFileExBySM2(String b64SignedData, String fullPathName)
	{
		SvsResultData result = null;
		byte[] fdata = readFile(fullPathName);
		if(fdata == null)
		{
			result = new SvsResultData();
			result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_FILE_READ;
			return result;
		}
		else
		{
			return pkcs7DetachVerifyExBySM2(b64SignedData, fdata);
		}
	}
	
	/**
	 * 
	 * signData
	 * 	API2的签名函数,使用服务端默认摘要算法
	 * @param originData
	 * @return
	 * SvsResultData
	 */
	public SvsResultData signData(byte[] originData)
	{
		// DIGEST_ALGO_NONE leaves alg_digest out, so the server's default digest applies.
		return signData(originData, DIGEST_ALGO_NONE);
	}
	
	/**
	 * 
	 * signData
	 * 	API2的签名函数
	 * @param originData
	 * @param digest_alog
	 * @return
	 * SvsResultData
	 */
	public SvsResultData signData(byte[] originData, int digest_alog)
	{
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_SIGN;
		smeg.oriData = originData;
		smeg.digestAlg = digest_alog;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		return parseResponse(resp);
	}
		
	/**
	 * setPrivateKeyPassword(String certId, String password)
	 *	保存不同私钥的PIN码
	 * 
	 * void
	 */
	public void setPrivateKeyPassword(String certId, String password) {
		// Stored per certId in the map shared with the singleton and looked up by each cdb call
		// that sends a password, so the key must equal the certId string used later. A null
		// password is stored as a null value, which makes the lookup return null and no passwd
		// element is sent.
		privKeyPasswd.put(certId, password);
	}
	
	/**
	 * cdbSignData
	 * @param originData
	 * @param certId
	 * @return
	 * SvsResultData
	 */
	public SvsResultData cdbSignData(byte[] originData, String certId)
	{
		return cdbSignData(originData, DIGEST_ALGO_NONE, certId);
	}
	
	/**
	 * 
	 * cdbSignData
	 * 	签名
	 * @param originData
	 * @param digest_alog
	 * @param certId
	 * @return
	 * SvsResultData
	 */
	public SvsResultData cdbSignData(byte[] originData, int digest_alog, String certId)
	{
		// Signs with the key named by certId, a DN or an alias, and attaches the password stored
		// for exactly that certId if there is one.
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_SIGN;
		smeg.oriData = originData;
		smeg.digestAlg = digest_alog;
		smeg.certId = certId;
		smeg.privKeyPasswd = privKeyPasswd.get(certId);

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}
		return parseResponse(resp);
	}
	
	/**
	 * 
	 * cdbSignDataByDigest
	 * 	摘要签名
	 * @param originDataDigest
	 * @param certId
	 * @return
	 * SvsResultData
	 */
	public SvsResultData cdbSignDataByDigest(byte[] originDataDigest, String certId)
	{
		return cdbSignDataByDigest(originDataDigest, DIGEST_ALGO_NONE, certId);
	}
	
	/**
	 * 
	 * cdbSignDataByDigest
	 * 	摘要签名
	 * @param originDataDigest
	 * @param digest_alog
	 * @param certId
	 * @return
	 * SvsResultData
	 */
	public SvsResultData cdbSignDataByDigest(byte[] originDataDigest, int digest_alog, String certId)
	{
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_SIGN_DATA_BY_DIGEST;
		// The caller's digest goes into origin_data_hash, not origin_data; digest_alog tells the
		// server which algorithm produced it only when it is one of ids 1 to 4.
		smeg.oriDataHash = originDataDigest; 
		smeg.digestAlg = digest_alog;
		smeg.certId = certId;
		smeg.privKeyPasswd = privKeyPasswd.get(certId);

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}
		return parseResponse(resp);
	}
	
	/**
	 * 
	 * cdbSignDataWithUserId
	 * 	带用户身份标识的指定私钥签名函数
	 * @param originData					原始数据
	 * @param certId						证书DN串或证书别名
	 * @param userId						用户身份标识
	 *@return SvsResultData					请求返回值
	 */
	public SvsResultData cdbSignDataWithUserId(byte[] originData, String certId, byte[] userId)
	{
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_SIGN_WITH_USERID;
		smeg.oriData = originData;
		smeg.certId = certId;
		smeg.privKeyPasswd = privKeyPasswd.get(certId);
		// Same request as cdbSignData without a digest id, plus the userid element carrying the
		// caller's identity bytes.
		smeg.userId = userId;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}
		return parseResponse(resp);
	}
	
	/**
	 * 	设置带签名属性的pkcs7签名所用的签名属性选项
	 * @param flag						所选属性
	 */
	public void setP7Opts(PKCS7Opts flag)
	{
		// Applies to every later ...WithAttr sign call on this instance until changed; null sends
		// no signType.
		this.p7Opts = flag;
	}
	
	/**
	 * pkcs7带签名属性签名
	 * cdbPkcs7AttachSignWithAttr
	 * @param originData				原始数据				
	 * @param certId					证书DN串或证书别名
	 * @return SvsResultData			请求返回值
	 */
	
	public SvsResultData cdbPkcs7AttachSignWithAttr(byte[] originData, String certId) 
	{
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_PKCS7_ATTACHED_AUTH_SIGN;
		smeg.oriData = originData;
		smeg.certId = certId;
		smeg.privKeyPasswd = privKeyPasswd.get(certId);
		smeg.signType = p7Opts;
		
		StringBuffer req = createRequest(smeg);
		String resp = null;
		try {
			resp = sendAndRecv(req.toString());
		} catch (Svs2ClientException exp) {
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}	
		
		return parseResponse(resp);
	}
	
	/**
	 * 带签名属性的pkcs7验证 
	 * cdbPkcs7AttachVerifyWithAttr
	 * @param b64SignedData				base64签名数据
	 * @return SvsResultData			请求返回值
	 */
	public SvsResultData cdbPkcs7AttachVerifyWithAttr(String b64SignedData) {
		// Only the signature is sent. The local format check and parse reject malformed input with
		// 1112 or 1106 before any network call.
		SvsResultData ret = new SvsResultData();
		try {
			b64SignedData = b64SignedDataFormat(b64SignedData);
		} catch (Svs2ClientException exp) {
			ret.m_errno = exp.getErrorNo();
			return ret;
		}
		// 解析
		ret = parsePkcs7Sign(b64SignedData);
		if (ret.m_errno != 0)
			return ret;

		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_PKCS7_ATTACHED_AUTH_VERIFY;
		smeg.signData = b64SignedData;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try {
			resp = sendAndRecv(req.toString());
		} catch (Svs2ClientException exp) {
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		ret.m_errno = getErrorFromResult(resp);
		return ret;
	}
	
	/**
	 * 带签名属性的pkcs7分离签名
	 * cdbPkcs7DetachSignWithAttr
	 * @param originData				原始数据
	 * @param certId					证书DN串或证书别名
	 * @return SvsResultData			请求返回值
	 */
	public SvsResultData cdbPkcs7DetachSignWithAttr(byte[] originData, String certId) 
	{
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_PKCS7_DETACHED_AUTH_SIGN;
		smeg.oriData = originData;
		smeg.certId = certId;
		smeg.privKeyPasswd = privKeyPasswd.get(certId);
		smeg.signType = p7Opts;
		
		StringBuffer req = createRequest(smeg);
		String resp = null;
		try {
			resp = sendAndRecv(req.toString());
		} catch (Svs2ClientException exp) {
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}	
		
		return parseResponse(resp);
	}
	
	/**
	 * 带签名属性的pkcs7分离验证
	 * cdbPkcs7DetachVerifyWithAttr
	 * @param b64SignedData				base64签名数据
	 * @param originData				原始数据
	 * @param certId					证书DN串或证书别名
	 * @return SvsResultData			请求返回值
	 */ 
	public SvsResultData cdbPkcs7DetachVerifyWithAttr(String b64SignedData, byte[] originData, String certId)
	{
		SvsResultData ret = new SvsResultData();
		try 
		{
			b64SignedData = b64SignedDataFormat(b64SignedData);
		} 
		catch (Svs2ClientException exp) 
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		// 原始数据为空
		if(originData == null || originData.length == 0)
		{
			// A detached signature cannot be checked without the data, so null or empty input is
			// refused with 1108 before parsing.
			ret = new SvsResultData();
			ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_VERIFY_NO_ORIDATA;
			return ret;
		}
		
		// 解析
		ret = parsePkcs7Sign(b64SignedData);
		if (ret.m_errno != 0)
			return ret;

		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_PKCS7_DETACHED_AUTH_VERIFY;
		smeg.signData = b64SignedData;
		smeg.oriData  = originData;
		// certId is sent to select the verifying certificate, but no password is attached on this
		// verify path.
		smeg.certId = certId;
		
		StringBuffer req = createRequest(smeg);
		String resp = null;
		try 
		{
			resp = sendAndRecv(req.toString());
		}
		catch (Svs2ClientException exp)
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		ret.m_errno = getErrorFromResult(resp);
		return ret;
	}
	
	/**
	 * 指定摘要算法的pkcs7签名
	 * cdbPkcs7SignByDigist
	 * @param originData				原始数据
	 * @param digest_alog				摘要算法
	 * @param certId					证书DN串或证书别名
	 * @return SvsResultData			请求返回值
	 */
	public SvsResultData cdbPkcs7SignByDigist(byte[] originData, int digest_alog, String certId)
	{
		// Same message id as cdbPkcs7Sign with a digest id added; the whole original data is still
		// sent, not a digest of it.
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_PKCS7_SIGN;
		smeg.oriData = originData;
		smeg.digestAlg = digest_alog;
		smeg.certId = certId;
		smeg.privKeyPasswd = privKeyPasswd.get(certId);
		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}
		return parseResponse(resp);
	}
	
	/**
	 * 
	 * cdbPkcs7Sign
	 * 	带数字证书的pkcs7签名
	 * @param originData
	 * @param certId
	 * @return
	 * SvsResultData
	 */
	public SvsResultData cdbPkcs7Sign(byte[] originData, String certId)
	{
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_PKCS7_SIGN;
		smeg.oriData = originData;
		smeg.certId = certId;
		smeg.privKeyPasswd = privKeyPasswd.get(certId);
		StringBuffer req = createRequest(smeg);
		String resp = null;

		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}
		return parseResponse(resp);
	}
	
	/**
	 * 
	 * cdbPkcs7DetachSignEx
	 *	扩展分离的pkcs7签名
	 * @param originData
	 * @param certId
	 * @return
	 * SvsResultData
	 */
	public SvsResultData cdbPkcs7DetachSignEx(byte[] originData, String certId)
	{
		// Unlike the other detached signs, no digest is computed locally; the full data and the
		// key's certId go to the server.
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_PKCS7_DETACH_SIGN_EXT;
		smeg.oriData = originData;
		smeg.certId = certId;
		smeg.privKeyPasswd = privKeyPasswd.get(certId);
		StringBuffer req = createRequest(smeg);
		String resp = null;

		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}
		return parseResponse(resp);
	}
	// 是否是国密证书
	public Boolean isSm2Cert(String b64SignCert) throws Svs2ClientException
	{
		// Parses the base64 certificate and compares its type name with SM2, ignoring case. A
		// parse failure throws 1107 and an unrecognised key algorithm 1114.
		X509Cert cert=null;
		try {
			cert = new X509Cert(b64SignCert);
		} catch (IOException e) {
			throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_PARSE_CERT,e);
		}
		try {
			if (cert.getCertType().equalsIgnoreCase("SM2")) {
				return true;
			}
		} catch (NoSuchAlgorithmException e) {
			throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_UNKOWN_CERT_TYPE,e);
		}
		return false;
	}
	
	/**
	 * cdbPkcs7DetachSignByDigest.
	 *
	 * @param digest			摘要数据
	 * @param certId			证书dn 或 证书别名
	 * @param digestAlg			摘要算法：-1-使用SHA1，其它-指定算法
	 * @return SvsResultData
	 */
	public SvsResultData cdbPkcs7DetachSignByDigest(byte[] digest, String certId, int digestAlg) throws Svs2ClientException
	{
		// Fetches the signing certificate first to learn its type, so every call makes two
		// requests. NONE becomes SHA1, and with an SM2 certificate only DIGEST_ALGO_SM3WITHSM2 is
		// accepted; any other id returns 1113 before signing.
		SvsResultData ret = new SvsResultData();
		if (digest == null || certId == null) {
			ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_ARG;
			return ret;
		
		}
		if (DIGEST_ALGO_NONE == digestAlg) {
			digestAlg = DIGEST_ALGO_SHA1;
		}
		/*查看系统类型*/
		ret = cdbGetSignCert(certId);
		if ((ret.m_errno) != 0) {
			return ret;
		}
		// 国密签名证书只能用SM3WITHSM2算法
		if (isSm2Cert(ret.m_b64SignedCert)) {
			// For example a call with digestAlg -1 is first turned into 2 (SHA1); with an SM2
			// certificate 2 differs from 6 and the call returns 1113.
			if (DIGEST_ALGO_SM3WITHSM2 != digestAlg) {
				ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_SM3_CERT_NOT_SM2;
				return ret;
			}
		}		
		
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_PKCS7_DETACH_SIGN_BY_DIGEST;
		// Here the digest travels in origin_data, whereas cdbSignDataByDigest sends its digest in
		// origin_data_hash.
		smeg.oriData = digest;//摘要
		smeg.digestAlg = digestAlg;
		smeg.certId = certId;//证书dn或证书别名
		smeg.privKeyPasswd = privKeyPasswd.get(certId);
		
		//生成请求消息	
		StringBuffer req = createRequest(smeg);
		
		String resp = null;
		try
		{
			//发送消息，并获取应答消息
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}
		//转换应答消息
		return parseResponse(resp);
	}
	
	/**
	 * 
	 * cdbPkcs7Verify
	 * 	pkcs7验签
	 * @param b64SignData
	 * @param originData
	 * @return
	 * SvsResultData
	 */
	public SvsResultData cdbPkcs7Verify(String b64SignData, byte[] originData)
	{
		// Same local checks as pkcs7Verify, using cmpData for the comparison, then the cdb verify
		// message with the content that exists.
		SvsResultData ret = new SvsResultData();
		try
		{
			b64SignData = b64SignedDataFormat(b64SignData);
		}
		catch(Svs2ClientException exp)
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}
		// 解析
		ret = parsePkcs7Sign(b64SignData);
		if(ret.m_errno != 0)
			return ret;

		if((ret.m_originData == null) && (originData == null))
		{
			ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_VERIFY_NO_ORIDATA;
			return ret;
		}
		if((ret.m_originData != null) && (originData != null))
		{
			if(cmpData(ret.m_originData, originData) != 0)
			{
				ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_VERIFY_ORIDATA;
				return ret;
			}
		}

		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_PKCS7_VERIFY;
		smeg.oriData = (ret.m_originData == null) ? originData : ret.m_originData;
		smeg.signData = b64SignData;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		ret.m_errno = getErrorFromResult(resp);
		return ret;
	}
	
	
	/**
	 * cdbPkcs7DetachVerifyEx：分离的pkcs7验证
	 * @param b64SignData：base64的签名后的原文
	 * @param originData	原始数据
	 * @return 返回Result的结构体
	 */
	public SvsResultData cdbPkcs7DetachVerifyEx(String b64SignData, byte[] originData) 
	{
		SvsResultData ret = new SvsResultData();
		try 
		{
			b64SignData = b64SignedDataFormat(b64SignData);
		} 
		catch (Svs2ClientException exp) 
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		// 原始数据为空
		if(originData == null || originData.length == 0)
		{
			ret = new SvsResultData();
			ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_VERIFY_NO_ORIDATA;
			return ret;
		}
		
		// 解析
		ret = parsePkcs7Sign(b64SignData);
		if (ret.m_errno != 0)
			return ret;

		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_PKCS7_DETACH_VERIFY_EXT;
		smeg.oriData  = originData;
		smeg.signData = b64SignData;
		
                
        StringBuffer req = createRequest(smeg);
		String resp = null;
		try 
		{
			resp = sendAndRecv(req.toString());
		}
		catch (Svs2ClientException exp)
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		ret.m_errno = getErrorFromResult(resp);
		return ret;
	}
	/**
	 * 分离摘要的pkcs7验证
	 * @param b64SignData	    base64签名后的原文 
	 * @param digestOrig	    hash数据
	 * @param digestAlg:		指定hash算法
	 * @return
	 * @throws Svs2ClientException 
	 */
	public SvsResultData cdbPkcs7DetachVerifyByDigest(String b64SignData, byte[] digestOrig,int digestAlg) throws Svs2ClientException
	{
		// The SM2 check uses the first certificate embedded in the signature, so SM2 signers
		// require digest id 6. digestAlg is not set on the message, so no alg_digest element is
		// sent.
		SvsResultData ret = new SvsResultData();
		try 
		{
			b64SignData = b64SignedDataFormat(b64SignData);
		}
		catch (Svs2ClientException exp) 
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		// 原始数据为空
		if(digestOrig == null || digestOrig.length == 0)
		{
			ret = new SvsResultData();
			ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_VERIFY_NO_ORIDATA;
			return ret;
		}
		// 解析
		ret = parsePkcs7Sign(b64SignData);
		if (ret.m_errno != 0)
			return ret;
		// 国密签名证书只能用SM3WITHSM2算法
		if (isSm2Cert(ret.m_b64Cert)) {
			if (DIGEST_ALGO_SM3WITHSM2 != digestAlg) {
				ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_SM3_CERT_NOT_SM2;
				return ret;
			}
		}			

		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_PKCS7_DETACH_VERIFY_BY_DIGEST;
		smeg.oriData  = digestOrig;
		smeg.signData = b64SignData;
		
		StringBuffer req = createRequest(smeg);
		String resp = null;
		try 
		{
			resp = sendAndRecv(req.toString());
		}
		catch (Svs2ClientException exp)
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		ret.m_errno = getErrorFromResult(resp);
		return ret;
	}
	
	public SvsResultData cdbVerifySign(byte[] originData, String b64SignedData, String certId)
	{
		return cdbVerifySign(originData, DIGEST_ALGO_NONE, b64SignedData, certId);
	}
	
	/**
	 * 
	 * cdbVerifySign
	 * 	验签接口,只支持通过certid取证书验证
	 * @param originData				原始数据	
	 * @param digestAlg					摘要算法
	 * @param b64SignedData				base64签名数据
	 * @param certId					证书DN串或证书别名
	 * @return
	 * SvsResultData
	 */
	public SvsResultData cdbVerifySign(byte[] originData, int digestAlg, String b64SignedData, String certId)
	{
		// getcert 1 is sent so the reply can include the certificate used, which parseResponse
		// puts into m_b64Cert and m_b64SignedCert.
		try
		{
			b64SignedData = b64SignedDataFormat(b64SignedData);
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_VERIFY_SIGN;
		smeg.oriData = originData;
		smeg.digestAlg = digestAlg;
		smeg.signData = b64SignedData;
		smeg.certId = certId;
		smeg.isGetCert = 1;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}
		return parseResponse(resp);
	}
	
	/**
	 * cdbVerifySignByDigest
	 * 	对摘要进行验签，只支持通过certid取证书验证 
	 * @param originDataHash			原始数据的摘要
	 * @param b64SignedData				base64签名数据	
	 * @param certId					证书DN串或证书别名
	 * @return
	 * SvsResultData
	 */
	public SvsResultData cdbVerifySignByDigest(byte[] originDataHash, String b64SignedData, String certId)
	{
		return cdbVerifySignByDigest(originDataHash, DIGEST_ALGO_NONE, b64SignedData, certId);
	}
	
	/**
	 * cdbVerifySignByDigest
	 * 	对摘要进行验签，只支持通过certid取证书验证
	 * @param originDataHash			原始数据的摘要
	 * @param digest_algor				摘要算法
	 * @param b64SignedData				base64签名数据
	 * @param certId					证书DN串或证书别名
	 * @return
	 */
	public SvsResultData cdbVerifySignByDigest(byte[] originDataHash, int digest_algor,  String b64SignedData, String certId)
	{
		try
		{
			b64SignedData = b64SignedDataFormat(b64SignedData);
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_VERIFY_SIGN_BY_DIGEST;
		// The digest is sent in origin_data_hash; digest_algor reaches the server only for ids 1
		// to 4.
		smeg.oriDataHash = originDataHash;
		smeg.digestAlg = digest_algor;
		smeg.signData = b64SignedData;
		smeg.certId = certId;
		smeg.isGetCert = 1;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}
		return parseResponse(resp);	
	}
	
	/**
	 * cdbVerifySignWithUserId
	 * 	带用户身份标识的验签函数
	 * @param originData				原始数据	
	 * @param b64SignedData				base64签名数据
	 * @param certId					证书DN串或证书别名
	 * @param userId					用户身份标识
	 * @return
	 * SvsResultData
	 */
	public SvsResultData cdbVerifySignWithUserId(byte[] originData , String b64SignedData, String certId, byte[] userId)
	{
		try
		{
			b64SignedData = b64SignedDataFormat(b64SignedData);
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_VERIFY_SIGN_WITH_USERID;
		smeg.oriData = originData;
		smeg.signData = b64SignedData;
		smeg.certId = certId;
		smeg.isGetCert = 1;
		smeg.userId = userId;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}
		return parseResponse(resp);
	}

	/**
	 * 102400. Envelope encryption of data at least this long, and decryption of base64 text at
	 * least this long, switches to the Ex methods, which build or open the envelope locally and
	 * send only the key to the server.
	 */
	public static final int MAX_EVP_DATA_LEN = 100 * 1024;
	
	/**
	 * 
	 * cdbPkcs7EvpEncrypt
	 * 		信封加密
	 * @param originData
	 * 			原始数据
	 * @param certId
	 * 			证书DN串或证书别名
	 * @return
	 * SvsResultData
	 */
	public SvsResultData cdbPkcs7EvpEncrypt(byte[] originData, String certId)
	{
		// For example 102399 bytes go to the server in a single envelope request, while 102400
		// bytes take the local path.
		if(originData.length >= MAX_EVP_DATA_LEN)
			return cdbPkcs7EvpEncryptEx(originData, certId);

		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_PKCS7_ENVELOP_ENCRYPT;
		smeg.oriData = originData;
		smeg.certId = certId;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		return parseResponse(resp);
	}
	
	/**
	 * 
	 * cdbPkcs7EvpDecrypt
	 * 	信封解密
	 * @param b64EvpData
	 * 			base64加密数据
	 * @return
	 * SvsResultData
	 */
	public SvsResultData cdbPkcs7EvpDecrypt(String b64EvpData)
	{
		if(b64EvpData.length() >= MAX_EVP_DATA_LEN)
			return cdbPkcs7EvpDecryptEx(b64EvpData);

		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_PKCS7_ENVELOP_DECRYPT;
		smeg.evpData = b64EvpData;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		return parseResponse(resp);
	}
	
	/**
	 * 
	 * cdbPkcs7EvpEncryptEx
	 * 	信封加密扩展实现
	 * @param originData
	 * 			原始数据
	 * @param certId
	 * 			证书DN串或证书别名
	 * @return
	 * SvsResultData
	 */
	public SvsResultData cdbPkcs7EvpEncryptEx(byte[] originData, String certId) 
	{
		/* 随机生成des密钥 */
	  	byte[] key = DESUtil.generateKey(null);
	  	/* 公钥加密des密钥 */
	  	SvsResultData ret = cdbPublicKeyEncrypt(key, certId);
	  	
	  	// The server encrypts the freshly generated DES key with the certificate's public key and
	  	// also returns that certificate; both are needed to build the envelope locally.
	  	if(ret.m_errno != 0)
	  		return ret;
	  	/* 验证证书 */
	  	X509Certificate cert[] = X509CertParser.parseCert(ret.m_b64Cert.getBytes());
   		// parseCert gives null or a null first entry when the returned certificate cannot be read,
   		// reported as 1107.
   		if ((cert==null) || (cert[0]==null))
   		{
	    		ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_PARSE_CERT;
	    		return ret;
   		}
   		
   		/* 构造信封数据 */
   		byte[] encryptkey = base64Decode(ret.m_b64CipherData.getBytes());
   		byte[] evpdata = null;
   		try 
   		{
			// The envelope is built from the recipient certificate, the data, the server-encrypted
			// key and the plain DES key; a failure here is 1110.
			evpdata = PKCS7EnvelopUtil.createEnvelop(cert[0], originData, encryptkey, key);
		} 
   		catch (PKCS7Exception e) 
   		{
   			ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_CREATE_PKCS7_ENVELOP;
   			return ret;
		}
   		ret.m_b64EvpData = new String(base64Encode(evpdata));
		return ret;
	}
	
	/**
	 * 
	 * cdbPkcs7EvpDecryptEx
	 * 	信封解密扩展实现
	 * @param b64EvpData
	 * 			base64密文数据
	 * @return
	 * SvsResultData
	 */
	public SvsResultData cdbPkcs7EvpDecryptEx(String b64EvpData) 
	{
		// Opens the envelope locally: the encrypted key and the recipient serial number are read
		// from its structure, the server decrypts only the key by that serial number, and the
		// content is then decrypted here with that key and the stored IV.
		PKCS7EnvelopUtil util = new PKCS7EnvelopUtil();
	  	PKCS7EnvelopUtil.EnvelopResult env = null;   	
	  	SvsResultData ret = null;
	  	
	  	try
	  	{
			env = util.parseEnvelopKey(base64Decode(b64EvpData.getBytes()));
		}
	  	catch (Exception e) 
	  	{
	  		ret = new SvsResultData();
	  		ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_PARSE_PKCS7_ENVELOP;
	  		return ret;
		}
	  	
	  	// m_originData of this reply first holds the decrypted symmetric key and is then replaced
	  	// with the plaintext.
	  	ret = cdbPrivateKeyDecryptBySn(env.envelop_key, env.cert_sn);
	  	if(ret.m_errno != 0)
	  		return ret;
	  	byte[] deskey = ret.m_originData;
	  	try 
	  	{
			ret.m_originData = PKCS7EnvelopUtil.parseEnvelopData(deskey, 
					env.envelop_content, env.envelop_ivparam);
		} 
	  	catch (PKCS7Exception e) 
	  	{
	  		ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_PARSE_PKCS7_ENVELOP;
	  		return ret;
		}
	  	return ret;
	}
			
	/**
	 * 
	 * cdbPublicKeyEncrypt
	 * 	公钥加密
	 * @param originData
	 * 			原始数据
	 * @param certId
	 * 			证书DN串 或 证书别名
	 * @return
	 * SvsResultData
	 */
	protected SvsResultData cdbPublicKeyEncrypt(byte[] originData, String certId)
	{
		// No password is sent for a public-key operation; the ciphertext comes back in
		// m_b64CipherData and the certificate in m_b64Cert.
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_PUBLIC_KEY_ENCRYPT;
		smeg.oriData = originData;
		smeg.certId = certId;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		return parseResponse(resp);	
	}
	
	/**
	 * 
	 * cdbPrivateKeyDecrypt
	 * 	私钥解密
	 * @param cipherData
	 * @param certId
	 * @return
	 * SvsResultData
	 */
	protected SvsResultData cdbPrivateKeyDecrypt(byte[] cipherData, String certId)
	{
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_PRIVATE_KEY_DECRYPT;
		// The raw bytes are base64-encoded here because createRequest inserts cipherData into the
		// XML as given.
		smeg.cipherData = new String(base64Encode(cipherData));
		smeg.certId = certId;
		smeg.privKeyPasswd = privKeyPasswd.get(certId);

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		return parseResponse(resp);			
	}
	
	/**
	 * 
	 * cdbPrivateKeyDecryptBySn
	 * 	以证书序列号解密
	 * @param cipherData
	 * 		密文数据
	 * @param certSn
	 * 		证书序列号
	 * @return
	 * SvsResultData
	 */
	protected SvsResultData cdbPrivateKeyDecryptBySn(byte[] cipherData, String certSn)
	{
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_CDB_PRIVATE_KEY_DECRYPT;
		smeg.cipherData = new String(base64Encode(cipherData));
		smeg.certSn = certSn;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		return parseResponse(resp);			
	}
	
	/**
	 * 
	 * cdbGetSignCert
	 * 	获取签名证书
	 * @param certId
	 * 			证书DN串或证书别名
	 * @return
	 * SvsResultData
	 */
	public SvsResultData cdbGetSignCert(String certId)
	{
		// The password stored for certId is attached. cdbPkcs7DetachSignByDigest relies on
		// m_b64SignedCert of this reply to test the certificate type.
		SvsMessage smeg = new SvsMessage();
		smeg.msgId =MSG_ID_CDB_GET_SIGNCERT;
		smeg.certId = certId;
		smeg.privKeyPasswd = privKeyPasswd.get(certId);

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		return parseResponse(resp);
	}
	
	/**
	 * 
	 * cdbGetVerifyCert
	 * 	由SVS服务(REST)导出信任列表中的证书
	 * @param certId
	 * 			证书别名
	 * @return
	 * SvsResultData m_b64Cert为证书
	 */
	public SvsResultData cdbGetVerifyCert(String certId)
	{
		// Goes through the REST template instead of the socket protocol. A null reply gives 1211;
		// otherwise the reply's code field becomes m_errno and its b64Cert field the certificate.
		ExportAllowListCertReqModel model = new ExportAllowListCertReqModel();
		model.setCertAlias(certId);
		JSONObject resp = BssTemplate.getInstance().exportAllowListCert(model);

		SvsResultData ret = new SvsResultData();
		if(resp == null)
		{
			ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_RESPONSE;
			return ret;
		}
		ret.m_errno = resp.getIntValue("code");
		ret.m_b64Cert = resp.getString("b64Cert");
		return ret;
	}

	/**
	 * 
	 * publicKeyEncryptEx
	 * 	公钥加密
	 * @param originData
	 * 			原始数据
	 * @param certId
	 * 			证书DN串 或 证书别名
	 * @return
	 * SvsResultData m_b64EncData为密文(base64)
	 */
	public SvsResultData publicKeyEncryptEx(byte[] originData, String certId)
	{
		// Copies the ciphertext to m_b64EncData for callers that read that field; after a failure
		// both fields stay null.
		SvsResultData ret = cdbPublicKeyEncrypt(originData, certId);
		ret.m_b64EncData = ret.m_b64CipherData;
		return ret;
	}

	/**
	 * 
	 * privateKeyDecryptEx1
	 * 	私钥解密
	 * @param b64EncData
	 * 			密文(base64)
	 * @param certId
	 * 			证书DN串 或 证书别名
	 * @return
	 * SvsResultData m_originData为原文
	 */
	public SvsResultData privateKeyDecryptEx1(String b64EncData, String certId)
	{
		// The text is base64-decoded here and re-encoded by cdbPrivateKeyDecrypt, so any
		// whitespace in the caller's input is dropped on the way.
		return cdbPrivateKeyDecrypt(base64Decode(b64EncData.getBytes()), certId);
	}

	/**
	 * cdbGetList
	 * 	获取证书列表
	 * @param msgId
	 * 			MSGID号
	 * @param maxCount
	 * 			最大个数，不大于0时为256
	 * @return
	 * SvsResultData
	 */
	protected SvsResultData cdbGetList(int msgId, int maxCount)
	{
		// maxCount 0 or below becomes 256, so cdbGetCertList() without an argument asks for at
		// most 256 entries; a larger count must be passed explicitly.
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = msgId;
		// 可从外部设置个数，以返回超过256个证书的情况
		smeg.maxCertCnt = (maxCount > 0) ? maxCount : 256;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			SvsResultData ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		return parseResponse(resp);
	}
	
	/**
	 * 
	 * cdbGetCertList
	 * 	获取证书列表
	 * @return
	 * SvsResultData
	 */
	public SvsResultData cdbGetCertList(int maxCount)
	{
		return cdbGetList(MSG_ID_CDB_GET_CERT_LIST, maxCount);
	}
	
	public SvsResultData cdbGetCertList()
	{
		return cdbGetList(MSG_ID_CDB_GET_CERT_LIST, 0);		
	}
	
	/**
	 * 
	 * cdbGetCertAliasList
	 * 	获取证书别名列表
	 * @return
	 * SvsResultData
	 */
	public SvsResultData cdbGetCertAliasList(int maxCount)
	{
		return cdbGetList(MSG_ID_CDB_GET_CERT_ALIAS_LIST, maxCount);
	}
	
	public SvsResultData cdbGetCertAliasList()
	{
		return cdbGetList(MSG_ID_CDB_GET_CERT_ALIAS_LIST, 0);		
	}
	
	/**
	 * 
	 * cdbGetSignCertList
	 * 	获取签名证书列表
	 * @return
	 * SvsResultData
	 */
	public SvsResultData cdbGetSignCertList(int maxCount)
	{
		return cdbGetList(MSG_ID_CDB_GET_SIGNCERT_LIST, maxCount);
	}
	
	public SvsResultData cdbGetSignCertList()
	{
		return cdbGetList(MSG_ID_CDB_GET_SIGNCERT_LIST, 0);		
	}
	
	/**
	 * 
	 * cdbGetSignCertAliasList
	 * 	获取签名证书别名列表
	 * @return
	 * SvsResultData
	 */
	public SvsResultData cdbGetSignCertAliasList(int maxCount)
	{
		return cdbGetList(MSG_ID_CDB_GET_SIGNCERT_ALIAS_LIST, maxCount);
	}
	
	public SvsResultData cdbGetSignCertAliasList()
	{
		return cdbGetList(MSG_ID_CDB_GET_SIGNCERT_ALIAS_LIST, 0);		
	}
	
	/**
	 * 
	 * verifySign
	 * 	验证签名
	 * @param originData
	 * 			原始数据
	 * @param digest_alog
	 * 			摘要算法
	 * @param b64SignedData
	 * 			base64签名数据
	 * @param b64SignCert
	 * 			base64证书
	 * @return
	 * int
	 */
	public int verifySign(byte[] originData, int digest_alog, String b64SignedData, String b64SignCert)
	{
		// Verifies against a certificate the caller supplies in b64_cert rather than one named by
		// certId. With message version 1 the request also gains the fixed version-1 verify fields.
		try
		{
			b64SignedData = b64SignedDataFormat(b64SignedData);
		}
		catch(Svs2ClientException exp)
		{
			return exp.getErrorNo();
		}

		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_VERIFY_SIGN;
		smeg.oriData = originData;
		smeg.digestAlg = digest_alog;
		smeg.certData = b64SignCert;
		smeg.signData = b64SignedData;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			return exp.getErrorNo();
		}

		return getErrorFromResult(resp);
	}
	
	/**
	 * 
	 * verifySign
	 * 	验证签名
	 * @param originData
	 * @param b64SignedData
	 * @param b64SignCert
	 * @return
	 * int
	 */
	public int verifySign(byte[] originData, String b64SignedData, String b64SignCert)
	{
		return verifySign(originData, DIGEST_ALGO_NONE, b64SignedData, b64SignCert);
	}
	
	/**
	 * 
	 * verifyCert
	 * 	验证证书
	 * @param b64SignCert
	 * @return
	 * int
	 */
	public int verifyCert(String b64SignCert)
	{
		// Returns 0 when the reply has no error_no, otherwise the server's code, a transport error
		// number, or -2 for an unreadable code.
		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_VERIFY_CERT;
		smeg.certData = b64SignCert;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			return exp.getErrorNo();
		}

		return getErrorFromResult(resp);
	}
	
	/**
	 * 
	 * pkcs7Sign
	 * 	附加pkcs#7签名
	 * @param originData
	 * 			原始数据
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7Sign(byte[] originData)
	{
		SvsResultData ret = null;

		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_PKCS7_SIGN;
		smeg.oriData = originData;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		// The local parse only extracts the signer certificate from the returned signature; a
		// parse failure leaves both certificate fields null while m_errno stays 0.
		ret = parseResponse(resp);
		if(ret.m_errno == 0)
		{
			SvsResultData p7ret = parsePkcs7Sign(ret.m_b64SignedData);
			ret.m_b64SignedCert = p7ret.m_b64Cert;
			ret.m_b64Cert = p7ret.m_b64Cert;
		}

		return ret;
	}
	
	/**
	 * 
	 * pkcs7SignFile
	 * 	附加pkcs#7文件签名
	 * @param fullPathName
	 * 		全路径文件名
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7SignFile(String fullPathName)
	{
		SvsResultData result = null;
		byte[] fdata = readFile(fullPathName);
		if(fdata == null)
		{
			result = new SvsResultData();
			result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_FILE_READ;
			return result;
		}
		else
		{
			return pkcs7Sign(fdata);
		}
	}
	
	/**
	 * 
	 * pkcs7AttachSign
	 * 	附加pkcs#7签名  别名
	 * @param oriData
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7AttachSign(byte[] oriData)
	{
		return pkcs7Sign(oriData);
	}
	
	/**
	 * 
	 * pkcs7AttachSignFile
	 * 	附加pkcs#7文件签名  别名
	 * @param fullPathName
	 * 		全路径文件名
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7AttachSignFile(String fullPathName)
	{
		return pkcs7SignFile(fullPathName);
	}
	
	/**
	 * 
	 * pkcs7SignFileHash
	 * 	文件hash签名
	 * @param fullPathName
	 * 		全路径文件名
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7SignFileHash(String fullPathName)
	{
		// File hash signing defaults to SHA1, matching the default of pkcs7VerifyFileHash.
		return pkcs7SignFileHash(fullPathName, DIGEST_ALGO_SHA1);
	}
	
	/**
	 * 
	 * pkcs7SignFileHash
	 * 	文件hash签名
	 * @param fullPathName
	 * @param fileDigestAlg
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7SignFileHash(String fullPathName, int fileDigestAlg)
	{
		SvsResultData result = null;
		byte[] fdata = readFile(fullPathName);
		if(fdata == null)
		{
			result = new SvsResultData();
			result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_FILE_READ;
			return result;
		}

		byte[] data = null;
		try
		{
			// The file is hashed locally and the digest, not the file, is signed as attached
			// content, so verification must hash the file the same way, as pkcs7VerifyFileHash
			// does.
			data = digest(fdata, fileDigestAlg);
		}
		catch(Svs2ClientException exp)
		{
			result = new SvsResultData();
			result.m_errno = exp.getErrorNo();
			return result;
		}

		return pkcs7Sign(data);
	}
	
	/**
	 * 
	 * pkcs7Verify
	 * 	附加pkcs#7验证
	 * @param b64Pkcs7Data
	 * 		base64 pkcs#7签名数据
	 * @param originData
	 * 		原始数据
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7Verify(String b64Pkcs7Data, byte[] originData)
	{
		SvsResultData ret = new SvsResultData();
		// 验证base64编码的pkcs7是否正确
		try
		{
			b64Pkcs7Data = b64SignedDataFormat(b64Pkcs7Data);
		}
		catch(Svs2ClientException exp)
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}
		// 解析pkcs7
		ret = parsePkcs7Sign(b64Pkcs7Data);
		if(ret.m_errno != 0)
			return ret;

		// 验证原始数据是否正确
		if((ret.m_originData == null) && (originData == null))
		{
			ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_VERIFY_NO_ORIDATA;
			return ret;
		}
		if((ret.m_originData != null) && (originData != null))
		{
			if(cmpData(ret.m_originData, originData) != 0)
			{
				ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_VERIFY_ORIDATA;
				return ret;
			}
		}
		// The content actually sent is the embedded copy when present, otherwise the caller's
		// data.
		byte[] oriData = (ret.m_originData == null) ? originData : ret.m_originData;

		// 请求验证
		SvsMessage msg = new SvsMessage();
		msg.msgId = MSG_ID_PKCS7_VERIFY;
		msg.oriData = oriData;
		msg.signData = b64Pkcs7Data;

		StringBuffer req = createRequest(msg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		ret.m_errno = getErrorFromResult(resp);
		return ret;
	}
	
	/**
	 * 
	 * pkcs7VerifyFile
	 * 	附加PKCS#7文件验证
	 * @param b64Pkcs7Data
	 * 		base64 pkcs#7签名数据
	 * @param fullPathName
	 * 		全路径文件名
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7VerifyFile(String b64Pkcs7Data, String fullPathName)
	{
		SvsResultData result = null;
		byte[] fdata = readFile(fullPathName);
		if(fdata == null)
		{
			result = new SvsResultData();
			result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_FILE_READ;
			return result;
		}
		else
		{
			return pkcs7Verify(b64Pkcs7Data, fdata);
		}
	}
	
	/**
	 * 
	 * pkcs7VerifyFileHash
	 * 	PKCS#7文件摘要验证
	 * @param b64Pkcs7Data
	 * 		base64 pkcs#7签名数据
	 * @param fullPathName
	 * 		全路径文件名
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7VerifyFileHash(String b64Pkcs7Data, String fullPathName)
	{
		// Defaults to SHA1, the same default pkcs7SignFileHash uses.
		return pkcs7VerifyFileHash(b64Pkcs7Data, fullPathName, DIGEST_ALGO_SHA1);
	}
	
	/**
	 * 
	 * pkcs7VerifyFileHash
	 * 	PKCS#7文件摘要验证
	 * @param b64Pkcs7Data
	 * @param fullPathName
	 * @param fileDigestAlg
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7VerifyFileHash(String b64Pkcs7Data, String fullPathName, 
			int fileDigestAlg)
	{
		SvsResultData result = null;
		byte[] fdata = readFile(fullPathName);
		if(fdata == null)
		{
			result = new SvsResultData();
			result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_FILE_READ;
			return result;
		}

		byte[] data = null;
		try
		{
			data = digest(fdata, fileDigestAlg);
		}
		catch(Svs2ClientException exp)
		{
			result = new SvsResultData();
			result.m_errno = exp.getErrorNo();
			return result;
		}

		return pkcs7Verify(b64Pkcs7Data, data);
	}
	
	/**
	 * 
	 * pkcs7DetachSign
	 * 	分离的pkcs#7签名
	 * @param originData
	 * 		原始数据
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7DetachSign(byte[] originData)
	{
		return pkcs7DetachSign(originData, DIGEST_ALGO_NONE);
	}
	
	/**
	 * 
	 * pkcs7DetachSign
	 * 	分离的pkcs#7签名
	 * @param originData
	 * @param digest_alog
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7DetachSign(byte[] originData, int digest_alog)
	{
		// Hashes locally with digestAlgID2Name, so NONE hashes with SHA1 while the request carries
		// no alg_digest element; the digest is sent in origin_data.
		SvsResultData ret = null;
		byte[] pDigest = null;
		try
		{
			pDigest = digest(originData, digest_alog);//摘要
		}
		catch(Svs2ClientException exp)
		{
			ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_PKCS7_DETACHE_SIGN;
		smeg.digestAlg = digest_alog;
		
		smeg.oriData = pDigest;//摘要

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			ret = new SvsResultData();
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		ret = parseResponse(resp);
		if(ret.m_errno == 0)
		{
			SvsResultData p7ret = parsePkcs7Sign(ret.m_b64SignedData);
			ret.m_b64SignedCert = p7ret.m_b64Cert;
			ret.m_b64Cert = p7ret.m_b64Cert;
		}

		return ret;
	}
	
	/**
	 * 
	 * pkcs7DetachVerify
	 * 	分离的pkcs#7验证
	 * @param b64Pkcs7Data
	 * 		base64 pkcs#7签名数据
	 * @param originData
	 * 		原始数据
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7DetachVerify(String b64Pkcs7Data, byte[] originData)
	{
		return pkcs7DetachVerify(b64Pkcs7Data, originData, DIGEST_ALGO_NONE);
	}
	
	/**
	 * 
	 * pkcs7DetachVerify
	 * 	分离的pkcs#7验证
	 * @param b64Pkcs7Data
	 * @param originData
	 * @param digest_alog
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7DetachVerify(String b64Pkcs7Data, byte[] originData, 
			int digest_alog)
	{
		SvsResultData ret = new SvsResultData();
		// 验证base64编码的pkcs7是否正确
		try
		{
			b64Pkcs7Data = b64SignedDataFormat(b64Pkcs7Data);
		}
		catch(Svs2ClientException exp)
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		// 原始数据为空
		if((originData == null) || (originData.length == 0))
		{
			ret = new SvsResultData();
			ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_VERIFY_NO_ORIDATA;
			return ret;
		}
		// 解析pkcs7
		ret = parsePkcs7Sign(b64Pkcs7Data);
		if(ret.m_errno != 0)
			return ret;

		// The data is hashed locally with the same rule as pkcs7DetachSign, so the same digest id
		// has to be used for signing and verifying.
		byte[] pDigest = null;
		try
		{
			pDigest = digest(originData, digest_alog);
		}
		catch(Svs2ClientException exp)
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		SvsMessage smeg = new SvsMessage();
		smeg.msgId = MSG_ID_PKCS7_DETACHE_VERIFY;
		smeg.oriData = pDigest;
		smeg.signData = b64Pkcs7Data;
		smeg.digestAlg = digest_alog;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		ret.m_errno = getErrorFromResult(resp);
		return ret;
	}
	
	/**
	 * 
	 * pkcs7DetachVerifyFile
	 * 	分离的pkcs#7文件验证
	 * @param b64Pkcs7Data
	 * 		base64 pkcs#7签名数据
	 * @param fullPathName
	 * 		全路径文件名
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7DetachVerifyFile(String b64Pkcs7Data, String fullPathName)
	{
		return pkcs7DetachVerifyFile(b64Pkcs7Data, fullPathName, DIGEST_ALGO_NONE);
	}
	
	/**
	 * 
	 * pkcs7DetachVerifyFile
	 * 	分离的pkcs#7文件验证
	 * @param b64Pkcs7Data
	 * @param fullPathName
	 * @param digest_alog
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7DetachVerifyFile(String b64Pkcs7Data, String fullPathName, 
			int digest_alog)
	{
		SvsResultData result = null;
		byte[] fdata = readFile(fullPathName);
		if(fdata == null)
		{
			result = new SvsResultData();
			result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_FILE_READ;
			return result;
		}
		else
		{
			return pkcs7DetachVerify(b64Pkcs7Data, fdata, digest_alog);
		}
	}
	
	/**
	 * 
	 * pkcs7DetachSignFile
	 * 	分离的pkcs#7文件签名
	 * @param fullPathName
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7DetachSignFile(String fullPathName)
	{
		return pkcs7DetachSignFile(fullPathName, DIGEST_ALGO_NONE);
	}
	
	/**
	 * 
	 * pkcs7DetachSignFile
	 * 	分离的pkcs#7文件签名
	 * @param fullPathName
	 * @param digest_alog
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7DetachSignFile(String fullPathName, int digest_alog)
	{
		SvsResultData result = null;
		byte[] fdata = readFile(fullPathName);
		if(fdata == null)
		{
			result = new SvsResultData();
			result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_FILE_READ;
			return result;
		}
		else
		{
			return pkcs7DetachSign(fdata, digest_alog);
		}
	}
	
	/**
	 * 
	 * pkcs7DetachVerifyEx
	 * 	兼容的分离的pkcs7验证
	 * @param b64Pkcs7Data
	 * 			base64pkcs#7签名数据
	 * @param oriData
	 * 			原始数据
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7DetachVerifyEx(String b64Pkcs7Data, byte[] oriData)
	{
		// Unlike pkcs7DetachVerify, the raw data is sent without local hashing.
		SvsResultData ret = new SvsResultData();
		// 验证base64编码的pkcs7是否正确
		try
		{
			b64Pkcs7Data = b64SignedDataFormat(b64Pkcs7Data);
		}
		catch(Svs2ClientException exp)
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		// 原始数据为空
		if((oriData == null) || (oriData.length == 0))
		{
			ret = new SvsResultData();
			ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_VERIFY_NO_ORIDATA;
			return ret;
		}
		// 解析pkcs7
		ret = parsePkcs7Sign(b64Pkcs7Data);
		if(ret.m_errno != 0)
			return ret;

		SvsMessage smeg = new SvsMessage();
		// Empty or null data was rejected above with 1108, so origin_data is always present in
		// this request.
		smeg.msgId = MSG_ID_PKCS7_DETACHE_VERIFY_EXT;
		smeg.oriData = oriData;
		smeg.signData = b64Pkcs7Data;

		StringBuffer req = createRequest(smeg);
		String resp = null;
		try
		{
			resp = sendAndRecv(req.toString());
		}
		catch(Svs2ClientException exp)
		{
			ret.m_errno = exp.getErrorNo();
			return ret;
		}

		ret.m_errno = getErrorFromResult(resp);
		return ret;
	}
	
	/**
	 * 
	 * pkcs7DetachVerifyFileEx
	 * 	分离的pkcs#7文件验证2
	 * @param b64Pkcs7Data
	 * 		base64pkcs#7签名数据
	 * @param fullPathName
	 * 		全路径文件名
	 * @return
	 * SvsResultData
	 */
	public SvsResultData pkcs7DetachVerifyFileEx(String b64Pkcs7Data, String fullPathName)
	{
		SvsResultData result = null;
		byte[] fdata = readFile(fullPathName);
		if(fdata == null)
		{
			result = new SvsResultData();
			result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_FILE_READ;
			return result;
		}
		else
		{
			return pkcs7DetachVerifyEx(b64Pkcs7Data, fdata);
		}
	}

	/**
	 * 
	 * digest
	 * 	摘要
	 * @param originData
	 * 		原始数据
	 * @return
	 * byte[]
	 */
	public static byte[] digest(byte[] originData) throws Svs2ClientException
	{
		// Uses SHA1 when no algorithm is given.
		return digest(originData, DIGEST_ALGO_SHA1);
	}
	
	/**
	 * 
	 * digest
	 * 	摘要
	 * @param originData
	 * @param digestAlgId
	 * @return
	 * byte[]
	 */
	public static byte[] digest(byte[] originData, int digestAlgId) throws Svs2ClientException
	{
		// Null input throws 1101. Every id resolves to some name, unknown ones to SHA1; if no
		// provider offers it, 1105 is thrown with the name in the message.
		if(originData == null)
		{
			throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_ARG);
		}
		MessageDigest messageDigest = null;
		String algName = null;
		try
		{
			algName = digestAlgID2Name(digestAlgId);
			messageDigest = MessageDigest.getInstance(algName);
		}
		catch(NoSuchAlgorithmException exp)
		{
			throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_UNSUPPORT_HASH_ALG,
					"no such digest algorithm" + algName, exp);
		}

		messageDigest.update(originData, 0, originData.length);
		return messageDigest.digest();
	}
	
	/**
	 * 
	 * digestAlgID2Name
	 * 	摘要算法转换
	 * @param digestAlgId
	 * @return
	 * String
	 */
	public static String digestAlgID2Name(int digestAlgId){
		// For example 3 gives SHA256, while 0 or -1 give SHA1.
		if (DIGEST_ALGO_SHA1 == digestAlgId) {
			return DIGEST_NAME_SHA1;
		} else if (DIGEST_ALGO_SHA256 == digestAlgId) {
			return DIGEST_NAME_SHA256;
		} else if (DIGEST_ALGO_SHA512 == digestAlgId) {
			return DIGEST_NAME_SHA512;
		} else if (DIGEST_ALGO_MD5 == digestAlgId) {
			return DIGEST_NAME_MD5;
		} else if (DIGEST_ALGO_SM3 == digestAlgId) {
			return DIGEST_NAME_SM3;
		} else if (DIGEST_ALGO_SM3WITHSM2 == digestAlgId) {
			return DIGEST_NAME_SM3WITHSM2;
		} else {
			// 默认摘要算法
			return DIGEST_NAME_SHA1;
		}
	}

	public static int digestName2AlgID(String digestName) {
		// Case-insensitive; null or unrecognised names, such as SHA384, give DIGEST_ALGO_NONE.
		if (DIGEST_ALIAS_MD5.equalsIgnoreCase(digestName)
				|| DIGEST_NAME_MD5.equalsIgnoreCase(digestName)) {
			return DIGEST_ALGO_MD5;
		} else if (DIGEST_ALIAS_SHA1.equalsIgnoreCase(digestName)
				|| DIGEST_NAME_SHA1.equalsIgnoreCase(digestName)) {
			return DIGEST_ALGO_SHA1;
		} else if (DIGEST_ALIAS_SHA256.equalsIgnoreCase(digestName)
				|| DIGEST_NAME_SHA256.equalsIgnoreCase(digestName)) {
			return DIGEST_ALGO_SHA256;
		} else if (DIGEST_ALIAS_SHA512.equalsIgnoreCase(digestName)
				|| DIGEST_NAME_SHA512.equalsIgnoreCase(digestName)) {
			return DIGEST_ALGO_SHA512;
		} else if (DIGEST_NAME_SM3.equalsIgnoreCase(digestName)) {
			return DIGEST_ALGO_SM3;
		} else if (DIGEST_NAME_SM3WITHSM2.equalsIgnoreCase(digestName)) {
			return DIGEST_ALGO_SM3WITHSM2;
		} else {
			return DIGEST_ALGO_NONE;
		}
	}

	/**
	 * 
	 * createDigest
	 * 	新建摘要
	 * @param digestAlgID
	 * @return
	 * MessageDigest
	 */
	public static MessageDigest createDigest(int digestAlgID) throws Svs2ClientException
	{
		String alg = digestAlgID2Name(digestAlgID);

		return createDigest(alg);
	}
	
	/**
	 * 
	 * createDigest
	 * 	新建摘要
	 * @param digestAlg
	 * @return
	 * MessageDigest
	 */
	public static MessageDigest createDigest(String digestAlg) throws Svs2ClientException
	{
		MessageDigest digest = null;
		try
		{
			digest = MessageDigest.getInstance(digestAlg);
		}
		catch(NoSuchAlgorithmException exp)
		{
			throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_UNSUPPORT_HASH_ALG,
					"not such digest algorithm " + digestAlg, exp);
		}

		return digest;
	}
	
	/**
	 * 
	 * createDigest
	 * 	新建摘要
	 * @param digestAlgID
	 * @param b64SignCert
	 * @return
	 * MessageDigest
	 */
	public static MessageDigest createDigest(int digestAlgID, String b64SignCert) throws Svs2ClientException
	{
		String alg = digestAlgID2Name(digestAlgID);

		return createDigest(alg, b64SignCert);
	}
	
	/**
	 * 
	 * createDigest
	 * 	新建摘要
	 * @param digestAlg
	 * @param b64SignCert
	 * @return
	 * MessageDigest
	 */
	public static MessageDigest createDigest(String digestAlg, String b64SignCert) throws Svs2ClientException
	{
		// An SM2 signature hashes data bound to the signer's public key, so sm3WithSm2 needs the
		// certificate; without one this returns null instead of a digest. Any other name falls
		// through to a plain MessageDigest.
		if(digestAlg.equalsIgnoreCase("sm3WithSm2"))
		{
			if(b64SignCert == null)
			{
				return null;
			}
			return createSM3SignDigest(b64SignCert);
		}
		return createDigest(digestAlg);
	}

	/**
	 * Builds a Sm3WithSm2 digest from the certificate's EC public key. A parse error throws 1107,
	 * a non-SM2 certificate 1113, an unknown key type 1114, an unreadable key 1115, and a missing
	 * curve or SM3 implementation 1105.
	 */
	public static MessageDigest createSM3SignDigest(String b64SignCert) throws Svs2ClientException
	{
		MessageDigest digest = null;
		X509Cert cert = null;
		try
		{
			cert = new X509Cert(b64SignCert);
		}
		catch(IOException e)
		{
			throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_PARSE_CERT,
					"parse certificate data error\r\n" + b64SignCert, e);
		}
		try
		{
			if(!cert.getCertType().equalsIgnoreCase("SM2"))
			{
				throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_SM3_CERT_NOT_SM2,
						"not sm2 cert type\r\n" + b64SignCert, null);
			}
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_UNKOWN_CERT_TYPE, "unkown cert type", e);
		}

		SubjectPublicKeyInfo pubKeyInfo = cert.getSubjectPubKeyInfo();
		ECPublicKeyParameters ecPubKeyParam = null;
		try
		{
			ecPubKeyParam = (ECPublicKeyParameters) PublicKeyFactory.createKey(pubKeyInfo);
		}
		catch(IOException e)
		{
			throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_PARSE_PUBLICKEY,
					"parse public key info" + b64SignCert, e);
		}

		try
		{
			// The user ID comes from a JVM system property read on every call; when it is unset
			// the one-argument Sm3WithSm2 constructor is used.
			String userId = System.getProperty("MELTEVO.SM2.USERID");
			if(userId != null)
			{
				digest = new Sm3WithSm2(userId, ecPubKeyParam);
			}
			else
			{
				digest = new Sm3WithSm2(ecPubKeyParam);
			}
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_UNSUPPORT_HASH_ALG,
					"no such sm2 curve or sm3 messageDigest not available", e);
		}

		return digest;

	}

	/**
	 * 
	 * updateDigestData
	 * 	摘要更新
	 * @param digest
	 * @param originData
	 * @param offset
	 * @param len
	 */
	public static void updateDigestData(MessageDigest digest, byte[] originData, int offset, 
			int len)
	{
		digest.update(originData, offset, len);
	}

	/**
	 * 
	 * digest
	 * 		返回digest的结果
	 * @param digest
	 * @return
	 * byte[]
	 */
	public static byte[] digest(MessageDigest digest)
	{
		return digest.digest();
	}

	/**
	 * 
	 * readFile
	 * 	读文件
	 * @param fullPathName
	 * @return
	 * byte[]
	 */
	public static byte[] readFile(String fullPathName)
	{
		// Reads the file with a single read into a buffer sized by available(). Any exception,
		// including a missing file, yields null, and errors while closing are ignored.
		FileInputStream fin = null;
		byte[] fdata = null;

		try
		{
			fin = new FileInputStream(fullPathName);
			fdata = new byte[fin.available()];
			fin.read(fdata);
		}
		catch(Exception e)
		{
			fdata = null;
		}
		try
		{
			fin.close();
		}
		catch(Exception e)
		{
		}

		return fdata;
	}

	/**
	 * 
	 * base64Encode
	 * 	base64编码
	 * @param originData
	 * @return
	 * byte[]
	 */
	public static byte[] base64Encode(byte[] originData)
	{
		return Base64.encode(originData);
	}

	/**
	 * 
	 * base64Decode
	 * 	base64解码
	 * @param base64Data
	 * @return
	 * byte[]
	 */
	public static byte[] base64Decode(byte[] base64Data)
	{
		// All whitespace is removed first so wrapped base64 decodes; the byte-to-text step uses
		// the platform default charset.
		String temp = new String(base64Data);
		temp = temp.replaceAll("\\s*", "");// 过滤掉空格、换行等无用字符
		base64Data = temp.getBytes();
		return Base64.decode(base64Data);
	}
	
	/**
	 * 
	 * b64SignedDataFormat
	 * 	校验base64签名数据并补齐末尾的'='
	 * @param b64SignedData
	 * @return
	 * String
	 */
	public static String b64SignedDataFormat(String b64SignedData) throws Svs2ClientException
	{
		// Counts base64 characters (A to Z, a to z, 0 to 9, plus, slash, equals), skips tab,
		// newline, carriage return and space, and throws 1112 on anything else. When the count is
		// not a multiple of 4, '=' is appended until it is; whitespace stays in the returned text.
		char[] b64SignedDataChars = b64SignedData.toCharArray();
		// 存在非base64取值范围应返回错误
		int b64count = 0;
		for(int i = 0; i < b64SignedDataChars.length; ++i)
		{
			if( (((b64SignedDataChars[i] >= '0') & (b64SignedDataChars[i] <= '9'))
					|| ((b64SignedDataChars[i] >= 'A') & (b64SignedDataChars[i] <= 'Z'))
					|| ((b64SignedDataChars[i] >= 'a') & (b64SignedDataChars[i] <= 'z'))
					|| (b64SignedDataChars[i] == '+') || (b64SignedDataChars[i] == '/')|| b64SignedDataChars[i] == '=') ){
				b64count++;
			}
			else if(b64SignedDataChars[i] == '\t' || b64SignedDataChars[i] == '\n' || b64SignedDataChars[i] == '\r' || b64SignedDataChars[i] == ' ')
			{}
			else{
				throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_FORMAT_SIGNED_DATA);
			}
		}
		// For example 22 counted characters: 22 % 4 = 2, so 4 - 2 = 2 equals signs bring the count
		// to 24. Existing '=' characters count toward the total.
		if(b64count % 4 != 0)
		{
			for(int i = 0; i < 4 - b64count % 4; ++i)
			{
				b64SignedData = b64SignedData + "=";
			}

		}
		return b64SignedData;
	}

	public static String trim(String str)
	{
		// Removes every whitespace character anywhere in the string, not only at the ends as
		// String.trim does.
		return str.replaceAll("\\s*", "");
	}

	/**
	 * 解析pkcs7
	 * 
	 * @param b64P7Data
	 * @return
	 */
	public SvsResultData parsePkcs7Sign(String b64P7Data)
	{
		// Decodes and reads a PKCS#7 SignedData without verifying it: the embedded content, the
		// first certificate, and the first SignerInfo's algorithms and signature value. A null
		// argument gives 1101, any parse error 1106, success 0.
		SvsResultData result = new SvsResultData();

		int keyLen = -1;
		if(b64P7Data == null)
		{
			result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_ARG;
			return result;
		}

		byte[] derData = base64Decode(b64P7Data.getBytes());
		ASN1InputStream bIn = new ASN1InputStream(new ByteArrayInputStream(derData));
		try
		{
			// 获取SignedData
			ContentInfo cinfo = ContentInfo.getInstance(bIn.readObject());
			SignedData sdata = SignedData.getInstance(cinfo.getContent());

			// 获取签名消息区
			ContentInfo content = sdata.getContentInfo();
			// Detached signatures carry no content, so m_originData stays null; an empty octet
			// string is treated the same way.
			if(content.getContent() != null)
			{
				ASN1OctetString oct = ASN1OctetString.getInstance(content.getContent());
				if(oct.getOctets().length > 0)
				{
					result.m_originData = oct.getOctets();
				}
			}

			// 获取签名证书
			ASN1Set certs = sdata.getCertificates();
			if(certs != null)
			{
				Enumeration ec = certs.getObjects();
				// Only the first certificate in the set is kept.
				if(ec.hasMoreElements())
				{
					byte[] dercert = X509CertificateStructure.getInstance(ec.nextElement()).getEncoded();
					result.m_b64SignedCert = new String(base64Encode(dercert));
					result.m_b64Cert = new String(base64Encode(dercert));
				}
			}

			// 获取签名信息
			SignerInfo signer = SignerInfo.getInstance(sdata.getSignerInfos().getObjectAt(0));
			String digestAlg = signer.getDigestAlgorithm().getObjectId().getId();
			result.m_digestAlg = oidMap.get(digestAlg);
			// An OID that oidMap does not list is stored as the dotted string itself.
			if(digestAlg != null && result.m_digestAlg == null)
			{
				result.m_digestAlg = digestAlg;
			}

			String encDigestAlg = signer.getDigestEncryptionAlgorithm().getObjectId().getId();
			String signAlg = oidMap.get(encDigestAlg);

			// For RSA signers, the embedded certificates are searched for the SignerInfo's serial
			// number to measure the key: keyLen is the number of binary digits of the modulus,
			// e.g. 2048 for a 2048-bit key, which gives m_signAlg RSA2048.
			if(result.m_b64Cert != null && "RSA".equals(signAlg))
			{
				X509Certificate cert = null;
				// Called on every RSA parse; addProvider leaves the provider list unchanged when a
				// provider of that name is already installed.
				java.security.Security.addProvider(new BouncyCastleProvider());
				X509Certificate x509Certs[] = X509CertParser.parseB64Cert(result.m_b64Cert);
				IssuerAndSerialNumber is = signer.getIssuerAndSerialNumber();
				BigInteger sn = is.getCertificateSerialNumber().getValue();
				for(X509Certificate c : x509Certs)
				{
					if(sn.equals(c.getSerialNumber()))
					{
						cert = c;
						break;
					}
				}
				if(cert != null)
				{
					PublicKey key = cert.getPublicKey();
					String algorithm = key.getAlgorithm();
					KeyFactory keyFact = KeyFactory.getInstance(algorithm);
					BigInteger prime = null;
					if("RSA".equals(algorithm))
					{
						RSAPublicKeySpec keySpec = keyFact.getKeySpec(key, RSAPublicKeySpec.class);
						prime = keySpec.getModulus();
						keyLen = prime.toString(2).length();
					}
				}
			}

			if("RSA".equals(signAlg) && keyLen != -1)
			{
				result.m_signAlg = signAlg + String.valueOf(keyLen);
			}
			else
			{
				result.m_signAlg = signAlg;
			}
			// When the signature OID has no entry in oidMap, the dotted OID is used.
			if(encDigestAlg != null && result.m_signAlg == null)
			{
				result.m_signAlg = encDigestAlg;
			}

			// 获取encryptdigest
			byte[] signedData = signer.getEncryptedDigest().getOctets();
			// m_b64SignedData here is the bare signature value from the SignerInfo, not the whole
			// PKCS#7 structure.
			result.m_b64SignedData = new String(base64Encode(signedData));
		}
		catch(Exception exp)
		{
			result.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_PARSE_PKCS7_SIGN;
			try
			{
				bIn.close();
			}
			catch(Exception e1)
			{
			}
			return result;
		}
		try
		{
			bIn.close();
		}
		catch(Exception e1)
		{
		}
		result.m_errno = 0;

		return result;
	}
	
	/**
	 * 
	 * parseX509Cert
	 * 	x509证书解析
	 * @param b64cert
	 * 		base64证书数据
	 * @param tag
	 * @return
	 * String
	 */
	public String parseX509Cert(String b64cert, String tag) throws Svs2ClientException
	{
		// Returns one certificate field chosen by tag, ignoring case: DN, CN, SN (decimal),
		// SN_HEX, ISSUER, START, END or VERSION. Unparsable data or an unknown tag throws 1107.
		byte[] derData = base64Decode(b64cert.getBytes());

		// Start to parse the data
		ASN1InputStream bIn = new ASN1InputStream(new ByteArrayInputStream(derData));
		X509CertificateStructure x509cert = null;
		try
		{
			x509cert = X509CertificateStructure.getInstance(bIn.readObject());
			bIn.close();
		}
		catch(Exception exp)
		{
			throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_PARSE_CERT);
		}

		if(tag.equalsIgnoreCase("DN"))
		{
			// 获取证书主题
			return x509cert.getSubject().toString();
		}
		else if(tag.equalsIgnoreCase("CN"))
		{
			X509Name dn = x509cert.getSubject();
			int index = dn.getOIDs().indexOf(X509Name.CN);
			return dn.getValues().get(index).toString();
		}
		else if(tag.equalsIgnoreCase("SN"))
		{
			// 获取证书序列号
			return x509cert.getSerialNumber().getValue().toString();
		}
		else if(tag.equalsIgnoreCase("SN_HEX"))
		{
			// 证书序列号(16进制)
			return bytesToHex(x509cert.getSerialNumber().getValue().toByteArray());
		}
		else if(tag.equalsIgnoreCase("ISSUER"))
		{
			// 获取证书发布者域
			return x509cert.getIssuer().toString();
		}
		else if(tag.equalsIgnoreCase("START"))
		{
			// 获取证书开始时间
			return  x509cert.getStartDate().getDate().toGMTString();
		}
		else if(tag.equalsIgnoreCase("END"))
		{
			// 获取证书到期时间
			return x509cert.getEndDate().getDate().toGMTString();
		}
		else if(tag.equalsIgnoreCase("VERSION"))
		{
			// 获取证书版本号
			return String.valueOf(x509cert.getVersion());
		}
		else
		{
			throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_PARSE_CERT);
		}
	}
	
	/**
	 * 获得两位字节数16进制的表现形式
	 * 
	 * @param b
	 *        byte 一个字节值
	 * @return String 16进制的表现形式
	 */

	public static String byteToHex(byte b)
	{
		// Masks the byte to 0 to 255, then pads to two lowercase hex digits, e.g. (byte)-1 gives
		// ff and 10 gives 0a.
		String hex = Integer.toHexString(b & 0xff);
		if(hex.length() < 2)
		{
			hex = "0" + hex;
		}

		return hex;
	}

	/**
	 * 返回一个字节数组的16进制表现形式
	 * 
	 * @param bytes
	 *        byte[] 要转换的字节数组
	 * @return String 字节数组的16进制表现形式的字符串
	 */
	public static String bytesToHex(byte[] bytes)
	{
		// Same rule per byte. A serial number whose top bit is set carries a leading zero byte
		// from BigInteger.toByteArray, e.g. 128 gives 0080.
		StringBuffer sb = new StringBuffer();
		String hex;
		for(int i = 0; i < bytes.length; i++)
		{
			hex = Integer.toHexString(bytes[i] & 0xff);
			if(hex.length() < 2)
			{
				sb.append(0);
			}
			sb.append(hex);
		}

		return sb.toString();
	}	
	
	/**
	 * 
	 * parseX509CertExt
	 * 	x509证书扩展项解析
	 * @param b64cert
	 * @param oid
	 * @return
	 * byte[] 证书没有该扩展时返回null
	 */
	public byte[] parseX509CertExt(String b64cert, String oid) throws Svs2ClientException
	{
		// Returns the raw bytes inside the extension's extnValue octet string, or null when the
		// certificate has no extensions or none with this OID; unparsable certificate data throws
		// 1107.
		byte[] derData = base64Decode(b64cert.getBytes());

		// Start to parse the data
		ASN1InputStream bIn = new ASN1InputStream(new 
				ByteArrayInputStream(derData));
		X509CertificateStructure x509cert = null;
		try
		{
			x509cert = X509CertificateStructure.getInstance(bIn.readObject());
		}
		catch(Exception exp)
		{
			throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_PARSE_CERT);
		}

		// 获取扩展项
		X509Extensions exts = x509cert.getTBSCertificate().getExtensions();
		X509Extension ext = (exts == null) ? null : exts.getExtension(new DERObjectIdentifier(oid));
		if(ext == null)
		{
			return null;
		}
		return ext.getValue().getOctets();
	}
	
	/**
	 * 按OID取证书扩展的值
	 * 
	 * @param b64cert
	 *            证书(base64)
	 * @param oid
	 *            扩展的OID, 如 2.5.29.15
	 * @return 扩展值的十六进制串, 证书没有该扩展时返回null
	 * @throws Svs2ClientException
	 */
	public String parseX509CertByOid(String b64cert, String oid) throws Svs2ClientException
	{
		// getExtensionValue returns the DER-encoded OCTET STRING wrapper, so it is read once more
		// to reach the inner bytes, which are returned as lowercase hex.
		X509Certificate certs[] = X509CertParser.parseCert(b64cert.getBytes());
		if(certs == null || certs[0] == null)
		{
			throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_PARSE_CERT);
		}
		byte[] ext = certs[0].getExtensionValue(oid);
		if(ext == null)
		{
			return null;
		}
		try
		{
			return bytesToHex(((ASN1OctetString) new ASN1InputStream(ext).readObject()).getOctets());
		}
		catch(IOException exp)
		{
			throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_PARSE_CERT, exp);
		}
	}

	/**
	 * 新建对称密码, PKCS7填充, 生成密钥(CBC模式还生成iv)
	 * 
	 * @param algName
	 *            3DES_CBC、3DES_ECB、SM4_CBC、SM4_ECB
	 * @return 对称密码
	 * @throws Svs2ClientException
	 *             1205 未知算法
	 */
	public SvsCipher newCipher(String algName) throws Svs2ClientException
	{
		return newCipher(null, algName, KcBlockCipher.PADDING_PKCS7);
	}

	/**
	 * 新建对称密码, 生成密钥
	 * 
	 * @param paddingType
	 *            PADDING_PKCS7 或 PADDING_ZERO, 否则 1206
	 */
	public SvsCipher newCipher(String algName, String paddingType) throws Svs2ClientException
	{
		return newCipher(null, algName, paddingType);
	}

	/**
	 * 用给定的密钥新建对称密码
	 */
	public SvsCipher newCipher(byte[] symcKey, String algName, String paddingType) throws Svs2ClientException
	{
		return new SvsCipher(algName, paddingType, symcKey);
	}

	/**
	 * 对称加密
	 * 
	 * @return SvsResultData m_b64EncData为密文(base64), m_b64CipherData为密码
	 */
	public SvsResultData cipherEncrypt(SvsCipher cipher, byte[] originData)
	{
		// Any exception from encoding or the cipher, including null arguments, is reported as 1202
		// instead of being thrown.
		SvsResultData ret = new SvsResultData();
		try
		{
			ret.m_b64EncData = new String(base64Encode(cipher.encrypt(originData)));
			ret.m_b64CipherData = cipher.toString();
			ret.m_errno = 0;
		}
		catch(Exception exp)
		{
			ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_ENCRYPT_DATA;
		}
		return ret;
	}

	/**
	 * 对称加密, 密文写入输出流
	 */
	public SvsResultData cipherEncrypt(SvsCipher cipher, InputStream in, OutputStream out)
	{
		// The whole stream is read into memory before encryption, so memory use grows with the
		// input; both streams are left open after the flush.
		SvsResultData ret = new SvsResultData();
		try
		{
			out.write(cipher.encrypt(readAll(in)));
			out.flush();
			ret.m_b64CipherData = cipher.toString();
			ret.m_errno = 0;
		}
		catch(Exception exp)
		{
			ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_ENCRYPT_DATA;
		}
		return ret;
	}

	/**
	 * 对称解密, 原文写入输出流
	 */
	public SvsResultData cipherDecrypt(SvsCipher cipher, InputStream in, OutputStream out)
	{
		// The whole input is read and decrypted at once; any failure, from reading, decrypting or
		// writing, is reported as 1203.
		SvsResultData ret = new SvsResultData();
		try
		{
			out.write(cipher.decrypt(readAll(in)));
			out.flush();
			ret.m_errno = 0;
		}
		catch(Exception exp)
		{
			ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_DECRYPT_DATA;
		}
		return ret;
	}

	/**
	 * 对称解密
	 * 
	 * @param b64EncData
	 *            密文(base64)
	 * @param ciphername
	 *            未使用
	 * @return SvsResultData m_originData为原文
	 */
	public SvsResultData cipherDecrypt(SvsCipher cipher, byte[] b64EncData, String ciphername)
	{
		// ciphername is ignored; the base64 text has its whitespace stripped and is decoded before
		// decryption.
		SvsResultData ret = new SvsResultData();
		try
		{
			ret.m_originData = cipher.decrypt(base64Decode(b64EncData));
			ret.m_errno = 0;
		}
		catch(Exception exp)
		{
			ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_DECRYPT_DATA;
		}
		return ret;
	}

	/**
	 * Copies in 8 KiB chunks and stops at the first read that returns 0 or less.
	 */
	private static byte[] readAll(InputStream in) throws IOException
	{
		java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while((n = in.read(buf)) > 0)
		{
			bout.write(buf, 0, n);
		}
		return bout.toByteArray();
	}

	/**
	 * 
	 * sendAndRecv
	 * @param data
	 * 		发送数据
	 * @return
	 * String
	 * 		返回数据
	 * @exception Svs2ClientException
	 */
	public String sendAndRecv(String data) throws Svs2ClientException
	{
		// Dispatches on m_use_pool. Both paths wait for a reply ending in </msg> and throw
		// Svs2ClientException with the socket error number when sending or receiving fails.
		String result = null;
		if(m_use_pool)
			result = sendAndRecv_P(data);
		else
			result = sendAndRecv_S(data);
		
		return result;
	}

	/**
	 * send_sock_pool
	 * 
	 * @param data
	 * @return
	 * @throws Svs2ClientException
	 */
	private String sendAndRecv_P(String data) throws Svs2ClientException
	{
		// Takes a client from the pool, retrying up to 3 times one second apart while none is
		// free, then throws 1104. A socket error puts the client back and throws at once without
		// retrying.
		if(m_sock_pool == null)
		{
			LogUtil.error("pool is null and return:1102");
			throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_INIT);
		}

		byte[] retdata = null;
		TcpSockClient sclient = new TcpSockClient();
		// For example three empty pops: ntry drops to 2, 1 and 0, sleeping only after the first
		// two, and the loop exits into the 1104 branch.
		int ntry = 3;
		String endTag = "</msg>";
		String address = "";
		while(ntry > 0)
		{
			try
			{
				sclient = m_sock_pool.pop();
				if(sclient == null)
				{
					ntry--;
					LogUtil.warn("pool is full, retry left " + ntry);
					try
					{
						if(ntry > 0)
						{
							Thread.sleep(1000);
						}
					}
					catch(Exception exp)
					{
					}
					continue;
				}

				address = sclient.toString();
				LogUtil.info(address + ": sending[" + data.length() + "]");
				retdata = sclient.sendAndRecv(data, endTag);
				address = sclient.toString();
				LogUtil.info(address + ": sended[" + data.length() + "]");

				// The client goes back to the pool after a successful exchange so the next request
				// can reuse it.
				m_sock_pool.push(sclient);
				break;
			}
			catch(TcpSockClientException sock_exp)
			{
				LogUtil.error(address + ": send or recv failed " + sock_exp.getErrorNo());
				m_sock_pool.push(sclient);
				throw new Svs2ClientException(sock_exp.getErrorNo());
			}
		}

		if(ntry == 0)
		{
			LogUtil.error("pool is full and return 1104");
			throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_NO_IDLE_SOCK);
		}

		// The reply bytes are decoded with the platform default charset, not with the encoding
		// named in the XML header.
		String result = new String(retdata);
		LogUtil.info(address + ": recved[" + result.length() + "]");

		return result;
	}

	/**
	 * send_sock_short
	 * 
	 * @param data
	 * @return
	 * @throws Svs2ClientException
	 */
	private String sendAndRecv_S(String data) throws Svs2ClientException
	{
		// Opens a new socket per request from the stored host, port and timeout and closes it
		// after success and after a socket failure alike.
		TcpSockClient sock = new TcpSockClient(m_remote_host, m_remote_port, m_timeout_sec);
		if(m_is_set_retry)
		{
			sock.setRetry(m_retry_times, m_retry_wait_sec);
		}

		byte[] res = null;
		String endTag = "</msg>";
		String address = "";
		try
		{
			address = sock.toString();
			LogUtil.info(address + " sending [" + data.length() + "]");
			res = sock.sendAndRecv(data, endTag);
			address = sock.toString();
			LogUtil.info(address + " recved [" + res.length + "]");
			sock.close();
		}
		catch(TcpSockClientException exp)
		{
			LogUtil.error(address + " failed " + exp.getErrorNo());
			sock.close();
			throw new Svs2ClientException(exp.getErrorNo());
		}

		String result = new String(res);
		LogUtil.info(address + ": recved[" + result.length() + "]");

		return result;
	}

	/**
	 * Collects, in order, the text of each field element; every begin tag is expected to have a
	 * matching end tag after it.
	 */
	protected ArrayList<String> getListFromResult(String result, String field)
	{
		if(result == null || field == null)
		{
			return null;
		}

		ArrayList<String> ret = new ArrayList<String>();
		String beginTag = "<" + field + ">";
		String endTag = "</" + field + ">";
		int nBeginIndex = 0;
		int nEndIndex = 0;

		while((nBeginIndex = result.indexOf(beginTag, nBeginIndex)) != -1)
		{
			nBeginIndex += beginTag.length();
			nEndIndex = result.indexOf(endTag, nBeginIndex);
			ret.add(result.substring(nBeginIndex, nEndIndex));
		}

		return ret;
	}
	
	/**
	 * 
	 * getValueFromResult
	 * 	应答结果转换
	 * @param result
	 * @param field
	 * @return
	 * String
	 */
	protected String getValueFromResult(String result, String field)
	{
		// Returns the text between the first begin tag and the following end tag, without XML
		// unescaping; a missing begin tag or a missing end tag gives null. Tags carrying
		// attributes are not matched.
		if(result == null || field == null)
		{
			return null;
		}

		String fieldValue = null;
		String beginTag = "<" + field + ">";
		String endTag = "</" + field + ">";

		try
		{
			int nBeginIndex = result.indexOf(beginTag);
			if(nBeginIndex == -1)
			{
				fieldValue = null;
			}
			else
			{
				nBeginIndex += beginTag.length();
				int nEndIndex = result.indexOf(endTag, nBeginIndex);
				fieldValue = result.substring(nBeginIndex, nEndIndex);
			}
		}
		catch(Exception e)
		{
			fieldValue = null;
		}

		return fieldValue;
	}
	
	/**
	 * 
	 * getIntFromResult
	 * 	转换
	 * @param result
	 * @param field
	 * @return
	 * int
	 */
	protected int getIntFromResult(String result, String field)
	{
		// A missing tag gives 0. parseInt runs outside the try, so a present but non-numeric value
		// throws NumberFormatException to the caller.
		if(result == null || field == null)
		{
			return 0;
		}

		String fieldValue = null;
		String beginTag = "<" + field + ">";
		String endTag = "</" + field + ">";

		try
		{
			int nBeginIndex = result.indexOf(beginTag);
			if(nBeginIndex == -1)
			{
				fieldValue = null;
			}
			else
			{
				nBeginIndex += beginTag.length();
				int nEndIndex = result.indexOf(endTag, nBeginIndex);
				fieldValue = result.substring(nBeginIndex, nEndIndex);
			}
		}
		catch(Exception exp)
		{
			return 0;
		}

		return (fieldValue == null) ? 0 : Integer.parseInt(fieldValue);
	}
	
	/**
	 * 
	 * getErrorFromResult
	 * 	获取错误码
	 * @param result
	 * @return
	 * int
	 */
	protected int getErrorFromResult(String result)
	{
		// -1 for a null reply, 0 when there is no error_no element, the parsed number otherwise,
		// and -2 when the element is unterminated or not a number; e.g. <error_no>x</error_no>
		// gives -2.
		if(result == null)
		{
			return -1;
		}

		int nRet = -2;
		try
		{
			String beginTag = "<error_no>";
			int nBeginIndex = result.indexOf(beginTag);
			if(nBeginIndex == -1)
			{
				nRet = 0;
			}
			else
			{
				nBeginIndex += beginTag.length();
				String endTag = "</error_no>";
				int nEndIndex = result.indexOf(endTag, nBeginIndex);
				nRet = Integer.parseInt(result.substring(nBeginIndex, nEndIndex));
			}
		}
		catch(Exception e)
		{
			nRet = -2;
		}

		return nRet;
	}
	
	/**
	 * 
	 * cmpData
	 * 	比较
	 * @param data1
	 * @param data2
	 * @return
	 * int
	 */
	protected int cmpData(byte[] data1, byte[] data2)
	{
		// Returns 0 only for two non-null arrays of equal length and content, and -1 otherwise,
		// stopping at the first difference.
		if(data1 == null || data2 == null)
			return -1;

		if(data1.length != data2.length)
			return -1;

		for(int i = 0; i < data1.length; i++)
		{
			if(data1[i] != data2[i])
			{
				return -1;
			}
		}

		return 0;
	}

	// ---- 2.2.3 接口（消息版本1） ----

	/**
	 * hash的置
	 */
	private static int m_default_hash = Svs2ClientHelper.DIGEST_ALGO_SHA1;
	/**
	 * 重试次数
	 */
	private static int RE_TRY = 10;
	/**
	 * Written into sign_type by verifySign_NXY; numerically it equals DIGEST_ALGO_SHA256 but it is
	 * used only as a sign_type code.
	 */
	public static final int DIGEST_ALGO_HASH_NXY = 3;
	public static final int ORI_LEN = 49149;
	/**
	 * 本地PKCS7签名允许的原文长度上限
	 */
	private static int P7_ATTACH_LEN = 18432;
	/**
	 * Fixed message-version-1 headers declaring gb2312; they differ only in msg_id. The methods
	 * below append msg_body and close msg by hand instead of going through createRequest.
	 */
	private static final String VERIFY_CERTT_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>" +
		"<msg>" + "<msg_head>" +
		"<msg_type>0</msg_type>" +
		"<msg_id>1000</msg_id>" +
		"<msg_sn>0</msg_sn>" +
		"<version>1</version>" +
		"</msg_head>";
	private static final String VERIFY_SIGN_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>" +
		"<msg>" + "<msg_head>" +
		"<msg_type>0</msg_type>" +
		"<msg_id>1002</msg_id>" +
		"<msg_sn>0</msg_sn>" +
		"<version>1</version>" +
		"</msg_head>";
	private static final String SIGN_DATA_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>" +
		"<msg>" + "<msg_head>" +
		"<msg_type>0</msg_type>" +
		"<msg_id>1007</msg_id>" +
		"<msg_sn>0</msg_sn>" +
		"<version>1</version>" +
		"</msg_head>";
	private static final String PKCS7_SIGN_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>" +
		"<msg>" + "<msg_head>" +
		"<msg_type>0</msg_type>" +
		"<msg_id>1005</msg_id>" +
		"<msg_sn>0</msg_sn>" +
		"<version>1</version>" +
		"</msg_head>";
	private static final String PKCS7_DETACH_SIGN_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>" +
		"<msg>" + "<msg_head>" +
		"<msg_type>0</msg_type>" +
		"<msg_id>1040</msg_id>" +
		"<msg_sn>0</msg_sn>" +
		"<version>1</version>" +
		"</msg_head>";
	private static final String RSA_ENCRYPT_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>" +
		"<msg>" + "<msg_head>" +
		"<msg_type>0</msg_type>" +
		"<msg_id>1030</msg_id>" +
		"<msg_sn>0</msg_sn>" +
		"<version>1</version>" +
		"</msg_head>";
	private static final String RSA_DECRYPT_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>" +
		"<msg>" + "<msg_head>" +
		"<msg_type>0</msg_type>" +
		"<msg_id>1031</msg_id>" +
		"<msg_sn>0</msg_sn>" +
		"<version>1</version>" +
		"</msg_head>";
	/**
	 * 加密证书
	 */
	private static String ENCRYPT_CERT = "";
	/**
	 * 必填列表
	 */
	public static final Hashtable C_Integrity = new Hashtable();
	
	static {
		// Lists, per msg_id string, reply element names. checkIntegrity takes such an array and
		// returns -3 when any begin or end tag is missing from a reply.
		String[] field_s = {"signed_data"};
		
		C_Integrity.put( "1005", field_s );
		C_Integrity.put( "1040", field_s );
		
		String[] fields = { "b64_cert", "signed_data" };		
		C_Integrity.put( "1007", fields );
		
		String[] field = {"dest_data"};
		C_Integrity.put("1030",field);
		C_Integrity.put("1031",field);
	}
	/**
	 * 本地签名使用的证书和私钥
	 */
	public static PfxStore store;

	/**
	 * 设置重试次数
	 * @param num 重试次数
	 */
	public void setRetryNum( int num ) {
		// RE_TRY is static, so the new value applies to every instance.
		RE_TRY = num;
	}

	/**
	 * 设置信封证书
	 * @param base64Cert 信封证书（base64 encoded）
	 * @param hash 信封证书hash算法，可选 DIGEST_ALGO_NONE	DIGEST_ALGO_HASH_NXY DIGEST_ALGO_MD5 DIGEST_ALGO_SHA1
	 */
	public void setEnvelopCert(String base64Cert, int hash) {
		// Stored statically for creatPkcs7Envelop on every instance; the hash argument is not
		// kept.
		ENCRYPT_CERT = base64Cert;
	}

	/**
	 * 私钥签名
	 * @param originData 原文
	 * @param hash 原文hash算法，可选 DIGEST_ALGO_NONE	DIGEST_ALGO_HASH_NXY DIGEST_ALGO_MD5 DIGEST_ALGO_SHA1
	 * @param certid 证书ID
	 * @return SVS2的结果数据
	 */
	public SvsResultData signData(byte[] originData, int hash, String certid){
		// Version-1 signature using the fixed 1007 header. hash is ignored, and certid is sent
		// unencoded in cert_id only when non-empty.
		return sign(SIGN_DATA_MSG_HEAD, originData, certid);
	}

	/**
	 * 验证签名，并检查服务端返回的填充数据格式
	 */
	public int verifySign_NXY( byte[] originData, int hash, String b64SignedData, 
			String b64SignCert ) {
		// Decoding and re-encoding normalises the signature to unwrapped base64. The reply's
		// padding_data is decoded and must be 128 or 256 bytes: bytes 0 and 1 must be 0 and 9,
		// bytes 2 to length-37 must be 0xff, and byte length-36 must be 0, else 1019.
		byte[] temp = base64Decode(b64SignedData.getBytes());
		b64SignedData = new String(base64Encode(temp));

		String b64Digest = new String( base64Encode(originData) );
		StringBuffer sbuf = new StringBuffer();
		sbuf.append( VERIFY_SIGN_MSG_HEAD );
		sbuf.append( "<msg_body>" );			
		sbuf.append( "<sign_type>" + DIGEST_ALGO_HASH_NXY +
		"</sign_type>" );
		sbuf.append( "<origin_data_len>" + b64Digest.length()
				+ "</origin_data_len>" );
		sbuf.append( "<origin_data>" + b64Digest + "</origin_data>" );
		sbuf.append( "<b64_cert>" + b64SignCert + "</b64_cert>" );			
		sbuf.append( "<signed_data>" + b64SignedData + "</signed_data>" );
		sbuf.append( "<sign_stytle>-1</sign_stytle>");
		sbuf.append( "<crl_flag>1</crl_flag>");

		sbuf.append( "</msg_body>" );
		sbuf.append( "</msg>" );

		String result = null;
		SvsResultData res=new SvsResultData();
		try {
			result = sendAndRecv( sbuf.toString() );
		} catch (Svs2ClientException e) {
			res.m_errno=e.getErrorNo();
			return res.m_errno;
		}
		res.m_errno=this.getErrorFromResult( result );
		if(res.m_errno != 0){
			return res.m_errno;
		}
		res.m_originData = this.getValueFromResult( result,
				"padding_data").getBytes();

		byte[] padding_data = base64Decode(res.m_originData);
		
		int p_len = padding_data.length;			
	// For 128 bytes the 0xff run covers indices 2 to 91 and index 92 must be 0; for 256 bytes the
	// run ends at 219 and index 220 must be 0.
	if ((p_len == 256 || p_len == 128)) {
		if ((padding_data[0] != 0) || (padding_data[1] != 9)) {
			return 1019;
		}
		for (int i = 2; i < p_len - 36; i++) {
			if (padding_data[i] != (byte) 0xff) {
				return 1019;
			}
		}
		if (padding_data[p_len - 36] != 0) {
			return 1019;
		}
	}else{
		// Any other padding length sets 1018, which is the value returned.
		res.m_errno = 1018;
	}
		return res.m_errno;
	}

	/**
	 * 验证证书
	 * @param b64SignCert 验证的证书（base64 encoded）
	 * @param iFlagOCSP OCSP标识
	 * @param iFlagCRL CRL标识
	 * @return 错误号
	 */
	public int verifyCert( String b64SignCert, int iFlagOCSP, int iFlagCRL, String ocspName ) {
		// ocspName is appended as given, so a null name becomes the text null in ocsp_id.
		byte[] temp = base64Decode(b64SignCert.getBytes());
		b64SignCert = new String(base64Encode(temp));
				
		StringBuffer sbuf = new StringBuffer();
		sbuf.append( VERIFY_CERTT_MSG_HEAD );
		sbuf.append( "<msg_body>" );			
		sbuf.append( "<ocsp_flag>" + iFlagOCSP + "</ocsp_flag>" );
		sbuf.append( "<crl_flag>" + iFlagCRL + "</crl_flag>" );
		sbuf.append( "<b64_cert>" + b64SignCert + "</b64_cert>" );			
		sbuf.append( "<ocsp_id>" + ocspName + "</ocsp_id>" );			
		sbuf.append( "</msg_body>" );
		sbuf.append( "</msg>" );
		
		String result = null;
		try {
			result = sendAndRecv( sbuf.toString() );
		} catch (Svs2ClientException e) {
			return e.getErrorNo();
		}
				
		return this.getErrorFromResult( result );
	}


	/**
	 * The caller supplies the header and thus the message id; hash is ignored and sign_type is
	 * always -1. On success, signed_data and b64_cert from the reply are copied into the result.
	 */
	public SvsResultData verifySign( String header, byte[] originData, int hash,
			String b64SignedData, String b64SignCert, String b64CertDN,
			int bRetCert ){
		byte[] temp = base64Decode(b64SignedData.getBytes());
		b64SignedData = new String(base64Encode(temp));
		SvsResultData ret = new SvsResultData();
		String b64Digest = new String( base64Encode(originData) );
		
		StringBuffer sbuf = new StringBuffer();
		sbuf.append( header );
		sbuf.append( "<msg_body>" );			
		sbuf.append( "<sign_type>" + DIGEST_ALGO_NONE +
				"</sign_type>" );
		sbuf.append( "<origin_data_len>" + b64Digest.length() 
				+ "</origin_data_len>" );
		sbuf.append( "<origin_data>" + b64Digest + "</origin_data>" );
		if ( b64CertDN != null && b64CertDN.length() > 0 ) {
			sbuf.append( "<CERT_DN_len>" + b64CertDN.length()
						+ "</CERT_DN_len>" );
			sbuf.append( "<CERT_DN>" + b64CertDN + "</CERT_DN>" );
		}
		sbuf.append( "<crl_flag>1</crl_flag>");
		sbuf.append( "<signed_data>" + b64SignedData + "</signed_data>" );
		sbuf.append( "<sign_stytle>0</sign_stytle>");
		sbuf.append( "<getcert>" + bRetCert + "</getcert>" );			
		sbuf.append( "</msg_body>" );
		sbuf.append( "</msg>" );
		
		String result = null;
		try {
			result = sendAndRecv( sbuf.toString() );
		} catch (Svs2ClientException e) {
			ret.m_errno = e.getErrorNo();
			return ret;
		}
				
		int nErrorNo = this.getErrorFromResult( result );
		if ( nErrorNo != 0 ) {
			ret.m_errno = nErrorNo;
			return ret;
		}
		
		String signedData = this.getValueFromResult( result, 
							"signed_data" );
		String b64Cert = this.getValueFromResult( result, 
				"b64_cert" );
		
		ret.m_errno = 0;
		ret.m_b64SignedData = signedData;
		ret.m_b64SignedCert = b64Cert;

		return ret;
	}

	/**
	 * PKCS7签名
	 * @param originData 原文
	 * @param certid 证书ID
	 * @return SVS2的结果数据	
	 */
	public SvsResultData pkcs7Sign( byte[] originData, String certid ) {
		// The local parsePkcs7 only extracts the signer certificate; when it fails m_errno becomes
		// 1007 although the signature remains in m_b64SignedData.
		SvsResultData ret = sign( PKCS7_SIGN_MSG_HEAD,
				originData, certid);
		
		if ( ret.m_errno != 0 )
			return ret;
		
		SvsResultData p7ret = parsePkcs7( ret.m_b64SignedData );
		if ( p7ret.m_errno != 0 )
			ret.m_errno = p7ret.m_errno;
		else
			ret.m_b64SignedCert = p7ret.m_b64SignedCert;
		
		return ret;
	}

	/**
	 * PKCS7验签
	 * @param b64Pkcs7Data 签名值（base64 encoded）
	 * @param originData 原文
	 * @return 错误号
	 */
	public SvsResultData pkcs7Verify_NXY( String b64Pkcs7Data, byte[] originData ) throws UnsupportedEncodingException {
		// Reports -7002 and -7001 where pkcs7Verify uses 1108 and 1109. When the contents agree,
		// the signature value and first certificate go to verifySign_NXY, whose code becomes
		// m_errno.
		byte[] temp = base64Decode(b64Pkcs7Data.getBytes());
		b64Pkcs7Data = new String(base64Encode(temp));

		SvsResultData ret = parsePkcs7( b64Pkcs7Data );

		/*
		 * 原始数据为空
		 */
		if ( ret.m_originData == null && originData == null ) {
			ret.m_errno = -7002;
			return ret;
		}
		/*
		 * 如果原文不一致
		 */
		if ( ret.m_originData != null && originData != null ) {
			// Both contents are printed to standard output as UTF-8 text before the comparison.
			System.out.println("ret.m_originData========"+new String (ret.m_originData,"UTF-8"));
			System.out.println("originData=============="+new String (originData,"UTF-8"));
			if ( ret.m_originData.length != originData.length ) {
				ret.m_errno = -7001;
				return ret;
			}
			for ( int i = 0; i < originData.length; i++ )
				if ( ret.m_originData[i] != originData[i] ) {
					ret.m_errno = -7001;
					return ret;
				}
		}

		byte[] oriData = (ret.m_originData == null)
				? originData : ret.m_originData;

		ret.m_errno = verifySign_NXY( oriData, DIGEST_ALGO_NONE,
				ret.m_b64SignedData, ret.m_b64SignedCert );

		return ret;
	}

	/**
	 * PKCS7分离签名
	 * @param originData 原文
	 * @param certid 证书ID
	 * @return SVS2的结果数据
	 */
	public SvsResultData pkcs7DetachSign( byte[] originData, String certid ) {	
		byte[] pDigest = null;
		try {
			// Hashes with the static default, SHA1, so the request carries the digest rather than
			// the data.
			pDigest = digest( originData, m_default_hash );
		} catch (Svs2ClientException e) {
			SvsResultData ret = new SvsResultData();
			ret.m_errno = e.getErrorNo();
			return ret;
		}
		SvsResultData ret = sign( PKCS7_DETACH_SIGN_MSG_HEAD,
				pDigest, certid );
		if ( ret.m_errno != 0 )
			return ret;
		
		SvsResultData p7ret = parsePkcs7( ret.m_b64SignedData );
		if ( p7ret.m_errno != 0 )
			ret.m_errno = p7ret.m_errno;
		else
			ret.m_b64SignedCert = p7ret.m_b64SignedCert;
					
		return ret;
	}

	
	/**
	 * A read failure returns 1001; the digest is signed with no cert_id in the request.
	 */
	public SvsResultData pkcs7DetachSignFileEx( String oriFilename ) {
		byte[] oriData = null;			
		try {
			FileInputStream fin = new FileInputStream( oriFilename );
			int nlen = fin.available();
			oriData = new byte[nlen];
			fin.read( oriData );
			fin.close();
		}  catch (Exception exp) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1001;
			return result;
		}
		
		return pkcs7DetachSign( oriData, null );
	}

	
	public SvsResultData pkcs7SignFile(  ) {
		
		return null;
	}

	/**
	 * 结合原文验签
	 * @param b64Pkcs7Data 签名值（base64 encoded）
	 * @param oriFilename 原文文件路径
	 * @return 错误号
	 */
	public SvsResultData pkcs7AttachVerifyFile( String b64Pkcs7Data, 
			String oriFilename ) {
		// The file content goes to the two-argument pkcs7DetachVerify, so it is hashed locally
		// with SHA1 before sending.
		byte[] oriData = null;			
		try {
			FileInputStream fin = new FileInputStream( oriFilename );
			int nlen = fin.available();
			oriData = new byte[nlen];
			fin.read( oriData );
			fin.close();
		}  catch (Exception exp) {
			SvsResultData result = new SvsResultData();
			result.m_errno = 1001;
			return result;
		}
		
		return pkcs7DetachVerify( b64Pkcs7Data, oriData );
	}

	/**
	 * 私钥加密
	 * @param oridata 原文（base64 encoded）
	 * @return SVS2的结果数据
	 */
	public SvsResultData privatEncryptData(byte[] oridata){
		// No cert_id is sent; key selection is left to the server.
		return encrypt( RSA_ENCRYPT_MSG_HEAD, oridata, null );
	}

	/**
	 * 私钥解密
	 * @param encryptdata 解密所需数据（base64 encoded）
	 * @return SVS2的结果数据
	 */
	public SvsResultData privateDecryptData(byte[] encryptdata){
		// Sends the bytes to the server with the fixed 1031 header and no cert_id; the result
		// comes back in m_decryptData.
		return decrypt( RSA_DECRYPT_MSG_HEAD, encryptdata, null );
	}

	/**
	 * 公钥加密
	 * @param certPath 证书路径
	 * @param oridata 原文
	 * @return SVS2的结果数据
	 */
	public SvsResultData publicKeyEncryptData(String certPath, byte[] oridata) {
		// Encrypts locally with the public key of a certificate file; no request is made. A
		// missing file gives 1009, a bad certificate 1010, other I/O 1011, and an encryption
		// failure 1202.
		SvsResultData ret = new SvsResultData();
		FileInputStream in;
		CertificateFactory cf ;
		X509Certificate cert;
		PublicKey pubkey = null;
		try {
			in = new FileInputStream(certPath);
			cf = CertificateFactory.getInstance("X.509");
			cert = (X509Certificate) cf.generateCertificate(in);
			in.close();
			pubkey = cert.getPublicKey();
		} catch (FileNotFoundException e1) {
			ret.m_errno = 1009;
			return ret;
		} catch (CertificateException e1) {
			ret.m_errno = 1010;
			return ret;
		} catch (IOException e1) {
			ret.m_errno = 1011;
			return ret;
		}		
		byte[] endata = null;
		try {
			endata = RSAUtil.pubKeyEncrypt(pubkey, oridata);
		} catch (Exception e) {
			e.printStackTrace();
			ret.m_errno = Svs2ClientException.ERROR_SVS_CLIENT_ENCRYPT_DATA;
			return ret;
		}
		ret.m_errno = 0;
		ret.m_encryptData = new String(Base64.encode(endata));
		
		return ret;
	}

	/**
	 * 生成PKCS7数字信封
	 * @param oridata 原文数据
	 * @return base64编码的数字信封
	 */
	public byte[] creatPkcs7Envelop(byte[] oridata) throws Svs2ClientException{
		byte[] envelop = null;
		// Requires setEnvelopCert first; an empty certificate throws 1008 and an envelope failure
		// 1007. The envelope is returned as base64 bytes.
		if("".equals(ENCRYPT_CERT) || ENCRYPT_CERT == null ){
			throw new Svs2ClientException(1008);
		}
		X509Certificate[] cert = X509CertParser.parseCert(ENCRYPT_CERT.getBytes());
		try {
			envelop =  PKCS7EnvelopUtil.createEnvelop(cert[0],oridata);
		} catch (PKCS7Exception e) {
			throw new Svs2ClientException(1007);
		}
		if(envelop != null){
			return Base64.encode(envelop);
		}
		return null;
	}

	/**
	 * 解析PKCS7数字信封，得到原文
	 * @param b64evpdata base64编码的数字信封
	 * @return 原文及错误号
	 */
	public SvsResultData  parseEnvelop(byte[] b64evpdata) throws Svs2ClientException{
		// Reads the encrypted key from the envelope and has the server decrypt it with the
		// version-1 decrypt message; its dest_data is base64-decoded into the symmetric key that
		// opens the content locally. Envelope parse errors throw 1007.
		byte[] encryptkey= null;
		if(b64evpdata == null || b64evpdata.length == 0) {}
		else{
			try {
				encryptkey = PKCS7EnvelopUtil.parseEnvelopKey(base64Decode(b64evpdata)).envelop_key;
			} catch (PKCS7Exception e) {
				throw new Svs2ClientException(1007);
			}
		}
		SvsResultData ret = privateDecryptData(encryptkey);
		if(ret.m_errno ==0){
			byte[] deskey = Base64.decode(ret.m_decryptData);
			byte[] oridata = null;
			try {
				oridata =  PKCS7EnvelopUtil.parseEnvelopData(deskey,base64Decode(b64evpdata));
			} catch (PKCS7Exception e) {
				throw new Svs2ClientException(1007);
			}
			SvsResultData res = new SvsResultData();
			res.m_originData = oridata;
			res.m_errno = 0;
			return res;
		}
		return ret;
	}

	/**
	 * 签名操作的请求和返回
	 * @param header 请求的消息头
	 * @param originData 原文
	 * @param certid 证书ID
	 * @return SVS2的结果数据
	 */
	private SvsResultData sign( String header, byte[] originData, 
				String certid ) {
		// Builds a version-1 sign request by hand: origin_data_len is the base64 length and
		// cert_id is unencoded. A null reply gives -1 and a server error its error_no.
		StringBuffer sbuf = new StringBuffer();
		sbuf.append( header );
		
		String b64OriginData = new String( base64Encode(originData) );
		sbuf.append( "<msg_body>" );
		sbuf.append( "<origin_data_len>" + b64OriginData.length() 
						+ "</origin_data_len>" );
		sbuf.append( "<origin_data>" + b64OriginData + "</origin_data>" );
		if ( certid != null && certid.length() > 0 )
			sbuf.append( "<cert_id>" + certid + "</cert_id>" );		
		sbuf.append( "</msg_body>" );
		sbuf.append( "</msg>" );
		
		SvsResultData ret = new SvsResultData();
		
		String result = null;
		try {
			result = sendAndRecv( sbuf.toString() );
		} catch (Svs2ClientException e) {
			ret.m_errno = e.getErrorNo();
			return ret;
		}
		
		if ( result == null ) {
			ret.m_errno = -1;
			return ret;
		}
		
		int nErrorNo = this.getErrorFromResult( result );
		if ( nErrorNo != 0 ) {
			ret.m_errno = nErrorNo;
			return ret;			
		}
		
		String signedData = this.getValueFromResult( result, 
				"signed_data" );
		String b64Cert = this.getValueFromResult( result, 
				"b64_cert" );
		
		ret.m_errno = 0;
		ret.m_b64SignedData = signedData;
		ret.m_b64SignedCert = b64Cert;

		return ret;
	}

	/**
	 * Same as the private sign plus an optional CERT_DN, which the caller must already have
	 * base64-encoded; CERT_DN_len is the length of that text.
	 */
	public SvsResultData sign(String header, byte[] originData,
			String certid, String b64CertDN ){
		StringBuffer sbuf = new StringBuffer();
		sbuf.append( header );
		
		String b64OriginData = new String( base64Encode(originData) );
		sbuf.append( "<msg_body>" );
		sbuf.append( "<origin_data_len>" + b64OriginData.length() 
						+ "</origin_data_len>" );
		sbuf.append( "<origin_data>" + b64OriginData + "</origin_data>" );
		if ( certid != null && certid.length() > 0 )
			sbuf.append( "<cert_id>" + certid + "</cert_id>" );	
		if ( b64CertDN != null && b64CertDN.length() > 0 ) {
			sbuf.append( "<CERT_DN_len>" + b64CertDN.length()
						+ "</CERT_DN_len>" );
			sbuf.append( "<CERT_DN>" + b64CertDN + "</CERT_DN>" );
		}
		sbuf.append( "</msg_body>" );
		sbuf.append( "</msg>" );
		
		SvsResultData ret = new SvsResultData();
		
		String result = null;
		try {
			result = sendAndRecv( sbuf.toString() );
		} catch (Svs2ClientException e) {
			ret.m_errno = e.getErrorNo();
			return ret;
		}
		
		if ( result == null ) {
			ret.m_errno = -1;
			return ret;
		}
		
		int nErrorNo = this.getErrorFromResult( result );
		if ( nErrorNo != 0 ) {
			ret.m_errno = nErrorNo;
			return ret;			
		}
		
		String signedData = this.getValueFromResult( result, 
				"signed_data" );
		String b64Cert = this.getValueFromResult( result, 
				"b64_cert" );
		
		ret.m_errno = 0;
		ret.m_b64SignedData = signedData;
		ret.m_b64SignedCert = b64Cert;
		
		return ret;
	}

	/**
	 * 私钥加密的请求和返回
	 * @param header 请求的消息头
	 * @param originData 原文
	 * @param certid 证书ID
	 * @return SVS2的结果数据
	 */
	private SvsResultData encrypt(String header, byte[] originData, 
			String certid) {
		// Same layout as sign; on success dest_data from the reply goes into m_encryptData.
		StringBuffer sbuf = new StringBuffer();
		sbuf.append( header );
		
		String b64OriginData = new String( base64Encode(originData) );
		sbuf.append( "<msg_body>" );
		sbuf.append( "<origin_data_len>" + b64OriginData.length() 
						+ "</origin_data_len>" );
		sbuf.append( "<origin_data>" + b64OriginData + "</origin_data>" );
		if ( certid != null && certid.length() > 0 )
			sbuf.append( "<cert_id>" + certid + "</cert_id>" );		
		sbuf.append( "</msg_body>" );
		sbuf.append( "</msg>" );
		
		SvsResultData ret = new SvsResultData();
		
		String result = null;
		try {
			result = sendAndRecv( sbuf.toString() );
		} catch (Svs2ClientException e) {
			ret.m_errno = e.getErrorNo();
			return ret;
		}
		
		if ( result == null ) {
			ret.m_errno = -1;
			return ret;
		}
		
		int nErrorNo = this.getErrorFromResult( result );
		if ( nErrorNo != 0 ) {
			ret.m_errno = nErrorNo;
			return ret;			
		}
		
		String encryptData = this.getValueFromResult( result, 
				"dest_data" );
		
		ret.m_errno = 0;
		ret.m_encryptData = encryptData;

		return ret;
	}

	/**
	 * 私钥解密的请求和返回
	 * @param header 请求的消息头
	 * @param encryptdata 待解密数据
	 * @param certid 证书ID
	 * @return SVS2的结果数据
	 */
	private SvsResultData decrypt(String header, byte[] encryptdata, 
			String certid) {
		// certid is not put into the request; the base64 ciphertext travels as origin_data and the
		// reply's dest_data, still base64, goes into m_decryptData.
		String b64encryptdata = new String( base64Encode(encryptdata) );
		
		StringBuffer sbuf = new StringBuffer();
		sbuf.append( header );
		sbuf.append( "<msg_body>" );
		sbuf.append( "<origin_data_len>" + b64encryptdata.length() 
						+ "</origin_data_len>" );
		sbuf.append( "<origin_data>" + b64encryptdata + "</origin_data>" );
		sbuf.append( "</msg_body>" );
		sbuf.append( "</msg>" );
		
		String result = null;
		SvsResultData ret = new SvsResultData();
		try {
			result = sendAndRecv( sbuf.toString() );
		} catch (Svs2ClientException e) {
			ret.m_errno = e.getErrorNo();
			return ret;
		}
		if ( result == null ) {
			ret.m_errno = -1;
			return ret;
		}
		
		int nErrorNo = this.getErrorFromResult( result );
		if ( nErrorNo != 0 ) {
			ret.m_errno = nErrorNo;
			return ret;			
		}

		String decryptData = this.getValueFromResult( result, 
				"dest_data");
		
		ret.m_errno = 0;
		ret.m_decryptData = decryptData;
		
		return ret;
	}

	/**
	 * 解析p7sign
	 * @param b64P7Data 签名值（base64 encoded）
	 * @return SVS2的结果数据
	 */
	public SvsResultData parsePkcs7( String b64P7Data ) {
		// Like parsePkcs7Sign but stricter about types and narrower in output: the outer content
		// type must be signedData, content is read only when typed as data, every failure is 1007,
		// and only content, first certificate and signature value are filled.
		SvsResultData result = new SvsResultData();
		if ( b64P7Data == null ) {
			result.m_errno = 1007;
			return result;
		}
		
		byte[] derData = base64Decode( b64P7Data.getBytes() );
		
		ASN1InputStream bIn = new ASN1InputStream( new ByteArrayInputStream(derData) );
		
		try {
			/*
			 * Parse the PKCS7Signed
			 */
			ContentInfo cinfo = ContentInfo.getInstance(bIn.readObject());
						
			if ( ! PKCSObjectIdentifiers.signedData.equals(cinfo.getContentType()) ) {
				result.m_errno = 1007;
				return result;
			}
			
			SignedData sdata = SignedData.getInstance(cinfo.getContent());
						
			/*
			 * 获取原文
			 */
			ContentInfo content = sdata.getContentInfo();
			// Content of any type other than data is ignored, leaving m_originData null.
			if ( PKCSObjectIdentifiers.data.equals(content.getContentType()) ) {
				if ( content.getContent() != null) {
					ASN1OctetString oct = ASN1OctetString.getInstance(content.getContent());
					if ( oct.getOctets().length > 0 ) {
						result.m_originData = oct.getOctets(); 
					}
				}
			}
						
			/*
			 * 获取签名证书
			 */
			ASN1Set certs = sdata.getCertificates();
			if (certs != null)
			{
				Enumeration ec = certs.getObjects();
				if (ec.hasMoreElements())
				{
					byte[] dercert = X509CertificateStructure.getInstance(ec.nextElement()).getEncoded();
					result.m_b64SignedCert = new String( base64Encode(dercert) );
				}
			}
		
			/*
			 * 获取签名
			 */
			SignerInfo signer = SignerInfo.getInstance(sdata.getSignerInfos().getObjectAt(0));
			byte[] signedData = signer.getEncryptedDigest().getOctets();		
			result.m_b64SignedData = new String( base64Encode(signedData) );									
		} catch (Exception exp) {
			result.m_errno = 1007;
			return result;
		}
		result.m_errno = 0;
		
		return result;
	}

	/**
	 * 检查收到数据的完整性
	 * @param result 接受的数据
	 * @param asFields 结果的字段
	 * @return
	 */
	private int checkIntegrity(  String result, 
				String[] asFields ) {
		// Each begin and end tag is searched independently from the start of the reply, so their
		// order is not checked.
		for ( int i = 0; i < asFields.length; i++ ) {
			String field = asFields[i];
		
			String beginTag = "<" + field + ">";
			String endTag = "</" + field + ">";
			int nBeginIndex = result.indexOf( beginTag );
			int nEndIndex = result.indexOf( endTag );
			if ( nBeginIndex < 0 || nEndIndex < 0 )
				return -3; 
		}	
		
		return 0; 
	}

	/**
	 * 向服务端发送请求
	 * @param data 待发送数据
	 * @return 返回数据字节流
	 */
	protected byte[] sendAndRecv( byte[] data ) throws Svs2ClientException{
		// Byte-level exchange on a new TcpSockClient made from host and port only. A socket error
		// becomes 1003 with the cause kept; any other exception is printed and null is returned.
		return sendAndRecv( data, 0, data.length );
	}

	/**
	 * 向服务端发送请求
	 * @param data 待发送数据
	 * @param offset 偏移位
	 * @param len 长度
	 * @return 服务端返回的字节流数据
	 */
	protected byte[] sendAndRecv( byte[] data, int offset, int len )
		throws Svs2ClientException {
		
		byte[] retdata = null;
		TcpSockClient sockclient = new TcpSockClient( m_remote_host,
														m_remote_port );
		try {
			retdata = sockclient.sendAndRecv( data, offset, len );
		} catch (TcpSockClientException exp) {
			throw new Svs2ClientException( 1003, exp );
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	
		return retdata;
	}

	public void setPfx_NXY(String pfxFile, String passwd) throws SecretStoreException {
		// Loads the PFX into a static store that every instance uses for local attached signing.
		store = new PfxStore(pfxFile, passwd);
	}

	public SvsResultData pkcs7AttachSign_NXY(byte[] oridata) throws SecretStoreException, PKCS7Exception, CertificateEncodingException{
		// Signs locally without the server. Data of 18432 bytes or more gives 2003, no loaded
		// store 2002, a null signature 2001; for null input the fresh result is returned with
		// m_errno -1.
		SvsResultData ret = new SvsResultData();
		if(oridata != null ){
			if(oridata.length >= P7_ATTACH_LEN){
				ret.m_errno = 2003;
				return ret;
			}
			if(store != null){
				byte[] signdata = PKCS7SignUtil.createSign(store,oridata);
				if(signdata != null){
					ret.m_b64SignedData = new String(base64Encode(signdata));
					ret.m_b64SignedCert = new String(base64Encode(store.getCert().getEncoded()));
					ret.m_errno = 0;
				}else{
					ret.m_errno = 2001;
				}
			}else{
				ret.m_errno = 2002;
			}
		}
		
		return ret;
	}

	public SvsResultData pkcs7AttachVerify_NXY(String b64SignData, byte[] oridata) throws PKCS7Exception{
		// Verifies locally. On success the fields come from parsePkcs7 with m_errno forced to 0; a
		// failed check gives 2004, and null or empty input 2005.
		SvsResultData ret = new SvsResultData();
		if(!"".equals(b64SignData) && oridata != null && b64SignData != null){
			byte[] signdata = base64Decode(b64SignData.getBytes());
			if(PKCS7SignUtil.verifySign(signdata,oridata)){
				ret = parsePkcs7(b64SignData);
				ret.m_errno = 0;
			}else{
				ret.m_errno = 2004;
			}
		}else{
			ret.m_errno = 2005;
		}
		return ret;
	}
}
