/*
 * Interactive check that verifies a detached PKCS#7 signature against the entered original data.
 * It returns the result's error number as text, and output prints the full m_result.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7DetachVerifyExTest extends TestObject
{

	@Override
	public String done() throws Exception
	{
		Svs2ClientHelper helper = new Svs2ClientHelper();
		m_result = helper.cdbPkcs7DetachVerifyEx(m_signData, m_oriData);
		return m_result.m_errno+"";
	}
	
	@Override
	public void input() throws Exception
	{
		inputOriData();
		inputSignData();
	}
	
	@Override
	public void output() throws Exception
	{	
		outputResult();
	}

}
