/*
 * Wraps a shared Svs2ClientHelper so callers can sign and verify data and manage certificates kept
 * by a signing server. initSignServer must run first: it gives the helper the server address, the
 * port and a fixed 30-second timeout, and Disconnect releases the helper. Signing and verifying
 * call helper methods directly. Certificate existence, listing, upload, download and deletion
 * build an XML request from a fixed message head plus a msg_body, send it with sendAndRecv and
 * read tags out of the reply text. DNs are normalised through X509NameUtil and sent
 * Base64-encoded. Most methods report failure as an integer error number, while the two sign
 * methods throw SvsException on a nonzero server error.
 */
package com.meltevo.svs.client;

import com.meltevo.cert.X509NameUtil;
import com.meltevo.svs.client.exception.SvsException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * @brief 封装Svs2ClientHelper里面的接口，供IBPS使用
 * 供java语言使用
 */
public class Svs2IBPSClientHelper extends Svs2ClientHelper {
	/**
	 * Each *_MSG_HEAD holds the XML prologue and the msg_head for one kind of request, and only
	 * msg_id differs between them; requests append a msg_body and the closing </msg> to it.
	 */
	private static final String SIGN_DATA_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>" 
		+"<msg><msg_head><msg_type>0</msg_type><msg_id>1500</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head>";
	
	private static final String VERIFY_SIGN_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>" + 
		"<msg><msg_head><msg_type>0</msg_type><msg_id>1501</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head>";
	
	private static final String PKCS7_DETACH_SIGN_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>" + 
	"<msg><msg_head><msg_type>0</msg_type><msg_id>1502</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head>";
	
	private static final String IS_CERT_EXIST_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>" + 
	"<msg><msg_head><msg_type>0</msg_type><msg_id>1510</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head>";
	
	private static final String GET_CERT_LIST_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>" + 
	"<msg><msg_head><msg_type>0</msg_type><msg_id>1511</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head>";
	
	private static final String UPLOAD_CERT_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>" + 
	"<msg><msg_head><msg_type>0</msg_type><msg_id>1512</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head>";
	
	private static final String DOWNLOAD_CERT_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>" + 
	"<msg><msg_head><msg_type>0</msg_type><msg_id>1513</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head>";
	
	private static final String DEL_CERT_MSG_HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?>" +  
	"<msg><msg_head><msg_type>0</msg_type><msg_id>1514</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head>";
	
	/**
	 * Singleton taken from Svs2ClientHelper.getInstance(); initSignServer configures it, and every
	 * request in this class is sent through it.
	 */
	private Svs2ClientHelper helper =  Svs2ClientHelper.getInstance();
	
	/**
	 * Holder for certificate details, filled by getCertDetail and returned by detachedVerify. As a
	 * non-static inner class it can only be created through an instance of the enclosing class.
	 */
	public class GenericCerificate 
	{
		public String subject;
		public String ser_number;
		public String issuer_subject;
		public String start_time;
		public String end_time;
		public X509Certificate cert;
		/**
		 * Error number copied from the verify call; the other fields are only set when it is 0 and
		 * the returned certificate parsed.
		 */
		public Integer m_errorno;
	}
	
	
	/**
	 * 连接签名服务器，初始化接口，通信超时时间固定为30秒
	 * ip      	服务器ip 地址
	 * port		端口号
	 * password	未使用
	 */
	public void initSignServer(String ip, String port, String password)
	{
		int timeout_sec = 30;
		// Integer.parseInt throws NumberFormatException for a non-numeric port, before the helper
		// is touched.
		int svsPort = Integer.parseInt(port);
		helper.init(ip, svsPort, timeout_sec);
	}
	
	/**
	 * 释放资源
	 */
	public int Disconnect()
	{
		// Returns 0 whatever clean() does.
		helper.clean();
		return 0;
	}
	
	/**
	 * 对原始数据做数字签名
	 * @param originData 用户的原始数据
	 * @param dn 签名证书DN，可为空
	 * @return 签名结果,Base64编码
	 * @throws SvsException 签名失败抛出异常
	 */
	public String rawSign(byte[] originData, String dn ) throws SvsException 
	{
		Svs2ClientHelper.SvsResultData result = new Svs2ClientHelper.SvsResultData();
		String b64CertDN = null;
		// A null or empty DN leaves b64CertDN null, so the sign request names no certificate;
		// otherwise the DN is normalised and then Base64-encoded from its UTF-8 bytes.
		if(dn != null && !"".equals(dn))
		{
			try {
				dn = X509NameUtil.toX509Name(dn).toString();
				b64CertDN = new String( base64Encode(dn.getBytes("UTF-8")));
			} 
			catch (UnsupportedEncodingException e) 
			{
				result.m_errno = 1016;
				// This case returns null instead of throwing, and the error number is set only on
				// the local result.
				return null;
			}
		}
		
		result = helper.sign(SIGN_DATA_MSG_HEAD, originData, null, b64CertDN);
		// A nonzero error becomes an SvsException whose message is the decimal error number; for
		// example, errno 1016 gives the message "1016".
		if (result.m_errno != 0) {
			throw  new SvsException(new Integer(result.m_errno).toString());
		}
		return result.m_b64SignedData;
	}
	
