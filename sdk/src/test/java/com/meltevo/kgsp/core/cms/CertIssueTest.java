/*
 * Shows CertIssue driven by a caller: RsaCertIssue supplies a SHA256withRSA signer and the public
 * key encoding, and RsaKeyPair supplies 1024-bit RSA keys. The first test issues a self-signed CA
 * certificate, then reuses the same issuer to sign a user certificate. It checks names, serial,
 * the CA flag and both signatures against the CA public key. The second test expects issueCert to
 * refuse a certificate whose subject was never set.
 */
package com.meltevo.kgsp.core.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.junit.Test;

import com.meltevo.kgsp.bc.asn1.x500.X500Name;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.asn1.x509.BasicConstraints;
import com.meltevo.kgsp.bc.asn1.x509.SubjectPublicKeyInfo;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.AsymmetricCipherKeyPair;
import com.meltevo.kgsp.bc.crypto.generators.RSAKeyPairGenerator;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.RSAKeyGenerationParameters;
import com.meltevo.kgsp.bc.crypto.util.SubjectPublicKeyInfoFactory;
import com.meltevo.kgsp.bc.operator.ContentSigner;
import com.meltevo.kgsp.bc.operator.DefaultDigestAlgorithmIdentifierFinder;
import com.meltevo.kgsp.bc.operator.DefaultSignatureAlgorithmIdentifierFinder;
import com.meltevo.kgsp.bc.operator.bc.BcRSAContentSignerBuilder;
import com.meltevo.kgsp.bc.operator.bc.BcRSAContentVerifierProviderBuilder;
import com.meltevo.kgsp.core.crypto.KcAsymmetricKeyPair;
import com.meltevo.kgsp.core.exception.KcException;

/** The library's caller: an RSA certificate issuer. */
public class CertIssueTest {

    static class RsaKeyPair extends KcAsymmetricKeyPair {
        @Override
        public void generateKeyPair() {
            RSAKeyPairGenerator gen = new RSAKeyPairGenerator();
            // Public exponent 65537, a 1024-bit modulus and 80 as the prime-test certainty.
            gen.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), new SecureRandom(), 1024, 80));
            AsymmetricCipherKeyPair kp = gen.generateKeyPair();
            publicKey = kp.getPublic();
            privateKey = kp.getPrivate();
        }
    }

    static class RsaCertIssue extends CertIssue {
        @Override
        protected ContentSigner buildSigner() throws KcException {
            // The digest identifier is derived from the signature identifier, so both describe
            // SHA-256.
            AlgorithmIdentifier sigAlg = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256withRSA");
            try {
                return new BcRSAContentSignerBuilder(sigAlg, new DefaultDigestAlgorithmIdentifierFinder().find(sigAlg))
                        .build(issuerPrivateKey);
            } catch (Exception e) {
                // Builder failures are wrapped as KcException 100117; encoding failures below use
                // 100114.
                throw new KcException(100117, e);
            }
        }

        @Override
        protected SubjectPublicKeyInfo generateSubjectPublicKeyInfo(AsymmetricKeyParameter publicKey) throws KcException {
            try {
                return SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(publicKey);
            } catch (Exception e) {
                throw new KcException(100114, e);
            }
        }
    }

    @Test
    public void issuesSelfSignedThenSignedCertificate() throws Exception {
        // caKeys gets no explicit generateKeyPair call, unlike userKeys below, so the signature
        // checks rely on the issuing path to fill its keys.
        RsaKeyPair caKeys = new RsaKeyPair();
        RsaCertIssue issue = new RsaCertIssue();
        issue.setIssuerKeyPair(caKeys);
        issue.setCertDn("C=CN,O=Meltevo Test,CN=Kc CA");
        issue.setCertSnHex("1001");
        X509CertificateHolder ca = issue.issueSelfSignedCert();
        assertEquals(ca.getIssuer(), ca.getSubject());
        assertTrue(BasicConstraints.fromExtensions(ca.getExtensions()).isCA());
        assertTrue(ca.isSignatureValid(new BcRSAContentVerifierProviderBuilder(
                new DefaultDigestAlgorithmIdentifierFinder()).build(caKeys.getPublicKey())));

        RsaKeyPair userKeys = new RsaKeyPair();
        userKeys.generateKeyPair();
        // The same issuer object is reused for the user certificate and is reset before the new
        // subject, key, validity and serial are set.
        issue.resetForIssueCert();
        issue.setCertDn("C=CN,O=Meltevo Test,CN=user");
        issue.setCertPublicKey(userKeys.getPublicKey());
        issue.setCertValidDays(30);
        // Serial bytes 0x80 0x01 have the high bit set. The assertion below expects 0x8001
        // (32769), so they are read as an unsigned magnitude rather than as the two's-complement
        // value -32767.
        issue.setCertSn(new byte[] {(byte) 0x80, 1});
        X509CertificateHolder user = issue.issueSignCert();
        assertEquals(BigInteger.valueOf(0x8001), user.getSerialNumber());
        // The issuer must be the subject of the CA certificate issued first.
        assertEquals(new X500Name("C=CN,O=Meltevo Test,CN=Kc CA"), user.getIssuer());
        assertTrue(user.isSignatureValid(new BcRSAContentVerifierProviderBuilder(
                new DefaultDigestAlgorithmIdentifierFinder()).build(caKeys.getPublicKey())));
        assertTrue(user.getSerialNumber().signum() > 0);
    }

    @Test(expected = KcException.class)
    public void certificateWithoutSubjectIsRefused() throws Exception {
        RsaCertIssue issue = new RsaCertIssue();
        issue.setIssuerKeyPair(new RsaKeyPair());
        issue.issueCert();
    }
}
