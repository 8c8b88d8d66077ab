/*
 * Tests local utilities that need no server: AES round trips on byte arrays and files, the log
 * line format, public key sizes, UTF-8 to UTF-16LE conversion, and IBPS certificate details. Files
 * go into a TemporaryFolder that the rule removes after each test.
 */
package com.meltevo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.meltevo.TestCerts;
import com.meltevo.svs.client.Svs2IBPSClientHelper;
import com.meltevo.util.cert.X509Cert;
import com.meltevo.util.encoders.UTF82Unicode;
import com.meltevo.util.log.LogUtil;
import com.meltevo.util.symmetric.AESUtil;

public class LocalUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aesRoundTripsDataAndFiles() throws Exception {
        byte[] key = AESUtil.generateKey();
        // Lengths 0, 15, 16 and 33 fall on both sides of AES's 16-byte block: empty input, a
        // partial block, an exact block and a multi-block tail.
        for (int len : new int[] {0, 15, 16, 33}) {
            byte[] data = new byte[len];
            assertArrayEquals(data, AESUtil.decrypt(AESUtil.encrypt(data, key), key));
        }
        File in = tmp.newFile("in.bin");
        byte[] content = new byte[5000];
        // Seed 1 makes the 5000 bytes the same on every run.
        new java.util.Random(1).nextBytes(content);
        Files.write(in.toPath(), content);
        String enc = new File(tmp.getRoot(), "enc").getPath();
        String dec = new File(tmp.getRoot(), "dec").getPath();
        AESUtil.encrypt(in.getPath(), enc, key);
        AESUtil.decrypt(enc, dec, key);
        assertArrayEquals(content, Files.readAllBytes(new File(dec).toPath()));
    }

    @Test
    public void logWritesFormattedLines() throws Exception {
        File log = new File(tmp.getRoot(), "svsc.log");
        LogUtil.init(log.getPath());
        LogUtil.info("我被记录了吗?");
        // clean is called before the file is read back.
        LogUtil.clean();
        // FileHandler numbers the rotated files
        String text = new String(Files.readAllBytes(new File(log.getPath() + ".0").toPath()), "UTF-8");
        // The pattern must match the whole file: one line holding a millisecond timestamp, the
        // level and the message, ended by a single line break.
        assertTrue(text, text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} INFO 我被记录了吗\\?\\R"));
    }

    @Test
    public void publicKeyByteSizeOfRsaAndSm2Certificates() throws Exception {
        // test1.cer must report 256 bytes, and the key of a freshly generated SM2 certificate 32.
        assertEquals(256, new X509Cert(TestCerts.b64(TestCerts.load("test1.cer"))).getPubKeyByteSize());
        assertEquals(32, new X509Cert(TestCerts.sm2Cert(TestCerts.sm2KeyPair()).getEncoded()).getPubKeyByteSize());
    }

    @Test
    public void utf8ToUnicodeKeepsFourByteCharacters() throws Exception {
        // The emoji is a surrogate pair: its four UTF-8 bytes F0 9F 98 80 must come out as the
        // UTF-16LE bytes 3D D8 00 DE.
        String s = "a\u4e2d\ud83d\ude00";
        assertArrayEquals(s.getBytes("UTF-16LE"), UTF82Unicode.UTF8_TO_UNICODE(s.getBytes("UTF-8")));
    }

    @Test
    public void ibpsCertDetail() throws Exception {
        Svs2IBPSClientHelper.GenericCerificate c = new Svs2IBPSClientHelper()
                .getCertDetail(TestCerts.b64(TestCerts.load("test1.cer")));
        // The subject comes out in the reverse order of the DN the console tool prints, with
        // comma-space separators, and the serial is given in decimal.
        assertEquals("CN=test1, OU=second, O=Meltevo Test, C=CN", c.subject);
        assertEquals("8193", c.ser_number);
        // main runs with no arguments; only its finishing without an exception is checked.
        Svs2IBPSClientHelper.main(new String[0]);
    }
}
