/*
 * Base for asymmetric encryptors. The public and private keys are taken at construction from
 * explicit keys, a key pair, a key store, or a certificate store that supplies only a public key.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.core.cert.KcCertStore;
import com.meltevo.kgsp.core.cert.KcKeyStore;
import com.meltevo.kgsp.core.exception.KcException;

/**
 * Asymmetric encryption with a public key and decryption with the private key.
 */
public abstract class KcEncryptor {

    protected AsymmetricKeyParameter encPublicKey;

    protected AsymmetricKeyParameter encPrivateKey;

    public KcEncryptor() {
    }

    public KcEncryptor(KcAsymmetricKeyPair keyPair) {
        // Reads the keys once, so a later generateKeyPair on the same pair does not change this
        // encryptor.
        this(keyPair.getPublicKey(), keyPair.getPrivateKey());
    }

    public KcEncryptor(AsymmetricKeyParameter publicKey, AsymmetricKeyParameter privateKey) {
        this.encPublicKey = publicKey;
        this.encPrivateKey = privateKey;
    }

    /**
     * For an argument statically typed as KcKeyStore, this overload wins over the KcCertStore one
     * because it is more specific.
     */
    public KcEncryptor(KcKeyStore store) {
        this(store.getPublicKey(), store.getPrivateKey());
    }

    public KcEncryptor(KcCertStore store) {
        // encPrivateKey stays null when built from a certificate store.
        this(store.getPublicKey(), null);
    }

    public abstract byte[] encrypt(byte[] data) throws KcException;

    public abstract byte[] decrypt(byte[] data) throws KcException;
}
