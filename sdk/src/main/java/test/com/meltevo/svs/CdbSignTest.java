/*
 * Signs original data on the server with the certificate chosen in input(). done() stores the
 * reply in m_result and returns its error number, and output() then reports the result.
 */
package test.com.meltevo.svs;

import com.meltevo.svs.client.Svs2ClientHelper;

/**
 * CDB原文签名测试类
 */
public class CdbSignTest extends TestObject
{
	@Override
	public int done() throws Exception
	{
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		m_result = helper.cdbSignData(m_oriData, m_certId);
		return m_result.m_errno;
	}

	@Override
	public void input() throws Exception
	{
		m_certId = selectSignCert();
		inputOriData();
		inputOutpathForSignOrEvpData();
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
