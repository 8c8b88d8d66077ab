/*
 * Tests PKCS7EnvelopUtil round trips for the test1.cer certificate and the matching PFX. An
 * envelope is opened either by parsing out the encrypted key and decrypting it with the PFX
 * private key, or by giving the whole envelope to an instance built on a PfxStore. One test checks
 * decrypt against a JCE DESede/CBC cipher with a known IV. The last test feeds cut-short inputs to
 * both parse steps and requires a PKCS7Exception from each.
 */
package com.meltevo.util.pkcs7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import com.meltevo.TestCerts;
import com.meltevo.cert.PfxStore;
import com.meltevo.crypto.DESUtil;
import com.meltevo.crypto.RSAUtil;
import com.meltevo.svs.client.Svs2ClientHelper;

public class PKCS7EnvelopUtilTest {

    /**
     * The text is longer than eight bytes, so the CBC content spans more than one block, unlike
     * the five-byte text in the second test.
     */
    private static final byte[] DATA = "envelope content, longer than one 3DES block".getBytes();

    @Test
    public void envelopeWithServerEncryptedKeyOpensWithKeyAndData() throws Exception {
        X509Certificate cert = TestCerts.load("test1.cer");
        PfxStore pfx = new PfxStore(TestCerts.PFX, TestCerts.PASSWORD);
        byte[] key = DESUtil.generateKey(null);
        // createEnvelop is given the key both encrypted with the certificate's public key and in
        // plain form; the test then recovers it only through the PFX private key.
        byte[] evp = PKCS7EnvelopUtil.createEnvelop(cert, DATA, RSAUtil.pubKeyEncrypt(cert.getPublicKey(), key), key);

        PKCS7EnvelopUtil.EnvelopResult r = new PKCS7EnvelopUtil().parseEnvelopKey(evp);
        assertEquals("2001", r.cert_sn);
        // The parsed envelop_key is still RSA-encrypted, so it is usable only after decryption
        // with the private key that matches test1.cer.
        byte[] deskey = RSAUtil.privKeyDecrypt(pfx.getPrivKey(), r.envelop_key);
        // Both parseEnvelopData overloads must give the same data: one takes the content and IV
        // already split out, the other parses the whole envelope again.
        assertArrayEquals(DATA, PKCS7EnvelopUtil.parseEnvelopData(deskey, r.envelop_content, r.envelop_ivparam));
        assertArrayEquals(DATA, PKCS7EnvelopUtil.parseEnvelopData(deskey, evp));
    }

    @Test
    public void contentShorterThanABlockDecryptsWithItsIv() throws Exception {
        byte[] key = DESUtil.generateKey(null);
        // DESede in CBC mode needs an eight-byte IV, and this literal is exactly eight characters.
        byte[] iv = "initvect".getBytes();
        Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
        // PKCS5 padding pads the 5 bytes of hello with 3 bytes to one 8-byte block, and decrypt
        // must strip those 3 bytes again.
        assertArrayEquals("hello".getBytes(), PKCS7EnvelopUtil.decrypt(key, c.doFinal("hello".getBytes()), iv));
    }

    @Test
    public void helperEnvelopeOpensWithTheMatchingPfx() throws Exception {
        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
        helper.setEnvelopCert(TestCerts.b64(TestCerts.load("test1.cer")), Svs2ClientHelper.DIGEST_ALGO_NONE);
        // The helper returns its envelope as base64, so it is decoded before parsing.
        byte[] evp = Svs2ClientHelper.base64Decode(helper.creatPkcs7Envelop(DATA));
        assertArrayEquals(DATA, new PKCS7EnvelopUtil(new PfxStore(TestCerts.PFX, TestCerts.PASSWORD)).parseEnvelop(evp));
    }

    @Test
    public void damagedEnvelopesAreRefused() throws Exception {
        X509Certificate cert = TestCerts.load("test1.cer");
        byte[] evp = PKCS7EnvelopUtil.createEnvelop(cert, DATA);
        try {
            // Half the encoded length cuts the structure short; any exception other than
            // PKCS7Exception would fail the test instead of being caught.
            PKCS7EnvelopUtil.parseEnvelopKey(Arrays.copyOf(evp, evp.length / 2));
            fail("truncated envelope parsed");
        } catch (PKCS7Exception expected) {
        }
        PKCS7EnvelopUtil.EnvelopResult r = PKCS7EnvelopUtil.parseEnvelopKey(evp);
        try {
            // Seven bytes is not a whole 8-byte block and the key is a fresh one, while the IV is
            // the real one, so only the content and the key are wrong.
            PKCS7EnvelopUtil.parseEnvelopData(DESUtil.generateKey(null), Arrays.copyOf(r.envelop_content, 7), r.envelop_ivparam);
            fail("broken content decrypted");
        } catch (PKCS7Exception expected) {
        }
    }
}
