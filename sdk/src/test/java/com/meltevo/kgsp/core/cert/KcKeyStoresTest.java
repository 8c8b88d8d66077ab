/*
 * Tests KcPKCS12Store, KcSM2KeyStore and KcSM2Encryptor. errorNo runs a call and returns the error
 * number of the KcException it throws, failing the test otherwise; KcBlockCipherTest imports it
 * too. legacyPfx rewrites the RSA test key store with older PBE algorithms. sm2Store builds SM2
 * stores whose certificate key and private key can come from different pairs.
 */
package com.meltevo.kgsp.core.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.junit.Test;

import com.meltevo.TestCerts;
import com.meltevo.cert.PfxStore;
import com.meltevo.kgsp.bc.asn1.pkcs.PrivateKeyInfo;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.engines.SM2Engine;
import com.meltevo.kgsp.core.crypto.KcSM2Encryptor;
import com.meltevo.kgsp.core.exception.KcErrors;
import com.meltevo.kgsp.core.exception.KcException;

public class KcKeyStoresTest {

    public interface Call { void run() throws Exception; }

    /**
     * Exceptions other than KcException propagate to the test. The return after fail is never
     * reached because fail throws an AssertionError.
     */
    public static int errorNo(Call c) throws Exception {
        try {
            c.run();
        } catch (KcException e) {
            return e.getErrorNo();
        }
        fail("no KcException");
        return 0;
    }

    /** test1's key and certificates as a legacy PKCS#12: certificates under PBE-RC2-40, the key under PBE-3DES. */
    private static byte[] legacyPfx() throws Exception {
        KeyStore in = KeyStore.getInstance("PKCS12");
        in.load(Files.newInputStream(Paths.get(TestCerts.PFX)), TestCerts.PASSWORD.toCharArray());
        // The JDK PKCS12 key store reads these properties when storing. They are cleared in
        // finally so later key stores in the same JVM use the defaults again.
        System.setProperty("keystore.pkcs12.certProtectionAlgorithm", "PBEWithSHA1AndRC2_40");
        System.setProperty("keystore.pkcs12.keyProtectionAlgorithm", "PBEWithSHA1AndDESede");
        System.setProperty("keystore.pkcs12.macAlgorithm", "HmacPBESHA1");
        try {
            KeyStore out = KeyStore.getInstance("PKCS12");
            // Loading with null creates an empty key store.
            out.load(null, null);
            Certificate[] chain = in.getCertificateChain("test1");
            out.setKeyEntry("test1", in.getKey("test1", TestCerts.PASSWORD.toCharArray()),
                    TestCerts.PASSWORD.toCharArray(), chain);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            out.store(bout, TestCerts.PASSWORD.toCharArray());
            return bout.toByteArray();
        } finally {
            System.clearProperty("keystore.pkcs12.certProtectionAlgorithm");
            System.clearProperty("keystore.pkcs12.keyProtectionAlgorithm");
            System.clearProperty("keystore.pkcs12.macAlgorithm");
        }
    }

    @Test
    public void pkcs12WithRc2AndTripleDesBags() throws Exception {
        // The password is given as bytes here and as chars in pkcs12ErrorPaths, so both
        // constructors are exercised.
        KcPKCS12Store store = new KcPKCS12Store(legacyPfx(), TestCerts.PASSWORD.getBytes());
        assertEquals("test1", store.getPrivateKeyAlias());
        assertEquals(new X509CertificateHolder(TestCerts.load("test1.cer").getEncoded()), store.getCert());
        assertTrue(store.isKeyMatched());
        assertEquals("RSA", store.getJcaPrivateKey().getAlgorithm());
    }

    @Test
    public void pkcs12ErrorPaths() throws Exception {
        byte[] pfx = legacyPfx();
        // Expected numbers by case: a different password gives 100172, an empty password 100170,
        // and the PBES2-protected file 100174.
        assertEquals(100172, errorNo(() -> new KcPKCS12Store(pfx, "654321".toCharArray())));
        assertEquals(100170, errorNo(() -> new KcPKCS12Store(pfx, new byte[0])));
        // the OpenSSL 3 file in sdk/cert protects its bags with PBES2, which this store does not read
        byte[] pbes2 = Files.readAllBytes(Paths.get(TestCerts.PFX));
        assertEquals(100174, errorNo(() -> new KcPKCS12Store(pbes2, TestCerts.PASSWORD.toCharArray())));
    }

    static KcSM2KeyStore sm2Store(KeyPair certKey, KeyPair privKey) throws Exception {
        // The certificate carries certKey's public key while the store gets privKey's private key.
        // Different pairs therefore give a store whose key does not match its certificate.
        X509Certificate cert = TestCerts.sm2Cert(certKey);
        return new KcSM2KeyStore(new X509CertificateHolder(cert.getEncoded()),
                PrivateKeyInfo.getInstance(privKey.getPrivate().getEncoded()));
    }

    @Test
    public void sm2KeyStoreMatchesItsKey() throws Exception {
        KeyPair kp = TestCerts.sm2KeyPair();
        KcSM2KeyStore store = sm2Store(kp, kp);
        assertNotNull(store.getPublicKey());
        assertTrue(store.isKeyMatched());
        assertFalse(sm2Store(kp, TestCerts.sm2KeyPair()).isKeyMatched());
        // an RSA key is no SM2 key
        PrivateKeyInfo rsa = PrivateKeyInfo.getInstance(
                new PfxStore(TestCerts.PFX, TestCerts.PASSWORD).getPrivKey().getEncoded());
        // An RSA private key is refused in the constructor with 100121.
        assertEquals(100121, errorNo(() -> new KcSM2KeyStore(store.getCert(), rsa)));
    }

    @Test
    public void sm2EncryptDecryptAndCiphertextForms() throws Exception {
        KeyPair kp = TestCerts.sm2KeyPair();
        KcSM2KeyStore store = sm2Store(kp, kp);
        KcSM2Encryptor enc = new KcSM2Encryptor(store);
        byte[] data = "sm2 plain text".getBytes();
        byte[] gm = enc.encrypt(data);
        assertEquals(new String(data), new String(enc.decrypt(gm)));
        // C1C3C2, the order gmToOpl and oplToGm read and write
        SM2Engine c1c3c2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
        c1c3c2.init(false, store.getPrivateKey());
        assertEquals(new String(data), new String(c1c3c2.processBlock(gm, 0, gm.length)));
        // Converting to the other form and back must give a ciphertext that still decrypts to the
        // same text.
        byte[] opl = KcSM2Encryptor.gmToOpl(gm);
        assertEquals(new String(data), new String(enc.decrypt(KcSM2Encryptor.oplToGm(opl))));

        // In C1C3C2 the last byte belongs to C2, so flipping it changes the recovered text and the
        // C3 check fails. gm is changed in place and is not reused after this.
        gm[gm.length - 1] ^= 1;
        assertEquals(KcErrors.ERROR_CORE_SM2_DECRYPT, errorNo(() -> enc.decrypt(gm)));
        // The cast selects the constructor taking a KcCertStore; decrypt on that encryptor is
        // expected to fail with ERROR_CORE_PRIVATE_KEY_EMPTY.
        KcSM2Encryptor publicOnly = new KcSM2Encryptor((KcCertStore) sm2Store(kp, kp));
        assertEquals(KcErrors.ERROR_CORE_PRIVATE_KEY_EMPTY, errorNo(() -> publicOnly.decrypt(opl)));
    }
}
