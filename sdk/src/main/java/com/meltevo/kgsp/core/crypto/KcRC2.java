/*
 * Block cipher on the RC2 engine, with an optional mode name and 128-bit generated keys.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.crypto.engines.RC2Engine;

public class KcRC2 extends KcBlockCipher {
    public KcRC2() {
        super(new RC2Engine());
    }

    public KcRC2(String mode) {
        super(new RC2Engine(), mode);
    }

    @Override
    public byte[] generateKey(byte[] seed) {
        return generateKey(seed, 128);
    }
}
