package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.crypto.engines.SM4Engine;

/**
 * Block cipher on the SM4 engine, with an optional mode name and 128-bit generated keys.
 */
public class KcSM4 extends KcBlockCipher {
    public KcSM4() {
        super(new SM4Engine());
    }

    public KcSM4(String mode) {
        super(new SM4Engine(), mode);
    }

    @Override
    public byte[] generateKey(byte[] seed) {
        return generateKey(seed, 128);
    }
}
