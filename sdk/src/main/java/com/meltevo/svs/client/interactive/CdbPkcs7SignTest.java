/*
 * Interactive check that makes an attached PKCS#7 signature over the entered data, using the first
 * entered alias. It returns the Base64 signed data, and output prints m_result.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7SignTest extends TestObject
{

	@Override
	public String done() throws Exception
	{
		Svs2ClientHelper helper = new Svs2ClientHelper();
		
		m_result = helper.cdbPkcs7Sign(m_oriData, m_certalias.get(0));
		
		return m_result.m_b64SignedData;
	}

	@Override
	public void input() throws Exception
	{
		inputCertAlias();
		inputOriData();
	}
	
	@Override
	public void output() throws Exception
	{	
		outputResult();
	}
}
