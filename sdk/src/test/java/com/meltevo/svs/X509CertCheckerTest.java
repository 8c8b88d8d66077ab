/*
 * Tests X509CertChecker's checks of chains, issuers, signatures and validity dates, and its XPath
 * text lookup. The material is three certificates read from the test certificate directory (a
 * leaf, the CA that issued it and a root) plus dated self-signed certificates built on the fly. A
 * checker instance keeps the chains added to it, so what localCheck returns depends on which
 * addCertChain calls came before. Results are compared with SvsBase error constants, where 0 means
 * success.
 */
package com.meltevo.svs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

import com.meltevo.TestCerts;

public class X509CertCheckerTest {

    /**
     * These are loaded again for each test instance. A certificate that cannot be read fails at
     * construction, before any test body runs.
     */
    private final X509Certificate leaf = load("test1.cer");
    private final X509Certificate subCa = load("TestNewCA.cer");
    private final X509Certificate root = load("TestRootCA.cer");

    /**
     * Turns the checked exception from parseX509Cert into an IllegalStateException, so the method
     * can be used in field initializers.
     */
    private static X509Certificate load(String name) {
        try {
            return X509CertChecker.parseX509Cert(TestCerts.CERT_DIR + name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Issuer and subject are the same name and the certificate is signed with its own key, so it
     * is self-signed. Serial is 1, and the validity window runs from one millisecond timestamp to
     * the other.
     */
    private static X509Certificate selfSigned(long from, long to) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        X500Name dn = new X500Name("CN=dated");
        // The key size only affects signing; the tests built on this look only at the notBefore
        // and notAfter dates.
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(dn,
                BigInteger.ONE, new Date(from), new Date(to), dn, kp.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
    }

    @Test
    public void localCheckAgainstTrustedChains() {
        X509CertChecker checker = new X509CertChecker();
        // A fresh checker trusts nothing, so even a good leaf is refused as a chain error.
        assertEquals(SvsBase.ERR_CHAIN, checker.localCheck(leaf));
        assertEquals(0, checker.addCertChain(new X509Certificate[] {root}));
        // Trusting the root alone is not enough, because the leaf was issued by subCa, not by the
        // root.
        assertEquals(SvsBase.ERR_CHAIN, checker.localCheck(leaf));
        assertEquals(0, checker.addCertChain(new X509Certificate[] {subCa, root}));
        // Chains are given child first, so {subCa, root} lets localCheck link the leaf to subCa
        // and subCa to the root.
        assertEquals(0, checker.localCheck(leaf));

        // chains in the wrong order, empty or with a missing certificate are refused
        assertEquals(SvsBase.ERR_CHAIN, checker.addCertChain(new X509Certificate[] {root, subCa}));
        // A null entry is an argument error (ERR_ARG), reported apart from an ordering error
        // (ERR_CHAIN).
        assertEquals(SvsBase.ERR_ARG, checker.addCertChain(new X509Certificate[] {subCa, null}));
        assertEquals(SvsBase.ERR_ARG, checker.addCertChain(new X509Certificate[0]));
    }

    @Test
    public void chainsAndIssuers() {
        // The chain runs from the leaf up to the root; leaving out subCa breaks the link, as the
        // next assertion shows.
        assertEquals(0, X509CertChecker.checkCertChain(new X509Certificate[] {leaf, subCa, root}));
        assertEquals(SvsBase.ERR_CHAIN, X509CertChecker.checkCertChain(new X509Certificate[] {leaf, root}));
        // The argument order is issuer first, then subject.
        assertEquals(0, X509CertChecker.checkCert(subCa, leaf));
        assertEquals(SvsBase.ERR_CHAIN, X509CertChecker.checkCert(root, leaf));
        assertEquals(0, X509CertChecker.checkCertSignature(leaf, subCa.getPublicKey()));
        // The root's key did not sign the leaf, so the signature check fails with ERR_SIGN rather
        // than a chain error.
        assertEquals(SvsBase.ERR_SIGN, X509CertChecker.checkCertSignature(leaf, root.getPublicKey()));
    }

    @Test
    public void expiredAndNotYetValidCertificatesAreRefused() throws Exception {
        long now = System.currentTimeMillis();
        // 86400000 ms is one day. The expired certificate was valid from two days ago until one
        // day ago; the future one runs from one to two days ahead.
        X509Certificate expired = selfSigned(now - 2 * 86400000L, now - 86400000L);
        X509Certificate future = selfSigned(now + 86400000L, now + 2 * 86400000L);
        // The leaf from the test directory is expected to be inside its validity window when the
        // test runs.
        assertEquals(0, X509CertChecker.checkCertValidity(leaf));
        assertEquals(SvsBase.ERR_EXPIRED, X509CertChecker.checkCertValidity(expired));
        assertEquals(SvsBase.ERR_NOT_YET_VALID, X509CertChecker.checkCertValidity(future));

        X509CertChecker checker = new X509CertChecker();
        // The return value of addCertChain is ignored. Even once the expired certificate is
        // trusted as its own chain, localCheck reports ERR_EXPIRED, so dates are checked as well
        // as trust.
        checker.addCertChain(new X509Certificate[] {expired});
        assertEquals(SvsBase.ERR_EXPIRED, checker.localCheck(expired));
        assertEquals(SvsBase.ERR_EXPIRED, X509CertChecker.checkCertChain(new X509Certificate[] {expired}));
    }

    @Test
    public void xpathValue() {
        String xml = "<msg><msg_head><msg_id>1000</msg_id></msg_head><msg_body><error_no>7</error_no></msg_body></msg>";
        assertEquals("1000", X509CertChecker.getXPathValue("/msg/msg_head/msg_id", xml));
        assertEquals("7", X509CertChecker.getXPathValue("/msg/msg_body/error_no", xml));
        // A path that matches no node gives null, and input that is not well-formed XML also gives
        // null instead of throwing.
        assertNull(X509CertChecker.getXPathValue("/msg/msg_body/none", xml));
        assertNull(X509CertChecker.getXPathValue("/msg", "<msg>"));
    }
}
