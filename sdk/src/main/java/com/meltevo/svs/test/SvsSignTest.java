/*
 * JUnit 3 tests for SvsSign. Each test builds a new signer and loads the keystore in testSignPfx,
 * by path or through an InputStream. It then runs one operation (raw signing, file signing,
 * attached or detached PKCS#7 signing, or a certificate check) and prints the result. Only
 * testSignDataAndVerifyCert fails the test on an exception; the others print the stack trace and
 * return normally, so JUnit counts them as passed. main calls testPkcs7SignData directly, outside
 * any JUnit runner.
 */
package com.meltevo.svs.test;

import com.meltevo.svs.SvsSign;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.X509Certificate;

import junit.framework.TestCase;

public class SvsSignTest extends TestCase
{
	public static String	testSignCert	= "cert/test1.cer";
	public static String	testSignPfx		= "cert/test1.pfx";
	public static String	testSignPfxPw	= "123456";
	/**
	 * Names the same file as testSignPfx, so the file-signing tests sign the keystore file's own
	 * bytes.
	 */
	public static String	testFile		= "cert/test1.pfx";

	public static void main(String[] args)
	{
		// The no-argument constructor leaves the test name unset. That is fine here because the
		// method is called directly and not through a TestRunner.
		SvsSignTest test = new SvsSignTest();
		test.testPkcs7SignData();
	}

	protected void setUp() throws Exception
	{
		super.setUp();
	}

	protected void tearDown() throws Exception
	{
		super.tearDown();
	}

	public SvsSignTest(String arg0)
	{
		super(arg0);
	}

	public SvsSignTest()
	{

	}

	public final void testListAllProviders()
	{

	}

	/**
	 * Test method for
	 * 'com.meltevo.svs.SvsSign.initSignCertAndKey(String, String)'
	 */
	public final void testInitSignCertAndKey()
	{
		System.out.println("====== testInitSignCertAndKey ======");

		SvsSign signer = new SvsSign();
		try
		{
			signer.initSignCertAndKey(testSignPfx, testSignPfxPw);
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
	}

	/**
	 * Test method for
	 * 'com.meltevo.svs.SvsSign.initSignCertAndKey(InputStream, String)'
	 */
	public final void testInitSignCertAndKeyInputStream()
	{
		System.out.println("====== testInitSignCertAndKeyInputStream ======");

		SvsSign signer = new SvsSign();
		try
		{
			InputStream fin = new FileInputStream(testSignPfx);
			// The stream variant is given an open stream and the stream is closed only after the
			// call returns; if it throws, close is skipped.
			signer.initSignCertAndKey(fin, testSignPfxPw);
			fin.close();
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
	}

	/*
	 * Test method for
	 * 'com.meltevo.svs.SvsSign.signData(byte[], int, int)'
	 */
	public final void testSignDatabyteArrayintint()
	{
		System.out.println("====== testSignDatabyteArrayintint ======");

		String szData = "Hello, Example!";
		SvsSign signer = new SvsSign();
		try
		{
			signer.initSignCertAndKey(testSignPfx, testSignPfxPw);
			// Offset 0 and the full length sign the whole array. "Hello, Example!" is 15 bytes in
			// an ASCII-compatible default charset, giving signData(bytes, 0, 15).
			String szRet = signer.signData(szData.getBytes(), 0, szData.getBytes().length);
			System.out.println(szRet);
			String szCert = signer.getEncodedSignCert();
			System.out.println("Sign cert ->");
			System.out.println(szCert);
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
	}

	/*
	 * Test method for 'com.meltevo.svs.SvsSign.signData(byte[])'
	 */
	public final void testSignDataAndVerifyCert()
	{
		System.out.println("====== testSignDataAndVerifyCert ======");

		String szData = "Hello, Example!";
		SvsSign signer = new SvsSign();
		try
		{
			signer.initSignCertAndKey(testSignPfx, testSignPfxPw);
			// 验证签名证书
			int nRet = signer.checkSignCert();
			if (nRet == 0)
				System.out.println("[OK] Verify sign cert OK");
			else
				System.out.println("[ERROR] Verify sign cert ERROR: " + nRet);

			// 签名
			signer.signData(szData.getBytes());

			X509Certificate signCert = signer.getSignCert();
			String dn = signCert.getSubjectDN().getName();
			BigInteger sn = signCert.getSerialNumber();

			System.out.println("Sign cert DN ->");
			System.out.println(dn);

			System.out.println("Sign cert SN ->");
			System.out.println(sn);
		}
		catch (Exception exp)
		{
			System.out.println(exp);
			exp.printStackTrace();
			// The only test in this class that turns an exception into a JUnit failure.
			fail(exp.toString());
		}
	}

	/*
	 * Test method for
	 * 'com.meltevo.svs.SvsSign.signFile(String)'
	 */
	public final void testSignFile()
	{
		System.out.println("====== testSignFile ======");

		SvsSign signer = new SvsSign();
		try
		{
			signer.initSignCertAndKey(testSignPfx, testSignPfxPw);
			String szRet = signer.signFile(testFile);
			System.out.println(szRet);
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
	}

	/*
	 * Test method for
	 * 'com.meltevo.svs.SvsSign.pkcs7SignData(byte[])'
	 */
	public final void testPkcs7SignData()
	{
		System.out.println("====== testPkcs7SignData ======");

		String szData = "Hello, Example!";
		SvsSign signer = new SvsSign();
		try
		{
			InputStream fin = new FileInputStream(testSignPfx);
			signer.initSignCertAndKey(fin, testSignPfxPw);
			fin.close();
			String szRet = signer.pkcs7SignData(szData.getBytes());
			System.out.println(szRet);

			System.out.println("Dump PKCS7");
			// The Base64 text returned by pkcs7SignData is passed straight back in, so the two
			// methods must agree on the encoding.
			SvsSign.dumpPkcs7(szRet);
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
	}

	/*
	 * Test method for
	 * 'com.meltevo.svs.SvsSign.pkcs7DetachSignData(byte[])'
	 */
	public final void testPkcs7DetachSignData()
	{
		System.out.println("====== testPkcs7DetachSignData ======");

		String szData = "Hello, Example!";
		SvsSign signer = new SvsSign();
		try
		{
			signer.initSignCertAndKey(testSignPfx, testSignPfxPw);
			// Same flow as testPkcs7SignData, but loads the keystore by path instead of through a
			// stream.
			String szRet = signer.pkcs7DetachSignData(szData.getBytes());
			System.out.println(szRet);

			System.out.println("Dump PKCS7");
			SvsSign.dumpPkcs7(szRet);
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
	}

	/*
	 * Test method for
	 * 'com.meltevo.svs.SvsSign.pkcs7SignFile(String)'
	 */
	public final void testPkcs7SignFile()
	{
		System.out.println("====== testPkcs7SignFile ======");

		SvsSign signer = new SvsSign();
		try
		{
			signer.initSignCertAndKey(testSignPfx, testSignPfxPw);
			String szRet = signer.pkcs7SignFile(testFile);
			System.out.println(szRet);
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}
	}
}