	/**
	 * 校验原始签名内容的签名数据
	 * @param msg 原文数据
	 * @param bondMsg 签名数据
	 * @param dn 签名证书DN，可为空
	 * @return 成功0，失败返回错误码
	 */
	public Integer rawVerify(byte[] msg, String bondMsg, String dn) 
	{
		Svs2ClientHelper.SvsResultData resultData = new  Svs2ClientHelper.SvsResultData();
		String b64CertDN = null;
		
		if(dn != null && !"".equals(dn))
		{
			try {
				dn = X509NameUtil.toX509Name(dn).toString();
				b64CertDN = new String( base64Encode(dn.getBytes("UTF-8")));
			}
			catch ( UnsupportedEncodingException e ) {
				resultData.m_errno = 1016;
			}
		}
		// The caller's Base64 signature goes out with DIGEST_ALGO_NONE, and the result's m_errno
		// is returned unchanged, so 0 means the signature verified.
		resultData = helper.verifySign(VERIFY_SIGN_MSG_HEAD, msg, DIGEST_ALGO_NONE, bondMsg, null, b64CertDN, 1);
		return resultData.m_errno;
	}
	
	
	public  String detachedSign(byte[] msg, String dn) throws SvsException 
	{
		Svs2ClientHelper.SvsResultData ret = new Svs2ClientHelper.SvsResultData();
		String b64CertDN = null;
		
		if(dn != null && !"".equals(dn))
		{
			try {
				dn = X509NameUtil.toX509Name(dn).toString();
				b64CertDN = new String( base64Encode(dn.getBytes("UTF-8")));
			}
			catch ( UnsupportedEncodingException e ) 
			{
				ret.m_errno = 1016;
				return null;
			}
		}
				
		try 
		{
			// msg is replaced by its digest, so the server receives only the hash under the
			// detached-sign head; a digest failure returns null.
			msg = Svs2ClientHelper.digest(msg);
		}
		catch (Svs2ClientException e) 
		{
			ret.m_errno = e.getErrorNo();
			return null;
		}
		
		ret = helper.sign(PKCS7_DETACH_SIGN_MSG_HEAD, msg, null, b64CertDN);
		
		if (ret.m_errno != 0) {
			throw  new SvsException(new Integer(ret.m_errno).toString());
		}
		
		return ret.m_b64SignedData;
	}
	
	
	public GenericCerificate detachedVerify(byte[] msg, String b64SignedData)
	{
		Svs2ClientHelper.SvsResultData ret = new  Svs2ClientHelper.SvsResultData();
		GenericCerificate certificate = new GenericCerificate();
		// The server checks the detached signature against msg, and on success its m_b64SignedCert
		// text is parsed for the certificate details.
		ret = helper.pkcs7DetachVerify(b64SignedData, msg);
		
		if(ret.m_errno == 0)
		{
			certificate	 = getCertDetail(ret.m_b64SignedCert);
		}
		
		// The error number is copied in every case, so callers must test m_errorno before reading
		// the other fields.
		certificate.m_errorno = ret.m_errno;
		return certificate;
	}
	
	

