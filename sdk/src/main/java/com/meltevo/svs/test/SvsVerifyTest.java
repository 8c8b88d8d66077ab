/*
 * Exercises SvsVerify signature checks and X509CertChecker chain checks on fixed Base64 signatures
 * and certificate files under cert/. Each test builds a fresh SvsVerify, usually loads a signer
 * certificate with initSignCertFile, calls one verify method and treats a return of 0 as success.
 * The PKCS#7 tests then parse the same envelope with the JDK's internal PKCS7 class and compare
 * its first certificate, and sometimes its embedded content, with what SvsVerify holds. Results
 * are only printed as [OK] or [ERROR] lines and every exception is caught and printed, so a JUnit
 * run reports no failure from a bad verification and the console output has to be read.
 */
package com.meltevo.svs.test;

import com.meltevo.svs.SvsVerify;
import com.meltevo.svs.X509CertChecker;

import java.security.cert.X509Certificate;

import junit.framework.TestCase;

import java.util.Base64;
import sun.security.pkcs.PKCS7;

public class SvsVerifyTest extends TestCase {

	/**
	 * All paths are relative to the working directory and use forward-slash separators, which
	 * resolve as directories on every platform.
	 */
	public static String testSignCert = "cert/test1.cer";
	/**
	 * Used by initSignCertFile in most tests and passed as the certificate path to the static
	 * SvsVerify.verify; testSignCert is used only by testVerifyFileSign.
	 */
	public static String testSignCertB64 = "cert/test1B64.cer";
	/**
	 * Passed to verifyFileSign as the file whose contents the signature in testVerifyFileSign is
	 * checked against.
	 */
	public static String testFile = "cert/test1.pfx";
	/**
	 * Loaded with testRootCaCert in testVerifySignCert and placed first in the chain given to
	 * addCertChain.
	 */
	public static String testSubCaCert = "cert/TestNewCA.cer";
	public static String testRootCaCert = "cert/TestRootCA.cer";
	/**
	 * Read by verifyPkcs7SignFile as the signed content, so it must hold exactly the bytes the
	 * envelope in testVerifyPkcs7SignFile was made over.
	 */
	public static String testOriginFile = "cert/origin.txt";
	
	/**
	 * 获取PKCS7数字信封中的原文数据
	 * @param strP7B64Data P7数字信封（BASE64编码格式）
	 * @return 签名包含的原文数据
	 * @throws Exception
	 */
	public static byte[] getPkcs7OriginData(String strP7B64Data) throws Exception{
		// 采用sun API解析P7数字信封
		Base64.Decoder b64Dec = Base64.getMimeDecoder();
		// The MIME decoder skips line separators and other characters outside the Base64 alphabet,
		// so wrapped input, such as the output of getPkcs7SignCertB64, decodes here too.
		PKCS7 p7 =	new PKCS7(b64Dec.decode(strP7B64Data));
		
		if(null != p7){
			// Returns the content carried inside the envelope's ContentInfo, the data that was
			// signed when it is embedded.
			return p7.getContentInfo().getContentBytes();
		}
		
		return null;
	}
	
	/**
	 * 获取PKCS7数字信封中的签名证书
	 * @param strP7B64Data 待解析的P7数字信封（BASE64编码格式）
	 * @return 证书数据（BASE64编码格式）
	 * @throws Exception
	 */
	public static String getPkcs7SignCertB64(String strP7B64Data) throws Exception{
		// 采用sun API解析P7数字信封
		PKCS7 p7 = new PKCS7(Base64.getMimeDecoder().decode(strP7B64Data));
		if(null == p7){
			throw new IllegalArgumentException();
		}
		
		// 获取pkcs7证书数据
		X509Certificate[] certs = p7.getCertificates();
		// An envelope with no certificate set is reported as an IllegalArgumentException without a
		// message rather than as a null return.
		if(null == certs || 0 == certs.length){
			throw new IllegalArgumentException();
		}
		
		// 获取签名证书，并以BASE64编码格式返回
		byte[] dercert = certs[0].getEncoded();
		
		// The MIME encoder breaks its output into lines of at most 76 characters joined by CRLF,
		// so the returned text spans several lines and should be decoded with a MIME decoder, not
		// the basic one.
		return Base64.getMimeEncoder().encodeToString(dercert);
	}
	
