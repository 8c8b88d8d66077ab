/*
 * Declares a static getCipher that returns null for every algorithm name.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.core.exception.KcException;

public interface KcCipherFactory {
    
    public static Object getCipher(String alg) throws KcException {
        return null;
    }
    
}
