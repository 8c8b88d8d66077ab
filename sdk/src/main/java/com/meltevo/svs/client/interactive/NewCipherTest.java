/*
 * Interactive check that builds a cipher from an entered algorithm, padding type and optional key,
 * then returns its string form.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.svs.client.Svs2ClientHelper;

public class NewCipherTest extends TestObject
{
	@Override
	public String done() throws Exception
	{
		Svs2ClientHelper helper = new Svs2ClientHelper();
		// Example: with a key, algorithm and padding, the key form is chosen. With padding null,
		// only the algorithm is used. With padding set but no key, the algorithm-and-padding form
		// is used.
		if (null != symcKey && null != algName && null != paddingType)
		{
			cipher = helper.newCipher(symcKey, algName, paddingType);
		}
		else if (null == paddingType)
		{
			cipher = helper.newCipher(algName);
		}
		else
		{
			cipher = helper.newCipher(algName, paddingType);
		}
		return cipher.toString();
	}
	
	@Override
	public void input() throws Exception
	{
		inputAlgName();
		inputPaddingType();
		inputSymcKey();
	}
	
	@Override
	public void output() throws Exception
	{	
		outputCipher();
	}
}
