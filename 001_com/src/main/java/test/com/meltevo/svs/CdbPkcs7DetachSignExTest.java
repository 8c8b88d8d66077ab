package test.com.meltevo.svs;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7DetachSignExTest extends TestObject {

	@Override
	public int done() throws Exception {
		Svs2ClientHelper.SvsResultData result = null;

		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		result = helper.cdbPkcs7DetachSignEx(m_oriData, m_certId);
		m_result = result;
		return result.m_errno;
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
