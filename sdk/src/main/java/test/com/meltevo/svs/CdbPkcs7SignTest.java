/*
 * Signs the original data with a chosen certificate through cdbPkcs7Sign; input() picks the
 * signing certificate, data and output path, and output() prints m_result.
 */
package test.com.meltevo.svs;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7SignTest extends TestObject
{
    @Override
    public int done()
        throws Exception
    {
        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();

        m_result = helper.cdbPkcs7Sign(m_oriData, m_certId);

        return m_result.m_errno;
    }

    @Override
    public void input()
        throws Exception
    {
        // Signing uses selectSignCert, while the encryption tests choose via selectVerifyCert.
        m_certId = selectSignCert();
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
