/*
 * Thin subclass that exposes the library's padded buffered block cipher for a chosen engine and
 * padding.
 */
package com.meltevo.kgsp.core.crypto.padding;

import com.meltevo.kgsp.bc.crypto.BlockCipher;
import com.meltevo.kgsp.bc.crypto.paddings.BlockCipherPadding;
import com.meltevo.kgsp.bc.crypto.paddings.PaddedBufferedBlockCipher;

/**
 * A buffered block cipher with the given padding.
 */
public class KcPaddedBufferedBlockCipher extends PaddedBufferedBlockCipher {
    public KcPaddedBufferedBlockCipher(BlockCipher cipher, BlockCipherPadding padding) {
        super(cipher, padding);
    }
}
