/*
 * Base for asymmetric key pairs. A subclass's generateKeyPair fills both protected key fields, and
 * the getters return them.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;

/**
 * An asymmetric key pair; subclasses generate the keys of their algorithm.
 */
public abstract class KcAsymmetricKeyPair {

    protected AsymmetricKeyParameter publicKey;

    protected AsymmetricKeyParameter privateKey;

    public boolean isKeyEmpty() {
        // True while either key is still unset, such as before generateKeyPair runs.
        return null == publicKey || null == privateKey;
    }

    public abstract void generateKeyPair();

    public AsymmetricKeyParameter getPublicKey() {
        return publicKey;
    }

    public AsymmetricKeyParameter getPrivateKey() {
        return privateKey;
    }
}
