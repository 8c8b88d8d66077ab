/*
 * Verifies an original-data signature with an explicit digest algorithm. input() gathers the
 * certificate, data, signature and algorithm, and done() passes all four to cdbVerifySign, keeping
 * the reply in m_result for output().
 */
package test.com.meltevo.svs;

import com.meltevo.svs.client.Svs2ClientHelper;

/**
 * CDB指定摘要算法的原文签名验证测试类
 */
public class CdbVerifySignWithDigestAlgTest extends TestObject
{
	@Override
	public int done() throws Exception
	{
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		m_result = helper.cdbVerifySign(m_oriData, m_digestAlg, m_signData, m_certId);
		return m_result.m_errno;
	}

	@Override
	public void input() throws Exception
	{
		m_certId = selectVerifyCert();
		inputOriData();
		inputSignData();
		inputAlg();
	}

	@Override
	public void output() throws Exception
	{
		this.outputResult();
	}
}
