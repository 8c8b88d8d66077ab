/*
 * Drives the console tool through ToolRunner, feeding each test's answers as newline-separated
 * typed lines and checking what it prints. Results are found either by substring or by the value
 * ToolRunner.value pulls out for a label. The three tests cover Base64 and digests, a symmetric
 * cipher carried from one run to the next, and certificate and PKCS#7 parsing.
 */
package com.meltevo.svs.client.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.meltevo.TestCerts;
import com.meltevo.ToolRunner;
import com.meltevo.cert.PfxStore;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.util.pkcs7.PKCS7SignUtil;

/** The interactive console tool with typed input, for the tests that need no server. */
public class LocalToolTest {

    private static String run(String test, String input) throws Exception {
        return ToolRunner.run(new File("."), input, TestObject.class.getName(), "127.0.0.1", "1", test);
    }

    @Test
    public void base64AndDigest() throws Exception {
        // The expected text follows a newline, so it must begin an output line; the same string is
        // what Base64DecodeTest turns back into "Hello, Acme!" on the next line.
        assertTrue(run("Base64EncodeTest", "Hello, Acme!\n").contains("\nSGVsbG8sIEFjbWUh"));
        assertTrue(run("Base64DecodeTest", "SGVsbG8sIEFjbWUh\n").contains("\nHello, Acme!"));
        // SHA256 of "abc", and the SHA1 default
        assertTrue(run("DigestTest", "abc\n3\n").contains("\nungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0="));
        assertTrue(run("DigestTest", "abc\n\n").contains("\nqZk+NkcGgWq6PiVxeFDCbJzQ2J0="));
    }

    @Test
    public void newCipherThenEncryptThenDecrypt() throws Exception {
        // The cipher value printed by one run is typed into the later runs, so encryption and
        // decryption share the key across separate tool runs.
        String cipher = ToolRunner.value(run("NewCipherTest", "3DES_CBC\nPADDING_PKCS7\n\n"), "cipher");
        assertNotNull(cipher);
        String enc = ToolRunner.value(run("CipherEncryptTest", "\nsecret text\n" + cipher + "\n"), "encrypted data");
        String dec = run("CipherDecryptTest", cipher + "\n\n" + enc + "\n");
        assertEquals("secret text", ToolRunner.value(dec, "origin data"));
        // The (?s) pattern greedily consumes everything through the last newline, so only the
        // final line is compared; for example "a\nb\nerrno: 1205" becomes "errno: 1205".
        assertEquals("errno: 1205", run("NewCipherTest", "AES_CBC\n\n\n").trim().replaceAll("(?s).*\\n", ""));
    }

    @Test
    public void parseCertificateAndPkcs7() throws Exception {
        String cert = TestCerts.b64(TestCerts.load("test1.cer"));
        String out = run("ParseX509CertTest", cert + "\n");
        assertEquals("C=CN,O=Meltevo Test,OU=second,CN=test1", ToolRunner.value(out, "DN"));
        assertEquals("030205e0", ToolRunner.value(out, "keyUsage"));
        assertTrue(run("ParseX509CertByOidTest", cert + "\n2.5.29.15\n").contains("\n030205e0"));

        // The PKCS#7 signature is made in-process from the test PFX, so the tool has to parse a
        // structure it did not produce itself.
        byte[] p7 = PKCS7SignUtil.createSign(new PfxStore(TestCerts.PFX, TestCerts.PASSWORD), "signed".getBytes());
        out = run("ParsePkcs7SignTest", new String(Svs2ClientHelper.base64Encode(p7)) + "\n");
        assertEquals("signed", ToolRunner.value(out, "origin data"));
        assertEquals("test1", ToolRunner.value(out, "CN"));
        // A four-character input far too short for a signature must still end with a done value,
        // here 1106.
        assertEquals("1106", ToolRunner.value(run("ParsePkcs7SignTest", "MIIB\n"), "done"));
    }
}
