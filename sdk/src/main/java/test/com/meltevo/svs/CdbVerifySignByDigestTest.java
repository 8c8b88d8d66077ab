/*
 * Verifies a signature against a digest computed locally. The certificate for m_certId is fetched
 * from the server, and its key type fixes the digest algorithm or leads to a prompt. The stream is
 * hashed in 4096-byte chunks, and the hash, algorithm, m_signData and id go to
 * cdbVerifySignByDigest. input() picks a verify certificate, opens the stream and reads the
 * signature, all of which done() needs. output() reports m_result and closes the stream. main runs
 * two fixed cases, each with an embedded signature.
 */
package test.com.meltevo.svs;

import com.meltevo.svs.client.Svs2ClientException;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.util.cert.X509Cert;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * CDB验证摘要签名测试类
 */
public class CdbVerifySignByDigestTest extends TestObject {
	/**
	 * Data to hash. output() closes this stream.
	 */
	private InputStream is = null;

	/**
	 * Hashes the stream locally and asks the server to check m_signData against that digest and
	 * certificate. The return value is the verification's error number. The verification
	 * outcome is stored in m_result.
	 */
	@Override
	public int done() throws Exception {
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		// The certificate is fetched with cdbGetSignCert, using the id that selectVerifyCert
		// chose. A nonzero error number ends done() before the stream is read or m_result is set.
		Svs2ClientHelper.SvsResultData resultCert = helper.cdbGetSignCert(m_certId);
		if (resultCert.m_errno != 0) {
			return resultCert.m_errno;
		}
		String b64CertData = resultCert.m_b64Cert;
		byte[] hash = null;
		MessageDigest messageDigest = null;
		// Parsed only to read the key type that decides the algorithm below.
		X509Cert x509Cert = new X509Cert(b64CertData);
		// SM2 certificates force SM3WithSM2, overriding any preset value. Other types take it
		// from inputAlg() unless it was preset.
		if (x509Cert.getCertType().equalsIgnoreCase("SM2")) {
			m_digestAlg = Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2;
		} else if (m_digestAlg == Svs2ClientHelper.DIGEST_ALGO_NONE) {
			inputAlg();
		}
		try {
			// On failure the error number and message are printed and that number is returned, and
			// m_result is not updated.
			messageDigest = Svs2ClientHelper.createDigest(m_digestAlg, b64CertData);

		} catch (Svs2ClientException e) {
			System.out.println(e.getErrorNo() + " " + e.getMessage());
			return e.getErrorNo();
		}
		// Chunked reading keeps memory fixed for any input size, and only the len bytes of each
		// read are hashed. For example, a 10000-byte stream gives updates of 4096, 4096 and 1808.
		byte[] buf = new byte[4096];
		int len = 0;
		while ((len = is.read(buf)) != -1) {
			messageDigest.update(buf, 0, len);
		}
		// The server checks the signature against this digest, so the stream must hold exactly the
		// bytes that were signed. One extra or missing byte changes the hash and the check fails.
		hash = messageDigest.digest();
		// The reply carries the outcome, and done() returns its error number, with zero meaning
		// success, as in the certificate check above.
		m_result = helper.cdbVerifySignByDigest(hash, m_digestAlg, m_signData, m_certId);
		return m_result.m_errno;
	}

	@Override
	public void input() throws Exception {
		// Gathers the three things done() depends on: the certificate id, the stream to hash and
		// the signature to check.
		m_certId = selectVerifyCert();
		is = inputOriStream();
		inputSignData();
	}

	@Override
	public void output() throws Exception {
		this.outputResult();
		// The stream is released here rather than in done(), so output() must follow done() even
		// when done() returns an error.
		if (this.is != null) {
			this.is.close();
		}
	}

