/*
 * JUnit 3 tests for SvsBase. Only testParseX509Cert has a body: it loads the certificate file
 * named by testSignCert, relative to the working directory. It then parses that certificate two
 * ways, from SvsBase's encoded string and straight from the file, and prints both results. Any
 * exception prints its trace and fails the test.
 */
package com.meltevo.svs.test;

import com.meltevo.svs.SvsBase;

import java.security.cert.X509Certificate;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class SvsBaseTest extends TestCase
{
	/**
	 * Relative path with forward-slash separators, resolved against the working directory.
	 */
	public static String testSignCert	= "cert/test1.cer";

	public static void main(String[] args)
	{
		TestRunner.run(SvsBaseTest.class);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
	}

	protected void tearDown() throws Exception
	{
		super.tearDown();
	}

	public SvsBaseTest(String arg0)
	{
		super(arg0);
	}

	public final void testInitSignCertString()
	{

	}

	public final void testSetCertChecker()
	{

	}

	/*
	 * Test method for 'com.meltevo.svs.SvsBase.checkSignCert()'
	 */
	public final void testCheckSignCert()
	{

	}

	public final void testCheckSignCertX509Certificate()
	{

	}

	public final void testLocalCheckSignCert()
	{

	}

	public final void testRemoteCheckSignCert()
	{

	}

	/*
	 * Test method for 'com.meltevo.svs.SvsBase.parseX509Cert(String)'
	 */
	public final void testParseX509Cert()
	{
		System.out.println("====== testParseX509Cert ======");

		try
		{
			SvsBase base = new SvsBase();
			base.initSignCertFile(testSignCert);

			// Reads back the certificate that initSignCertFile loaded on this instance, so the two
			// calls must happen in this order.
			String szB64Cert = base.getEncodedSignCert();
			X509Certificate cert = SvsBase.parseX509Cert(szB64Cert);
			System.out.println(cert);

			// 解析证书文件
			cert = SvsBase.parseX509CertFile(testSignCert);
			System.out.println(cert);
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
			fail(exp.toString());
		}
	}
}
