/*
 * Interactive check that decrypts entered data with the private key of the first alias. It returns
 * the recovered bytes as text decoded with the platform default charset.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.svs.client.Svs2ClientHelper;

public class PrivateKeyDecryptTest extends TestObject
{

	@Override
	public String done() throws Exception
	{
		Svs2ClientHelper helper = new Svs2ClientHelper();
		m_result = helper.privateKeyDecryptEx1(new String(m_b64EncData), m_certalias.get(0));
		return new String(m_result.m_originData);
	}
	
	@Override
	public void input() throws Exception
	{
		inputCertAlias();
		inputEncData();
	}
	
	@Override
	public void output() throws Exception
	{	
		outputResult();
	}
}
