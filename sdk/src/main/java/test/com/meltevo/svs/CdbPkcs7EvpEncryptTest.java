/*
 * Encrypts the original data to a chosen certificate through cdbPkcs7EvpEncrypt; input() gathers
 * the certificate id, data and output path before done(), and output() prints m_result.
 */
package test.com.meltevo.svs;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7EvpEncryptTest extends TestObject
{
    @Override
    public int done()
        throws Exception
    {
        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();

        m_result = helper.cdbPkcs7EvpEncrypt(m_oriData, m_certId);

        return m_result.m_errno;
    }

    @Override
    public void input()
        throws Exception
    {
        // The certificate comes from selectVerifyCert, the same chooser the Ex variant uses.
        m_certId = selectVerifyCert();
        inputOriData();
        inputOutpathForSignOrEvpData();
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
