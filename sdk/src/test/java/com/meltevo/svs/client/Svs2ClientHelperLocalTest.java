/*
 * Checks Svs2ClientHelper functions that need no server: digests chosen by numeric id, the
 * SM3-with-SM2 digest, base64 handling, PKCS#7 parsing, certificate field lookups and public-key
 * encryption. Where possible, expected values are computed independently with the BC provider or
 * Bouncy Castle classes. Failures are read either from a thrown Svs2ClientException, through
 * error, or from a result's m_errno. error is package-visible and is reused by
 * Svs2ClientHelperCipherTest.
 */
package com.meltevo.svs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.BigIntegers;
import org.junit.Test;

import com.meltevo.TestCerts;
import com.meltevo.cert.PfxStore;
import com.meltevo.util.pkcs7.PKCS7SignUtil;

public class Svs2ClientHelperLocalTest {

    private final Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
    private static final byte[] DATA = "Hello, Acme!".getBytes();

    interface Call { void run() throws Exception; }

    /**
     * Runs the call and returns the error number of the Svs2ClientException it throws. Any other
     * exception propagates, and a call that completes without throwing fails the test. The final
     * return only completes the method, since fail always throws.
     */
    static int error(Call c) throws Exception {
        try {
            c.run();
        } catch (Svs2ClientException e) {
            return e.getErrorNo();
        }
        fail("no Svs2ClientException");
        return 0;
    }

