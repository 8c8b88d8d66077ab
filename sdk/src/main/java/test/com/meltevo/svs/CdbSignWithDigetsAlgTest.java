/*
 * Signs original data like the plain case, except that input() also asks for a digest algorithm.
 * done() passes that algorithm with the data to cdbSignData, and the reply lands in m_result for
 * output().
 */
package test.com.meltevo.svs;

import com.meltevo.svs.client.Svs2ClientHelper;

/**
 * CDB指定摘要算法的原文签名测试类
 */
public class CdbSignWithDigetsAlgTest extends TestObject
{
	@Override
	public int done() throws Exception
	{
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		m_result = helper.cdbSignData(m_oriData, m_digestAlg, m_certId);
		return m_result.m_errno;
	}

	@Override
	public void input() throws Exception
	{
		m_certId = selectSignCert();
		inputOriData();
		inputAlg();
		inputOutpathForSignOrEvpData();
	}

	@Override
	public void output() throws Exception
    {
        outputResult();
    }
}
