/*
 * Verifies a detached signature by passing both the signature and the original data to
 * cdbPkcs7DetachVerifyEx; input() must fill both before done(), whose result is the call's error
 * number.
 */
package test.com.meltevo.svs;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7DetachVerifyExTest extends TestObject
{
    @Override
    public int done()
        throws Exception
    {
        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
        // The signature goes first and the original data second.
        m_result = helper.cdbPkcs7DetachVerifyEx(m_signData, m_oriData);

        return m_result.m_errno;
    }

    @Override
    public void input()
        throws Exception
    {
        inputOriData();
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
