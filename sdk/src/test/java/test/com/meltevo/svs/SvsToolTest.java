/*
 * Drives a console program end to end. Each call writes a script whose first line is the test
 * name, followed by one value=> line per value. ToolRunner then runs TestObject with the loopback
 * host, the port of the SvsServer started once for the class, the test name and the script path.
 * Assertions read labelled values such as return from the output. Files the program writes
 * (signatures, P7s, envelopes) go into the class's temporary folder and are read back by later
 * calls in the same test, so the order of calls within each test matters.
 */
package test.com.meltevo.svs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.meltevo.ToolRunner;

import svsstub.SvsServer;

/** The console tool test.com.meltevo.svs, started as the README says, driven by ScannerUtil scripts against the SVS stand-in. */
public class SvsToolTest {

    /**
     * As a class rule, one folder serves every test and already exists when start() creates
     * data.txt in it.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    static SvsServer server;
    static File data;

    // the stand-in's lists: sign certs 0 RSA, 1 SM2; all certs 0 CA, 1 RSA, 2 SM2
    static final String SIGN_RSA = "0", SIGN_SM2 = "1", VERIFY_RSA = "1", VERIFY_SM2 = "2";

    @BeforeClass
    public static void start() throws Exception {
        // tool() reads the bound port from getPort() on every run instead of fixing a port here.
        server = SvsServer.start(0);
        data = tmp.newFile("data.txt");
        Files.write(data.toPath(), "Hello, Acme!".getBytes());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** Runs a test class with one script value a line; returns what it printed. */
    static String tool(String test, String... values) throws Exception {
        // Values are written in the order given, so the argument order at each call site is the
        // order of the script.
        StringBuilder script = new StringBuilder("# " + test + "\n");
        for (String v : values) {
            script.append("value=>").append(v).append('\n');
        }
        // newFile() without a name creates a new, uniquely named file on each call, so scripts
        // from different calls never overwrite each other.
        File f = tmp.newFile();
        Files.write(f.toPath(), script.toString().getBytes());
        return ToolRunner.run(tmp.getRoot(), "", TestObject.class.getName(), "127.0.0.1",
                String.valueOf(server.getPort()), test, f.getPath());
    }

    static String out(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    static void ok(String output) {
        // The whole output is the assertion message, so a failure shows everything the program
        // printed.
        assertEquals(output, "0", ToolRunner.value(output, "return"));
    }

    @Test
    public void signThenVerify() throws Exception {
        for (String[] cert : new String[][] {{SIGN_RSA, VERIFY_RSA}, {SIGN_SM2, VERIFY_SM2}}) {
            // The signature file is named after the sign index and is read back by the verify
            // call. Passing the literal other in place of the data path must give -3001.
            ok(tool("CdbSignTest", cert[0], data.getPath(), out("sig" + cert[0])));
            ok(tool("CdbVerifySignTest", cert[1], data.getPath(), out("sig" + cert[0])));
            assertEquals("-3001", ToolRunner.value(tool("CdbVerifySignTest", cert[1], "other", out("sig" + cert[0])), "return"));
        }
        // This sign call takes its extra value 3 before the output path, while the matching verify
        // takes it last, so keep both orders as written.
        ok(tool("CdbSignWithDigetsAlgTest", SIGN_RSA, data.getPath(), "3", out("sig256")));
        ok(tool("CdbVerifySignWithDigestAlgTest", VERIFY_RSA, data.getPath(), out("sig256"), "3"));
        ok(tool("CdbSignDataWithUserIdTest", SIGN_SM2, data.getPath(), "alice", "0"));
    }

    @Test
    public void wrongChoicesEndWithTheErrorNumber() throws Exception {
        // Index 7 lies outside the two sign certificates listed above, and the test expects -2001
        // for it.
        String noCert = tool("CdbSignTest", "7", data.getPath(), "0");
        assertEquals("-2001", ToolRunner.value(noCert, "return"));
        // Checks both that the failure is reported through return and that it does not surface as
        // exception text in the output.
        String emptySig = tool("CdbVerifySignTest", VERIFY_RSA, data.getPath(), " ");
        assertTrue(emptySig, !"0".equals(ToolRunner.value(emptySig, "return")) && !emptySig.contains("Exception"));
    }

    @Test
    public void signAndVerifyByDigest() throws Exception {
        ok(tool("CdbSignDataByDigestTest", SIGN_RSA, data.getPath(), out("dsig"), "3"));
        ok(tool("CdbVerifySignByDigestTest", VERIFY_RSA, data.getPath(), out("dsig"), "3"));
        // The SM2 pair is given no trailing digest value, unlike the RSA pair above, so its
        // scripts are one value shorter.
        ok(tool("CdbSignDataByDigestTest", SIGN_SM2, data.getPath(), out("dsig2")));
        ok(tool("CdbVerifySignByDigestTest", VERIFY_SM2, data.getPath(), out("dsig2")));
        assertEquals("-2001", ToolRunner.value(tool("CdbSignDataByDigestTest", "7", data.getPath(), "0"), "return"));
    }

    @Test
    public void pkcs7() throws Exception {
        ok(tool("CdbPkcs7SignTest", SIGN_RSA, data.getPath(), out("p7")));
        // The attached P7 verify takes no certificate index, only the data path and the P7 path.
        ok(tool("CdbPkcs7VerifyTest", data.getPath(), out("p7")));
        ok(tool("CdbPkcs7DetachSignExTest", SIGN_SM2, data.getPath(), out("p7d")));
        ok(tool("CdbPkcs7DetachVerifyExTest", data.getPath(), out("p7d")));
        assertEquals("-3001", ToolRunner.value(tool("CdbPkcs7DetachVerifyExTest", "other", out("p7d")), "return"));
        // An empty data value is expected to give 1108, whereas other data on the line before
        // gives -3001.
        assertEquals("1108", ToolRunner.value(tool("CdbPkcs7DetachVerifyExTest", "", out("p7d")), "return"));
        ok(tool("CdbPkcs7DetachSignByDigest", SIGN_RSA, data.getPath(), out("p7dd"), "2"));
        String verified = tool("CdbPkcs7DetachVerifyByDigest", data.getPath(), out("p7dd"));
        ok(verified);
        // A success must also print errno 0, not only return 0.
        assertEquals(verified, "0", ToolRunner.value(verified, "errno"));
    }

    @Test
    public void envelopes() throws Exception {
        ok(tool("CdbPkcs7EvpEncryptTest", VERIFY_RSA, data.getPath(), out("evp")));
        // Decrypt gets only the envelope path, and its printed origin data must equal the text
        // start() wrote to data.txt.
        assertEquals("Hello, Acme!", ToolRunner.value(tool("CdbPkcs7EvpDecryptTest", out("evp")), "origin data"));
        ok(tool("CdbPkcs7EvpEncryptExTest", VERIFY_RSA, data.getPath(), out("evpx")));
        assertEquals("Hello, Acme!", ToolRunner.value(tool("CdbPkcs7EvpDecryptExTest", out("evpx")), "origin data"));
    }
}
