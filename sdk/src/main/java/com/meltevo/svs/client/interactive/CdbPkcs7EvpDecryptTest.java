/*
 * Interactive check that decrypts an entered Base64 PKCS#7 envelope through the helper. It returns
 * the result's error number as text, and output prints the stored m_result.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7EvpDecryptTest extends TestObject
{

	@Override
	public String done() throws Exception
	{
		Svs2ClientHelper helper = new Svs2ClientHelper();
		
		m_result = helper.cdbPkcs7EvpDecrypt(m_b64EvpData);
		
		return m_result.m_errno+"";
	}
	
	@Override
	public void input() throws Exception
	{
		inputB64EvpData();
	}
	
	@Override
	public void output() throws Exception
	{	
		outputResult();
	}
}