    /**
     * Runs the static chain test first and then checks one more envelope outside JUnit, printing
     * the raw return code, the embedded content and the first certificate.
     */
    public static void main(String[] args){
    	testVerifySignCert();

    	String szSignedData = "MIIFSAYJKoZIhvcNAQcCoIIFOTCCBTUCAQExCTAHBgUrDgMCGjAbBgkqhkiG" +
		"9w0BBwGgDgQMSGVsbG8sIEtvYWwhoIIEFTCCBBEwggN6oAMCAQICDAWHxTWn" +
		"0RMUr3kC3DANBgkqhkiG9w0BAQUFADBOMQ0wCwYDVQQGHgQAQwBOMQ0wCwYD" +
		"VQQIHgQAUwBIMREwDwYDVQQKHggASwBPAEEATDEbMBkGA1UEAx4SAFQAZQBz" +
		"AHQATgBlAHcAQwBBMB4XDTA2MDYwNzAzMTAyMloXDTA4MDYwNjAzMTAyMlow" +
		"ggEbMQ0wCwYDVQQGHgROLVb9MQ0wCwYDVQQIHgQAYgBqMQ0wCwYDVQQHHgQA" +
		"agBiMRMwEQYDVQQKHgoAYwBhAHMAaQBjMRUwEwYDVQQLHgwAcwBlAGMAbwBu" +
		"AGQxOzA5BgkqhkiG9w0BCQEeLAB0AGUAcwB0AHcAaQBuAGQAYwBoAGkAbABs" +
		"AEAAawBvAGEAbAAuAGMAbwBtMSMwIQYDVQQqHhoAdABlAHMAdAB3AGkAbgBk" +
		"AGMAaABpAGwAbDEtMCsGA1UEAR4kADEAMQAxADEAMQAxADEAMQAxADEAMQAx" +
		"ADEAMQAxADEAMQAxMS8wLQYDVQQDHiYAdABlAHMAdAB3AGkAbgBkAGMAaABp" +
		"AGwAbAA5ADIANgAwADcAMzCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEA" +
		"tC2ZBnFsAvhbO1fF7W5oCKmK/oRRzMzzDrGRZnpT9vffLE86PS/L4h6ZwOEH" +
		"XBy7ZE9M1KK9FQbpE+Lr3o0cUdpi0xSV8ajbMD4/e0v9e1Xr/S9Y01U3z3Do" +
		"42VMM3w5c+ZtOOhBso6WmPi4YeOtWrN1/oKsQwnEOpb8mimToT0CAwEAAaOC" +
		"ASMwggEfMA8GA1UdEwEBAAQFMAMBAQAwDgYDVR0PAQEABAQDAgDoMBYGA1Ud" +
		"JQEBAAQMMAoGCCsGAQUFBwMCMCIGA1UdIwEBAAQYMBaAFDAq8PZqtpijBkgW" +
		"x4jF8FYo9GMfME0GA1UdHwEBAARDMEEwP6A9oDuGOWh0dHA6Ly8xOTIuMTY4" +
		"LjIxMC4yMzk6ODEvZG93bmxvYWQvZW50aXR5aWQxNGdyb3VwaWQwLmNybDBP" +
		"BggrBgEFBQcBAQEBAARAMD4wPAYIKwYBBQUHMAKGMGh0dHA6Ly8xOTIuMTY4" +
		"LjIxMC4yMzk6ODEvZG93bmxvYWQvVGVzdE5ld0NBLmNlcjAgBgNVHQ4BAQAE" +
		"FgQUr/5cFObjx3tuvTDu+JlrTDnlPWswDQYJKoZIhvcNAQEFBQADgYEARHQ5" +
		"6NyLPZALz9frgPyu12L46lpCXCRGvyZFhu8qWNuskKWHSim6zobOVzfenqst" +
		"DxkvOI2K5UcHc13OO+N3UQ/UB2GLQ5Z+O3rlcWPuyD3IB8xLvcVxLJdNyhCp" +
		"7p9Edmg24E0nvIvsAS3P69FMoUwlyt4oM/cBj6SsHXyY7H4xge4wgesCAQEw" +
		"TTA9MRIwEAYDVQQDDAlUZXN0TmV3Q0ExDTALBgNVBAoMBEtPQUwxCzAJBgNV" +
		"BAgMAlNIMQswCQYDVQQGEwJDTgIMBYfFNafRExSveQLcMAcGBSsOAwIaMAsG" +
		"CSqGSIb3DQEBAQSBgJsLdiVi4UceJ1+zx7/H1+a19IdT28cL7tkiCXOdgoFN" +
		"NmXfr09Fut66sDODXc9psh0Z5H+lpQKTgplh7OpVcNNsKTphPg95aZCrRMzR" +
		"Y+Jz/nV/1RQXis9tCY4hCDTJmnxB4uc7DBRS9u6QzR7Qjd2hc52uJZACmA8U" +
		"1JtWFsBp";

    	
    	// No certificate file is loaded on this instance before verifyPkcs7Sign, unlike the JUnit
    	// tests, so the check runs only on what the envelope and the given data supply.
    	SvsVerify very = new SvsVerify();
    	String szData = "Hello, Acme!";
        // getBytes uses the platform default charset, so the bytes compared with the signed
        // content depend on it.
        int nret = very.verifyPkcs7Sign(szData.getBytes(), szSignedData);
        
        // The code is printed as is, with no [OK]/[ERROR] reading; 0 is the success value in the
        // other tests.
        System.out.println(nret);
        
        // 取签名原文
        try{
        	// 获取原文
        	byte[] oridata = getPkcs7OriginData(szSignedData);
        	// Decoded with the default charset, so non-ASCII content may print differently on
        	// another platform.
        	System.out.println(new String(oridata));
        	
        	// 获取签名证书
        	String b64cert = getPkcs7SignCertB64(szSignedData);
        	// Prints the first certificate as multi-line MIME Base64.
        	System.out.println(b64cert);
        }catch(Exception exp){
        	exp.printStackTrace();
        }
    }
    
	/**
	 * JUnit 3 constructor; arg0 is the name of the test method this instance runs.
	 */
	public SvsVerifyTest(String arg0) {
		super(arg0);
	}