    @Test
    public void digestsByAlgorithmId() throws Exception {
        String[] names = {"MD5", "SHA-1", "SHA-256", "SHA-512", "SM3"};
        // names is indexed by id - 1, so id 1 is MD5, id 3 is SHA-256 and id 5 is SM3.
        for (int id = 1; id <= 5; id++) {
            assertArrayEquals(names[id - 1], MessageDigest.getInstance(names[id - 1], "BC").digest(DATA),
                    Svs2ClientHelper.digest(DATA, id));
        }
        // an unknown id falls back to SHA1; no data is an argument error
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(DATA), Svs2ClientHelper.digest(DATA, 99));
        assertEquals(1101, error(() -> Svs2ClientHelper.digest(null, 2)));
    }

    @Test
    public void sm3WithSm2DigestCoversTheSignersZValue() throws Exception {
        KeyPair kp = TestCerts.sm2KeyPair();
        X509Certificate cert = TestCerts.sm2Cert(kp);
        // With the SM3WITHSM2 id, createDigest takes the signer's base64 certificate and returns a
        // digest already seeded with the Z value, so only the message is fed to it.
        MessageDigest md = Svs2ClientHelper.createDigest(Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2, TestCerts.b64(cert));
        md.update(DATA);

        X9ECParameters p = GMNamedCurves.getByName("sm2p256v1");
        java.security.spec.ECPoint w = ((ECPublicKey) kp.getPublic()).getW();
        SM3Digest z = new SM3Digest();
        // Z is SM3 over ENTL, the 16-byte default ID, the curve coefficients a and b, the base
        // point G and the public key point, with each coordinate as 32 unsigned bytes. ENTL is the
        // ID length in bits: 16 × 8 = 128, written as the two bytes 0x00 0x80.
        byte[] id = "1234567812345678".getBytes();
        z.update((byte) 0x00);
        z.update((byte) 0x80);
        z.update(id, 0, id.length);
        for (BigInteger v : new BigInteger[] {p.getCurve().getA().toBigInteger(), p.getCurve().getB().toBigInteger(),
                p.getG().getAffineXCoord().toBigInteger(), p.getG().getAffineYCoord().toBigInteger(),
                w.getAffineX(), w.getAffineY()}) {
            z.update(BigIntegers.asUnsignedByteArray(32, v), 0, 32);
        }
        byte[] zv = new byte[32];
        z.doFinal(zv, 0);
        // The expected value is SM3(Z || data), and createDigest must reproduce it exactly.
        SM3Digest e = new SM3Digest();
        e.update(zv, 0, 32);
        e.update(DATA, 0, DATA.length);
        byte[] expected = new byte[32];
        e.doFinal(expected, 0);
        assertArrayEquals(expected, md.digest());

        // isSm2Cert tells the SM2 certificate apart from the RSA test1.cer. Asking for an SM3
        // signing digest for the RSA certificate throws 1113.
        assertTrue(helper.isSm2Cert(TestCerts.b64(cert)));
        String rsa = TestCerts.b64(TestCerts.load("test1.cer"));
        assertFalse(helper.isSm2Cert(rsa));
        assertEquals(1113, error(() -> Svs2ClientHelper.createSM3SignDigest(rsa)));
    }

    @Test
    public void base64AndItsFormatRules() throws Exception {
        byte[] b64 = Svs2ClientHelper.base64Encode(DATA);
        // The encoding is split after 8 characters, with a newline and a space in front and CRLF
        // in the middle; decoding still gives DATA, so whitespace is skipped.
        assertArrayEquals(DATA, Svs2ClientHelper.base64Decode(("\n " + new String(b64).substring(0, 8) + "\r\n"
                + new String(b64).substring(8)).getBytes()));
        // Three characters are padded with one '=' to reach a multiple of four, while a '*' is
        // refused with 1112.
        assertEquals("QUI=", Svs2ClientHelper.b64SignedDataFormat("QUI"));
        assertEquals(1112, error(() -> Svs2ClientHelper.b64SignedDataFormat("QU*I")));
    }

    @Test
    public void parsePkcs7Sign() throws Exception {
        // The PKCS#7 signature is made locally from the test PFX. Parsing recovers the data and
        // the signer certificate, which is test1.cer.
        byte[] p7 = PKCS7SignUtil.createSign(new PfxStore(TestCerts.PFX, TestCerts.PASSWORD), DATA);
        Svs2ClientHelper.SvsResultData r = helper.parsePkcs7Sign(new String(Svs2ClientHelper.base64Encode(p7)));
        assertEquals(0, r.m_errno);
        assertArrayEquals(DATA, r.m_originData);
        assertEquals(TestCerts.b64(TestCerts.load("test1.cer")), r.m_b64Cert);
        assertEquals("SHA1", r.m_digestAlg);
        assertEquals("RSA2048", r.m_signAlg);
        assertNotNull(r.m_b64SignedData);

        // A short base64 string that is not a complete structure is reported as 1106 in the
        // result, not thrown.
        assertEquals(1106, helper.parsePkcs7Sign("MIIBAAAA").m_errno);
    }

    @Test
    public void parseX509CertByTagAndExtension() throws Exception {
        String b64 = TestCerts.b64(TestCerts.load("test1.cer"));
        assertEquals("C=CN,O=Meltevo Test,OU=second,CN=test1", helper.parseX509Cert(b64, "DN"));
        assertEquals("test1", helper.parseX509Cert(b64, "CN"));
        // SN is the serial number in decimal and SN_HEX the same number in hex: 8193 = 0x2001.
        assertEquals("8193", helper.parseX509Cert(b64, "SN"));
        assertEquals("2001", helper.parseX509Cert(b64, "SN_HEX"));
        assertEquals("C=CN,O=Meltevo Test,CN=TestNewCA", helper.parseX509Cert(b64, "ISSUER"));
        assertEquals("3", helper.parseX509Cert(b64, "VERSION"));
        // END is the notAfter date as text, ending in GMT.
        assertTrue(helper.parseX509Cert(b64, "END").endsWith("GMT"));
        // keyUsage: digitalSignature, nonRepudiation, keyEncipherment
        assertArrayEquals(new byte[] {3, 2, 5, (byte) 0xe0}, helper.parseX509CertExt(b64, "2.5.29.15"));
        // subjectAltName: test1 has none
        assertNull(helper.parseX509CertExt(b64, "2.5.29.17"));

        // An unknown tag and a certificate that cannot be parsed both give 1107, thrown rather
        // than returned.
        assertEquals(1107, error(() -> helper.parseX509Cert(b64, "NO_SUCH_TAG")));
        assertEquals(1107, error(() -> helper.parseX509Cert("MIIB", "DN")));
    }

    @Test
    public void unreadableFileIsRefusedBeforeAnyRequest() {
        // A path that cannot be read is reported as 1103 in the result, without an exception.
        assertEquals(1103, helper.pkcs7SignFile("no/such/file").m_errno);
    }

    @Test
    public void publicKeyEncryptionOfTooMuchDataIsAnError() {
        String cert = TestCerts.CERT_DIR + "test1.cer";
        assertEquals(0, helper.publicKeyEncryptData(cert, DATA).m_errno);
        // test1.cer's key is RSA2048, as the PFX parse shows, so one RSA block holds at most 256
        // bytes; 300 bytes is refused with 1202, while the 12-byte DATA encrypts.
        assertEquals(1202, helper.publicKeyEncryptData(cert, new byte[300]).m_errno);
    }
}
