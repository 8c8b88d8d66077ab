/*
 * Interactive check that signs the entered data with the chosen digest algorithm and the first
 * alias. input gathers all three values, done signs, and output prints m_result.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbSignDataTest extends TestObject
{

	@Override
	public String done() throws Exception
	{
		Svs2ClientHelper helper = new Svs2ClientHelper();
		
		m_result = helper.cdbSignData(m_oriData, m_digestAlg, m_certalias.get(0));
		
		return m_result.m_b64SignedData;
	}

	@Override
	public void input() throws Exception
	{
		inputCertAlias();
		inputOriData();
		inputDigestAlg();
	}
	
	@Override
	public void output() throws Exception
	{	
		outputResult();
	}
}
