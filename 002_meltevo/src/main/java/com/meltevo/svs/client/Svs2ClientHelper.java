package com.meltevo.svs.client;

import com.meltevo.asn1.ASN1InputStream;
import com.meltevo.asn1.ASN1OctetString;
import com.meltevo.asn1.ASN1Set;
import com.meltevo.asn1.DERObjectIdentifier;
import com.meltevo.asn1.pkcs.ContentInfo;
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
import com.meltevo.commons.pool.ObjectPool;
import com.meltevo.commons.pool.impl.GenericObjectPool;
import com.meltevo.crypto.RSAUtil;
import com.meltevo.svs.client.sock.TcpSockClient;
import com.meltevo.svs.client.sock.TcpSockClientException;
import com.meltevo.util.encoders.Base64;
import com.meltevo.util.pkcs7.PKCS7EnvelopUtil;
import com.meltevo.util.pkcs7.PKCS7Exception;
import com.meltevo.util.pkcs7.PKCS7SignUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Svs2ClientHelper是Svs2客户端的主要接口，可以完成远程数字签名、数字信封、客户端文件数字签名/验签、证书解析等操作。
 */
public class Svs2ClientHelper {	
		/**
		 * 抑制实例化
		 */
		protected Svs2ClientHelper() {
		}
	
		/**
		 * 获取版本号
		 * @return
		 */
		public String version() {
			return new String("2.2.3");
		}
		
		/**
		 * Svs2ClientHelper的实例
		 */
		private static Svs2ClientHelper m_helper = null;
		/**
		 * 获取Svs2ClientHelper实例
		 * @return Svs2ClientHelper对象实例
		 */
		public static Svs2ClientHelper getInstance() {
			if ( m_helper == null )
				m_helper = new Svs2ClientHelper();
			return m_helper;
		}
		
		/**
		 * 结果的数据结构
		 */
		public class SvsResultData{
			public int m_errno = -1;					//错误号
			public byte[] m_originData = null;			//原文
			public String m_b64SignedData = null;		//签名
			public String m_b64SignedCert = null;		//签名证书
			public String m_encryptData = null;		//加密数据
			public String m_decryptData = null;		//解密后的数据
			public List m_certDNs = new ArrayList();	//证书DN列表
			public int m_maxCertCnt = 0;				//最大返回dn数
			public int m_certCnt = 0;					//实际返回dn数
			
		}
		
		/**
		 * 释放资源
		 */
		public void clean() {
			if ( m_sock_pool != null ) {
				try {
					m_sock_pool.close();
				} catch (Exception e) {}
				m_sock_pool = null;
			}
		}

		/**
		 * 是否初始化
		 */
		public boolean init( String remotehost, int port, int timeout_sec ) {
			/*
			 * 如果已经初始化过了，需要检查配置是是否改了
			 * 若没有改，将不做操作 
			 */
			if ( remotehost != null
					&& remotehost.equals(m_remote_host)
					&& port == m_remote_port
					&& timeout_sec == m_timeout_sec
					&& m_sock_pool != null )
				return true;
			
			/*
			 * 如果原来已经初始化过了，则先清理原来的内容
			 */
			if ( m_sock_pool != null )
				clean();
			
			/*
			 * 检查输入参数
			 */
			if ( remotehost == null || remotehost.length() == 0 || port <= 0 )
				return false;
			
			/*
			 * 设置超时时间
			 */
			int sock_timeout_sec = 0;
			if ( timeout_sec <= 0 )
				sock_timeout_sec = 0;
			else if ( timeout_sec <= 3 )
				sock_timeout_sec = 1;
			else 
				sock_timeout_sec = timeout_sec / 3;
			
			/*
			 * 设置相关参数
			 */
			m_remote_host = remotehost;
			m_remote_port = port;		
			
			return true;
		}
		
