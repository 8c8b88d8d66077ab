/*
 * Runs the same console tool against two in-process stubs that share one StubKeys set. SvsServer's
 * port goes on the tool's command line, while BssServer is reached only through the
 * svs.service.addrs configuration key. Because the keys are shared, certificates fetched through
 * the tool can be compared byte for byte with svs.keys. start must run before any test, and stop
 * clears the configuration key before closing both servers.
 */
package com.meltevo.svs.client.interactive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.meltevo.ToolRunner;
import com.meltevo.util.SysUtil;

import svsstub.BssServer;
import svsstub.StubKeys;
import svsstub.SvsServer;

/** The interactive console tool with typed input: the SVS stand-in on one port, the REST one named in the configuration. */
public class RemoteToolTest {

    static SvsServer svs;
    static BssServer bss;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets each stub take a free port; the REST address is then written with the port
        // BssServer actually bound.
        StubKeys keys = new StubKeys();
        svs = SvsServer.start(0, keys);
        bss = BssServer.start(0, null, keys);
        SysUtil.updateSysConfig("svs.service.addrs", "127.0.0.1:" + bss.getPort());
    }

    @AfterClass
    public static void stop() throws Exception {
        SysUtil.updateSysConfig("svs.service.addrs", "");
        bss.stop();
        svs.stop();
    }

    private static String tool(String test, String input) throws Exception {
        return ToolRunner.run(new File("."), input, TestObject.class.getName(), "127.0.0.1",
                String.valueOf(svs.getPort()), test);
    }

    @Test
    public void certificatesFromBothServices() throws Exception {
        String sign = ToolRunner.value(tool("CdbGetSignCertTest", StubKeys.RSA_ALIAS + "\n"), "cert");
        // The printed Base64 certificate must decode to exactly the DER bytes of the stub's RSA
        // certificate.
        assertArrayEquals(svs.keys.rsa.cert.getEncoded(), Base64.getDecoder().decode(sign));
        String verify = ToolRunner.value(tool("CdbGetVerifyCertTest", StubKeys.CA_ALIAS + "\n"), "cert");
        assertArrayEquals(svs.keys.ca.cert.getEncoded(), Base64.getDecoder().decode(verify));
        // Only the last output line is kept, since the regex drops everything through the final
        // newline, and it must read exactly errno: -2001 for this alias.
        assertEquals("errno: -2001", tool("CdbGetVerifyCertTest", "0000000000000099\n").trim().replaceAll("(?s).*\\n", ""));
    }

    @Test
    public void signAndVerify() throws Exception {
        // Input lines are alias, data, then a blank line for the next prompt; the signature
        // printed here is typed into both verify runs below.
        String sig = ToolRunner.value(tool("CdbSignDataTest", StubKeys.SM2_ALIAS + "\nHello, Acme!\n\n"), "signed data");
        assertNotNull(sig);
        assertEquals("0", ToolRunner.value(tool("CdbVerifySignTest", StubKeys.SM2_ALIAS + "\nHello, Acme!\n\n" + sig + "\n"), "done"));
        // The same signature checked against "other" must print done -3001 instead of 0.
        assertEquals("-3001", ToolRunner.value(tool("CdbVerifySignTest", StubKeys.SM2_ALIAS + "\nother\n\n" + sig + "\n"), "done"));

        // Attached and detached PKCS#7 signatures are each produced by one run and checked by
        // another that is given the data again.
        String p7 = ToolRunner.value(tool("CdbPkcs7SignTest", StubKeys.RSA_ALIAS + "\nHello, Acme!\n"), "signed data");
        assertEquals("0", ToolRunner.value(tool("CdbPkcs7VerifyTest", "Hello, Acme!\n" + p7 + "\n"), "done"));
        String det = ToolRunner.value(tool("CdbPkcs7DetachSignExTest", StubKeys.RSA_ALIAS + "\nHello, Acme!\n"), "signed data");
        assertEquals("0", ToolRunner.value(tool("CdbPkcs7DetachVerifyExTest", "Hello, Acme!\n" + det + "\n"), "done"));
    }

    @Test
    public void envelopeAndRawEncryption() throws Exception {
        String evp = ToolRunner.value(tool("CdbPkcs7EvpEncryptTest", StubKeys.RSA_ALIAS + "\nHello, Acme!\n"), "envelope data");
        assertEquals("Hello, Acme!", ToolRunner.value(tool("CdbPkcs7EvpDecryptTest", evp + "\n"), "origin data"));
        String enc = ToolRunner.value(tool("publicKeyEncryptTest", StubKeys.RSA_ALIAS + "\nHello, Acme!\n"), "encrypted data");
        assertEquals("Hello, Acme!", ToolRunner.value(tool("PrivateKeyDecryptTest", StubKeys.RSA_ALIAS + "\n" + enc + "\n"), "done"));
    }

    @Test
    public void contextPathFromTheConfiguration() throws Exception {
        // A second REST stub is served under the /svs prefix with the same keys, and the
        // configuration is pointed at it.
        BssServer withPath = BssServer.start(0, "/svs", svs.keys);
        try {
            SysUtil.updateSysConfig("svs.service.addrs", "127.0.0.1:" + withPath.getPort());
            SysUtil.updateSysConfig("svs.server.contextPath", "/svs");
            // With contextPath matching the stub's prefix the request succeeds; with it empty, the
            // same request gives errno 1211, the value BssTemplateTest also gets when no listed
            // server answers.
            assertEquals("0", ToolRunner.value(tool("CdbGetVerifyCertTest", StubKeys.RSA_ALIAS + "\n"), "errno"));
            SysUtil.updateSysConfig("svs.server.contextPath", "");
            assertEquals("1211", ToolRunner.value(tool("CdbGetVerifyCertTest", StubKeys.RSA_ALIAS + "\n"), "errno"));
        } finally {
            // The finally block puts back the shared stub's address so later tests reach it even
            // when an assertion here fails.
            SysUtil.updateSysConfig("svs.service.addrs", "127.0.0.1:" + bss.getPort());
            withPath.stop();
        }
    }
}