	/*
	 * @see TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	/*
	 * @see TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	/**
	 * Checks a signature value given without a PKCS#7 wrapper, then prints the loaded certificate.
	 */
	public final void testVerifySignbyteArrayintintString() {
		System.out.println("====== testVerifySignbyteArrayintintString ======");

    	String szData = "Hello, Acme!";
    	// This text goes to verifySign rather than a PKCS#7 method, so the signer's certificate
    	// has to come from the file loaded by initSignCertFile.
    	String szSignedData = "mwt2JWLhRx4nX7PHv8fX5rX0h1Pbxwvu2SIJc52CgU02Zd+vT0W63rqwM4Ndz2myHRnkf6WlApOCmWHs6lVw02wpOmE+D3lpkKtEzNFj4nP+dX/VFBeKz20JjiEINMmafEHi5zsMFFL27pDNHtCN3aFzna4lkAKYDxTUm1YWwGk=";
    	
    	SvsVerify very = new SvsVerify();
    	
    	try{
        	// Must come before verifySign and getEncodedSignCert, which both work on the
        	// certificate this call loads into very.
        	very.initSignCertFile(testSignCertB64);
        	
        	int nRet = very.verifySign(szData.getBytes(), szSignedData);
        	if(0 == nRet){
        		System.out.println("[OK] Verify Return OK");
        	}else{
        		System.out.println("[ERROR] Verify Return ERROR: " + nRet);
        	}
        	
        	// Reads back the certificate loaded from testSignCertB64 in the encoded form SvsVerify
        	// returns.
        	String szCert = very.getEncodedSignCert();
        	System.out.println("Sign Cert ->");
        	System.out.println(szCert);
    	}catch(Exception exp){
    		exp.printStackTrace();
    	}
	}

	/**
	 * Checks a signature over the contents of testFile twice, once expecting success and once
	 * expecting rejection of an altered signature.
	 */
	public final void testVerifyFileSign() {
		System.out.println("====== testVerifyFileSign ======");

    	String szSignedData = "NHfYITR77Ls0vhVzAlrGC32CeEdITrEAkVmNQVxoPYtR7trliar6CR+Y2ZxYgGn0oJ2+XmKvBsFcERckGsgt2uoA1ZVrGzjrlwzNdD/NtDUlnyoc3BlMNJ8vq/JkDzdhWoUufMchjTITgVsBXwCBQ9pGvNdVN4bkyxvABeqdrPg=";
    	
    	// 签名失败数据
    	String szInvalidSignedData = szSignedData.substring(1);
    	
    	SvsVerify very = new SvsVerify();
    	
    	try{
        	// Loads testSignCert rather than the B64 file; both paths are accepted by
        	// initSignCertFile in these tests.
        	very.initSignCertFile(testSignCert);

        	// Verifies against the bytes of testFile, not an in-memory string.
        	int nRet = very.verifyFileSign(testFile, szSignedData);
        	if(0 == nRet){
        		System.out.println("[OK] Verify Return OK");
        	}else{
        		System.out.println("[ERROR] Verify Return ERROR: " + nRet);
        	}
        	
        	// szInvalidSignedData drops the first character, which shifts every later Base64 group
        	// by one position, so the text either no longer decodes or decodes to other bytes;
        	// here a nonzero code is the expected outcome and 0 is reported as the error.
        	nRet = very.verifyFileSign(testFile, szInvalidSignedData);
        	if(0 == nRet){
        		System.out.println("[ERROR] Verify Return OK ");
        	}else{
        		System.out.println("[OK] Verify Return ERROR: " + nRet);
        	}
    	}catch(Exception exp){
    		System.out.println(exp);
    		exp.printStackTrace();
    	}
	}
	
