/*
 * Exercises X509CertChecker against three certificate files: a signing leaf, the sub-CA that
 * issued it, and a root CA that did not issue it. Each test parses the files it needs with
 * parseX509Cert and passes them, alone or in arrays, to one checker method. A return of 0 counts
 * as success. Results are only printed as [OK] or [ERROR] lines, with no assertions, so a JUnit
 * run fails only when an exception escapes a test. testRemoteCheck also needs a service listening
 * on the loopback address and port it sets.
 */
package com.meltevo.svs.test;

import com.meltevo.svs.X509CertChecker;

import java.security.cert.X509Certificate;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/** 
 * TestCase for X509CertChecker
 */
public class X509CertCheckerTest extends TestCase 
{    
	// test certificates
	public static String testSignCert = "cert/test1.cer";
	/**
	 * Variables named rootCert below hold this sub-CA certificate, and invalidRootCert holds the
	 * root CA from the next path. Paths are relative to the working directory and use forward-slash
	 * separators.
	 */
	public static String testSubCaCert = "cert/TestNewCA.cer";
	public static String testRootCaCert = "cert/TestRootCA.cer";
    
	public static void main(String[] args) 
	{
		// Runs each public test method through the text runner so the class can be started
		// directly; the printed [OK]/[ERROR] lines carry the real outcome, not the runner's
		// summary.
		TestRunner.run(X509CertCheckerTest.class);
    }
    
	protected void setUp() throws Exception 
    {
        super.setUp();
    }

	protected void tearDown() throws Exception 
    {
        super.tearDown();
    }

	/**
	 * Constructor X509CertCheckerTest.
	 * @param name
	 */
	public X509CertCheckerTest(String name) 
	{
		// JUnit 3 passes the test method name here, and TestCase uses it to pick which method to
		// run.
		super(name);
	}
	
