/*
 * Signs original data together with a user id on the server. input() collects the certificate id,
 * data, user id and output path, and done() sends them in one cdbSignDataWithUserId call, keeping
 * the reply in m_result for output() to report.
 */
package test.com.meltevo.svs;

import com.meltevo.svs.client.Svs2ClientHelper;

/**
 * CDB原文带用户ID签名测试类
 */
public class CdbSignDataWithUserIdTest extends TestObject
{
	@Override
	public int done() throws Exception
	{
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		m_result = helper.cdbSignDataWithUserId(m_oriData, m_certId, m_userId);
		return m_result.m_errno;
	}

	@Override
	public void input() throws Exception
	{
		m_certId = selectSignCert();
		inputOriData();
		inputUserId();
		inputOutpathForSignOrEvpData();
	}

	@Override
	public void output() throws Exception
	{
		this.outputResult();
	}

	public static void main(String[] args) throws Exception
	{
		// 配置SVS服务器IP地址、端口和超时时间
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		helper.init("10.1.1.196", 5000, 3);
		//初始化客户端环境后，开始进行服务调用测试
		CdbSignDataWithUserIdTest test = new CdbSignDataWithUserIdTest ();
		test.test();
	}
}