	/**
	 * 验证P7分离式数字签名测试
	 */
	public final void testVerifyPkcs7DetachSign() {
		// The original data is not taken from the envelope; it is passed separately to
		// verifyPkcs7Sign.
		System.out.println("====== testVerifyPkcs7DetachSign ======");

		String szData = "Hello, Acme!";
		String szSignedData = "MIIFOAYJKoZIhvcNAQcCoIIFKTCCBSUCAQExCTAHBgUrDgMCGjALBgkqhkiG"
			+ "9w0BBwGgggQVMIIEETCCA3qgAwIBAgIMBYfFNafRExSveQLcMA0GCSqGSIb3"
			+ "DQEBBQUAME4xDTALBgNVBAYeBABDAE4xDTALBgNVBAgeBABTAEgxETAPBgNV"
			+ "BAoeCABLAE8AQQBMMRswGQYDVQQDHhIAVABlAHMAdABOAGUAdwBDAEEwHhcN"
			+ "MDYwNjA3MDMxMDIyWhcNMDgwNjA2MDMxMDIyWjCCARsxDTALBgNVBAYeBE4t"
			+ "Vv0xDTALBgNVBAgeBABiAGoxDTALBgNVBAceBABqAGIxEzARBgNVBAoeCgBj"
			+ "AGEAcwBpAGMxFTATBgNVBAseDABzAGUAYwBvAG4AZDE7MDkGCSqGSIb3DQEJ"
			+ "AR4sAHQAZQBzAHQAdwBpAG4AZABjAGgAaQBsAGwAQABrAG8AYQBsAC4AYwBv"
			+ "AG0xIzAhBgNVBCoeGgB0AGUAcwB0AHcAaQBuAGQAYwBoAGkAbABsMS0wKwYD"
			+ "VQQBHiQAMQAxADEAMQAxADEAMQAxADEAMQAxADEAMQAxADEAMQAxMS8wLQYD"
			+ "VQQDHiYAdABlAHMAdAB3AGkAbgBkAGMAaABpAGwAbAA5ADIANgAwADcAMzCB"
			+ "nzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAtC2ZBnFsAvhbO1fF7W5oCKmK"
			+ "/oRRzMzzDrGRZnpT9vffLE86PS/L4h6ZwOEHXBy7ZE9M1KK9FQbpE+Lr3o0c"
			+ "Udpi0xSV8ajbMD4/e0v9e1Xr/S9Y01U3z3Do42VMM3w5c+ZtOOhBso6WmPi4"
			+ "YeOtWrN1/oKsQwnEOpb8mimToT0CAwEAAaOCASMwggEfMA8GA1UdEwEBAAQF"
			+ "MAMBAQAwDgYDVR0PAQEABAQDAgDoMBYGA1UdJQEBAAQMMAoGCCsGAQUFBwMC"
			+ "MCIGA1UdIwEBAAQYMBaAFDAq8PZqtpijBkgWx4jF8FYo9GMfME0GA1UdHwEB"
			+ "AARDMEEwP6A9oDuGOWh0dHA6Ly8xOTIuMTY4LjIxMC4yMzk6ODEvZG93bmxv"
			+ "YWQvZW50aXR5aWQxNGdyb3VwaWQwLmNybDBPBggrBgEFBQcBAQEBAARAMD4w"
			+ "PAYIKwYBBQUHMAKGMGh0dHA6Ly8xOTIuMTY4LjIxMC4yMzk6ODEvZG93bmxv"
			+ "YWQvVGVzdE5ld0NBLmNlcjAgBgNVHQ4BAQAEFgQUr/5cFObjx3tuvTDu+Jlr"
			+ "TDnlPWswDQYJKoZIhvcNAQEFBQADgYEARHQ56NyLPZALz9frgPyu12L46lpC"
			+ "XCRGvyZFhu8qWNuskKWHSim6zobOVzfenqstDxkvOI2K5UcHc13OO+N3UQ/U"
			+ "B2GLQ5Z+O3rlcWPuyD3IB8xLvcVxLJdNyhCp7p9Edmg24E0nvIvsAS3P69FM"
			+ "oUwlyt4oM/cBj6SsHXyY7H4xge4wgesCAQEwTTA9MRIwEAYDVQQDDAlUZXN0"
			+ "TmV3Q0ExDTALBgNVBAoMBEtPQUwxCzAJBgNVBAgMAlNIMQswCQYDVQQGEwJD"
			+ "TgIMBYfFNafRExSveQLcMAcGBSsOAwIaMAsGCSqGSIb3DQEBAQSBgJsLdiVi"
			+ "4UceJ1+zx7/H1+a19IdT28cL7tkiCXOdgoFNNmXfr09Fut66sDODXc9psh0Z"
			+ "5H+lpQKTgplh7OpVcNNsKTphPg95aZCrRMzRY+Jz/nV/1RQXis9tCY4hCDTJ"
			+ "mnxB4uc7DBRS9u6QzR7Qjd2hc52uJZACmA8U1JtWFsBp";
		
		SvsVerify very = new SvsVerify();
		
		try{
        	// Loads the expected signer certificate so that getSignCert can be compared with the
        	// envelope's certificate after verification.
        	very.initSignCertFile(testSignCertB64);
			
			// 0 means the envelope's signature matched szData's bytes.
			int nRet = very.verifyPkcs7Sign(szData.getBytes(), szSignedData);
			if(0 == nRet){
				System.out.println("[OK] Verify Return OK");
			}else{
				System.out.println("[ERROR] Verify Return ERROR: " + nRet);
			}
			
			// 采用sun API解析P7数字信封
			PKCS7 p7 =	new PKCS7(SvsVerify.base64Decode(szSignedData));
			
			X509Certificate[] certs = p7.getCertificates();
			// The first certificate in the envelope's set is taken as the signer's, the same
			// choice getPkcs7SignCertB64 makes; an empty set would throw here and be caught below.
			X509Certificate cert = certs[0];
			
			// Certificate.equals compares the encoded forms, so this passes only if the envelope's
			// certificate is byte-identical to the one SvsVerify holds.
			if(cert.equals(very.getSignCert())){
				System.out.println("[OK] Verify OK: cert matched");
			}else{
				System.out.println("[ERROR] Verify ERROR: cert dismattched");
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}
	
	/**
	 * 验证P7组合式数字签名测试
	 */
	public final void testVerifyPkcs7Sign() {
		// Checks an envelope that embeds its content, then confirms both the embedded content and
		// the certificate.
		System.out.println("====== testVerifyPKCS7Sign ======");

		String szData = "Hello, Acme!";
		String szSignedData = "MIIFSAYJKoZIhvcNAQcCoIIFOTCCBTUCAQExCTAHBgUrDgMCGjAbBgkqhkiG"
			+ "9w0BBwGgDgQMSGVsbG8sIEtvYWwhoIIEFTCCBBEwggN6oAMCAQICDAWHxTWn"
			+ "0RMUr3kC3DANBgkqhkiG9w0BAQUFADBOMQ0wCwYDVQQGHgQAQwBOMQ0wCwYD"
			+ "VQQIHgQAUwBIMREwDwYDVQQKHggASwBPAEEATDEbMBkGA1UEAx4SAFQAZQBz"
			+ "AHQATgBlAHcAQwBBMB4XDTA2MDYwNzAzMTAyMloXDTA4MDYwNjAzMTAyMlow"
			+ "ggEbMQ0wCwYDVQQGHgROLVb9MQ0wCwYDVQQIHgQAYgBqMQ0wCwYDVQQHHgQA"
			+ "agBiMRMwEQYDVQQKHgoAYwBhAHMAaQBjMRUwEwYDVQQLHgwAcwBlAGMAbwBu"
			+ "AGQxOzA5BgkqhkiG9w0BCQEeLAB0AGUAcwB0AHcAaQBuAGQAYwBoAGkAbABs"
			+ "AEAAawBvAGEAbAAuAGMAbwBtMSMwIQYDVQQqHhoAdABlAHMAdAB3AGkAbgBk"
			+ "AGMAaABpAGwAbDEtMCsGA1UEAR4kADEAMQAxADEAMQAxADEAMQAxADEAMQAx"
			+ "ADEAMQAxADEAMQAxMS8wLQYDVQQDHiYAdABlAHMAdAB3AGkAbgBkAGMAaABp"
			+ "AGwAbAA5ADIANgAwADcAMzCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEA"
			+ "tC2ZBnFsAvhbO1fF7W5oCKmK/oRRzMzzDrGRZnpT9vffLE86PS/L4h6ZwOEH"
			+ "XBy7ZE9M1KK9FQbpE+Lr3o0cUdpi0xSV8ajbMD4/e0v9e1Xr/S9Y01U3z3Do"
			+ "42VMM3w5c+ZtOOhBso6WmPi4YeOtWrN1/oKsQwnEOpb8mimToT0CAwEAAaOC"
			+ "ASMwggEfMA8GA1UdEwEBAAQFMAMBAQAwDgYDVR0PAQEABAQDAgDoMBYGA1Ud"
			+ "JQEBAAQMMAoGCCsGAQUFBwMCMCIGA1UdIwEBAAQYMBaAFDAq8PZqtpijBkgW"
			+ "x4jF8FYo9GMfME0GA1UdHwEBAARDMEEwP6A9oDuGOWh0dHA6Ly8xOTIuMTY4"
			+ "LjIxMC4yMzk6ODEvZG93bmxvYWQvZW50aXR5aWQxNGdyb3VwaWQwLmNybDBP"
			+ "BggrBgEFBQcBAQEBAARAMD4wPAYIKwYBBQUHMAKGMGh0dHA6Ly8xOTIuMTY4"
			+ "LjIxMC4yMzk6ODEvZG93bmxvYWQvVGVzdE5ld0NBLmNlcjAgBgNVHQ4BAQAE"
			+ "FgQUr/5cFObjx3tuvTDu+JlrTDnlPWswDQYJKoZIhvcNAQEFBQADgYEARHQ5"
			+ "6NyLPZALz9frgPyu12L46lpCXCRGvyZFhu8qWNuskKWHSim6zobOVzfenqst"
			+ "DxkvOI2K5UcHc13OO+N3UQ/UB2GLQ5Z+O3rlcWPuyD3IB8xLvcVxLJdNyhCp"
			+ "7p9Edmg24E0nvIvsAS3P69FMoUwlyt4oM/cBj6SsHXyY7H4xge4wgesCAQEw"
			+ "TTA9MRIwEAYDVQQDDAlUZXN0TmV3Q0ExDTALBgNVBAoMBEtPQUwxCzAJBgNV"
			+ "BAgMAlNIMQswCQYDVQQGEwJDTgIMBYfFNafRExSveQLcMAcGBSsOAwIaMAsG"
			+ "CSqGSIb3DQEBAQSBgJsLdiVi4UceJ1+zx7/H1+a19IdT28cL7tkiCXOdgoFN"
			+ "NmXfr09Fut66sDODXc9psh0Z5H+lpQKTgplh7OpVcNNsKTphPg95aZCrRMzR"
			+ "Y+Jz/nV/1RQXis9tCY4hCDTJmnxB4uc7DBRS9u6QzR7Qjd2hc52uJZACmA8U"
			+ "1JtWFsBp";

		SvsVerify very = new SvsVerify();
		
		try{
        	very.initSignCertFile(testSignCertB64);
			
			// szData is still passed in full, so the signature is checked against these bytes, not
			// only against the embedded content.
			int nRet = very.verifyPkcs7Sign(szData.getBytes(), szSignedData);
			if(0 == nRet){
				System.out.println("[OK] Verify Return OK");
			}else{
				System.out.println("[ERROR] Verify Return ERROR: " + nRet);
			}
			
			// 采用sun API解析P7数字信封
			PKCS7 p7 =	new PKCS7(SvsVerify.base64Decode(szSignedData));
			
			// 获取签名原文
			String strOri = new String(p7.getContentInfo().getContentBytes());

			// Prints the content decoded with the default charset before comparing it.
			System.out.println(strOri);
			// Compared as strings, so the check depends on the default charset decoding the
			// embedded bytes back to szData.
			if(strOri.equals(szData)){
				System.out.println("[OK] Verify OK: data matched");
			}else{
				System.out.println("[ERROR] Verify ERROR: data dismattched");
			}
			
			// 获取签名证书
			X509Certificate[] certs = p7.getCertificates();
			X509Certificate cert = certs[0];
			
			if(cert.equals(very.getSignCert())){
				System.out.println("[OK] Verify OK: cert matched");
			}else{
				System.out.println("[ERROR] Verify ERROR: cert dismattched");
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}
	
	/**
	 * 验证P7文件组合式数字签名认证测试
	 */
	public final void testVerifyPkcs7SignFile() {
		// Same kind of envelope as testVerifyPkcs7Sign, but the data is read from testOriginFile
		// instead of a string.
		System.out.println("====== testVerifyPKCS7SignFile ======");

		String szSignedData = "MIIFSAYJKoZIhvcNAQcCoIIFOTCCBTUCAQExCTAHBgUrDgMCGjAbBgkqhkiG"
			+ "9w0BBwGgDgQMSGVsbG8sIEtvYWwhoIIEFTCCBBEwggN6oAMCAQICDAWHxTWn"
			+ "0RMUr3kC3DANBgkqhkiG9w0BAQUFADBOMQ0wCwYDVQQGHgQAQwBOMQ0wCwYD"
			+ "VQQIHgQAUwBIMREwDwYDVQQKHggASwBPAEEATDEbMBkGA1UEAx4SAFQAZQBz"
			+ "AHQATgBlAHcAQwBBMB4XDTA2MDYwNzAzMTAyMloXDTA4MDYwNjAzMTAyMlow"
			+ "ggEbMQ0wCwYDVQQGHgROLVb9MQ0wCwYDVQQIHgQAYgBqMQ0wCwYDVQQHHgQA"
			+ "agBiMRMwEQYDVQQKHgoAYwBhAHMAaQBjMRUwEwYDVQQLHgwAcwBlAGMAbwBu"
			+ "AGQxOzA5BgkqhkiG9w0BCQEeLAB0AGUAcwB0AHcAaQBuAGQAYwBoAGkAbABs"
			+ "AEAAawBvAGEAbAAuAGMAbwBtMSMwIQYDVQQqHhoAdABlAHMAdAB3AGkAbgBk"
			+ "AGMAaABpAGwAbDEtMCsGA1UEAR4kADEAMQAxADEAMQAxADEAMQAxADEAMQAx"
			+ "ADEAMQAxADEAMQAxMS8wLQYDVQQDHiYAdABlAHMAdAB3AGkAbgBkAGMAaABp"
			+ "AGwAbAA5ADIANgAwADcAMzCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEA"
			+ "tC2ZBnFsAvhbO1fF7W5oCKmK/oRRzMzzDrGRZnpT9vffLE86PS/L4h6ZwOEH"
			+ "XBy7ZE9M1KK9FQbpE+Lr3o0cUdpi0xSV8ajbMD4/e0v9e1Xr/S9Y01U3z3Do"
			+ "42VMM3w5c+ZtOOhBso6WmPi4YeOtWrN1/oKsQwnEOpb8mimToT0CAwEAAaOC"
			+ "ASMwggEfMA8GA1UdEwEBAAQFMAMBAQAwDgYDVR0PAQEABAQDAgDoMBYGA1Ud"
			+ "JQEBAAQMMAoGCCsGAQUFBwMCMCIGA1UdIwEBAAQYMBaAFDAq8PZqtpijBkgW"
			+ "x4jF8FYo9GMfME0GA1UdHwEBAARDMEEwP6A9oDuGOWh0dHA6Ly8xOTIuMTY4"
			+ "LjIxMC4yMzk6ODEvZG93bmxvYWQvZW50aXR5aWQxNGdyb3VwaWQwLmNybDBP"
			+ "BggrBgEFBQcBAQEBAARAMD4wPAYIKwYBBQUHMAKGMGh0dHA6Ly8xOTIuMTY4"
			+ "LjIxMC4yMzk6ODEvZG93bmxvYWQvVGVzdE5ld0NBLmNlcjAgBgNVHQ4BAQAE"
			+ "FgQUr/5cFObjx3tuvTDu+JlrTDnlPWswDQYJKoZIhvcNAQEFBQADgYEARHQ5"
			+ "6NyLPZALz9frgPyu12L46lpCXCRGvyZFhu8qWNuskKWHSim6zobOVzfenqst"
			+ "DxkvOI2K5UcHc13OO+N3UQ/UB2GLQ5Z+O3rlcWPuyD3IB8xLvcVxLJdNyhCp"
			+ "7p9Edmg24E0nvIvsAS3P69FMoUwlyt4oM/cBj6SsHXyY7H4xge4wgesCAQEw"
			+ "TTA9MRIwEAYDVQQDDAlUZXN0TmV3Q0ExDTALBgNVBAoMBEtPQUwxCzAJBgNV"
			+ "BAgMAlNIMQswCQYDVQQGEwJDTgIMBYfFNafRExSveQLcMAcGBSsOAwIaMAsG"
			+ "CSqGSIb3DQEBAQSBgJsLdiVi4UceJ1+zx7/H1+a19IdT28cL7tkiCXOdgoFN"
			+ "NmXfr09Fut66sDODXc9psh0Z5H+lpQKTgplh7OpVcNNsKTphPg95aZCrRMzR"
			+ "Y+Jz/nV/1RQXis9tCY4hCDTJmnxB4uc7DBRS9u6QzR7Qjd2hc52uJZACmA8U"
			+ "1JtWFsBp";

		SvsVerify very = new SvsVerify();
		
		try{
        	very.initSignCertFile(testSignCertB64);
			
			// The file's bytes take the place of szData, so any difference in line endings or
			// encoding in the file makes this return nonzero.
			int nRet = very.verifyPkcs7SignFile(testOriginFile, szSignedData);
			if(0 == nRet){
				System.out.println("[OK] Verify Return OK");
			}else{
				System.out.println("[ERROR] Verify Return ERROR: " + nRet);
			}
			
			// 采用sun API解析P7数字信封
			PKCS7 p7 =	new PKCS7(SvsVerify.base64Decode(szSignedData));

			// 获取签名证书
			X509Certificate[] certs = p7.getCertificates();
			// As in the other PKCS#7 tests, the first certificate in the set is treated as the
			// signer's.
			X509Certificate cert = certs[0];
			
			if(cert.equals(very.getSignCert())){
				System.out.println("[OK] Verify OK: cert matched");
			}else{
				System.out.println("[ERROR] Verify ERROR: cert dismattched");
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}
	
	// 获取并验证证书信任链
	public final static void testVerifySignCert() {
		// Static so that main can call it directly; it chains four checks on one SvsVerify
		// instance and prints each result.
		System.out.println("====== testVerifySignCert ======");

    	String szData = "Hello, Acme!";
    	String szSignedData = "MIIFYQYJKoZIhvcNAQcCoIIFUjCCBU4CAQExCzAJBgUrDgMCGgUAMBsGCSqG" +
    					"SIb3DQEHAaAOBAxIZWxsbywgS29hbCGgggQVMIIEETCCA3qgAwIBAgIMBYfF" +
    					"NafRExSveQLcMA0GCSqGSIb3DQEBBQUAME4xDTALBgNVBAYeBABDAE4xDTAL" +
    					"BgNVBAgeBABTAEgxETAPBgNVBAoeCABLAE8AQQBMMRswGQYDVQQDHhIAVABl" +
    					"AHMAdABOAGUAdwBDAEEwHhcNMDYwNjA3MDMxMDIyWhcNMDgwNjA2MDMxMDIy" +
    					"WjCCARsxDTALBgNVBAYeBE4tVv0xDTALBgNVBAgeBABiAGoxDTALBgNVBAce" +
    					"BABqAGIxEzARBgNVBAoeCgBjAGEAcwBpAGMxFTATBgNVBAseDABzAGUAYwBv" +
    					"AG4AZDE7MDkGCSqGSIb3DQEJAR4sAHQAZQBzAHQAdwBpAG4AZABjAGgAaQBs" +
    					"AGwAQABrAG8AYQBsAC4AYwBvAG0xIzAhBgNVBCoeGgB0AGUAcwB0AHcAaQBu" +
    					"AGQAYwBoAGkAbABsMS0wKwYDVQQBHiQAMQAxADEAMQAxADEAMQAxADEAMQAx" +
    					"ADEAMQAxADEAMQAxADExLzAtBgNVBAMeJgB0AGUAcwB0AHcAaQBuAGQAYwBo" +
    					"AGkAbABsADkAMgA2ADAANwAzMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKB" +
    					"gQC0LZkGcWwC+Fs7V8XtbmgIqYr+hFHMzPMOsZFmelP2998sTzo9L8viHpnA" +
    					"4QdcHLtkT0zUor0VBukT4uvejRxR2mLTFJXxqNswPj97S/17Vev9L1jTVTfP" +
    					"cOjjZUwzfDlz5m046EGyjpaY+Lhh461as3X+gqxDCcQ6lvyaKZOhPQIDAQAB" +
    					"o4IBIzCCAR8wDwYDVR0TAQEABAUwAwEBADAOBgNVHQ8BAQAEBAMCAOgwFgYD" +
    					"VR0lAQEABAwwCgYIKwYBBQUHAwIwIgYDVR0jAQEABBgwFoAUMCrw9mq2mKMG" +
    					"SBbHiMXwVij0Yx8wTQYDVR0fAQEABEMwQTA/oD2gO4Y5aHR0cDovLzE5Mi4x" +
    					"NjguMjEwLjIzOTo4MS9kb3dubG9hZC9lbnRpdHlpZDE0Z3JvdXBpZDAuY3Js" +
    					"ME8GCCsGAQUFBwEBAQEABEAwPjA8BggrBgEFBQcwAoYwaHR0cDovLzE5Mi4x" +
    					"NjguMjEwLjIzOTo4MS9kb3dubG9hZC9UZXN0TmV3Q0EuY2VyMCAGA1UdDgEB" +
    					"AAQWBBSv/lwU5uPHe269MO74mWtMOeU9azANBgkqhkiG9w0BAQUFAAOBgQBE" +
    					"dDno3Is9kAvP1+uA/K7XYvjqWkJcJEa/JkWG7ypY26yQpYdKKbrOhs5XN96e" +
    					"qy0PGS84jYrlRwdzXc4743dRD9QHYYtDln47euVxY+7IPcgHzEu9xXEsl03K" +
    					"EKnun0R2aDbgTSe8i+wBLc/r0UyhTCXK3igz9wGPpKwdfJjsfjGCAQQwggEA" +
    					"AgEBMF4wTjENMAsGA1UEBh4EAEMATjENMAsGA1UECB4EAFMASDERMA8GA1UE" +
    					"Ch4IAEsATwBBAEwxGzAZBgNVBAMeEgBUAGUAcwB0AE4AZQB3AEMAQQIMBYfF" +
    					"NafRExSveQLcMAkGBSsOAwIaBQAwDQYJKoZIhvcNAQEBBQAEgYCbC3YlYuFH" +
    					"Hidfs8e/x9fmtfSHU9vHC+7ZIglznYKBTTZl369PRbreurAzg13PabIdGeR/" +
    					"paUCk4KZYezqVXDTbCk6YT4PeWmQq0TM0WPic/51f9UUF4rPbQmOIQg0yZp8" +
    					"QeLnOwwUUvbukM0e0I3doXOdriWQApgPFNSbVhbAaQ==";
    	
    	SvsVerify very = new SvsVerify();
    	try{
            // The only call made on very before checkSignCert; no certificate file is loaded in
            // this test, so the later certificate checks rest on the state this call leaves.
            int nRet = very.verifyPkcs7Sign(szData.getBytes(), szSignedData);
            if(0 == nRet){
            	System.out.println("[OK] Verify Return OK");
            }else{
            	System.out.println("[ERROR] Verify Return ERROR: " + nRet);
            }
            
            // 获取并简单验证证书
            nRet = very.checkSignCert();
            if(0 == nRet){
            	System.out.println("[OK] Verify sign cert OK");
            }else{
            	System.out.println("[ERROR] Verify sign cert ERROR: " + nRet);
            }
            
            // 获取CA证书链
            X509Certificate caCert = null;
            X509Certificate rootCert = null;
            
            // 加载证书
            try{
            	// Loading errors are printed and do not stop the test; the variable that failed to
            	// load then stays null in the chain below.
            	caCert = X509CertChecker.parseX509Cert(testSubCaCert);
            	rootCert = X509CertChecker.parseX509Cert(testRootCaCert);
            }catch(Exception exp){
            	exp.printStackTrace();
            }
            // Order is sub CA first, then root, matching the path from the signer's issuer up to
            // the root.
            X509Certificate[] certChain = {caCert, rootCert};
            
            // 证书验证
            X509CertChecker checker = new X509CertChecker();
            
            // 添加证书链
            nRet = checker.addCertChain(certChain);
            if(0 != nRet){
            	System.out.println("[ERROR] Add cert chain error");
            }
            
            // 设置验证器
            very.setCertChecker(checker);
            // 本地证书验证
            nRet = very.localCheckSignCert();
            if(0 == nRet){
            	System.out.println("[OK] Local check OK");
            }else{
            	System.out.println("[ERROR] Local check failed: " + nRet);
            }
            
            // 远程级联验证
            X509CertChecker checker2 = new X509CertChecker();
            // A second checker, given the loopback address and port 5000 as its remote host
            // instead of a local chain.
            checker2.setRemoteHost("127.0.0.1", 5000);
            
            // 设置验证器
            very.setCertChecker(checker2);
            // 远程证书验证
            nRet = very.remoteCheckSignCert();
            if(0 == nRet){
            	System.out.println("[OK] Remote check OK");
            }else{
            	System.out.println("[ERROR] Remote check failed: " + nRet);
            }
    	}catch(Exception exp){
    		exp.printStackTrace();
    	}
	}
	
	/**
	 * 静态验签
	 */
	public final void testVerify() {
		// Uses the static entry point, which takes the certificate path per call instead of state
		// held in an instance.
		System.out.println("====== testVerify ======");

    	String szData = "Hello, Acme!";
    	String szSignedData = "mwt2JWLhRx4nX7PHv8fX5rX0h1Pbxwvu2SIJc52CgU02Zd+vT0W63rqwM4Ndz2myHRnkf6WlApOCmWHs6lVw02wpOmE+D3lpkKtEzNFj4nP+dX/VFBeKz20JjiEINMmafEHi5zsMFFL27pDNHtCN3aFzna4lkAKYDxTUm1YWwGk=";
    	
    	new SvsVerify();
    	
    	try{
        	// Same data and signature as testVerifySignbyteArrayintintString, with the certificate
        	// path given as the third argument instead of through initSignCertFile.
        	int nRet = SvsVerify.verify(szData.getBytes(), szSignedData, testSignCertB64);
        	if(0 == nRet){
        		System.out.println("[OK] Verify Return OK");
        	}else{
        		System.out.println("[ERROR] Verify Return ERROR: " + nRet);
        	}
    	}catch(Exception exp){
    		exp.printStackTrace();
    	}
	}
}
