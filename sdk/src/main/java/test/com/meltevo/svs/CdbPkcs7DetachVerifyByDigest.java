/*
 * Verifies a detached signature without sending the original data. The signature is parsed for its
 * signer certificate and digest name, the original stream is hashed locally, and only the digest
 * goes to the helper's verify call. input() opens the stream and loads the signature, done()
 * hashes and verifies, and output() prints m_result and closes the stream, so output() must come
 * after done() has read it. done() sets m_digestAlg from the parsed signature, replacing any
 * preset value. main runs two such checks by setting fields directly instead of calling input().
 */
package test.com.meltevo.svs;

import com.meltevo.svs.client.Svs2ClientException;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.util.cert.X509Cert;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class CdbPkcs7DetachVerifyByDigest extends TestObject
{
    /** 原文 */
    private InputStream    is      = null;

    @Override
    public int done()
        throws Exception
    {
        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
        // The signature is parsed first to get the signer certificate and digest name.
        Svs2ClientHelper.SvsResultData cert = helper.parsePkcs7Sign(m_signData);
        // A nonzero parse error is returned as it is, before any hashing; the stream stays open
        // for output() to close.
        if (cert.m_errno != 0) {
            return cert.m_errno;
        }
        String certData = cert.m_b64Cert;
        MessageDigest digest = null;

        // Replaces whatever m_digestAlg held before, including the constant main assigns, so the
        // hash always follows the name recorded in the signature.
        m_digestAlg = Svs2ClientHelper.digestName2AlgID(cert.m_digestAlg);

        // 创建摘要运算对象
        X509Cert x509Cert = new X509Cert(certData);
        // An SM2 certificate forces SM3WithSM2 whatever name was parsed; hashing and verifying
        // both use this id.
        if (x509Cert.getCertType().equalsIgnoreCase("SM2")) {
            m_digestAlg = Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2;
        }

        try {
            // The certificate is handed over together with the algorithm id; a Svs2ClientException
            // is printed and its error number becomes done()'s result, skipping the verify call.
            digest = Svs2ClientHelper.createDigest(m_digestAlg, certData);
        } catch (Svs2ClientException e) {
            System.out.println(e.getErrorNo() + " " + e.getMessage());
            return e.getErrorNo();
        }

        byte[] buffer = new byte[4096];
        int cnt = 0;

        // read returns -1 only at end of stream and may fill less than the buffer, so only cnt
        // bytes are hashed; a 10000-byte file gives chunks of 4096, 4096 and 1808.
        while (-1 != (cnt = is.read(buffer))) {
            digest.update(buffer, 0, cnt);
        }

        // The stream is now read to its end, so calling done() again on the same object would hash
        // no further bytes.
        byte[] digestValue = digest.digest();

        // Only the signature, the local digest and the final algorithm id are sent; the result is
        // kept in m_result for outputResult() to print.
        m_result = helper.cdbPkcs7DetachVerifyByDigest(m_signData, digestValue, m_digestAlg);

        return m_result.m_errno;
    }

    /**
     * Both values are needed by done(): the stream is hashed and the signature is parsed and
     * verified.
     */
    @Override
    public void input()
        throws Exception
    {
        is = inputOriStream();

        inputSignData();
    }

    @Override
    public void output()
        throws Exception
    {
        // The stream is closed only here, so a test object that skips output() leaves its file
        // open.
        outputResult();
        if (is != null) {
            is.close();
        }
    }

    /**
     * 脱离原文验证的某个签名数据原文摘要算法必须与签发当初的算法一致
     */
    public static void main(String[] args)
        throws Exception
    {

        // Connection settings for the helper singleton used by every call in done().
        String host = "192.168.83.145";
        int port = 5000;
        int timeout = 2;

        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();

        // Must run before done(), which calls parsePkcs7Sign and the verify method on this same
        // instance.
        helper.init(host, port, timeout);

        String originalFile = "D:/Users/tester/tmp/18年/pdftest/pdf_reference_1.7.pdf";
        String certId = "6349002E00000003";
        // This preset is replaced in done() by the id derived from the signature's own digest
        // name.
        int digestAlg = Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2;
        String signedData = "MIIGVwYKKoEcz1UGAQQCAqCCBkcwggZDAgEBMQ4wDAYIKoEcz1UBgxEFADAMBgoqgRzPVQYBBAIBoIIFKzCCBScwggTKoAMCAQICCGNJAC4AAAADMAwGCCqBHM9VAYN1BQAwdTELMAkGA1UEBhMCQ04xCzAJBgNVBAgMAmJqMQswCQYDVQQHDAJiajEPMA0GA1UECgwGa29hbGlpMQ8wDQYDVQQLDAZrb2FsaWkxEDAOBgNVBAsMB3Byb2R1Y3QxGDAWBgNVBAMMD2NhNl81Xzdfc3ViX3NtMjAeFw0xNDA5MzAwMTU1NDRaFw0xOTA5MjkwMTU1NDRaMGMxCzAJBgNVBAYTAkNOMQ8wDQYDVQQIDAbljJfkuqwxDzANBgNVBAcMBuWMl+S6rDENMAsGA1UECgwEa29hbDENMAsGA1UECwwEdGVzdDEUMBIGA1UEAwwLMTkyLjE2OC4yLjcwggEzMIHsBgcqhkjOPQIBMIHgAgEBMCwGByqGSM49AQECIQD////+/////////////////////wAAAAD//////////zBEBCD////+/////////////////////wAAAAD//////////AQgKOn6np2fXjRNWp5Lz2UJp/OXifUVq4+S3by9QU2UDpMEQQQyxK4sHxmBGV+ZBEZqOcmUj+MLv/JmC+FxWkWJM0x0x7w3NqL09necWb3O42tpIVPQqYd8xipHQALfMuUhOfCgAiEA/////v///////////////3ID32shxgUrU7v0CTnVQSMCAQEDQgAEil+YeFrAgNzyMKvMMrlutF4P5NKSLK+d/3yIHyFtNEeKH51Ef59OQeTCU+hRQCHel653pugQ6PF7VvkjCVQQVKOCAnYwggJyMBMGA1UdJQQMMAoGCCsGAQUFBwMBMA4GA1UdDwEB/wQEAwIAwDARBglghkgBhvhCAQEEBAMCAEAwHwYDVR0jBBgwFoAU0L2Y1x1rJlbkoIFjO9lRcBk+9WIwgfcGA1UdHwSB7zCB7DCB6aCB5qCB44aBqGxkYXA6Ly8xOTIuMTY4LjguMjU0OjM4OS9DTj1jYTZfNV83X3N1Yl9zbTIsQ049Y2E2XzVfN19zdWJfc20yLCBPVT1DUkxEaXN0cmlidXRlUG9pbnRzLCBkYz1rb2FsaWksZGM9Y29tP2NlcnRpZmljYXRlUmV2b2NhdGlvbkxpc3Q/YmFzZT9vYmplY3RjbGFzcz1jUkxEaXN0cmlidXRpb25Qb2ludIY2aHR0cDovLzE5Mi4xNjguOC4yNTM6ODg4MC9kb3dubG9hZC9jYTZfNV83X3N1Yl9zbTIuY3JsMIH9BggrBgEFBQcBAQSB8DCB7TCBpgYIKwYBBQUHMAKGgZlsZGFwOi8vMTkyLjE2OC44LjI1NDozODkvQ049Y2E2XzVfN19zdWJfc20yLENOPWNhNl81Xzdfc3ViX3NtMiwgT1U9Y0FDZXJ0aWZpY2F0ZXMsIGRjPWtvYWxpaSxkYz1jb20/Y0FDZXJ0aWZpY2F0ZT9iYXNlP29iamVjdENsYXNzPWNlcnRpZmljYXRpb25BdXRob3JpdHkwQgYIKwYBBQUHMAKGNmh0dHA6Ly8xOTIuMTY4LjguMjUzOjg4ODAvZG93bmxvYWQvY2E2XzVfN19zdWJfc20yLmNlcjAdBgNVHQ4EFgQUnstm1uM0m9k8KX97s6XPpiESvlAwDAYIKoEcz1UBg3UFAANJADBGAiEA/gYF47Q6jCKHK1L25UK3Hj48/E5oL81YKdENOV0lPrACIQCQRgR0ErxZ9uifVV7Uqj+uAcYo1kPhLqxQfUQgkHVdyDGB8DCB7QIBATCBgTB1MQswCQYDVQQGEwJDTjELMAkGA1UECAwCYmoxCzAJBgNVBAcMAmJqMQ8wDQYDVQQKDAZrb2FsaWkxDzANBgNVBAsMBmtvYWxpaTEQMA4GA1UECwwHcHJvZHVjdDEYMBYGA1UEAwwPY2E2XzVfN19zdWJfc20yAghjSQAuAAAAAzAMBggqgRzPVQGDEQUAMA0GCSqBHM9VAYItAQUABEcwRQIgFtwd6wi3F/WBkerqf9SIuffs80TVrXpCs8SOkjYtwqYCIQDV5vH70qqV+Qd+mdu0wu/P9nRBzBfADnL2Poh30wf9KA==";

        // input() is skipped; the fields it would fill are assigned directly, and the stream is
        // opened here.
        CdbPkcs7DetachVerifyByDigest test = new CdbPkcs7DetachVerifyByDigest();
        test.m_certId = certId;
        test.m_digestAlg = digestAlg;
        test.is = new FileInputStream(originalFile);
        test.m_signData = signedData;

        // The returned error number is ignored; output() prints m_result and closes the file
        // opened above.
        test.done();
        test.output();

        // A second, independent case on the same file with another signer; a new object is used so
        // it has its own stream.
        String originalFile1 = "D:/Users/tester/tmp/18年/pdftest/pdf_reference_1.7.pdf";
        String certId1 = "6348000B00000015";
        // As in the first case, done() overwrites this id with the one parsed from signedData1.
        int digestAlg1 = Svs2ClientHelper.DIGEST_ALGO_SHA256;
        String signedData1 = "MIIHwQYJKoZIhvcNAQcCoIIHsjCCB64CAQExDzANBglghkgBZQMEAgEFADALBgkqhkiG9w0BBwGgggXYMIIF1DCCBLygAwIBAgIIY0gACwAAABUwDQYJKoZIhvcNAQEFBQAwdTELMAkGA1UEBhMCQ04xCzAJBgNVBAgMAmJqMQswCQYDVQQHDAJiajEPMA0GA1UECgwGa29hbGlpMQ8wDQYDVQQLDAZrb2FsaWkxEDAOBgNVBAsMB3Byb2R1Y3QxGDAWBgNVBAMMD2NhNl81Xzdfc3ViX3JzYTAeFw0xNDA5MzAwMTU0MzNaFw0xOTA5MjkwMTU0MzNaMGUxCzAJBgNVBAYTAkNOMQ8wDQYDVQQIDAbljJfkuqwxDzANBgNVBAcMBuWMl+S6rDENMAsGA1UECgwEa29hbDENMAsGA1UECwwEdGVzdDEWMBQGA1UEAwwNMTkyLjE2OC4yNDguNzCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBANGDY3+DJojVzBD435flSx9CA438iYeC11ne60HWpgypVJugo3osn/v4Hi8H719vzx6js/EKEfAvAQWfTp66szDJ/2adsHaxf95LOChL3/zH97tK30vBr039K2r7qxn8RN8gv03KbXuZUauxHSO5yL6gQi/U+jnFHFt08Bf8+7ADLah2tyNxcijLUks8wTjLKZvk5XSGzl6qjjwgWvCN+PhNMOwuTVeX7JTUiBHDgTfnmjCkPQ6L68pVXhHppInbO3M9E0fxYYA2wbUU1SU7vBCvzgSbtFNfaU/5m0OzBKnm2xkBRlX49/DfhqozX/77cshrav+1HPvHLPEaJWJnsB8CAwEAAaOCAnYwggJyMBMGA1UdJQQMMAoGCCsGAQUFBwMBMA4GA1UdDwEB/wQEAwIAwDARBglghkgBhvhCAQEEBAMCAEAwHwYDVR0jBBgwFoAU7d9NsYTPv7SuFHd213wAOopMqEMwgfcGA1UdHwSB7zCB7DCB6aCB5qCB44aBqGxkYXA6Ly8xOTIuMTY4LjguMjU0OjM4OS9DTj1jYTZfNV83X3N1Yl9yc2EsQ049Y2E2XzVfN19zdWJfcnNhLCBPVT1DUkxEaXN0cmlidXRlUG9pbnRzLCBkYz1rb2FsaWksZGM9Y29tP2NlcnRpZmljYXRlUmV2b2NhdGlvbkxpc3Q/YmFzZT9vYmplY3RjbGFzcz1jUkxEaXN0cmlidXRpb25Qb2ludIY2aHR0cDovLzE5Mi4xNjguOC4yNTM6ODg4MC9kb3dubG9hZC9jYTZfNV83X3N1Yl9yc2EuY3JsMIH9BggrBgEFBQcBAQSB8DCB7TCBpgYIKwYBBQUHMAKGgZlsZGFwOi8vMTkyLjE2OC44LjI1NDozODkvQ049Y2E2XzVfN19zdWJfcnNhLENOPWNhNl81Xzdfc3ViX3JzYSwgT1U9Y0FDZXJ0aWZpY2F0ZXMsIGRjPWtvYWxpaSxkYz1jb20/Y0FDZXJ0aWZpY2F0ZT9iYXNlP29iamVjdENsYXNzPWNlcnRpZmljYXRpb25BdXRob3JpdHkwQgYIKwYBBQUHMAKGNmh0dHA6Ly8xOTIuMTY4LjguMjUzOjg4ODAvZG93bmxvYWQvY2E2XzVfN19zdWJfcnNhLmNlcjAdBgNVHQ4EFgQUxz1ukWwrsNBvCH2jvBrvb5IHG9EwDQYJKoZIhvcNAQEFBQADggEBAH7Jyy3KaU08qbYIwCXyfe6/XBRcYGRjy62bPGGA0Om3NgJPx4cz+KLkD2BdL6Z80XCKg8asdUQ+HNVLOU4dlLnHpvwMxaOSj+1DTrBTjx/I0YxbqVFFtT5y/kzceC+t1c4cAZkaonOcC/I6fBExGalr/Vv3Z/DYgdSA4pMC2kH6uK98LUKg68MkRodtSvemjlAj+TutaKfaQcTExx1VvjfQGfe6qP8dkiFau09Vnixd3pxGuubF7cICv97tdyRspYr7T7+3gi0St4YI/WN3XXMypCfFicYj7y3/uVSHvBMuof6uY43bm6NWbLT2H9eaAkd4Ax++5+ND0pilV3wd9eMxggGtMIIBqQIBATCBgTB1MQswCQYDVQQGEwJDTjELMAkGA1UECAwCYmoxCzAJBgNVBAcMAmJqMQ8wDQYDVQQKDAZrb2FsaWkxDzANBgNVBAsMBmtvYWxpaTEQMA4GA1UECwwHcHJvZHVjdDEYMBYGA1UEAwwPY2E2XzVfN19zdWJfcnNhAghjSAALAAAAFTANBglghkgBZQMEAgEFADANBgkqhkiG9w0BAQEFAASCAQBRLB2yKwVUkoMorNcoIVunSpE7rwcpyeW9yiXwyuj13VZsIZkEZzDJ5joBoKVzEaLbnN9anJmEaYCapnQvWrsmN7a6+E8Aiw1kY0EpFScP7DqRPw7Nw2wxzEg8K+KJZKnPi4n3zTzbJozHuze5cxAA1ObajAgpCBL/hKLN8boepgeM69QMvEqaUqHMNrFjFfRu3wsUoxj23dG6KJ+LIiNxAvpT1pKL1XqQ4VKL4pk/TMNDflR9Tb576JuXHWM56T6OySTKd10S6Mh0LTxSqNPUITIcZDLHepCkDrovZ8eUTE6+taco3CRm7bovA65iXHJh42W6nm5PRjvz7Z8byjf/";

        CdbPkcs7DetachVerifyByDigest test1 = new CdbPkcs7DetachVerifyByDigest();
        test1.m_certId = certId1;
        test1.m_digestAlg = digestAlg1;
        test1.is = new FileInputStream(originalFile1);
        test1.m_signData = signedData1;

        test1.done();
        test1.output();
    }
}
