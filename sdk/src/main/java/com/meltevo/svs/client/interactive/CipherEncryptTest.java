/*
 * Interactive check that encrypts with the cipher chosen in input, reading either a stream pair or
 * the entered bytes.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CipherEncryptTest extends TestObject
{

	@Override
	public String done() throws Exception
	{
		Svs2ClientHelper helper = new Svs2ClientHelper();
		// The stream path needs both streams to be non-null. If either is missing, the call falls
		// back to encrypting m_oriData in memory.
		if (null != inputStream && null != outputStream)
		{
			m_result = helper.cipherEncrypt(cipher, inputStream, outputStream);
		}
		else
		{
			m_result = helper.cipherEncrypt(cipher, m_oriData);
		}

		return m_result.m_errno+"";
	}

	@Override
	public void input() throws Exception
	{
		inputOriDataStream();
		inputCipher();
	}

	@Override
	public void output() throws Exception
	{
		outputResult();
	}

}
