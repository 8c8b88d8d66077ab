/*
 * Interactive check that builds a PKCS#7 envelope over the entered data for the first alias. It
 * returns the Base64 envelope and keeps the whole result in m_result for output.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7EvpEncryptTest extends TestObject
{

	@Override
	public String done() throws Exception
	{
		Svs2ClientHelper helper = new Svs2ClientHelper();
		
		m_result = helper.cdbPkcs7EvpEncrypt(m_oriData, m_certalias.get(0));
		
		return m_result.m_b64EvpData;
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
