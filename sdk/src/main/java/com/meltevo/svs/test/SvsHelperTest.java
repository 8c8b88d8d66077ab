/*
 * JUnit 3 tests for SvsHelper's extraction of data from a PKCS#7 result. testGetOriData and
 * testGetCerts first sign data with the keystore in testSignPfx through SvsSign, then read the
 * signed message back: the original content in one case, the embedded certificates in the other.
 * testGetCertSubjectInfo parses the testSignCert file and prints fields from its subject. Most
 * checks only print; an exception other than a JUnit assertion is printed and the test still
 * passes.
 */
package com.meltevo.svs.test;

import com.meltevo.svs.SvsHelper;
import com.meltevo.svs.SvsSign;
import com.meltevo.svs.X509CertChecker;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class SvsHelperTest extends TestCase {
	public static String p7s = "MIIFYQYJKoZIhvcNAQcCoIIFUjCCBU4CAQExCzAJBgUrDgMCGgUAMBsGCSqGSIb3DQEHAaAOBAxIZWxsbywgS29hbCGgggQVMIIEETCCA3qgAwIBAgIMBYfFNafRExSveQLcMA0GCSqGSIb3DQEBBQUAME4xDTALBgNVBAYeBABDAE4xDTALBgNVBAgeBABTAEgxETAPBgNVBAoeCABLAE8AQQBMMRswGQYDVQQDHhIAVABlAHMAdABOAGUAdwBDAEEwHhcNMDYwNjA3MDMxMDIyWhcNMDgwNjA2MDMxMDIyWjCCARsxDTALBgNVBAYeBE4tVv0xDTALBgNVBAgeBABiAGoxDTALBgNVBAceBABqAGIxEzARBgNVBAoeCgBjAGEAcwBpAGMxFTATBgNVBAseDABzAGUAYwBvAG4AZDE7MDkGCSqGSIb3DQEJAR4sAHQAZQBzAHQAdwBpAG4AZABjAGgAaQBsAGwAQABrAG8AYQBsAC4AYwBvAG0xIzAhBgNVBCoeGgB0AGUAcwB0AHcAaQBuAGQAYwBoAGkAbABsMS0wKwYDVQQBHiQAMQAxADEAMQAxADEAMQAxADEAMQAxADEAMQAxADEAMQAxADExLzAtBgNVBAMeJgB0AGUAcwB0AHcAaQBuAGQAYwBoAGkAbABsADkAMgA2ADAANwAzMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC0LZkGcWwC+Fs7V8XtbmgIqYr+hFHMzPMOsZFmelP2998sTzo9L8viHpnA4QdcHLtkT0zUor0VBukT4uvejRxR2mLTFJXxqNswPj97S/17Vev9L1jTVTfPcOjjZUwzfDlz5m046EGyjpaY+Lhh461as3X+gqxDCcQ6lvyaKZOhPQIDAQABo4IBIzCCAR8wDwYDVR0TAQEABAUwAwEBADAOBgNVHQ8BAQAEBAMCAOgwFgYDVR0lAQEABAwwCgYIKwYBBQUHAwIwIgYDVR0jAQEABBgwFoAUMCrw9mq2mKMGSBbHiMXwVij0Yx8wTQYDVR0fAQEABEMwQTA/oD2gO4Y5aHR0cDovLzE5Mi4xNjguMjEwLjIzOTo4MS9kb3dubG9hZC9lbnRpdHlpZDE0Z3JvdXBpZDAuY3JsME8GCCsGAQUFBwEBAQEABEAwPjA8BggrBgEFBQcwAoYwaHR0cDovLzE5Mi4xNjguMjEwLjIzOTo4MS9kb3dubG9hZC9UZXN0TmV3Q0EuY2VyMCAGA1UdDgEBAAQWBBSv/lwU5uPHe269MO74mWtMOeU9azANBgkqhkiG9w0BAQUFAAOBgQBEdDno3Is9kAvP1+uA/K7XYvjqWkJcJEa/JkWG7ypY26yQpYdKKbrOhs5XN96eqy0PGS84jYrlRwdzXc4743dRD9QHYYtDln47euVxY+7IPcgHzEu9xXEsl03KEKnun0R2aDbgTSe8i+wBLc/r0UyhTCXK3igz9wGPpKwdfJjsfjGCAQQwggEAAgEBMF4wTjENMAsGA1UEBh4EAEMATjENMAsGA1UECB4EAFMASDERMA8GA1UECh4IAEsATwBBAEwxGzAZBgNVBAMeEgBUAGUAcwB0AE4AZQB3AEMAQQIMBYfFNafRExSveQLcMAkGBSsOAwIaBQAwDQYJKoZIhvcNAQEBBQAEgYCbC3YlYuFHHidfs8e/x9fmtfSHU9vHC+7ZIglznYKBTTZl369PRbreurAzg13PabIdGeR/paUCk4KZYezqVXDTbCk6YT4PeWmQq0TM0WPic/51f9UUF4rPbQmOIQg0yZp8QeLnOwwUUvbukM0e0I3doXOdriWQApgPFNSbVhbAaQ==";
	public static String testSignCert	= "cert/test1.cer";
	public static String testSignPfx	= "cert/test1.pfx";
	/**
	 * Password for the testSignPfx keystore, passed with it to initSignCertAndKey.
	 */
	public static String testSignPfxPw	= "123456";

	public static void main(String[] args) {
		TestRunner.run(SvsHelperTest.class);
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public final void testGetOriData() {
		String oriString = "\ufffd\ufffd\ufffd\ufffd \u052d\ufffd\u0123\ufffd\ufffd\ufffd\ufffd\u0523\ufffdtest6";
		SvsSign signer = new SvsSign();
		try {
			signer.initSignCertAndKey(testSignPfx, testSignPfxPw);
			// getBytes here and new String below both use the platform default charset, so the
			// comparison works on the same encoding in both directions.
			String p7 = signer.pkcs7SignData(oriString.getBytes());

			String test = new String(SvsHelper.getOriData(p7));

			if (test.equals(oriString)) {
				System.out.println("OK--- testGetOriData ");
			} else {
				System.out.println("ERROR--- testGetOriData ");
				// fail throws AssertionFailedError, which is an Error and not an Exception, so it
				// gets past the catch below and does fail the test.
				fail("getOriData returned other data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void testGetCerts() {
		String oriString = "\ufffd\ufffd\ufffd\ufffd \u052d\ufffd\u0123\ufffd\ufffd\ufffd\ufffd\u0523\ufffdtest6";
		SvsSign signer = new SvsSign();
		try {
			signer.initSignCertAndKey(testSignPfx, testSignPfxPw);
			String p7 = signer.pkcs7SignData(oriString.getBytes());
			// Returns the certificates stored inside the signed message, which are matched against
			// the test certificate file below.
			X509Certificate[] certs = SvsHelper.getCerts(p7);
			X509Certificate cert = null;

			cert = X509CertChecker.parseX509Cert(testSignCert);
			System.out.println(cert.getSubjectDN().getName());

			for (int i = 0; i < certs.length; i++) {
				System.out.println(certs[i].getSubjectDN().getName());
				// Matching is by subject DN string only. Each match prints OK, and if nothing
				// matches nothing is printed and the test still passes.
				if (cert.getSubjectDN().getName().toString().equals(certs[i].getSubjectDN().getName().toString())) {
					System.out.println("OK--- testGetCerts ");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void testGetCertSubjectInfo() {
		X509Certificate cert = null;
		try {
			// If parsing throws, fail ends the test, so cert is never null on the lines that
			// follow.
			cert = X509CertChecker.parseX509Cert(testSignCert);
		} catch (Exception e) {
			e.printStackTrace();
			fail(e.toString());
		}
		System.out.println(cert.getSubjectDN().getName());

		// Each call takes element [0], so an empty returned array would throw
		// ArrayIndexOutOfBoundsException.
		System.out.println(SvsHelper.getSubjectInfo(cert, "cn")[0]);
		System.out.println(SvsHelper.getSubjectInfo(cert, "o")[0]);
		System.out.println(SvsHelper.getSubjectInfo(cert, "ou")[0]);

		String s = "CN=testuser926073, OID.2.5.4.1=111111111111111111, GIVENNAME=testuser, EMAILADDRESS=testuser@mail.example, OU=second, O=exampleorg, L=jb, ST=bj, C=\ufffd\u0439\ufffd, OU=Customers, OU=EXAMPLEBANK";
		String KEY = "ou".toUpperCase();
		List list = new ArrayList();
		// Splitting on commas and keeping the parts that begin with "OU=" after trimming leaves
		// three values in order: "second", "Customers", "EXAMPLEBANK". Prefixes such as "O=",
		// "EMAILADDRESS=" and "OID.2.5.4.1=" do not match.
		String[] ss = s.split(",");
		for (int i = 0; i < ss.length; i++) {
			if (ss[i].trim().startsWith(KEY + "=")) {
				// Only the text between the first and second "=" is kept, so a value containing
				// "=" would be cut short.
				String[] ss2 = ss[i].split("=");
				list.add(ss2[1].trim());
			}
		}
		String[] ss1 = (String[]) list.toArray(new String[list.size()]);
		// Indexes 0 to 2 assume at least three matches; fewer would throw
		// ArrayIndexOutOfBoundsException.
		System.out.println(ss1[0]);
		System.out.println(ss1[1]);
		System.out.println(ss1[2]);

	}

}
