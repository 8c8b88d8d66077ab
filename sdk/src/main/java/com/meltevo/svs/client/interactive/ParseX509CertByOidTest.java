/*
 * Interactive check that reads one value from an entered Base64 certificate by OID. The value is
 * kept in message, which output prints.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.svs.client.Svs2ClientHelper;

public class ParseX509CertByOidTest extends TestObject
{

	@Override
	public String done() throws Exception
	{
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		message = helper.parseX509CertByOid(base64Cert, oid);
		return message;
	}

	@Override
	public void input() throws Exception
	{	
		inputBase64Cert();
		inputOidData();
	}
	
	@Override
	public void output() throws Exception
	{	
		outputMessage();
	}
}