		/**
		 * 设置并发数
		 * @param concurrent 最大并发数
		 */
		public void setConcurrent( int concurrent ) {
			if ( m_sock_pool != null && concurrent > 0 ) {
				((GenericObjectPool)m_sock_pool).setMaxActive( concurrent );
				((GenericObjectPool)m_sock_pool).setMaxIdle( concurrent );
			}
		}
		/**
		 * 设置重试次数
		 * @param num 重试次数
		 */
		public void setRetryNum( int num ) {
			RE_TRY = num;
		}


		/**
		 * 设置信封证书
		 * @param base64Cert 信封证书（base64 encoded）
		 * @param hash 信封证书hash算法，可选 DIGEST_ALGO_NONE	DIGEST_ALGO_HASH_NXY DIGEST_ALGO_MD5 DIGEST_ALGO_SHA1
		 */
		public void setEnvelopCert(String base64Cert, int hash) {
			ENCRYPT_CERT = base64Cert;
		}

		/**
		 * 私钥签名（国密算法）
		 * @param originData 原文
		 * @return SVS2的结果数据
		 */
		public SvsResultData signDataBySM2(byte[] originData) {
			return sign(SM2_SIGN_DATE_HEAD, originData, null);
		}

		/**
		 * 签名验证（国密算法）
		 * @param originData 原文
		 * @param hash 原文hash算法
		 * @param b64SignedData 签名
		 * @param b64SignCert 签名证书
		 */
		public int verifySignDataBySM2(byte[] originData, int hash, String b64SignedData, String b64SignCert) {
			b64SignedData = new String(base64Encode(base64Decode(b64SignedData.getBytes())));
			b64SignCert = new String(base64Encode(base64Decode(b64SignCert.getBytes())));
			byte[] pDigest = null;
			pDigest = originData;
			String b64Digest = new String(base64Encode(pDigest));
			StringBuffer sbuf = new StringBuffer();
			sbuf.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>" + 
					"<msg>" + "<msg_head>" + 
					"<msg_type>0</msg_type>" + 
					"<msg_id>1201</msg_id>" + 
					"<msg_sn>0</msg_sn>" + 
					"<version>1</version>" + 
					"</msg_head>");
			sbuf.append("<msg_body>");
			sbuf.append("<origin_data_len>" + b64Digest.length() + "</origin_data_len>");
			sbuf.append("<origin_data>" + b64Digest + "</origin_data>");
			sbuf.append("<b64_cert>" + b64SignCert + "</b64_cert>");
			sbuf.append("<signed_data>" + b64SignedData + "</signed_data>");
			sbuf.append("</msg_body>");
			sbuf.append("</msg>");
			String result = null;
			try
			{
			result = sendAndRecv(sbuf.toString());
			}
			catch (Svs2ClientException e)
			{
				return e.getErrorNo();
			}
			return getErrorFromResult(result);
		}
		/**
		 * 私钥签名
		 * @param originData 原文
		 * @param hash 原文hash算法，可选 DIGEST_ALGO_NONE	DIGEST_ALGO_HASH_NXY DIGEST_ALGO_MD5 DIGEST_ALGO_SHA1
		 * @return SVS2的结果数据
		 */
		public SvsResultData signData(byte[] originData, int hash){
			return signData(originData,hash,null);
		}
		
		/**
		 * 私钥签名
		 * @param originData 原文
		 * @return SVS2的结果数据
		 */
		public SvsResultData signData(byte[] originData){
			return signData(originData, DIGEST_ALGO_NONE,null);
		}
		
		/**
		 * 私钥签名
		 * @param originData 原文
		 * @param hash 原文hash算法，可选 DIGEST_ALGO_NONE	DIGEST_ALGO_HASH_NXY DIGEST_ALGO_MD5 DIGEST_ALGO_SHA1
		 * @param certid 证书ID
		 * @return SVS2的结果数据
		 */
		public SvsResultData signData(byte[] originData, int hash, String certid){
			byte[] pDigest = null;
			pDigest = originData;
			return sign(SIGN_DATA_MSG_HEAD, pDigest, certid);
		}
			
		/**
		 * 验证签名
		 * @param originData 原文
		 * @param hash 原文hash算法
		 * @param b64SignedData 签名值（base64 encoded）
		 * @param b64SignCert 签名证书（base64 encoded）
		 * @return 错误号
		 */
		public int verifySign( byte[] originData, int hash, String b64SignedData, 
						String b64SignCert ) {
			byte[] temp = base64Decode(b64SignedData.getBytes());
			b64SignedData = new String(base64Encode(temp));
			
			byte[] pDigest = null;
			pDigest = originData;
			String b64Digest = new String( base64Encode(pDigest) );
			
			StringBuffer sbuf = new StringBuffer();
			sbuf.append( VERIFY_SIGN_MSG_HEAD );
			sbuf.append( "<msg_body>" );			
			sbuf.append( "<sign_type>" + DIGEST_ALGO_NONE +
					"</sign_type>" );
			sbuf.append( "<origin_data_len>" + b64Digest.length() 
				+ "</origin_data_len>" );
			sbuf.append( "<origin_data>" + b64Digest + "</origin_data>" );
			sbuf.append( "<b64_cert>" + b64SignCert + "</b64_cert>" );			
			sbuf.append( "<signed_data>" + b64SignedData + "</signed_data>" );
			sbuf.append( "<sign_stytle>-1</sign_stytle>");
			sbuf.append( "<crl_flag>" + 1 + "</crl_flag>");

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
		 * 验证签名，并检查服务端返回的填充数据格式
		 */
		public int verifySign_NXY( byte[] originData, int hash, String b64SignedData, 
				String b64SignCert ) {
			byte[] temp = base64Decode(b64SignedData.getBytes());
			b64SignedData = new String(base64Encode(temp));

			byte[] pDigest = null;
			pDigest = originData;
			String b64Digest = new String( base64Encode(pDigest) );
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
			sbuf.append( "<crl_flag>" + 1 + "</crl_flag>");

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
			byte[] temp = base64Decode(b64SignCert.getBytes());
			b64SignCert = new String(base64Encode(temp));
					
			StringBuffer sbuf = new StringBuffer();
			sbuf.append( VERIFY_CERTT_MSG_HEAD );
			sbuf.append( "<msg_body>" );			
			sbuf.append( "<ocsp_flag>" + iFlagOCSP + "</ocsp_flag>" );
			sbuf.append( "<crl_flag>" + iFlagCRL + "</crl_flag>" );
			sbuf.append( "<b64_cert>" + b64SignCert + "</b64_cert>" );			
			sbuf.append( "<ocsp_id>" + (ocspName) + "</ocsp_id>" );			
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
		 * 验证签名
		 * @param originData 原文
		 * @param b64SignedData 签名值（base64 encoded）
		 * @param b64SignCert 签名证书（base64 encoded）
		 * @return 错误号
		 */
		public int verifySign( byte[] originData, 
						String b64SignedData, String b64SignCert ) {
			return verifySign(originData,DIGEST_ALGO_NONE,b64SignedData,b64SignCert);
		}

		public SvsResultData verifySign( String header, byte[] originData, int hash,
				String b64SignedData, String b64SignCert, String b64CertDN,
				int bRetCert ){
			byte[] temp = base64Decode(b64SignedData.getBytes());
			b64SignedData = new String(base64Encode(temp));
			byte[] pDigest = null;
			pDigest = originData;

			SvsResultData ret = new SvsResultData();
			String b64Digest = new String( base64Encode(pDigest) );
			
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
			sbuf.append( "<crl_flag>" + 1 + "</crl_flag>");
			sbuf.append( "<signed_data>" + b64SignedData + "</signed_data>" );
			sbuf.append( "<sign_stytle>" + (0) + "</sign_stytle>");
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
		 * @return SVS2的结果数据	
		 */
		public SvsResultData pkcs7Sign( byte[] originData ) {
			return pkcs7Sign( originData, null );
		}
		
		/**
		 * PKCS7签名
		 * @param originData 原文
		 * @param certid 证书ID
		 * @return SVS2的结果数据	
		 */
		public SvsResultData pkcs7Sign( byte[] originData, String certid ) {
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
		public SvsResultData pkcs7Verify( String b64Pkcs7Data, byte[]originData ) {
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
			
			ret.m_errno = verifySign( oriData, DIGEST_ALGO_NONE,
									ret.m_b64SignedData, ret.m_b64SignedCert );

			return ret;
		}
		/**
		 * PKCS7验签
		 * @param b64Pkcs7Data 签名值（base64 encoded）
		 * @param originData 原文
		 * @return 错误号
		 */
		public SvsResultData pkcs7Verify_NXY( String b64Pkcs7Data, byte[] originData ) throws UnsupportedEncodingException {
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
		 * @return SVS2的结果数据
		 */
		public SvsResultData pkcs7DetachSign( byte[] originData ) {
			return pkcs7DetachSign( originData, null );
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
		 * PKCS7分离验签
		 * @param b64Pkcs7Data 签名值（base64 encoded）
		 * @param originData 原文
		 * @return 错误号
		 */
		public SvsResultData pkcs7DetachVerify( String b64Pkcs7Data, 
				byte[] originData ) {
			byte[] temp = base64Decode(b64Pkcs7Data.getBytes());
			b64Pkcs7Data = new String(base64Encode(temp));
			SvsResultData ret = new SvsResultData(); 
			byte[] pDigest = null;
			try {
				pDigest = digest( originData, DIGEST_ALGO_SHA1 );
			} catch (Svs2ClientException exp) {
				ret.m_errno = exp.getErrorNo();
				return ret;
			}
			String szBase64OriginData = new String( base64Encode(pDigest) );
			StringBuffer sbuf = new StringBuffer();
			sbuf.append( PKCS7_DETACH_VERIFY_MSG_HEAD );
			sbuf.append( "<msg_body>" );
			sbuf.append( "<origin_data_len>" + szBase64OriginData.length() + "</origin_data_len>" );
			sbuf.append( "<origin_data>" + szBase64OriginData + "</origin_data>" );
			sbuf.append( "<signed_data>" + b64Pkcs7Data + "</signed_data>" );
			sbuf.append( "</msg_body>" );
			sbuf.append( "</msg>" );
			String result = null;
			try {
				result = sendAndRecv( sbuf.toString() );
			} catch (Svs2ClientException exp) {
				ret.m_errno = exp.getErrorNo();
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
			
			SvsResultData p7res = parsePkcs7(b64Pkcs7Data);
			if ( p7res.m_errno != 0 ) {
				ret.m_errno = p7res.m_errno;
				return ret;
			}
			
			ret.m_errno = 0;
			ret.m_b64SignedCert = p7res.m_b64SignedCert;		
			return ret;
		}
		
		/**
		 * 分离签名文件
		 * @param oriFilename 签名文件路径
		 * @return SVS2的结果数据	
		 */
		public SvsResultData pkcs7AttachSignFile( String oriFilename ) {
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
			
			try {
				oriData = digest( oriData );
			} catch (Svs2ClientException e) {
				SvsResultData result = new SvsResultData();
				result.m_errno = e.getErrorNo();
				return result;
			}
			
			return pkcs7DetachSign( oriData, null );
		}
		
		public SvsResultData pkcs7SignFile(  ) {
			
			return null;
		}
		
		/**
		 * 分离签名文件
		 * @param oriFilename 签名文件路径
		 * @return SVS2的结果数据	
		 */
		public SvsResultData pkcs7DetachSignFile( String oriFilename ) {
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
		
		/**
		 * 结合原文验签
		 * @param b64Pkcs7Data 签名值（base64 encoded）
		 * @param oriFilename 原文文件路径
		 * @return 错误号
		 */
		public SvsResultData pkcs7AttachVerifyFile( String b64Pkcs7Data, 
				String oriFilename ) {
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
		
		public SvsResultData pkcs7DetachVerifyFileEx( String b64Pkcs7Data,
				String oriFilename ) {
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
						
			try {
				oriData = digest( oriData );
			} catch (Svs2ClientException e) {
				SvsResultData result = new SvsResultData();
				result.m_errno = e.getErrorNo();
				return result;
			}
			
			
			return pkcs7DetachVerify( b64Pkcs7Data, oriData );
		}
		
		/**
		 * 结合原文验签
		 * @param b64Pkcs7Data 签名值（base64 encoded）
		 * @param oriFilename 原文文件路径
		 * @return 错误号
		 */
		public SvsResultData pkcs7VerifyFile( String b64Pkcs7Data, 
				String oriFilename ) {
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
						
			try {
				oriData = digest( oriData );
			} catch (Svs2ClientException e) {
				SvsResultData result = new SvsResultData();
				result.m_errno = e.getErrorNo();
				return result;
			}
			
			return pkcs7DetachVerify( b64Pkcs7Data, oriData );
		}
		
		
		/**
		 * 结合原文验签
		 * @param b64Pkcs7Data 签名值（base64 encoded）
		 * @param oriFilename 原文文件路径
		 * @return 错误号
		 */
		public SvsResultData pkcs7DetachVerifyFile( String b64Pkcs7Data, 
				String oriFilename ) {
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
			String certid = null;
			SvsResultData ret = encrypt( RSA_ENCRYPT_MSG_HEAD, oridata, certid );
			return ret;						
		}

		/**
		 * 私钥解密
		 * @param encryptdata 解密所需数据（base64 encoded）
		 * @return SVS2的结果数据
		 */
		public SvsResultData privateDecryptData(byte[] encryptdata){
			String certid = null;
			SvsResultData ret = decrypt( RSA_DECRYPT_MSG_HEAD, encryptdata, certid );
			return ret;
		}

		/**
		 * 公钥加密
		 * @param certPath 证书路径
		 * @param oridata 原文
		 * @return SVS2的结果数据
		 */
		public SvsResultData publicKeyEncryptData(String certPath, byte[] oridata) {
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
			byte[] encryptkey= null;
			if(b64evpdata == null || b64evpdata.length == 0) {}
			else{
				try {
					encryptkey = PKCS7EnvelopUtil.parseEnvelopKey(base64Decode(b64evpdata));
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
			return null;
		}

		/**
		 * 作hash（SHA1）
		 * @param originData 原文数据
		 * @return 返回hash结果
		 * @throws Svs2ClientException
		 * @see digest( originData, hash );
		 */
		public static byte[] digest( byte[] originData ) throws Svs2ClientException {
			return digest( originData, DIGEST_ALGO_SHA1 );
		}
		
		public static byte[] digest(byte[] originData, int hash) throws Svs2ClientException
		{
			if ((originData == null) || (DIGEST_ALGO_SHA1 != hash && DIGEST_ALGO_MD5 != hash)) {
				throw new Svs2ClientException(1001);
			}
			MessageDigest alga = null;
			try
			{
				if (DIGEST_ALGO_SHA1 == hash) {
					alga = MessageDigest.getInstance("SHA-1");
				} else {
					alga = MessageDigest.getInstance("MD5");
				}
			}
			catch (NoSuchAlgorithmException exp)
			{
				throw new Svs2ClientException(1005, exp);
			}
			alga.update(originData, 0, originData.length);

			return alga.digest();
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
		 * base64编码
		 * @param originData 待编码的数据
		 * @return base64编码后的数据
		 */
		public static byte[] base64Encode(byte[] originData) {
			return Base64.encode(originData);
		}

		/**
		 * base64解码
		 * @param base64Data base64编码的数据
		 * @return base64解码后的数据
		 */
		public static byte[] base64Decode(byte[] base64Data) {
			String temp = new String(base64Data);
			temp = temp.replaceAll("\\s*","");
			base64Data = temp.getBytes();
			return Base64.decode(base64Data);
		}
		
		
		/**
		 * 解析p7sign
		 * @param b64P7Data 签名值（base64 encoded）
		 * @return SVS2的结果数据
		 */
		public SvsResultData parsePkcs7( String b64P7Data ) {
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
		 * 解析证书
		 * @param b64cert 抛入的证书（base64 encoded）
		 * @param tag 标签
		 * @return 返回值
		 * @exception Svs2ClientException
		 */
		public String parseX509Cert( String b64cert, String tag ) 
				throws Svs2ClientException {
			byte[] derData = base64Decode( b64cert.getBytes() );
			
			ASN1InputStream bIn = new ASN1InputStream( new ByteArrayInputStream(derData) );
			
			X509CertificateStructure x509cert = null;
			try {
				x509cert = X509CertificateStructure.getInstance(bIn.readObject());				
			} catch (Exception exp) {
				throw new Svs2ClientException( 1008 );
			}
			
			if ( tag.equalsIgnoreCase("DN") )
				return x509cert.getSubject().toString();
			else if ( tag.equalsIgnoreCase("CN") ) {
				X509Name dn = x509cert.getSubject();
				int index = dn.getOIDs().indexOf(X509Name.CN);
				
				return dn.getValues().get(index).toString(); 
			} else if ( tag.equalsIgnoreCase("SN") ) {
				return x509cert.getSerialNumber().getValue().toString();				
			} else if ( tag.equalsIgnoreCase("SN_HEX") ) {
				return x509cert.getSerialNumber().getValue().toString(16);		
			} else if ( tag.equalsIgnoreCase("ISSUER") ) {
				return x509cert.getIssuer().toString();		
			} else if ( tag.equalsIgnoreCase("START") ) {
				return x509cert.getStartDate().getDate().toGMTString();		
		    } else if ( tag.equalsIgnoreCase("END") ) {
		    	return x509cert.getEndDate().getDate().toGMTString();		
			} else 
				throw new Svs2ClientException( 1008 );

		}
		
		/**
		 * 解析证书扩展项
		 * @param b64cert 抛入的证书（base64 encoded）
		 * @param oid OID的值
		 * @return 返回字节组
		 * @exception Svs2ClientException
		 */
		public byte[] parseX509CertExt( String b64cert, String oid ) 
			throws Svs2ClientException{
			byte[] derData = base64Decode( b64cert.getBytes() );
	
			ASN1InputStream bIn = new ASN1InputStream( new ByteArrayInputStream(derData) );
	
			X509CertificateStructure x509cert = null;
			try {
				x509cert = X509CertificateStructure.getInstance(bIn.readObject());			
			} catch (Exception exp) {
				throw new Svs2ClientException( 1008 );
			}
			
			X509Extensions exts = x509cert.getTBSCertificate().getExtensions();
			X509Extension ext = exts.getExtension( new DERObjectIdentifier(oid) );
			
			return ext.getValue().getOctets();
	}
		
		
		/**
		 * 通过socket发送待签数据，并接收服务端的返回结果
		 * @param data 待签数据
		 * @return
		 * @exception
		 */
		protected String sendAndRecv( String data ) 
					throws Svs2ClientException {
			String result = new String( this.sendAndRecv(
										data.getBytes(), 0, data.getBytes().length ) );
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
		
		/**
		 * 获取收到的结果值
		 * @param sResult 服务端发来的数据
		 * @param sField 想要获取的标签
		 * @return
		 */
		protected String getValueFromResult( String sResult, String sField ) {
			if(sResult == null || sField == null) return null;
			String fieldValue = null;
			String beginTag = "<" + sField + ">";
			String endTag = "</" + sField + ">";

			try {
				int nBeginIndex = sResult.indexOf( beginTag);
				if (nBeginIndex == -1)
					fieldValue = null;
				else
				{
					nBeginIndex += beginTag.length();
					int nEndIndex = sResult.indexOf(endTag, nBeginIndex);
					fieldValue = sResult.substring(nBeginIndex, nEndIndex);
				}
			}
			catch (Exception e)
			{
				fieldValue = null;
			}
			return fieldValue;
		}		
		
		/**
		 * 获取错误号
		 */
		protected int getErrorFromResult( String result ) {
			if(result == null) return -1;
			
			int nRet = -2;
			String sRetTag = "<error_no>";
			String sErrorEndTag = "</error_no>";
			
			try {
				int nBeginIndex = result.indexOf(sRetTag);
				if ( nBeginIndex == -1 ) {
					nRet = 0;
				} else {
					nBeginIndex += sRetTag.length();
					int nEndIndex = result.indexOf( sErrorEndTag, nBeginIndex );
					nRet = Integer.parseInt(
						result.substring(nBeginIndex, nEndIndex));
				}
			}
			catch (Exception e) {
				nRet = -2;
			}

			return nRet;
		}
		
		/**
		 * 服务器地址和端口
		 */
		private String m_remote_host = "";
		private int m_remote_port = 0;
		/**
		 * 超时时等待的时间
		 */
		private int m_timeout_sec = 30;

		/*
		 * 连接池
		 */
		private ObjectPool m_sock_pool = null;
		
		/**
		 * hash的置
		 */
		private static int m_default_hash = Svs2ClientHelper.DIGEST_ALGO_SHA1;
		
		/**
		 * 重试次数
		 */
		private static int RE_TRY = 10;
		
		/**
		 * 其他标识
		 */
		private static final boolean LOG_FLAG = false;

		public static final int DIGEST_ALGO_NONE = 	-1;
		public static final int DIGEST_ALGO_HASH_NXY = 3;
		public static final int DIGEST_ALGO_MD5 = 1;
		public static final int DIGEST_ALGO_SHA1 = 2;

		public static final int ORI_LEN = 49149;

		/**
		 * 本地PKCS7签名允许的原文长度上限
		 */
		private static int P7_ATTACH_LEN = 18432;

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
		private static final String PKCS7_VERIFY_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>" +
			"<msg>" + "<msg_head>" +
			"<msg_type>0</msg_type>" +
			"<msg_id>1006</msg_id>" +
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
		private static final String PKCS7_DETACH_VERIFY_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>" +
			"<msg>" + "<msg_head>" +
			"<msg_type>0</msg_type>" +
			"<msg_id>1041</msg_id>" +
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

		/* 国密相关内容 */
		private static final String SM2_VERIFY_SIGN_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>"
				+ "<msg>" +
				"<msg_head>" +
				"<msg_type>0</msg_type>" +
				"<msg_id>1201</msg_id>" +
				"<msg_sn>0</msg_sn>" +
				"<version>1</version>" +
				"</msg_head>";
		private static final String SM2_SIGN_DATE_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>"
				+ "<msg>" +
				"<msg_head>" +
				"<msg_type>0</msg_type>" +
				"<msg_id>1207</msg_id>" +
				"<msg_sn>0</msg_sn>" +
				"<version>1</version>" +
				"</msg_head>";

		/**
		 * 必填列表
		 */
		public static final Hashtable C_Integrity = new Hashtable();
		
		static {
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
		 * 加密证书
		 */
		private static String ENCRYPT_CERT = "";
		
		/**
		 * 本地签名使用的证书和私钥
		 */
		public static PfxStore store;

		public void setPfx_NXY(String pfxFile, String passwd) throws SecretStoreException {
			store = new PfxStore(pfxFile, passwd);
		}

		public SvsResultData pkcs7AttachSign_NXY(byte[] oridata) throws SecretStoreException, PKCS7Exception, CertificateEncodingException{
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
