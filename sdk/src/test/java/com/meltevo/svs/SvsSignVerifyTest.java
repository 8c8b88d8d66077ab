/*
 * Signs with SvsSign loaded from the RSA test key store and checks SvsVerify on raw and PKCS#7
 * signatures, both attached and detached. It also tests SvsHelper's content, certificate and
 * subject readers and SvsBase's certificate parsing. Success is 0; a failure is asserted either as
 * any nonzero value or as a specific SvsBase ERR_ constant.
 */
package com.meltevo.svs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.Test;

import com.meltevo.TestCerts;

public class SvsSignVerifyTest {

    private static final byte[] DATA = "Hello, Acme!".getBytes();
    private static final String CER = TestCerts.CERT_DIR + "test1.cer";
    private static final String FILE = TestCerts.CERT_DIR + "test.txt";

    private static SvsSign signer() throws Exception {
        SvsSign signer = new SvsSign();
        signer.initSignCertAndKey(TestCerts.PFX, TestCerts.PASSWORD);
        return signer;
    }

    @Test
    public void rawSignaturesVerify() throws Exception {
        SvsSign signer = signer();
        SvsVerify verify = new SvsVerify();
        // The verifier takes its certificate from the base64 file, while the static verify below
        // is given the path of test1.cer.
        verify.initSignCertFile(TestCerts.CERT_DIR + "test1B64.cer");
        assertEquals(0, verify.verifySign(DATA, signer.signData(DATA)));
        // Offset 2 and length 3 of DATA pick the bytes "llo", which is what this signature must
        // match.
        assertEquals(0, verify.verifySign("llo".getBytes(), signer.signData(DATA, 2, 3)));
        String fileSig = signer.signFile(FILE);
        assertEquals(0, verify.verifyFileSign(FILE, fileSig));
        assertEquals(0, SvsVerify.verify(DATA, signer.signData(DATA), CER));

        // other data, a signature cut by one character, a missing file
        assertNotEquals(0, verify.verifySign("other".getBytes(), signer.signData(DATA)));
        // Dropping the first base64 character breaks the signature, so any nonzero result is
        // accepted.
        assertNotEquals(0, verify.verifyFileSign(FILE, fileSig.substring(1)));
        // A missing file is reported as ERR_IO rather than thrown.
        assertEquals(SvsBase.ERR_IO, verify.verifyFileSign("no/such/file", fileSig));
        assertEquals(0, signer.checkSignCert());
        assertEquals(verify.getEncodedSignCert(), signer.getEncodedSignCert());
    }

    @Test
    public void pkcs7AttachedAndDetachedVerify() throws Exception {
        SvsSign signer = new SvsSign();
        try (FileInputStream in = new FileInputStream(TestCerts.PFX)) {
            signer.initSignCertAndKey(in, TestCerts.PASSWORD);
        }
        String attached = signer.pkcs7SignData(DATA);
        String detached = signer.pkcs7DetachSignData(DATA);

        SvsVerify verify = new SvsVerify();
        // Verifying the attached form also takes the signer certificate from the PKCS#7, which
        // getSignCert then returns.
        assertEquals(0, verify.verifyPkcs7Sign(DATA, attached));
        assertEquals(signer.getSignCert(), verify.getSignCert());
        // Attached data can be verified without passing the content; a detached signature with
        // null data gives ERR_ARG.
        assertEquals(0, verify.verifyPkcs7Sign(null, attached));
        assertEquals(0, new SvsVerify().verifyPkcs7Sign(DATA, detached));
        assertEquals(0, new SvsVerify().verifyPkcs7SignFile(FILE, signer.pkcs7SignFile(FILE)));

        // Mismatched data gives ERR_DATA for the attached form but ERR_SIGN for the detached form.
        assertEquals(SvsBase.ERR_DATA, verify.verifyPkcs7Sign("other".getBytes(), attached));
        assertEquals(SvsBase.ERR_SIGN, verify.verifyPkcs7Sign("other".getBytes(), detached));
        assertEquals(SvsBase.ERR_ARG, verify.verifyPkcs7Sign(null, detached));
        byte[] p7 = Base64.getDecoder().decode(attached);
        // Flipping the last byte of the decoded structure must be reported as ERR_SIGN.
        p7[p7.length - 1] ^= 1;
        assertEquals(SvsBase.ERR_SIGN, verify.verifyPkcs7Sign(DATA, Base64.getEncoder().encodeToString(p7)));
        // A four-character base64 string that is not a complete PKCS#7 gives ERR_PARSE.
        assertEquals(SvsBase.ERR_PARSE, verify.verifyPkcs7Sign(DATA, "MIIB"));
        assertEquals(SvsBase.ERR_IO, verify.verifyPkcs7SignFile("no/such/file", attached));

        PrintStream out = System.out;
        ByteArrayOutputStream dump = new ByteArrayOutputStream();
        // dumpPkcs7 prints to System.out, so its output is captured by swapping the stream, which
        // finally restores even if the dump throws.
        System.setOut(new PrintStream(dump));
        try {
            SvsSign.dumpPkcs7(detached);
        } finally {
            System.setOut(out);
        }
        assertTrue(dump.toString().contains("1.2.840.113549.1.7.2"));
    }

    @Test(expected = Exception.class)
    public void wrongPfxPasswordThrows() throws Exception {
        new SvsSign().initSignCertAndKey(TestCerts.PFX, "000000");
    }

    @Test
    public void helperReadsContentCertificatesAndSubject() throws Exception {
        SvsSign signer = signer();
        assertArrayEquals(DATA, SvsHelper.getOriData(signer.pkcs7SignData(DATA)));
        // A detached signature carries no content, so getOriData returns null.
        assertNull(SvsHelper.getOriData(signer.pkcs7DetachSignData(DATA)));
        X509Certificate[] certs = SvsHelper.getCerts(signer.pkcs7SignData(DATA));
        assertEquals(1, certs.length);
        assertEquals(TestCerts.load("test1.cer"), certs[0]);

        // Attribute names are given in lower case and a missing attribute gives an empty array,
        // not null. Repeated OU values come back in order, and the escaped comma in O is
        // unescaped.
        assertArrayEquals(new String[] {"test1"}, SvsHelper.getSubjectInfo(certs[0], "cn"));
        assertArrayEquals(new String[] {"second"}, SvsHelper.getSubjectInfo(certs[0], "ou"));
        assertEquals(0, SvsHelper.getSubjectInfo(certs[0], "l").length);
        X509Certificate acme = TestCerts.sm2Cert(TestCerts.sm2KeyPair(), "C=CN,O=Acme\\, Inc.,OU=a,OU=b");
        assertArrayEquals(new String[] {"Acme, Inc."}, SvsHelper.getSubjectInfo(acme, "o"));
        assertArrayEquals(new String[] {"a", "b"}, SvsHelper.getSubjectInfo(acme, "ou"));
    }

    @Test
    public void baseParsesCertificatesInEveryEncoding() throws Exception {
        X509Certificate der = SvsBase.parseX509CertFile(CER);
        // The same certificate parses equally from both files and from its base64 text.
        assertEquals(der, SvsBase.parseX509CertFile(TestCerts.CERT_DIR + "test1B64.cer"));
        assertEquals(der, SvsBase.parseX509Cert(TestCerts.b64(der)));
        SvsBase base = new SvsBase();
        // A fresh SvsBase without a certificate gives ERR_ARG from both checks.
        assertEquals(SvsBase.ERR_ARG, base.checkSignCert());
        assertEquals(SvsBase.ERR_ARG, base.localCheckSignCert());
    }
}
