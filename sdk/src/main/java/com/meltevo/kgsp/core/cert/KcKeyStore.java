package com.meltevo.kgsp.core.cert;

import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.core.exception.KcException;

import java.security.PrivateKey;

/**
 * Description:A cert store that also holds the private key of the cert.
 */
public interface KcKeyStore extends KcCertStore {

    void setPrivateKey(AsymmetricKeyParameter privKey);

    AsymmetricKeyParameter getPrivateKey();

    PrivateKey getJcaPrivateKey() throws KcException;

    /**
     * @return <b>true</b> if the private key belongs to the cert's public key
     */
    boolean isKeyMatched() throws KcException;

    void loadKeyData(byte[] keyData, char[] password) throws KcException;
}