	public int IsCertExist(String b64CertDN) 
	{
		// The argument is already Base64 of a DN: it is decoded, normalised and re-encoded, with
		// the platform default charset instead of the UTF-8 used elsewhere.
		b64CertDN = new String( Svs2ClientHelper.base64Decode(b64CertDN.getBytes()));
		b64CertDN = X509NameUtil.toX509Name(b64CertDN).toString();
		b64CertDN = new String( Svs2ClientHelper.base64Encode(b64CertDN.getBytes()));
		
		Svs2ClientHelper.SvsResultData ret = new Svs2ClientHelper.SvsResultData();
		
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(IS_CERT_EXIST_MSG_HEAD);
		sbuf.append("<msg_body>");
		// CERT_DN_len counts the Base64 characters, not the raw DN; for example, a 24-byte DN
		// encodes to 32 characters.
		sbuf.append("<CERT_DN_len>" + b64CertDN.length() +"</CERT_DN_len>");
		sbuf.append("<CERT_DN>" + b64CertDN + "</CERT_DN>");
		sbuf.append("</msg_body>");
		sbuf.append("</msg>");
		String result = null;
		
		try {
			result = helper.sendAndRecv(sbuf.toString());
		}
		catch (Svs2ClientException e) 
		{
			ret.m_errno = e.getErrorNo();
			return ret.m_errno;
		}
		
		// msg_type为1返回0，为0返回-2；否则返回error_no（error_no为0时返回-1）
		String msgType = super.getValueFromResult(result, "msg_type");
		
		if("1".equals(msgType))
		{
			return 0;
		}
		else if("0".equals(msgType))
		{
			return -2;
		}
		else
		{
			String errorNo = super.getValueFromResult(result, "error_no");
			if("0".equals(errorNo))
			{
				return -1;
			}
			else
			{
				// new Integer throws NumberFormatException if error_no is not a decimal number.
				return new Integer(errorNo);
			}
		}
	}

	public Svs2ClientHelper.SvsResultData GetCertList(int maxCertCnt)
	{
		Svs2ClientHelper.SvsResultData ret = new Svs2ClientHelper.SvsResultData();
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(GET_CERT_LIST_MSG_HEAD);
		sbuf.append("<msg_body>");
		sbuf.append("<MAX_CERT_Count>" + maxCertCnt +"</MAX_CERT_Count>");
		sbuf.append("</msg_body>");
		sbuf.append("</msg>");
		
		String result = null;
		
		try {
			result = helper.sendAndRecv(sbuf.toString());
		}
		catch (Svs2ClientException e) 
		{
			ret.m_errno = e.getErrorNo();
			return ret;
		}
		
		// Any server error returns here with an empty DN list and m_certCnt unchanged.
		int nErrorNo = getErrorFromResult(result);
		if (nErrorNo != 0) 
		{
			ret.m_errno = nErrorNo;
			return ret;
		}
		String dncnt = super.getValueFromResult(result, "DN_Count");
		// DN_Count drives the loop: DNs are read from tags dn1 to dnN and Base64-decoded with the
		// default charset.
		int dnnum = new Integer(dncnt).intValue();
		String dnName = "";
		
		for(int i=1; i<=dnnum; i++)
		{
			dnName = super.getValueFromResult(result, "dn" + i);
			ret.m_certDNs.add( new String (Svs2ClientHelper.base64Decode(dnName.getBytes())));
		}
		
		// 证书数量超过maxCertCnt时以负数返回
		if(dnnum <= maxCertCnt)
		{
			ret.m_certCnt = dnnum;
		}
		else
		{
			// For example, maxCertCnt 5 and DN_Count 7 gives m_certCnt -7, yet all 7 DNs are still
			// added to m_certDNs.
			ret.m_certCnt = -dnnum;
		}
		
		ret.m_errno = 0;
		return ret;
	}

	public Integer uploadCert(String bankID, X509Certificate cert) {
		String certDN = null;
		String b64CertData = null;
		Svs2ClientHelper.SvsResultData ret = new Svs2ClientHelper.SvsResultData();
		
		// A null certificate returns 1008 without contacting the server.
		if(cert != null)
		{
			try {
				b64CertData = new String( base64Encode(cert.getEncoded()));
			} catch (CertificateEncodingException e) {
				ret.m_errno = 1016;
				return ret.m_errno;
			}
		} 
		else
		{
			return 1008;
		}
		try {
			// The DN is read back from the encoded certificate by parseX509Cert and then
			// normalised; a parse failure also returns 1008.
			certDN = super.parseX509Cert (b64CertData,"DN");
			certDN = X509NameUtil.toX509Name(certDN).toString();
		} 
		catch (Svs2ClientException e) {
			ret.m_errno = 1008;
			return ret.m_errno;
		}
		
		StringBuffer sbuf = new StringBuffer();
		if(certDN != null)
		{	
			// Charset.forName supplies UTF-8 here, so no checked encoding exception can arise,
			// unlike getBytes("UTF-8") elsewhere.
			certDN = new String( Svs2ClientHelper.base64Encode(certDN.getBytes(Charset.forName("UTF-8"))));
			
			sbuf.append(UPLOAD_CERT_MSG_HEAD);
			sbuf.append("<msg_body>");
			sbuf.append("<CERT_DN_len>" + certDN.length() +"</CERT_DN_len>");
			sbuf.append("<CERT_DN>" + certDN + "</CERT_DN>");
			sbuf.append("<b64_cert>" + b64CertData + "</b64_cert>");
			sbuf.append("</msg_body>");
			sbuf.append("</msg>");
		}
		
		
		String result = null;
		
		try {
			result = helper.sendAndRecv(sbuf.toString());
		}
		catch (Svs2ClientException e) 
		{
			ret.m_errno = e.getErrorNo();
			return ret.m_errno;
		}
		
		// Returns the server's error number, or 0 on success.
		int nErrorNo = getErrorFromResult(result);
		if (nErrorNo != 0) 
			return nErrorNo;
		return 0;
	}

