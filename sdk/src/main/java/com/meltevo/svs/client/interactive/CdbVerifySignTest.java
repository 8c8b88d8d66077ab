/*
 * Interactive check that verifies a raw signature from the entered data, digest algorithm,
 * signature and first alias. It returns the error number as text, and output prints m_result.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbVerifySignTest extends TestObject
{
	@Override
	public String done() throws Exception
	{
		Svs2ClientHelper helper = new Svs2ClientHelper();
		
		m_result = helper.cdbVerifySign(m_oriData, m_digestAlg, m_signData, m_certalias.get(0));
		return m_result.m_errno+"";
	}

	@Override
	public void input() throws Exception
	{
		inputCertAlias();
		inputOriData();
		inputDigestAlg();
		inputSignData();
	}

	@Override
	public void output() throws Exception
	{
		outputResult();
	}
}
