/*
 * Checks the KcBlockCipher family: every 3DES and SM4 mode round-trips with PKCS7 and zero
 * padding, and keys and IVs have the right lengths. It also shows zero padding losing trailing
 * zeros, gives the error numbers for bad names, missing IVs, unknown padding and cut ciphertext,
 * and checks that the AES and 3DES demos run.
 */
package com.meltevo.kgsp.core.crypto;

import static com.meltevo.kgsp.core.cert.KcKeyStoresTest.errorNo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class KcBlockCipherTest {

    /**
     * 33 bytes is not a multiple of the 8-byte 3DES block or the 16-byte SM4 block, so the last
     * block always needs padding. With PKCS7 the ciphertext is 40 or 48 bytes.
     */
    private static final byte[] DATA = "block cipher data, 33 bytes long!".getBytes();

    @Test
    public void everyAlgorithmModeAndPaddingRoundTrips() throws Exception {
        for (String alg : new String[] {KcBlockCipherFactory.DES3_CBC, KcBlockCipherFactory.DES3_ECB,
                KcBlockCipherFactory.SM4_CBC, KcBlockCipherFactory.SM4_ECB}) {
            for (String padding : new String[] {KcBlockCipher.PADDING_PKCS7, KcBlockCipher.PADDING_ZERO}) {
                KcBlockCipher c = KcBlockCipherFactory.getCipher(alg);
                c.setPaddingMode(padding);
                byte[] key = c.generateKey();
                byte[] back;
                // CBC needs the same IV on both sides; only ECB also goes through the stream API.
                if (alg.endsWith("CBC")) {
                    byte[] iv = c.generateIV();
                    back = c.decrypt(c.encrypt(DATA, key, iv), key, iv);
                } else {
                    back = c.decrypt(c.encrypt(DATA, key), key);
                    ByteArrayOutputStream enc = new ByteArrayOutputStream();
                    c.encrypt(new ByteArrayInputStream(DATA), enc, key);
                    ByteArrayOutputStream dec = new ByteArrayOutputStream();
                    c.decrypt(new ByteArrayInputStream(enc.toByteArray()), dec, key);
                    assertArrayEquals(alg + padding, DATA, dec.toByteArray());
                }
                assertArrayEquals(alg + padding, DATA, back);
            }
        }
        // 3DES keys are 24 bytes, three 8-byte DES keys; SM4 keys and IVs are 16 bytes.
        assertEquals(24, new KcTripleDES().generateKey().length);
        assertEquals(16, new KcSM4().generateKey().length);
        assertEquals(16, new KcSM4().generateIV().length);
    }

    @Test
    public void zeroPaddingDropsTrailingZeros() throws Exception {
        KcBlockCipher c = KcBlockCipherFactory.getCipher(KcBlockCipherFactory.SM4_ECB);
        c.setPaddingMode(KcBlockCipher.PADDING_ZERO);
        byte[] key = c.generateKey();
        // Zero padding cannot tell real trailing zeros from padding, so "ab" followed by two zero
        // bytes comes back as "ab".
        assertArrayEquals("ab".getBytes(), c.decrypt(c.encrypt("ab\0\0".getBytes(), key), key));
    }

    @Test
    public void cipherErrorPaths() throws Exception {
        assertEquals(100135, errorNo(() -> KcBlockCipherFactory.getCipher("AES_CBC")));
        KcBlockCipher c = KcBlockCipherFactory.getCipher(KcBlockCipherFactory.DES3_CBC);
        byte[] key = c.generateKey();
        // CBC needs an IV, streams only run in ECB
        assertEquals(100135, errorNo(() -> c.encrypt(DATA, key)));
        assertEquals(100135, errorNo(() -> c.encrypt(new ByteArrayInputStream(DATA), new ByteArrayOutputStream(), key)));
        // An unrecognised padding name makes encrypt fail with 100137.
        c.setPaddingMode("PADDING_NONE");
        assertEquals(100137, errorNo(() -> c.encrypt(DATA, key, c.generateIV())));
        c.setPaddingMode(KcBlockCipher.PADDING_PKCS7);
        byte[] iv = c.generateIV();
        byte[] sec = c.encrypt(DATA, key, iv);
        // a ciphertext cut short of its last block has no valid padding
        byte[] cut = java.util.Arrays.copyOf(sec, sec.length - 3);
        assertEquals(100136, errorNo(() -> c.decrypt(cut, key, iv)));
        assertEquals(100136, errorNo(() -> new KcRC2("CBC").decrypt(cut, new KcRC2().generateKey(), iv)));
    }

    @Test
    public void demosRun() throws Exception {
        KcAES.main(new String[0]);
        KcTripleDES.main(new String[0]);
    }
}
