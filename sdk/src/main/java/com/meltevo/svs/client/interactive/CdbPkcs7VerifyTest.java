/*
 * Interactive check that verifies an entered PKCS#7 signature together with the original data. It
 * returns the result's error number as text and keeps m_result for output.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7VerifyTest extends TestObject
{

	@Override
	public String done() throws Exception
	{
		Svs2ClientHelper helper = new Svs2ClientHelper();
		
		m_result = helper.cdbPkcs7Verify(m_signData, m_oriData);
		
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
