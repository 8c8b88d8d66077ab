/*
 * Validates certificates either against locally registered trusted chains or through a remote SVS
 * server over TCP. addCertChain stores a chain only after each certificate's issuer name and
 * signature check out against the next one. localCheck requires the certificate to be within its
 * dates, directly issued by the first certificate of some stored chain, and that chain to pass
 * checkCertChain at the time of the call. remoteCheck sends the certificate in XML message 1000 to
 * the host and port from setRemoteHost and returns the server's error number. All static checks
 * return 0 or the SvsBase codes.
 */
package com.meltevo.svs;

import java.io.StringReader;
import java.security.PublicKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

import com.meltevo.svs.client.sock.TcpSockClient;

/**
 * 证书验证: 本地按信任的证书链验证, 或由SVS服务器验证
 */
public class X509CertChecker
{
	// 信任的证书链, 每条从签发者到根
	private List<X509Certificate[]>	m_chains		= new ArrayList<X509Certificate[]>();
	/**
	 * Stays null until setRemoteHost is called.
	 */
	private String					m_remote_host	= null;
	private int						m_remote_port	= 0;

	public X509CertChecker()
	{
	}

	/**
	 * 解析证书文件(DER、BASE64或PEM)
	 */
	public static X509Certificate parseX509Cert(String path) throws Exception
	{
		return SvsBase.parseX509CertFile(path);
	}

	/**
	 * 添加一条信任的证书链, 签发者在前, 根在后
	 */
	public int addCertChain(X509Certificate[] chain)
	{
		if (chain == null || chain.length == 0)
			return SvsBase.ERR_ARG;
		for (int i = 0; i < chain.length; i++)
		{
			if (chain[i] == null)
				return SvsBase.ERR_ARG;
		}
		// Dates are not checked when adding, so an expired chain is stored but fails later in
		// localCheck.
		for (int i = 0; i + 1 < chain.length; i++)
		{
			if (checkCert(chain[i + 1], chain[i]) != 0)
				return SvsBase.ERR_CHAIN;
		}
		// The caller's array is stored as is, not copied.
		m_chains.add(chain);
		return 0;
	}

	/**
	 * 证书在有效期内, 且由某条信任的证书链签发
	 */
	public int localCheck(X509Certificate cert)
	{
		if (cert == null)
			return SvsBase.ERR_ARG;
		int ret = checkCertValidity(cert);
		if (ret != 0)
			return ret;
		for (X509Certificate[] chain : m_chains)
		{
			// The chain is rechecked on every call, so a chain that was valid when added can fail
			// once a certificate expires.
			if (checkCert(chain[0], cert) == 0 && checkCertChain(chain) == 0)
				return 0;
		}
		return SvsBase.ERR_CHAIN;
	}

	/**
	 * 验证证书链, 证书在前: 每个证书都在有效期内并由后一个签发
	 */
	public static int checkCertChain(X509Certificate[] chain)
	{
		if (chain == null || chain.length == 0)
			return SvsBase.ERR_ARG;
		for (int i = 0; i < chain.length; i++)
		{
			if (chain[i] == null)
				return SvsBase.ERR_ARG;
			int ret = checkCertValidity(chain[i]);
			// For a chain of 3, i=0 and i=1 check dates plus the link to the next certificate,
			// while i=2 checks only dates. The last certificate's own signature is never verified.
			if (ret == 0 && i + 1 < chain.length)
				ret = checkCert(chain[i + 1], chain[i]);
			if (ret != 0)
				return ret;
		}
		return 0;
	}

	public void setRemoteHost(String host, int port)
	{
		m_remote_host = host;
		m_remote_port = port;
	}

	/**
	 * 由SVS服务器验证证书(消息1000)
	 *
	 * @return 服务器返回的错误号, 0表示证书有效
	 */
	public int remoteCheck(X509Certificate cert) throws Exception
	{
		String req = "<?xml version=\"1.0\" encoding=\"gb2312\"?><msg><msg_head><msg_type>0</msg_type>"
				+ "<msg_id>1000</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head><msg_body><b64_cert>"
				+ Base64.getEncoder().encodeToString(cert.getEncoded())
				+ "</b64_cert><ocsp_flag>0</ocsp_flag><crl_flag>1</crl_flag></msg_body></msg>";
		// Opens a new connection per check and closes it in finally, even if the exchange fails.
		TcpSockClient sock = new TcpSockClient(m_remote_host, m_remote_port, TcpSockClient.DEFAULT_SOCKET_TIMEOUT_SEC);
		String res;
		try
		{
			// Reads until the closing "</msg>" tag arrives.
			res = new String(sock.sendAndRecv(req, "</msg>"), "UTF-8");
		}
		finally
		{
			sock.close();
		}
		// A reply that does not echo msg_id 1000 counts as a parse error.
		if (!"1000".equals(getXPathValue("/msg/msg_head/msg_id", res)))
			return SvsBase.ERR_PARSE;
		String errno = getXPathValue("/msg/msg_body/error_no", res);
		// A missing or empty error_no means success. A non-numeric value throws
		// NumberFormatException.
		return (errno == null || errno.length() == 0) ? 0 : Integer.parseInt(errno.trim());
	}

	/**
	 * @return XPath所指节点的文本, 没有或XML错误返回null
	 */
	public static String getXPathValue(String xpath, String xml)
	{
		try
		{
			// Each call parses the whole XML again, so remoteCheck parses the reply twice.
			Object node = XPathFactory.newInstance().newXPath().evaluate(xpath,
					new InputSource(new StringReader(xml)), javax.xml.xpath.XPathConstants.NODE);
			// getTextContent joins the text of all descendant nodes.
			return node == null ? null : ((org.w3c.dom.Node) node).getTextContent();
		}
		catch (Exception exp)
		{
			return null;
		}
	}

	/**
	 * @return 0 在有效期内, ERR_EXPIRED 已过期, ERR_NOT_YET_VALID 尚未生效
	 */
	public static int checkCertValidity(X509Certificate cert)
	{
		try
		{
			// Compares the validity dates with the current time.
			cert.checkValidity();
			return 0;
		}
		catch (CertificateExpiredException exp)
		{
			return SvsBase.ERR_EXPIRED;
		}
		catch (CertificateNotYetValidException exp)
		{
			return SvsBase.ERR_NOT_YET_VALID;
		}
	}

	/**
	 * 用签发者公钥验证证书签名
	 */
	public static int checkCertSignature(X509Certificate cert, PublicKey issuerKey)
	{
		try
		{
			// Any failure, including an unsupported algorithm, is reported as ERR_SIGN.
			cert.verify(issuerKey);
			return 0;
		}
		catch (Exception exp)
		{
			return SvsBase.ERR_SIGN;
		}
	}

	/**
	 * 验证subject由issuer签发: 签发者名称一致且签名正确
	 */
	public static int checkCert(X509Certificate issuer, X509Certificate subject)
	{
		if (issuer == null || subject == null)
			return SvsBase.ERR_ARG;
		// The name check comes first, so a wrong issuer gives ERR_CHAIN and a bad signature from
		// the right issuer gives ERR_SIGN.
		if (!subject.getIssuerX500Principal().equals(issuer.getSubjectX500Principal()))
			return SvsBase.ERR_CHAIN;
		return checkCertSignature(subject, issuer.getPublicKey());
	}
}
