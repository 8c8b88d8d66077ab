/*
 * Runs each example program through ToolRunner from the sdk directory with no typed input. A test
 * passes only if the program's own output contains its success markers, and that output doubles as
 * the assertion message.
 */
package com.meltevo.svs.test;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.meltevo.ToolRunner;

/** The examples, run from sdk as the README says. */
public class ExamplesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final File DIR = new File(".");

    @Test
    public void signAndVerifyAFile() throws Exception {
        String out = ToolRunner.run(DIR, "", SvsSignVerify.class.getName());
        assertTrue(out, out.contains("[OK] Verify Return OK"));
    }

    @Test
    public void certificateCheckerCasesOfTheFirstCommit() throws Exception {
        // The checker runs under JUnit's text runner; it must report the invalid chain as [OK] and
        // never print "[ERROR] Cert chain OK".
        String out = ToolRunner.run(DIR, "", "junit.textui.TestRunner", X509CertCheckerTest.class.getName());
        assertTrue(out, out.contains("[OK] Cert chain invalid") && !out.contains("[ERROR] Cert chain OK"));
    }

    @Test
    public void signAndVerifyAPdf() throws Exception {
        // Both PDF paths lie in the temporary folder, which the rule removes after the test.
        String out = ToolRunner.run(DIR, "", PdfSignVerify.class.getName(),
                new File(tmp.getRoot(), "in.pdf").getPath(), new File(tmp.getRoot(), "out.pdf").getPath());
        assertTrue(out, out.contains("sign: 0") && out.contains("[OK] Verify Return OK"));
    }
}
