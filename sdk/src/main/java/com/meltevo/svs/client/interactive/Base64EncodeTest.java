/*
 * Interactive check that Base64-encodes the entered original bytes and keeps the encoded text in
 * message, which output then prints.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.svs.client.Svs2ClientHelper;

public class Base64EncodeTest extends TestObject
{

	@Override
	public String done() throws Exception
	{
		byte[] b64Data =  Svs2ClientHelper.base64Encode(m_oriData);
		message = new String(b64Data);	
		return message;
	}

	@Override
	public void input() throws Exception
	{
		inputOriData();
	}
	
	@Override
	public void output() throws Exception
	{	
		outputMessage();
	}
}