	public static void main(String[] args) throws Exception {
		String ip = "192.168.83.145";
		int port = 5000;
		int timeout = 2;
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		// The helper is a singleton, so this init configures the connection that both cases below
		// use.
		helper.init(ip, port, timeout);
		{
			// CdbVerifySignByDigestTest_Pdf_SM2
			String oldfile = "D:/Users/tester/tmp/18年/pdftest/pdf_reference_1.7.pdf";
			String certid = "6349002E00000003";
			int digestAlg = Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2;
			// Base64 signature paired with the SM2 certificate. It verifies only if it was made
			// over the same file bytes with SM3WithSM2.
			String signdata = "MIIGVwYKKoEcz1UGAQQCAqCCBkcwggZDAgEBMQ4wDAYIKoEcz1UBgxEFADAMBgoqgRzPVQYBBAIBoIIFKzCCBScwggTKoAMCAQICCGNJAC4AAAADMAwGCCqBHM9VAYN1BQAwdTELMAkGA1UEBhMCQ04xCzAJBgNVBAgMAmJqMQswCQYDVQQHDAJiajEPMA0GA1UECgwGa29hbGlpMQ8wDQYDVQQLDAZrb2FsaWkxEDAOBgNVBAsMB3Byb2R1Y3QxGDAWBgNVBAMMD2NhNl81Xzdfc3ViX3NtMjAeFw0xNDA5MzAwMTU1NDRaFw0xOTA5MjkwMTU1NDRaMGMxCzAJBgNVBAYTAkNOMQ8wDQYDVQQIDAbljJfkuqwxDzANBgNVBAcMBuWMl+S6rDENMAsGA1UECgwEa29hbDENMAsGA1UECwwEdGVzdDEUMBIGA1UEAwwLMTkyLjE2OC4yLjcwggEzMIHsBgcqhkjOPQIBMIHgAgEBMCwGByqGSM49AQECIQD////+/////////////////////wAAAAD//////////zBEBCD////+/////////////////////wAAAAD//////////AQgKOn6np2fXjRNWp5Lz2UJp/OXifUVq4+S3by9QU2UDpMEQQQyxK4sHxmBGV+ZBEZqOcmUj+MLv/JmC+FxWkWJM0x0x7w3NqL09necWb3O42tpIVPQqYd8xipHQALfMuUhOfCgAiEA/////v///////////////3ID32shxgUrU7v0CTnVQSMCAQEDQgAEil+YeFrAgNzyMKvMMrlutF4P5NKSLK+d/3yIHyFtNEeKH51Ef59OQeTCU+hRQCHel653pugQ6PF7VvkjCVQQVKOCAnYwggJyMBMGA1UdJQQMMAoGCCsGAQUFBwMBMA4GA1UdDwEB/wQEAwIAwDARBglghkgBhvhCAQEEBAMCAEAwHwYDVR0jBBgwFoAU0L2Y1x1rJlbkoIFjO9lRcBk+9WIwgfcGA1UdHwSB7zCB7DCB6aCB5qCB44aBqGxkYXA6Ly8xOTIuMTY4LjguMjU0OjM4OS9DTj1jYTZfNV83X3N1Yl9zbTIsQ049Y2E2XzVfN19zdWJfc20yLCBPVT1DUkxEaXN0cmlidXRlUG9pbnRzLCBkYz1rb2FsaWksZGM9Y29tP2NlcnRpZmljYXRlUmV2b2NhdGlvbkxpc3Q/YmFzZT9vYmplY3RjbGFzcz1jUkxEaXN0cmlidXRpb25Qb2ludIY2aHR0cDovLzE5Mi4xNjguOC4yNTM6ODg4MC9kb3dubG9hZC9jYTZfNV83X3N1Yl9zbTIuY3JsMIH9BggrBgEFBQcBAQSB8DCB7TCBpgYIKwYBBQUHMAKGgZlsZGFwOi8vMTkyLjE2OC44LjI1NDozODkvQ049Y2E2XzVfN19zdWJfc20yLENOPWNhNl81Xzdfc3ViX3NtMiwgT1U9Y0FDZXJ0aWZpY2F0ZXMsIGRjPWtvYWxpaSxkYz1jb20/Y0FDZXJ0aWZpY2F0ZT9iYXNlP29iamVjdENsYXNzPWNlcnRpZmljYXRpb25BdXRob3JpdHkwQgYIKwYBBQUHMAKGNmh0dHA6Ly8xOTIuMTY4LjguMjUzOjg4ODAvZG93bmxvYWQvY2E2XzVfN19zdWJfc20yLmNlcjAdBgNVHQ4EFgQUnstm1uM0m9k8KX97s6XPpiESvlAwDAYIKoEcz1UBg3UFAANJADBGAiEA/gYF47Q6jCKHK1L25UK3Hj48/E5oL81YKdENOV0lPrACIQCQRgR0ErxZ9uifVV7Uqj+uAcYo1kPhLqxQfUQgkHVdyDGB8DCB7QIBATCBgTB1MQswCQYDVQQGEwJDTjELMAkGA1UECAwCYmoxCzAJBgNVBAcMAmJqMQ8wDQYDVQQKDAZrb2FsaWkxDzANBgNVBAsMBmtvYWxpaTEQMA4GA1UECwwHcHJvZHVjdDEYMBYGA1UEAwwPY2E2XzVfN19zdWJfc20yAghjSQAuAAAAAzAMBggqgRzPVQGDEQUAMA0GCSqBHM9VAYItAQUABEcwRQIgFtwd6wi3F/WBkerqf9SIuffs80TVrXpCs8SOkjYtwqYCIQDV5vH70qqV+Qd+mdu0wu/P9nRBzBfADnL2Poh30wf9KA==";
			CdbVerifySignByDigestTest test;
			test = new CdbVerifySignByDigestTest();
			// Fields are set directly, bypassing input(), so nothing is prompted. An SM2
			// certificate makes done() replace the preset algorithm anyway.
			test.m_certId = certid;
			test.m_digestAlg = digestAlg;
			test.is = new FileInputStream(oldfile);
			test.m_signData = signdata;
			test.done();
			test.output();

		}
		{
			// CdbVerifySignByDigestTest_Pdf_rsa
			String oldfile = "D:/Users/tester/tmp/18年/pdftest/pdf_reference_1.7.pdf";
			String certid = "6348000B00000015";
			int digestAlg = Svs2ClientHelper.DIGEST_ALGO_SHA256;
			// For a certificate that is not SM2, done() keeps the preset SHA256, because it
			// prompts only when the algorithm is DIGEST_ALGO_NONE.
			String signdata = "MIIHwQYJKoZIhvcNAQcCoIIHsjCCB64CAQExDzANBglghkgBZQMEAgEFADALBgkqhkiG9w0BBwGgggXYMIIF1DCCBLygAwIBAgIIY0gACwAAABUwDQYJKoZIhvcNAQEFBQAwdTELMAkGA1UEBhMCQ04xCzAJBgNVBAgMAmJqMQswCQYDVQQHDAJiajEPMA0GA1UECgwGa29hbGlpMQ8wDQYDVQQLDAZrb2FsaWkxEDAOBgNVBAsMB3Byb2R1Y3QxGDAWBgNVBAMMD2NhNl81Xzdfc3ViX3JzYTAeFw0xNDA5MzAwMTU0MzNaFw0xOTA5MjkwMTU0MzNaMGUxCzAJBgNVBAYTAkNOMQ8wDQYDVQQIDAbljJfkuqwxDzANBgNVBAcMBuWMl+S6rDENMAsGA1UECgwEa29hbDENMAsGA1UECwwEdGVzdDEWMBQGA1UEAwwNMTkyLjE2OC4yNDguNzCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBANGDY3+DJojVzBD435flSx9CA438iYeC11ne60HWpgypVJugo3osn/v4Hi8H719vzx6js/EKEfAvAQWfTp66szDJ/2adsHaxf95LOChL3/zH97tK30vBr039K2r7qxn8RN8gv03KbXuZUauxHSO5yL6gQi/U+jnFHFt08Bf8+7ADLah2tyNxcijLUks8wTjLKZvk5XSGzl6qjjwgWvCN+PhNMOwuTVeX7JTUiBHDgTfnmjCkPQ6L68pVXhHppInbO3M9E0fxYYA2wbUU1SU7vBCvzgSbtFNfaU/5m0OzBKnm2xkBRlX49/DfhqozX/77cshrav+1HPvHLPEaJWJnsB8CAwEAAaOCAnYwggJyMBMGA1UdJQQMMAoGCCsGAQUFBwMBMA4GA1UdDwEB/wQEAwIAwDARBglghkgBhvhCAQEEBAMCAEAwHwYDVR0jBBgwFoAU7d9NsYTPv7SuFHd213wAOopMqEMwgfcGA1UdHwSB7zCB7DCB6aCB5qCB44aBqGxkYXA6Ly8xOTIuMTY4LjguMjU0OjM4OS9DTj1jYTZfNV83X3N1Yl9yc2EsQ049Y2E2XzVfN19zdWJfcnNhLCBPVT1DUkxEaXN0cmlidXRlUG9pbnRzLCBkYz1rb2FsaWksZGM9Y29tP2NlcnRpZmljYXRlUmV2b2NhdGlvbkxpc3Q/YmFzZT9vYmplY3RjbGFzcz1jUkxEaXN0cmlidXRpb25Qb2ludIY2aHR0cDovLzE5Mi4xNjguOC4yNTM6ODg4MC9kb3dubG9hZC9jYTZfNV83X3N1Yl9yc2EuY3JsMIH9BggrBgEFBQcBAQSB8DCB7TCBpgYIKwYBBQUHMAKGgZlsZGFwOi8vMTkyLjE2OC44LjI1NDozODkvQ049Y2E2XzVfN19zdWJfcnNhLENOPWNhNl81Xzdfc3ViX3JzYSwgT1U9Y0FDZXJ0aWZpY2F0ZXMsIGRjPWtvYWxpaSxkYz1jb20/Y0FDZXJ0aWZpY2F0ZT9iYXNlP29iamVjdENsYXNzPWNlcnRpZmljYXRpb25BdXRob3JpdHkwQgYIKwYBBQUHMAKGNmh0dHA6Ly8xOTIuMTY4LjguMjUzOjg4ODAvZG93bmxvYWQvY2E2XzVfN19zdWJfcnNhLmNlcjAdBgNVHQ4EFgQUxz1ukWwrsNBvCH2jvBrvb5IHG9EwDQYJKoZIhvcNAQEFBQADggEBAH7Jyy3KaU08qbYIwCXyfe6/XBRcYGRjy62bPGGA0Om3NgJPx4cz+KLkD2BdL6Z80XCKg8asdUQ+HNVLOU4dlLnHpvwMxaOSj+1DTrBTjx/I0YxbqVFFtT5y/kzceC+t1c4cAZkaonOcC/I6fBExGalr/Vv3Z/DYgdSA4pMC2kH6uK98LUKg68MkRodtSvemjlAj+TutaKfaQcTExx1VvjfQGfe6qP8dkiFau09Vnixd3pxGuubF7cICv97tdyRspYr7T7+3gi0St4YI/WN3XXMypCfFicYj7y3/uVSHvBMuof6uY43bm6NWbLT2H9eaAkd4Ax++5+ND0pilV3wd9eMxggGtMIIBqQIBATCBgTB1MQswCQYDVQQGEwJDTjELMAkGA1UECAwCYmoxCzAJBgNVBAcMAmJqMQ8wDQYDVQQKDAZrb2FsaWkxDzANBgNVBAsMBmtvYWxpaTEQMA4GA1UECwwHcHJvZHVjdDEYMBYGA1UEAwwPY2E2XzVfN19zdWJfcnNhAghjSAALAAAAFTANBglghkgBZQMEAgEFADANBgkqhkiG9w0BAQEFAASCAQBRLB2yKwVUkoMorNcoIVunSpE7rwcpyeW9yiXwyuj13VZsIZkEZzDJ5joBoKVzEaLbnN9anJmEaYCapnQvWrsmN7a6+E8Aiw1kY0EpFScP7DqRPw7Nw2wxzEg8K+KJZKnPi4n3zTzbJozHuze5cxAA1ObajAgpCBL/hKLN8boepgeM69QMvEqaUqHMNrFjFfRu3wsUoxj23dG6KJ+LIiNxAvpT1pKL1XqQ4VKL4pk/TMNDflR9Tb576JuXHWM56T6OySTKd10S6Mh0LTxSqNPUITIcZDLHepCkDrovZ8eUTE6+taco3CRm7bovA65iXHJh42W6nm5PRjvz7Z8byjf/";
			CdbVerifySignByDigestTest test;
			test = new CdbVerifySignByDigestTest();
			test.m_certId = certid;
			test.m_digestAlg = digestAlg;
			// For the check to pass, the file must hold the same bytes that were hashed when the
			// signature was made.
			test.is = new FileInputStream(oldfile);
			test.m_signData = signdata;
			test.done();
			test.output();
		}
	}
}