	public Svs2ClientHelper.SvsResultData downloadCert(String certDN)
	{
		// Starts empty, so a null or empty DN still sends a request, with CERT_DN_len 0 and an
		// empty CERT_DN.
		String b64CertDN = "";
		Svs2ClientHelper.SvsResultData ret = new Svs2ClientHelper.SvsResultData();
		if(certDN != null && !"".equals(certDN))
		{
			try {
				certDN = X509NameUtil.toX509Name(certDN).toString();
				b64CertDN = new String( base64Encode(certDN.getBytes("UTF-8")));
			} 
			catch (UnsupportedEncodingException e) 
			{
				ret.m_errno = 1016;
			}
		}
		
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(DOWNLOAD_CERT_MSG_HEAD);
		sbuf.append("<msg_body>");
		sbuf.append("<CERT_DN_len>" + b64CertDN.length() +"</CERT_DN_len>");
		sbuf.append("<CERT_DN>" + b64CertDN + "</CERT_DN>");
		sbuf.append("</msg_body>");
		sbuf.append("</msg>");
		
		String result = null;
		
		try {
			result = helper.sendAndRecv(sbuf.toString());
		}
		catch (Svs2ClientException e) 
		{
			ret.m_errno = e.getErrorNo();
			return ret;
		}
		
		// A transport or server error returns with m_b64SignedCert unset.
		int nErrorNo = getErrorFromResult(result);
		
		if (nErrorNo != 0) 
		{
			ret.m_errno = nErrorNo;
			return ret;
		}
		
		// The certificate comes back in m_b64SignedCert, the same field detachedVerify parses, so
		// the value can be passed to getCertDetail.
		String b64Cert = super.getValueFromResult(result, "b64_cert");
		ret.m_b64SignedCert = b64Cert;
		ret.m_errno = 0;
		return ret;
	}
	
