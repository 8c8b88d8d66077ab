/*
 * Holds an X.509 certificate holder, its public key, and an RSA private key. The public key is
 * derived lazily from the certificate. The private key is either set directly or parsed from an
 * unencrypted PKCS#8 PrivateKeyInfo. getJcaPrivateKey re-encodes the stored key as PKCS#8 so the
 * JCA KeyFactory can rebuild a java.security key from it. isKeyMatched compares the RSA modulus of
 * the public key with that of the private key. Conversion failures surface as KcException carrying
 * the PKCS12 unwrap error code.
 */
package com.meltevo.kgsp.core.cert;

import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.PrivateKeyInfo;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.RSAKeyParameters;
import com.meltevo.kgsp.bc.crypto.util.PrivateKeyFactory;
import com.meltevo.kgsp.bc.crypto.util.PrivateKeyInfoFactory;
import com.meltevo.kgsp.bc.crypto.util.PublicKeyFactory;
import com.meltevo.kgsp.core.exception.KcErrors;
import com.meltevo.kgsp.core.exception.KcException;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Description:To wrap x.509 cert and its RSA private key.
 */
public class KcRSAKeyStore implements KcKeyStore {

    /**
     * Protected and without a setter here, so it is assigned by subclasses or package code.
     */
    protected X509CertificateHolder cert;

    /**
     * Cache filled by the first successful getPublicKey call.
     */
    protected AsymmetricKeyParameter publicKey;

    protected AsymmetricKeyParameter privateKey;

    @Override
    public X509CertificateHolder getCert() {
        return cert;
    }

    /**
     * @return the cert's public key, or null if there is no cert
     */
    @Override
    public AsymmetricKeyParameter getPublicKey() {
        // A failed parse returns null without caching anything, so the next call tries again.
        if (null == publicKey && null != cert) {
            try {
                publicKey = PublicKeyFactory.createKey(cert.getSubjectPublicKeyInfo());
            } catch (IOException e) {
                return null;
            }
        }
        return publicKey;
    }

    @Override
    public void setPrivateKey(AsymmetricKeyParameter privKey) {
        privateKey = privKey;
    }

    @Override
    public AsymmetricKeyParameter getPrivateKey() {
        return privateKey;
    }

    @Override
    public PrivateKey getJcaPrivateKey() throws KcException {
        try {
            // A null or unconvertible private key throws here and is wrapped below.
            byte[] pkcs8 = PrivateKeyInfoFactory.createPrivateKeyInfo(privateKey).getEncoded();
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        } catch (Exception e) {
            throw new KcException(KcErrors.ERROR_CORE_PKCS12_UNWRAP_PRIVAE_KEY, e);
        }
    }

    @Override
    public boolean isKeyMatched() throws KcException {
        AsymmetricKeyParameter pub = getPublicKey();
        // A missing certificate, a missing key or a non-RSA key gives false instead of an
        // exception.
        if (!(pub instanceof RSAKeyParameters) || !(privateKey instanceof RSAKeyParameters)) {
            return false;
        }
        // Only the moduli are compared; the exponents are not examined.
        return ((RSAKeyParameters) pub).getModulus().equals(((RSAKeyParameters) privateKey).getModulus());
    }

    /**
     * To load an unencrypted PKCS#8 RSA private key
     */
    @Override
    public void loadKeyData(byte[] keyData, char[] password) throws KcException {
        // The password argument is not used, so keyData must be unencrypted DER PrivateKeyInfo.
        try {
            privateKey = parseRsaPrivateKey(PrivateKeyInfo.getInstance(keyData));
        } catch (Exception e) {
            throw new KcException(KcErrors.ERROR_CORE_PKCS12_UNWRAP_PRIVAE_KEY, e);
        }
    }

    public static boolean isRsaKey(PrivateKeyInfo keyInfo) {
        // Checks only the algorithm OID of the key info, not the key contents.
        return PKCSObjectIdentifiers.rsaEncryption.equals(keyInfo.getPrivateKeyAlgorithm().getAlgorithm());
    }

    public static AsymmetricKeyParameter parseRsaPrivateKey(PrivateKeyInfo keyInfo) throws IOException {
        // PrivateKeyFactory chooses the parameter type from the algorithm identifier inside
        // keyInfo.
        return PrivateKeyFactory.createKey(keyInfo);
    }
}
