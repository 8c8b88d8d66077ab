/*
 * Interactive check that reads fixed fields of an entered Base64 certificate into certInfo. done
 * fills the map and returns its CN entry, and output prints the whole map.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.kgsp.bc.asn1.x509.Extension;
import com.meltevo.svs.client.Svs2ClientException;
import com.meltevo.svs.client.Svs2ClientHelper;

import java.util.Map;

public class ParseX509CertTest extends TestObject
{

	@Override
	public String done() throws Exception
	{
		parseX509CertAll();
		return certInfo.get("CN");
	}

	@Override
	public void input() throws Exception
	{	
		inputBase64Cert();
	}
	
	@Override
	public void output() throws Exception
	{	
		outputCertInfo();
	}
	
	/**
	 * Each selector string becomes the certInfo key for its value, and algName is left set to
	 * "END". A failing query throws Svs2ClientException after the earlier entries have been
	 * stored.
	 */
	public Map<String, String> parseX509CertAll() throws Svs2ClientException
	{
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		algName = "CN";
		certInfo.put(algName, helper.parseX509Cert(base64Cert, algName));
		algName = "DN";
		certInfo.put(algName, helper.parseX509Cert(base64Cert, algName));
		algName = "SN";
		certInfo.put(algName, helper.parseX509Cert(base64Cert, algName));
		algName = "SN_HEX";
		certInfo.put(algName, helper.parseX509Cert(base64Cert, algName));
		algName = "ISSUER";
		certInfo.put(algName, helper.parseX509Cert(base64Cert, algName));
		algName = "START";
		certInfo.put(algName, helper.parseX509Cert(base64Cert, algName));
		algName = "END";
		certInfo.put(algName, helper.parseX509Cert(base64Cert, algName));
		// Key usage comes from the extension OID, stored under the key "keyUsage".
		certInfo.put("keyUsage", helper.parseX509CertByOid(base64Cert, Extension.keyUsage.getId()));
		return certInfo;
	}
}
