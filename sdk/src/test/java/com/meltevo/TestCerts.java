/*
 * Supplies the certificates the tests share. A static block registers the Bouncy Castle provider
 * once, load reads X.509 files from CERT_DIR, and b64 base64-encodes a certificate's encoded
 * bytes. sm2KeyPair and sm2Cert create a fresh SM2 key pair and a self-signed certificate for it.
 */
package com.meltevo;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** The certificates the tests use: sdk/cert's RSA key store and a fresh SM2 certificate. */
public class TestCerts {
    /**
     * Relative path, so it resolves against the JVM's working directory.
     */
    public static final String CERT_DIR = "cert/";
    public static final String PFX = CERT_DIR + "test1.pfx";
    public static final String PASSWORD = "123456";

    static {
        // Added only when absent; the "BC" provider name used by sm2KeyPair and sm2Cert depends on
        // this registration.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static X509Certificate load(String name) throws Exception {
        try (FileInputStream in = new FileInputStream(CERT_DIR + name)) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    public static String b64(X509Certificate cert) throws Exception {
        return Base64.getEncoder().encodeToString(cert.getEncoded());
    }

    public static KeyPair sm2KeyPair() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", "BC");
        kpg.initialize(new ECGenParameterSpec("sm2p256v1"));
        return kpg.generateKeyPair();
    }

    public static X509Certificate sm2Cert(KeyPair kp) throws Exception {
        return sm2Cert(kp, "C=CN,O=Meltevo Test,CN=sm2");
    }

    public static X509Certificate sm2Cert(KeyPair kp, String subject) throws Exception {
        X500Name dn = new X500Name(subject);
        // Issuer and subject are the same name and the key signs its own certificate. The serial
        // is the current time in milliseconds, and validity runs from one minute (60000 ms) before
        // now to one day (86400000 ms) after.
        long now = System.currentTimeMillis();
        return new JcaX509CertificateConverter().setProvider("BC").getCertificate(
                new JcaX509v3CertificateBuilder(dn, BigInteger.valueOf(now), new Date(now - 60000),
                        new Date(now + 86400000L), dn, kp.getPublic())
                        .build(new JcaContentSignerBuilder("SM3withSM2").build(kp.getPrivate())));
    }
}
