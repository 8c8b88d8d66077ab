/*
 * Tests local PKCS#7 attached signing through the _NXY methods of the Svs2ClientHelper singleton
 * and through PKCS7SignUtil. Each test first loads the PFX with setPfx_NXY; createSign is then
 * given the static Svs2ClientHelper.store. Results come back as SvsResultData, with m_errno 0 on
 * success, and the tests expect set nonzero errno values for other data, a large input and a
 * signature stripped of its certificate.
 */
package com.meltevo.util.pkcs7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.bouncycastle.cms.CMSSignedData;
import org.junit.Test;

import com.meltevo.TestCerts;
import com.meltevo.cert.SecretStoreException;
import com.meltevo.svs.client.Svs2ClientHelper;

/** PKCS#7 signing with a local PFX, as the helper's _NXY members do it. */
public class PKCS7SignUtilTest {

    private static final byte[] DATA = "local pkcs7".getBytes();

    @Test
    public void attachedSignatureWithLocalPfxVerifies() throws Exception {
        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
        helper.setPfx_NXY(TestCerts.PFX, TestCerts.PASSWORD);
        Svs2ClientHelper.SvsResultData signed = helper.pkcs7AttachSign_NXY(DATA);
        assertEquals(0, signed.m_errno);
        // The returned certificate must equal the base64 form of test1.cer, which ties
        // TestCerts.PFX to that certificate.
        assertEquals(TestCerts.b64(TestCerts.load("test1.cer")), signed.m_b64SignedCert);

        Svs2ClientHelper.SvsResultData verified = helper.pkcs7AttachVerify_NXY(signed.m_b64SignedData, DATA);
        assertEquals(0, verified.m_errno);
        assertArrayEquals(DATA, verified.m_originData);

        // Verifying against different data and signing an 18432-byte zero-filled buffer must each
        // give a set errno instead of throwing.
        assertEquals(2004, helper.pkcs7AttachVerify_NXY(signed.m_b64SignedData, "other data".getBytes()).m_errno);
        assertEquals(2003, helper.pkcs7AttachSign_NXY(new byte[18432]).m_errno);
    }

    @Test
    public void signatureOverOtherDataOrTamperedFails() throws Exception {
        Svs2ClientHelper.getInstance().setPfx_NXY(TestCerts.PFX, TestCerts.PASSWORD);
        byte[] p7 = PKCS7SignUtil.createSign(Svs2ClientHelper.store, DATA);
        assertEquals(true, PKCS7SignUtil.verifySign(p7, DATA));
        // the signature value is the last element of the structure
        p7[p7.length - 1] ^= 1;
        assertEquals(false, PKCS7SignUtil.verifySign(p7, DATA));
        // without its certificate nothing verifies the signer
        byte[] noCert = CMSSignedData.replaceCertificatesAndCRLs(new CMSSignedData(p7), null, null, null).getEncoded();
        assertEquals(2004, Svs2ClientHelper.getInstance().pkcs7AttachVerify_NXY(
                new String(Svs2ClientHelper.base64Encode(noCert)), DATA).m_errno);
        try {
            // A short malformed byte array must make verifySign throw PKCS7Exception rather than
            // return false.
            PKCS7SignUtil.verifySign(new byte[] {0x30, 3, 1, 1, 0}, DATA);
            fail("malformed p7 accepted");
        } catch (PKCS7Exception expected) {
        }
    }

    @Test(expected = SecretStoreException.class)
    public void wrongPfxPasswordIsRefused() throws Exception {
        // The expected exception comes from setPfx_NXY itself, so no signing call is needed after
        // it.
        Svs2ClientHelper.getInstance().setPfx_NXY(TestCerts.PFX, "654321");
    }
}
