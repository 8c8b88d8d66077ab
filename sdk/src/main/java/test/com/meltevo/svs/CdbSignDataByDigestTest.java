/*
 * Signs data by digest. The certificate for m_certId is fetched from the server, and its key type
 * either fixes the digest algorithm or leads to a prompt for one. The input stream is then hashed
 * locally in 4096-byte chunks, and only the hash goes to cdbSignDataByDigest. input() gathers the
 * certificate id, stream and output path, done() signs, and output() reports m_result and closes
 * the stream. done() therefore needs input() first, or fields set directly as main does. main runs
 * five fixed cases, and three of them verify the detached signature against the same bytes.
 */
package test.com.meltevo.svs;

import com.meltevo.svs.client.Svs2ClientException;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.util.cert.X509Cert;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * CDB摘要签名测试类
 */
public class CdbSignDataByDigestTest extends TestObject
{
    /**
     * Data to hash. It is set by input() or directly by main, read to its end by done() and closed
     * by output(). It must be set before done() reaches the read loop.
     */
    private InputStream is = null;

	/**
	 * Hashes the stream locally and sends only the digest to the server for signing. The return
	 * value is the signing's error number. The signing result is stored in m_result.
	 */
	@Override
	public int done() throws Exception
	{
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		// A nonzero error number ends done() here, before any hashing, so the stream is left
		// unread and m_result is not touched.
		Svs2ClientHelper.SvsResultData resultCert = helper.cdbGetSignCert(m_certId);
		if (resultCert.m_errno != 0)
		{
			return resultCert.m_errno;
		}
		String b64CertData = resultCert.m_b64Cert;
		byte[] hash = null;
		MessageDigest messageDigest = null;
		// The certificate is parsed only to learn its key type, which drives the algorithm choice
		// below.
		X509Cert x509Cert = new X509Cert(b64CertData);
		// SM2 certificates always use SM3WithSM2, replacing any preset value. Other types ask
		// inputAlg() unless an algorithm was preset.
		if (x509Cert.getCertType().equalsIgnoreCase("SM2"))
        {
            m_digestAlg = Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2;
        } else if (m_digestAlg == Svs2ClientHelper.DIGEST_ALGO_NONE)
        {
            inputAlg();
        }
        try
        {
            // createDigest also receives the certificate. On failure the error number and message
            // are printed and that number is returned, and m_result is not updated.
            messageDigest = Svs2ClientHelper.createDigest(m_digestAlg, b64CertData);
            
        } catch (Svs2ClientException e)
        {
            System.out.println(e.getErrorNo() + " " + e.getMessage());
            return e.getErrorNo();
        }
        // read returns -1 only at end of stream. Each pass hashes just the len bytes read, so a
        // 10000-byte stream gives updates of 4096, 4096 and 1808 with no stale buffer bytes.
        byte[] buf = new byte[4096];
        int len = 0;
        while ((len = is.read(buf)) != -1)
        {
            messageDigest.update(buf, 0, len);
        }
        // digest() completes the hash and resets the MessageDigest. The server signs this hash,
        // never the original data.
        hash = messageDigest.digest();
        m_result = helper.cdbSignDataByDigest(hash, m_digestAlg, m_certId);
        return m_result.m_errno;
	}

	@Override
	public void input() throws Exception
	{
		m_certId = selectSignCert();
		is = inputOriStream();
		inputOutpathForSignOrEvpData();
	}

	@Override
	public void output() throws Exception
	{
		outputResult();
        if (this.is != null)
        {
            this.is.close();
        }
	}

	public static void main(String[] args) throws Exception
	{
		String ip = "192.168.83.145";
		int port = 5000;
		int timeout = 2;
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		// The helper is a singleton, so this one init sets the connection that every case below
		// uses.
		helper.init(ip, port, timeout);
		
		{
		    //cdbSignDataByDigest_Pdf_SM2
            String oldfile = "D:/Users/tester/tmp/18年/pdftest/pdf_reference_1.7.pdf";
            String certid = "6349002E00000003";
            int digestAlg = Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2;
            
            CdbSignDataByDigestTest test;
            test = new CdbSignDataByDigestTest();
            // Fields are set directly, bypassing input(), so nothing is prompted. done() still
            // replaces the preset algorithm if the fetched certificate is SM2.
            test.m_certId = certid;
            test.m_digestAlg = digestAlg;
            test.is = new FileInputStream(oldfile);
            test.done();
            test.output();
		}
        
        {
            //CdbSignDataByDigestTest_Pdf_rsa
            String oldfile = "D:/Users/tester/tmp/18年/pdftest/pdf_reference_1.7.pdf";
            String certid = "6348000B00000015";
            int digestAlg = Svs2ClientHelper.DIGEST_ALGO_SHA256;
            
            CdbSignDataByDigestTest test;
            test = new CdbSignDataByDigestTest();
            test.m_certId = certid;
            test.m_digestAlg = digestAlg;
            test.is = new FileInputStream(oldfile);
            test.done();
            test.output();
        }
        
        {
            //cdbSignDataByDigest_rsa_string
            String oldfile = "D:/Users/tester/tmp/18年/pdftest/pdf_reference_1.7.pdf";
            String certid = "6348000B00000015";
            int digestAlg = Svs2ClientHelper.DIGEST_ALGO_SHA256;
            
            CdbSignDataByDigestTest test;
            test = new CdbSignDataByDigestTest();
            test.m_certId = certid;
            test.m_digestAlg = digestAlg;
            // Here the bytes of the path text are the data, not the file contents, so the
            // verification below can be given the very same bytes.
            test.is = new ByteArrayInputStream(oldfile.getBytes());
            test.done();
            test.output();
            
            String signdata = test.m_result.m_b64SignedData;
            // Checks the detached signature from done() against the original bytes, and prints
            // only the resulting error number.
            Svs2ClientHelper.SvsResultData result = helper.cdbPkcs7DetachVerifyEx(signdata, oldfile.getBytes());
            System.out.println("error code:" + result.m_errno);
            
        }
        
        {
            
            //cdbSignDataByDigest_SM2_String
            String oldfile = "D:/Users/tester/tmp/18年/pdftest/pdf_reference_1.7.pdf";
            String certid = "6349002E00000003";
            int digestAlg = Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2;
            
            CdbSignDataByDigestTest test;
            test = new CdbSignDataByDigestTest();
            test.m_certId = certid;
            test.m_digestAlg = digestAlg;
            test.is = new ByteArrayInputStream(oldfile.getBytes());
            test.done();
            test.output();
            
            String signdata = test.m_result.m_b64SignedData;
            Svs2ClientHelper.SvsResultData result = helper.cdbPkcs7DetachVerifyEx(signdata, oldfile.getBytes());
            System.out.println("error code:" + result.m_errno);
        }
        
        {
            //cdbSignDataByDigest_Short_data
            String oldfile = "qwer";
            String certid = "6348000B00000015";
            int digestAlg = Svs2ClientHelper.DIGEST_ALGO_SHA256;
            
            CdbSignDataByDigestTest test;
            test = new CdbSignDataByDigestTest();
            test.m_certId = certid;
            test.m_digestAlg = digestAlg;
            test.is = new ByteArrayInputStream(oldfile.getBytes());
            test.done();
            test.output();
            
            String signdata = test.m_result.m_b64SignedData;
            Svs2ClientHelper.SvsResultData result = helper.cdbPkcs7DetachVerifyEx(signdata, oldfile.getBytes());
            System.out.println("error code:" + result.m_errno);
        }
		
	}
}
