package com.meltevo.kgsp.core.cert;

import com.meltevo.kgsp.bc.asn1.ASN1Encodable;
import com.meltevo.kgsp.bc.asn1.gm.GMNamedCurves;
import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.PrivateKeyInfo;
import com.meltevo.kgsp.bc.asn1.sec.ECPrivateKey;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.asn1.x9.X9ECParameters;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.ECDomainParameters;
import com.meltevo.kgsp.bc.crypto.params.ECPrivateKeyParameters;
import com.meltevo.kgsp.bc.crypto.params.ECPublicKeyParameters;
import com.meltevo.kgsp.core.exception.KcErrors;
import com.meltevo.kgsp.core.exception.KcException;

import java.math.BigInteger;
import java.security.PrivateKey;

/**
 * Description:To wrap security file store which use x.509 cert as key data's cert format
 * and SM2 key as crypto method.
 */
public class KcSM2KeyStore extends KcSM2CertStore implements KcKeyStore {
    /**
     * Leaves cert and keys unset; setPrivateKey can supply the key afterwards.
     */
    public KcSM2KeyStore() {

    }

    /**
     * To load cert and SM2 private key to KcSM2KeyStore object
     * @param cert           x.509 cert instance.
     * @param asymmetricKey  SM2 private key parameter.
     * @throws KcException   throws when error occurs.
     */
    public KcSM2KeyStore(X509CertificateHolder cert, AsymmetricKeyParameter asymmetricKey)
            throws KcException{
        this.cert = cert;
        // The public key is always taken from the certificate. The private key is stored as
        // passed, with no pairing check here.
        this.publicKey = parseEcPublicKey(this.cert);
        this.privateKey = asymmetricKey;
    }

    /**
     * To load cert and SM2 private key to KcSM2KeyStore object
     * @param cert           x.509 cert instance.
     * @param privKeyInfo    private key info instance.
     * @throws KcException   if error occurs
     */
    public KcSM2KeyStore(X509CertificateHolder cert, PrivateKeyInfo privKeyInfo)
            throws KcException {
        this.cert = cert;
        this.publicKey = parseEcPublicKey(this.cert);
        this.privateKey = parseEcPrivateKey(privKeyInfo);
    }

    /**
     * To judge whether the key is  SM2 Algorithm private key(by AlgorithmIdentifier)
     * @param privKeyInfo the wrapped private key data. 
     * @return <b>true</b> if the key's algorithm identifier is an SM2 one
     *         <b>false</b> o.w.
     */
    public static boolean isSM2Key(PrivateKeyInfo privKeyInfo) {
        AlgorithmIdentifier aid = privKeyInfo.getPrivateKeyAlgorithm();
        return isSM2Aid(aid);
    }

    /**
     * To obtain asymmetricKeyParam instance from Privatekeyinfo
     * @param privKeyInfo the wrapped private key data.
     * @return the ec private key instance.
     * @throws KcException if error occurs
     */
    protected static ECPrivateKeyParameters parseEcPrivateKey(PrivateKeyInfo privKeyInfo)
            throws KcException {
        // Keys whose algorithm identifier is not SM2 are rejected with 100121 before any decoding.
        if (!isSM2Key(privKeyInfo)) {
            //the input key is not an SM2 private key
            throw new KcException(KcErrors.ERROR_CORE_PRIVATE_KEY_ALG);
        }
        try {
            ASN1Encodable derEncode      = privKeyInfo.parsePrivateKey();
            ECPrivateKey ecKey = ECPrivateKey.getInstance(derEncode);

            BigInteger privateValue = ecKey.getKey();
            // Domain parameters are always the sm2p256v1 curve, whatever parameters the encoded
            // key itself carries.
            X9ECParameters gmParams = GMNamedCurves.getByOID(GMObjectIdentifiers.sm2p256v1);
            ECDomainParameters gmDomainParams = new ECDomainParameters(gmParams.getCurve(),gmParams.getG(),gmParams.getN(),gmParams.getH(),gmParams.getSeed());
            // Only the private scalar is kept from the decoded key. Any decoding failure above is
            // reported as 100122.
            return   new ECPrivateKeyParameters(privateValue,gmDomainParams);
        } catch (Exception e) {
            //Error occurs when tries to parse ec key
            throw new KcException(KcErrors.ERROR_CORE_PRIVATE_KEY_PARSE, e);
        }
    }

    /**
     * To set private key data for this object after call load method
     * @param privKey     private key info
     */
    @Override
    public void setPrivateKey(AsymmetricKeyParameter privKey) {
        // Replaces the key as given, without checking its algorithm or that it matches the
        // certificate.
        privateKey = privKey;
    }

    /**
     * To obtain AsymmetricKeyParameter instance from the KcSM2KeyStore object.
     * @return ec private key instance.
     */
    @Override
    public AsymmetricKeyParameter getPrivateKey() {
        return privateKey;
    }

    @Override
    public PrivateKey getJcaPrivateKey() throws KcException {
        return null;
    }

    /**
     * To check that the private key belongs to the cert's public key (d * G == Q)
     * @return <b>true</b> if they match
     */
    @Override
    public boolean isKeyMatched() throws KcException {
        if (!(privateKey instanceof ECPrivateKeyParameters) || !(publicKey instanceof ECPublicKeyParameters)) {
            return false;
        }
        ECPrivateKeyParameters priv = (ECPrivateKeyParameters) privateKey;
        return priv.getParameters().getG().multiply(priv.getD()).normalize()
                .equals(((ECPublicKeyParameters) publicKey).getQ().normalize());
    }

    @Override
    public void loadKeyData(byte[] keyData, char[] password) throws KcException {

    }
}