	public final void testAddCertChain()
	{
		System.out.println("====== testAddCertChain ======");

		X509Certificate cert = null;
		X509Certificate rootCert = null;
		X509Certificate invalidRootCert = null;
		
		try
		{	// 解析X.509证书
			// If any parse throws, the stack trace is printed and the variables not yet assigned
			// stay null; later calls then receive null.
			cert = X509CertChecker.parseX509Cert(testSignCert);
			rootCert = X509CertChecker.parseX509Cert(testSubCaCert);
			invalidRootCert = X509CertChecker.parseX509Cert(testRootCaCert);
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		
		// Each chain given to addCertChain here is a single CA certificate; the leaf is kept out
		// of both and only handed to localCheck.
		X509Certificate[] certs = {rootCert};
		X509Certificate[] invalidCerts = {invalidRootCert};
		
		X509CertChecker checker = new X509CertChecker();
		
		// 添加根CA证书
		int nRet = checker.addCertChain(certs);
		if(nRet != 0)
		{
			System.out.println("[ERROR] Add cert chain error");			
		}
		
		// 添加无效的根CA证书
		nRet = checker.addCertChain(invalidCerts);
		// The root CA is added even though it did not issue the leaf; a non-zero return is still
		// reported as an error, so this add is expected to succeed.
		if(nRet != 0)
		{
			System.out.println("[ERROR] Add cert chain error");			
		}
		
		// 0 is expected here: the leaf should verify against the CA set built by the two adds
		// above.
		nRet = checker.localCheck(cert);
		if(nRet != 0)
		{
			System.out.println("[ERROR] localCheck failed");
		}
		else
		{
			System.out.println("[OK] localCheck OK");
		}
	}
	
	public final void testCheckCertChain()
	{
		System.out.println("====== testCheckCertChain ======");
		
		X509Certificate cert = null;
		X509Certificate rootCert = null;
		X509Certificate invalidRootCert = null;
		
		try
		{	// 解析X.509证书
			cert = X509CertChecker.parseX509Cert(testSignCert);
			rootCert = X509CertChecker.parseX509Cert(testSubCaCert);
			invalidRootCert = X509CertChecker.parseX509Cert(testRootCaCert);
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		
		// 构造证书链		
		X509Certificate[] certs = {cert, rootCert};
		// Order is subject first, then issuer. The second array pairs the leaf with the root CA,
		// so for it a non-zero return is the pass.
		X509Certificate[] invalidCerts = {cert, invalidRootCert};
		
		// 校验证书链		
		int nRet = X509CertChecker.checkCertChain(certs);
		if(nRet != 0)
		{			
			System.out.println("[ERROR] Cert chain invalid");
		}
		else
		{
			System.out.println("[OK] Cert chain OK");
		}
		
		// 校验无效的证书链
		nRet = X509CertChecker.checkCertChain(invalidCerts);
		if(nRet != 0)
		{
			System.out.println("[OK] Cert chain invalid");			
		}
		else
		{
			System.out.println("[ERROR] Cert chain OK");
		}
	}
	
	public final void testLocalCheck()
	{		
		System.out.println("====== testLocalCheck ======");
		
		X509Certificate cert = null;
		X509Certificate caCert = null;
		X509Certificate rootCert = null;
		
		try
		{	// 解析X.509证书
			cert = X509CertChecker.parseX509Cert(testSignCert);
			caCert = X509CertChecker.parseX509Cert(testSubCaCert);
			rootCert = X509CertChecker.parseX509Cert(testRootCaCert);
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		
		// 待验证的证书链
		X509Certificate[] certs = {caCert, rootCert};
		// {caCert, rootCert} is the full path above the leaf. The root alone is added first and
		// labelled invalid, yet a non-zero return from either add is reported as an error.
		X509Certificate[] invalidCerts = {rootCert};		
		
		X509CertChecker checker = new X509CertChecker();
		
		// 添加无效的证书链
		int nRet = checker.addCertChain(invalidCerts);
		if(nRet != 0)
		{
			System.out.println("[ERROR] Add cert chain error");			
		}
		
		// 添加证书链对象
		nRet = checker.addCertChain(certs);
		if(nRet != 0)
		{
			System.out.println("[ERROR] Add cert chain error");			
		}
		
		// 证书本地验证
		nRet = checker.localCheck(cert);
		// Success requires 0 with both chains registered in the order above.
		if(nRet != 0)
		{
			System.out.println("[ERROR] localCheck failed");
		}
		else
		{
			System.out.println("[OK] localCheck OK");
		}
	}
	
	public final void testRemoteCheck()
	{		
		System.out.println("====== testRemoteCheck ======");
		
		X509Certificate cert = null;
		
		try
		{	// 解析X.509证书
			cert = X509CertChecker.parseX509Cert(testSignCert);
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		
		X509CertChecker checker = new X509CertChecker();
		// 配置远程验证地址
		checker.setRemoteHost("127.0.0.1", 5000);
		// Starts at -1 so that if remoteCheck throws, the ERROR branch below still runs and prints
		// -1.
		int nRet = -1;
		
		try
		{
			// 证书远程验证
			nRet = checker.remoteCheck(cert);			
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		
		if(nRet != 0)
		{
			System.out.println("[ERROR] remoteCheck ERROR: " + nRet);			
		}
		else
		{
			System.out.println("[OK] remoteCheck OK");
		}
	}
	
	public final void testGetXPathValue()
	{
		System.out.println("====== testGetXPathValue ======");
		
		// Builds a message whose /msg/msg_head/msg_id element holds 1000, so 1000 is the value the
		// lookup below should return.
		StringBuffer sbuf = new StringBuffer();
		
		sbuf.append("<msg>");
		sbuf.append("<msg_head>");
		sbuf.append("<msg_type>0</msg_type>");
		sbuf.append("<msg_id>1000</msg_id>");
		sbuf.append("<msg_sn>0</msg_sn>");
		sbuf.append("<version>1</version>");
		sbuf.append("</msg_head>");
		sbuf.append("<msg_body>");
		sbuf.append("<ocsp_flag>0</ocsp_flag>");
		sbuf.append("<crl_flag>1</crl_flag>");
		sbuf.append("</msg_body>");
		sbuf.append("</msg>");
		
		// 解析响应消息中的id字段
		String szRet = X509CertChecker.getXPathValue("/msg/msg_head/msg_id", sbuf.toString());
		// A null return is reported as no value found.
		if(szRet != null)
		{			
			System.out.println("XPath value: " + szRet);
		}
		else
		{
			System.out.println("Cannot get XPath value");
		}
	}

	public final void testCheckCertValidity()
	{
		System.out.println("====== testCheckCertValidity ======");
		
		X509Certificate cert = null;		
		
		try
		{	// 解析X.509证书
			cert = X509CertChecker.parseX509Cert(testSignCert);
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		
		// A failed parse ends the test here rather than passing null to checkCertValidity.
		if(cert == null)
		{
			System.out.println("[ERROR] Cannot parse x509 cert");
			return;
		}
		
		// 验证证书有效性
		int nRet = X509CertChecker.checkCertValidity(cert);
		// Non-zero codes are printed as is, without an [OK] or [ERROR] label.
		if(nRet != 0)
		{			
			System.out.println("Cert is invalid: " + nRet);
		}
		else
		{
			System.out.println("[OK] Cert is valid");
		}
	}
	
	public final void testCheckCertSignature()
	{
		System.out.println("====== testCheckCertSignature ======");
		
		X509Certificate cert = null;
		X509Certificate rootCert = null;
		X509Certificate invalidRootCert = null;
		
		try
		{	// 解析X.509证书
			cert = X509CertChecker.parseX509Cert(testSignCert);
			rootCert = X509CertChecker.parseX509Cert(testSubCaCert);
			invalidRootCert = X509CertChecker.parseX509Cert(testRootCaCert);
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		
		// The first signature check needs both the leaf and its issuer parsed; otherwise the test
		// stops.
		if(cert == null || rootCert == null)
		{
			System.out.println("[ERROR] Cannot parse x509 cert");
			return;
		}
		 
		// 验证签名, public key为上一级证书的公钥
		int nRet = X509CertChecker.checkCertSignature(cert, rootCert.getPublicKey());
		// The leaf was issued by the sub-CA, so its public key must verify the signature and 0 is
		// expected.
		if(nRet != 0)
		{			
			System.out.println("[ERROR] Signature is invalid: " + nRet);
		}
		else
		{
			System.out.println("[OK] Signature is valid");
		}
		
		// 验证无效的签名, public key为一个无效的公钥
		nRet = X509CertChecker.checkCertSignature(cert, invalidRootCert.getPublicKey());
		// The root CA's key did not sign the leaf, so here a non-zero code is the pass.
		if(nRet != 0)
		{
			System.out.println("[OK] Signature is invalid: " + nRet);
		}
		else
		{
			System.out.println("[ERROR] Signature is valid");			
		}
	}
	
	/**测试 验证一级证书*/
	public final void testCheckCert()
	{
		System.out.println("====== testCheckCert ======");
		
		// checkCert takes the issuer first and the subject second. The second call checks the
		// leaf against the root CA, which did not issue it, and it counts as a pass only when that
		// is rejected.
		X509Certificate cert = null;
		X509Certificate rootCert = null;
		X509Certificate invalidRootCert = null;
		
		try
		{	// 解析X.509证书
			cert = X509CertChecker.parseX509Cert(testSignCert);
			rootCert = X509CertChecker.parseX509Cert(testSubCaCert);
			invalidRootCert = X509CertChecker.parseX509Cert(testRootCaCert);
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		
		// 校验证书链		
		int nRet = X509CertChecker.checkCert(rootCert, cert);
		if(nRet != 0)
		{			
			System.out.println("[ERROR] Cert chain invalid");
		}
		else
		{
			System.out.println("[OK] Cert chain OK");
		}
		
		// 校验无效的证书链
		nRet = X509CertChecker.checkCert(invalidRootCert, cert);
		if(nRet != 0)
		{			
			System.out.println("[OK] Cert chain invalid");
		}
		else
		{
			System.out.println("[ERROR] Cert chain OK");
		}
	}
}
