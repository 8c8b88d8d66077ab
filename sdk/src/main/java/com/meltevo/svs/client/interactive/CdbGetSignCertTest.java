/*
 * Interactive check that fetches the signing certificate for the first entered alias. done must
 * run before output, because output prints the m_result that done stores.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbGetSignCertTest extends TestObject
{

	@Override
	public String done() throws Exception
	{
		Svs2ClientHelper helper = new Svs2ClientHelper();
		
		m_result = helper.cdbGetSignCert(m_certalias.get(0));
		
		return m_result.m_b64Cert;
	}

	@Override
	public void input() throws Exception
	{
		inputCertAlias();
	}

	@Override
	public void output() throws Exception
	{	
		outputResult();
	}
}
