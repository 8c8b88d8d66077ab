/*
 * Test case that sends the original data and the chosen certificate to the server for a detached
 * PKCS#7 signature, storing the reply in m_result for output() to print.
 */
package test.com.meltevo.svs;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7DetachSignExTest extends TestObject {

	@Override
	public int done() throws Exception {
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		m_result = helper.cdbPkcs7DetachSignEx(m_oriData, m_certId);
		return m_result.m_errno;
	}

	@Override
	public void input() throws Exception {
		m_certId = selectSignCert();
		inputOriData();
		inputOutpathForSignOrEvpData();
	}

	@Override
	public void output() throws Exception {
		outputResult();
	}

	public static void main(String[] args) {
	}

}
