/*
 * Decrypts through cdbPkcs7EvpDecryptEx using only m_signData, which input() fills with the
 * enveloped data; done() returns the call's error number and output() prints m_result.
 */
package test.com.meltevo.svs;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7EvpDecryptExTest extends TestObject
{
    @Override
    public int done()
        throws Exception
    {
        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
        // m_signData carries the envelope here, not a signature.
        m_result = helper.cdbPkcs7EvpDecryptEx(m_signData);

        return m_result.m_errno;
    }

    @Override
    public void input()
        throws Exception
    {
        inputSignData();
    }

    @Override
    public void output()
        throws Exception
    {
        outputResult();
    }

    public static void main(String[] args)
    {
    }

}
