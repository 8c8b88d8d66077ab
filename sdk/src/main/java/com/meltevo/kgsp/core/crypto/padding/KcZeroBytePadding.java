package com.meltevo.kgsp.core.crypto.padding;

import com.meltevo.kgsp.bc.crypto.paddings.ZeroBytePadding;

/**
 * Pads with zero bytes; the padding is every zero byte at the end of the last block.
 */
public class KcZeroBytePadding extends ZeroBytePadding {
}
