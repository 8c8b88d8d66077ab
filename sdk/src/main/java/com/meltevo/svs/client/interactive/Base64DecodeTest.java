/*
 * Interactive check that Base64-decodes the entered base64Data with the client helper and stores
 * the result as text in message. Output then prints that message.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.svs.client.Svs2ClientHelper;

public class Base64DecodeTest extends TestObject {

	@Override
	public String done() throws Exception {
		byte[] b64Data = Svs2ClientHelper.base64Decode(base64Data.getBytes());
		message = new String(b64Data);
		return message;
	}

	@Override
	public void input() throws Exception {
		inputBase64Data();
		
	}
	
	@Override
	public void output() throws Exception {
		outputMessage();
	}

}
