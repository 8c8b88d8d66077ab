/*
 * Interactive check that rebuilds a cipher from entered Base64 cipher data and decrypts either a
 * stream or entered encrypted data.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CipherDecryptTest extends TestObject
{

	@Override
	public String done() throws Exception
	{
		Svs2ClientHelper helper = new Svs2ClientHelper();
		// The 3DES_CBC cipher is only a starting object: the next line replaces it with the cipher
		// that decode returns.
		cipher = helper.newCipher("3DES_CBC");
		cipher = cipher.decode(m_b64CipherData.getBytes());
		// The stream overload is used only when both streams are set. Otherwise the Base64
		// encrypted data and ciphername are used.
		if (null != inputStream && null != outputStream)
		{
			m_result = helper.cipherDecrypt(cipher, inputStream, outputStream);
		}
		else
		{
			m_result = helper.cipherDecrypt(cipher, m_b64EncData, ciphername);
		}

		return m_result.m_errno+"";
	}

	@Override
	public void input() throws Exception
	{
		inputB64CipherData();
		inputB64EncDataStream();
	}

	@Override
	public void output() throws Exception
	{
		outputResult();
	}

}
