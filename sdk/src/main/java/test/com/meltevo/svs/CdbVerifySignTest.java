/*
 * Verifies a signature over original data on the server. input() picks the verifying certificate
 * and reads the data and signature, and done() sends all three in one cdbVerifySign call, storing
 * the reply for output().
 */
package test.com.meltevo.svs;

import com.meltevo.svs.client.Svs2ClientHelper;

/**
 * CDB原文签名的验证测试类
 */
public class CdbVerifySignTest extends TestObject
{
	@Override
	public int done() throws Exception
	{
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		m_result = helper.cdbVerifySign(m_oriData, m_signData, m_certId);
		return m_result.m_errno;
	}

	@Override
	public void input() throws Exception
	{
		m_certId = selectVerifyCert();
		inputOriData();
		inputSignData();
	}

	@Override
	public void output() throws Exception
	{
		this.outputResult();
	}

	public static void main(String[] args)
	{
	}
}
