/*
 * Round-trips data through the ciphers Svs2ClientHelper creates, both as byte arrays and as
 * streams, for each listed algorithm and padding. It also checks the error numbers for an
 * unsupported algorithm or padding, for ciphertext that is too short, and for a bad certificate.
 * cipherEncrypt returns the ciphertext together with a base64 printout of the cipher. decode,
 * called on another cipher, rebuilds a working copy from that printout, and that is how the
 * decrypting side gets the key.
 */
package com.meltevo.svs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import com.meltevo.TestCerts;
import com.meltevo.kgsp.core.crypto.KcBlockCipher;

public class Svs2ClientHelperCipherTest {

    private final Svs2ClientHelper helper = new Svs2ClientHelper();
    private static final byte[] DATA = "cipher test data".getBytes();

    @Test
    public void newCipherEncryptsAndDecryptsBytesAndStreams() throws Exception {
        // Four algorithms times two paddings give eight combinations. Each is labelled alg +
        // padding in failure messages.
        for (String alg : new String[] {"3DES_CBC", "3DES_ECB", "SM4_CBC", "SM4_ECB"}) {
            for (String padding : new String[] {KcBlockCipher.PADDING_PKCS7, KcBlockCipher.PADDING_ZERO}) {
                SvsCipher cipher = helper.newCipher(alg, padding);
                Svs2ClientHelper.SvsResultData enc = helper.cipherEncrypt(cipher, DATA);
                assertEquals(0, enc.m_errno);
                // the printed cipher, read back, opens what the first one encrypted
                SvsCipher again = helper.newCipher("3DES_CBC").decode(enc.m_b64CipherData.getBytes());
                assertArrayEquals(alg + padding, DATA, helper.cipherDecrypt(again, enc.m_b64EncData.getBytes(), null).m_originData);

                // The stream path is checked with the same pair of ciphers, so its output has to
                // be readable by the cipher rebuilt from the printout.
                ByteArrayOutputStream sec = new ByteArrayOutputStream();
                assertEquals(0, helper.cipherEncrypt(cipher, new ByteArrayInputStream(DATA), sec).m_errno);
                ByteArrayOutputStream back = new ByteArrayOutputStream();
                assertEquals(0, helper.cipherDecrypt(again, new ByteArrayInputStream(sec.toByteArray()), back).m_errno);
                assertArrayEquals(alg + padding, DATA, back.toByteArray());
            }
        }
    }

    @Test
    public void givenKeyIsUsedAndOtherKeysFail() throws Exception {
        // ECB mode uses no IV, so two ciphers built from the same key bytes turn the same data
        // into the same base64.
        byte[] key = new byte[16];
        SvsCipher given = helper.newCipher(key, "SM4_ECB", KcBlockCipher.PADDING_PKCS7);
        SvsCipher same = helper.newCipher(key, "SM4_ECB", KcBlockCipher.PADDING_PKCS7);
        String sec = helper.cipherEncrypt(given, DATA).m_b64EncData;
        assertEquals(sec, helper.cipherEncrypt(same, DATA).m_b64EncData);
        // A fresh SM4_ECB cipher has a key of its own. Decrypting with it gives either no data or
        // bytes other than DATA, and the null check lets both outcomes pass.
        Svs2ClientHelper.SvsResultData wrong = helper.cipherDecrypt(helper.newCipher("SM4_ECB"), sec.getBytes(), null);
        assertNotEquals(new String(DATA), wrong.m_originData == null ? null : new String(wrong.m_originData));
    }

    @Test
    public void cipherAndCertificateErrors() throws Exception {
        assertEquals(1205, Svs2ClientHelperLocalTest.error(() -> helper.newCipher("AES_CBC")));
        assertEquals(1206, Svs2ClientHelperLocalTest.error(() -> helper.newCipher("SM4_CBC", "PADDING_NONE")));
        // Four base64 characters decode to three bytes, fewer than one 16-byte SM4 block, which
        // gives 1203.
        assertEquals(1203, helper.cipherDecrypt(helper.newCipher("SM4_CBC"), "AAAA".getBytes(), null).m_errno);

        String b64 = TestCerts.b64(TestCerts.load("test1.cer"));
        // parseX509CertByOid returns, as lowercase hex, the same extension bytes that
        // parseX509CertExt returns as an array, or null when the extension is absent. A truncated
        // certificate makes it throw 1107.
        assertEquals("030205e0", helper.parseX509CertByOid(b64, "2.5.29.15"));
        assertNull(helper.parseX509CertByOid(b64, "2.5.29.17"));
        assertEquals(1107, Svs2ClientHelperLocalTest.error(() -> helper.parseX509CertByOid("MIIB", "2.5.29.15")));
    }
}
