/*
 * Interactive check that parses entered PKCS#7 signed data and, if it carries a certificate, reads
 * that certificate's fields. done stores m_result. output prints it, then copies
 * m_result.m_b64Cert into base64Cert before parseX509CertAll fills certInfo and outputCertInfo
 * prints it. The certificate step therefore depends on done having run first.
 */
package com.meltevo.svs.client.interactive;

import com.meltevo.kgsp.bc.asn1.x509.Extension;
import com.meltevo.svs.client.Svs2ClientException;
import com.meltevo.svs.client.Svs2ClientHelper;

import java.util.Map;

public class ParsePkcs7SignTest extends TestObject
{

	@Override
	public String done() throws Exception
	{
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
		
		m_result = helper.parsePkcs7Sign(base64Data);
		
		return m_result.m_errno+"";
	}

	@Override
	public void input() throws Exception
	{	
		inputPkcs7SignData();
	}
	
	@Override
	public void output() throws Exception
	{
		outputResult();
		// The certificate section is skipped when parsing yields no certificate.
		if (null != m_result.m_b64Cert)
		{
			System.out.println("---------------------cert------------------------");
			base64Cert = m_result.m_b64Cert;
			parseX509CertAll();
			outputCertInfo();
		}
	}
	
	/**
	 * Uses algName as both the selector and the map key for each query, so afterwards algName
	 * holds "END". If a query throws, the entries already put stay in certInfo.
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
		// Key usage is read by the keyUsage extension's OID instead of by a field name.
		certInfo.put("keyUsage", helper.parseX509CertByOid(base64Cert, Extension.keyUsage.getId()));
		return certInfo;
	}
}
