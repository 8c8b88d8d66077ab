package com.meltevo.kgsp.core.cert;

import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;

/**
 * Description:A store of one x.509 cert and the public key it carries.
 */
public interface KcCertStore {

    X509CertificateHolder getCert();

    AsymmetricKeyParameter getPublicKey();
}