	public Integer deleteCert(String certDN)
	{
		Svs2ClientHelper.SvsResultData ret = new Svs2ClientHelper.SvsResultData();
		if(certDN != null && !"".equals(certDN))
		{
			try {
				certDN = X509NameUtil.toX509Name(certDN).toString();
				// certDN is overwritten with its Base64 form, so the tags below carry the encoded
				// DN and its length.
				certDN = new String( base64Encode(certDN.getBytes("UTF-8")));
			} 
			catch (UnsupportedEncodingException e) 
			{
				ret.m_errno = 1016;
			}
		}
		
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(DEL_CERT_MSG_HEAD);
		sbuf.append("<msg_body>");
		sbuf.append("<CERT_DN_len>" + certDN.length() +"</CERT_DN_len>");
		sbuf.append("<CERT_DN>" + certDN + "</CERT_DN>");
		sbuf.append("</msg_body>");
		sbuf.append("</msg>");
		
		String result =null;
		
		try {
			result = helper.sendAndRecv(sbuf.toString());
		}
		catch (Svs2ClientException e) 
		{
			ret.m_errno = e.getErrorNo();
			return ret.m_errno;
		}
		
		// Returns the server's error number, or 0 on success.
		int nErrorNo = getErrorFromResult(result);
		
		if ( nErrorNo != 0) 
			return nErrorNo;
		return 0;
	}
	
	
	public GenericCerificate getCertDetail(String base64Cert)
	{
		X509Certificate cert = null;
		GenericCerificate certificate = new GenericCerificate();
		try {
			// The text is Base64-decoded with the helper's base64Decode and parsed as DER through
			// the JDK X.509 CertificateFactory.
			cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(base64Decode(base64Cert.getBytes())));
			
			certificate.cert = cert;
			// Validity dates use the deprecated Date.toLocaleString, so their text depends on the
			// JVM's default locale.
			certificate.end_time =cert.getNotAfter().toLocaleString();
			certificate.start_time =cert.getNotBefore().toLocaleString();
			certificate.issuer_subject =cert.getIssuerDN().getName();
			certificate.ser_number =cert.getSerialNumber().toString();
			certificate.subject = cert.getSubjectDN().toString();
		} 
		catch (CertificateException e) {
			// On a parse failure the stack trace is printed and an object with all fields null is
			// returned; m_errorno is never set here.
			e.printStackTrace();
		}
		return certificate;
	}
	
	
	/**
	 * Round-trip check: parses the embedded Base64 certificate, then prints its re-encoded Base64
	 * and its subject DN.
	 */
	public static void main(String[] args) {
		String cert = 
			"MIIErTCCA5WgAwIBAgIIOygACAAAAEswDQYJKoZIhvcNAQEFBQAwITELMAkGA1UEBhMCQ04xEjAQBgNVBAMMCXN1YmNhX3JzYTAeFw0xMjA2MjgwMjQ3MTZaFw0xNTA2MjgwMjQ3MTZaMCAxCzAJBgNVBAYTAkNOMREwDwYDVQQDDAh0ZXN0U0l0ZTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBALXqiQWejrYIWUAKXxhpX5OuAu7zglGlSs57h1DRhiCLqe1K7kDsMtvKY3kuVmqLcWivNEkbraFikTqr2TF2P/N7DKvJdBGMzpcfFuq6bzPfIbII+zjfYaEkAcUk6Ajno2IObU4xJhMft+VxxGU6gRzYqU8u1AjMqakXWnwLzWnh9I8bTBdMvIbONr7LcMxUsGNPvb4eiwFFKreVV7duFKycBhbqmEwWLiu3os34dn4Oi3whEuBK9NXnNWyigLcNuWqudAYYJFeZiTJZVk8yPHQmicWNZyYiZ/LwW5HGkyzY5cxpDT1Ie8QJhXDfpOePKTucEvbPmct52A7Ras5j+akCAwEAAaOCAegwggHkMB0GA1UdJQQWMBQGCCsGAQUFBwMCBggrBgEFBQcDBDAOBgNVHQ8BAf8EBAMCAMAwEQYJYIZIAYb4QgEBBAQDAgCAMB8GA1UdIwQYMBaAFGGwb2yYL6cK4LRv/h9o2XSkDkYUMIGxBgNVHR8EgakwgaYwgaOggaCggZ2GgZpsZGFwOi8vMTkyLjE2OC44LjE4NjozODkvQ049c3ViY2FfcnNhLENOPXN1YmNhX3JzYSwgT1U9Q1JMRGlzdHJpYnV0ZVBvaW50cywgZGM9a29hbCxkYz1jb20/Y2VydGlmaWNhdGVSZXZvY2F0aW9uTGlzdD9iYXNlP29iamVjdGNsYXNzPWNSTERpc3RyaWJ1dGlvblBvaW50MIGrBggrBgEFBQcBAQSBnjCBmzCBmAYIKwYBBQUHMAKGgYtsZGFwOi8vMTkyLjE2OC44LjE4NjozODkvQ049c3ViY2FfcnNhLENOPXN1YmNhX3JzYSwgT1U9Y0FDZXJ0aWZpY2F0ZXMsIGRjPWtvYWwsZGM9Y29tP2NBQ2VydGlmaWNhdGU/YmFzZT9vYmplY3RDbGFzcz1jZXJ0aWZpY2F0aW9uQXV0aG9yaXR5MB0GA1UdDgQWBBQI25aFLayV+HlwLY0xGzrHYLlLRzANBgkqhkiG9w0BAQUFAAOCAQEApd8kwQkyrd9Cge5xr7I6FiHEt3S9l8/DTsotxfOkLA938+zYtPawRkaWxLk6xaLtOORGgD7fPBMb0vbyl1meXUfNfZUA9TbpvRtCOYnXtIC1hKuQxjtijcgPOB0WxXKcMoAKBLpeooNwNWNZOJbKWAHFCKeVLh+NxJMc30PWHt9ztoV7Mbkl/XX7kgqsLVAOn1J1HC+s4KMHSvBvmi9+UibgvzsYdqYJjPXBh3mYZQX3u/NM1umjc1JT5zxzk+OfwzUBmDxyIcM5mOG06Nst7/Ln7NCBRwD+VgQv9z+WZI/aeH16iZj6Ab5bG6Kg0sXJLXq/5anEDNhRKl8DMf6RsQ==";
		
		X509Certificate cert1;
		try {
		// Uses the same decode-and-parse steps as getCertDetail, so a failure there shows up here
		// as a CertificateException.
		cert1 = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(base64Decode(cert.getBytes())));
		System.out.println(new String( base64Encode(cert1.getEncoded())));
		
		System.out.println(cert1.getSubjectDN().getName());
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		
	}

}
