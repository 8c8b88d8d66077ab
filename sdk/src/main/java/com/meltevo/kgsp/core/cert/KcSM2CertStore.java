/*
 * Carries a certificate whose public key is meant to be SM2, plus helpers to recognise and decode
 * such keys. isSM2Aid accepts either of the two algorithm-identifier forms that name the sm2p256v1
 * curve. parseEcPublicKey ignores the certificate's own parameters: it always builds the domain
 * from the named sm2p256v1 curve and decodes the subject public key bytes as a point on that
 * curve. Decoding errors become KcException with the SM2 cert parse code.
 */
package com.meltevo.kgsp.core.cert;

import com.meltevo.kgsp.bc.asn1.gm.GMNamedCurves;
import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.asn1.x9.X9ECParameters;
import com.meltevo.kgsp.bc.asn1.x9.X9ObjectIdentifiers;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.ECDomainParameters;
import com.meltevo.kgsp.bc.crypto.params.ECPublicKeyParameters;
import com.meltevo.kgsp.core.exception.KcErrors;
import com.meltevo.kgsp.core.exception.KcException;

/**
 * Description:To wrap x.509 cert whose public key is an SM2 key.
 */
public class KcSM2CertStore implements KcCertStore {

    protected X509CertificateHolder cert;

    protected AsymmetricKeyParameter publicKey;

    protected AsymmetricKeyParameter privateKey;

    @Override
    public X509CertificateHolder getCert() {
        return cert;
    }

    @Override
    public AsymmetricKeyParameter getPublicKey() {
        return publicKey;
    }

    /**
     * @return <b>true</b> if the algorithm is sm2p256v1, or id-ecPublicKey on the sm2p256v1 curve
     */
    public static boolean isSM2Aid(AlgorithmIdentifier aid) {
        // First form: the algorithm OID itself is sm2p256v1.
        if (GMObjectIdentifiers.sm2p256v1.equals(aid.getAlgorithm())) {
            return true;
        }
        // Second form: the generic EC public key OID with sm2p256v1 given as its curve parameter.
        return X9ObjectIdentifiers.id_ecPublicKey.equals(aid.getAlgorithm())
                && GMObjectIdentifiers.sm2p256v1.equals(aid.getParameters());
    }

    /**
     * To decode the cert's public key point on the sm2p256v1 curve
     */
    protected static ECPublicKeyParameters parseEcPublicKey(X509CertificateHolder cert) throws KcException {
        try {
            X9ECParameters gmParams = GMNamedCurves.getByOID(GMObjectIdentifiers.sm2p256v1);
            ECDomainParameters domain = new ECDomainParameters(gmParams.getCurve(), gmParams.getG(),
                    gmParams.getN(), gmParams.getH(), gmParams.getSeed());
            // These are the raw bytes of the public key BIT STRING, i.e. the encoded EC point.
            byte[] point = cert.getSubjectPublicKeyInfo().getPublicKeyData().getOctets();
            // decodePoint accepts compressed or uncompressed encodings and throws for bytes that
            // are not a valid point, which the catch wraps.
            return new ECPublicKeyParameters(gmParams.getCurve().decodePoint(point), domain);
        } catch (Exception e) {
            throw new KcException(KcErrors.ERROR_CORE_SM2_CERT_PARSE, e);
        }
    }
}
