package test.com.meltevo.svs;

import com.meltevo.svs.client.Svs2ClientHelper;

/**
 * Verifies a detached PKCS#7 signature by sending the signature and the original to the server.
 */
public class CdbPkcs7DetachVerifyExTest extends TestObject
{
    @Override
    public int done()
        throws Exception
    {
        Svs2ClientHelper.SvsResultData result = null;

        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
        result = helper.cdbPkcs7DetachVerifyEx(m_signData, m_oriData);

        m_result = result;

        // Returns the server error number; the full result is kept for output().
        return result.m_errno;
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
