/*
 * Test case that asks the signing server for a detached PKCS#7 signature over a digest computed
 * locally, so only the hash is sent. input() picks the certificate, opens the data stream and asks
 * for an output path. done() fetches the certificate, chooses the digest algorithm, hashes the
 * stream and stores the server reply in m_result, and output() prints it and closes the stream.
 * done() needs is to be set first, either through input() or directly as main does.
 */
package test.com.meltevo.svs;

import com.meltevo.svs.client.Svs2ClientException;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.util.cert.X509Cert;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class CdbPkcs7DetachSignByDigest extends TestObject {

	/**
	 * Source of the data to hash; done() reads it to the end and output() closes it.
	 */
	private InputStream is = null;

	@Override
	public int done() throws Exception {
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		// The certificate is fetched first because both the algorithm choice and createDigest
		// depend on it; a nonzero error code is returned at once and m_result is left untouched.
		Svs2ClientHelper.SvsResultData result = helper.cdbGetSignCert(m_certId);
		if (result.m_errno != 0) {
			return result.m_errno;
		}
		String b64CertData = result.m_b64Cert;

		MessageDigest messageDigest = null;

		X509Cert cert = new X509Cert(b64CertData);
		// An SM2 certificate always forces SM3WITHSM2, overriding any algorithm already set; other
		// certificates keep a preset algorithm and prompt only when it is DIGEST_ALGO_NONE.
		if (cert.getCertType().equalsIgnoreCase("SM2")) {
			m_digestAlg = Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2;
		} else if (m_digestAlg == Svs2ClientHelper.DIGEST_ALGO_NONE) {
			inputAlg();
		}

		try {
			messageDigest = Svs2ClientHelper.createDigest(m_digestAlg, b64CertData);
		} catch (Svs2ClientException e) {
			System.out.println(e.getErrorNo() + " " + e.getMessage());
			return e.getErrorNo();
		}
		// The stream is hashed in 4096-byte reads until read returns -1, so input of any size is
		// digested without loading it whole.
		byte[] b = new byte[4096];
		int nr = 0;
		while ((nr = is.read(b)) != -1) {
			messageDigest.update(b, 0, nr);
		}
		byte[] digest = messageDigest.digest();

		m_result = helper.cdbPkcs7DetachSignByDigest(digest, m_certId, m_digestAlg);
		return m_result.m_errno;
	}

	@Override
	public void input() throws Exception {
		m_certId = selectSignCert();
		is = inputOriStream();
		inputOutpathForSignOrEvpData();
	}

	@Override
	public void output() throws Exception {
		outputResult();
		if (is != null) {
			is.close();
		}
	}
	
	/**
	 * Connects to the server and runs several cases without calling input(), setting the fields
	 * directly instead. The first two hash a file; the rest hash the bytes of a short string, then
	 * verify the returned signature against those same bytes and print the error code.
	 */
	public static void main(String[] args) throws Exception {
		String ip = "192.168.83.145";
		int port = 5000;
		int socketTimeOut = 2;
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		helper.init(ip, port, socketTimeOut);
		
		String oriFile="D:/Users/user/tmp/18年/pdftest/pdf_reference_1.7.pdf";
		String certId="6349002E00000003";//sm2
		
		int digestAlg =Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2;

		CdbPkcs7DetachSignByDigest detachSignTest = new CdbPkcs7DetachSignByDigest();
		detachSignTest.m_certId=certId;
		detachSignTest.m_digestAlg=digestAlg;
		detachSignTest.is=new FileInputStream(oriFile);

		detachSignTest.done();
		detachSignTest.output();
		
		
		
		String oriFile1="D:/Users/user/tmp/18年/pdftest/pdf_reference_1.7.pdf";
		String certId1="6348000B00000015";//rsa
		
		int digestAlg1 =Svs2ClientHelper.DIGEST_ALGO_SHA256;

		CdbPkcs7DetachSignByDigest detachSignTest1 = new CdbPkcs7DetachSignByDigest();
		detachSignTest1.m_certId=certId1;
		detachSignTest1.m_digestAlg=digestAlg1;
		detachSignTest1.is=new FileInputStream(oriFile1);

		detachSignTest1.done();
		detachSignTest1.output();
		
		
		String oriFile2="D:/Users/user/tmp/18年/pdftest/pdf_reference_1.7.pdf";
		String certId2="6348000B00000015";//rsa
		
		int digestAlg2 =Svs2ClientHelper.DIGEST_ALGO_SHA256;

		CdbPkcs7DetachSignByDigest detachSignTest2 = new CdbPkcs7DetachSignByDigest();
		detachSignTest2.m_certId=certId2;
		detachSignTest2.m_digestAlg=digestAlg2;
		detachSignTest2.is=new ByteArrayInputStream(oriFile2.getBytes());

		detachSignTest2.done();
		detachSignTest2.output();
		
		Svs2ClientHelper.SvsResultData result=helper.cdbPkcs7DetachVerifyEx(detachSignTest2.m_result.m_b64SignedData, oriFile2.getBytes());
		System.out.println("error code:"+result.m_errno);
		
		
		String oriFile3="D:/Users/user/tmp/18年/pdftest/pdf_reference_1.7.pdf";
		String certId3="6349002E00000003";//sm2
		
		int digestAlg3 =Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2;

		CdbPkcs7DetachSignByDigest detachSignTest3 = new CdbPkcs7DetachSignByDigest();
		detachSignTest3.m_certId=certId3;
		detachSignTest3.m_digestAlg=digestAlg3;
		detachSignTest3.is=new ByteArrayInputStream(oriFile3.getBytes());

		detachSignTest3.done();
		detachSignTest3.output();
		
		Svs2ClientHelper.SvsResultData result1=helper.cdbPkcs7DetachVerifyEx(detachSignTest3.m_result.m_b64SignedData, oriFile3.getBytes());
		System.out.println("error code:"+result1.m_errno);
		
		
		
		String oriFile4="qwer";
		String certId4="6348000B00000015";//rsa
		
		int digestAlg4 =Svs2ClientHelper.DIGEST_ALGO_SHA256;

		CdbPkcs7DetachSignByDigest detachSignTest4 = new CdbPkcs7DetachSignByDigest();
		detachSignTest4.m_certId=certId4;
		detachSignTest4.m_digestAlg=digestAlg4;
		detachSignTest4.is=new ByteArrayInputStream(oriFile4.getBytes());

		detachSignTest4.done();
		detachSignTest4.output();
		
		Svs2ClientHelper.SvsResultData result2=helper.cdbPkcs7DetachVerifyEx(detachSignTest4.m_result.m_b64SignedData, oriFile4.getBytes());
		System.out.println("error code:"+result2.m_errno);
		
	}
	
	
	
}
