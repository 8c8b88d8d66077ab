/*
 * Interactive check that hashes the entered data and stores the Base64 digest in message.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.svs.client.Svs2ClientHelper;

public class DigestTest extends TestObject
{

	@Override
	public String done() throws Exception
	{
		byte[] b64Data = null;
		// A positive algorithm code selects that digest. Zero or a negative value uses the
		// single-argument default overload.
		if (m_digestAlg > 0)
		{
			b64Data =  Svs2ClientHelper.base64Encode(Svs2ClientHelper.digest(m_oriData, m_digestAlg));
		}
		else
		{
			b64Data =  Svs2ClientHelper.base64Encode(Svs2ClientHelper.digest(m_oriData));
		}
	    
	    // If encoding yields null, message keeps whatever value it had before.
	    if (null != b64Data)
	    {
	        message = new String(b64Data);
	    }
		
		return message;
	}
	
	@Override
	public void input() throws Exception
	{
		inputOriData();
		inputDigestAlg();
	}
	
	@Override
	public void output() throws Exception
	{	
		outputMessage();
	}
}
