/*
 * Checks KcDigestUtil's SM3 against a fixed hex value and its SHA-256 and offset MD5 against the
 * JDK's MessageDigest. It also checks that findDigest falls back to SHA-256 for a name it does not
 * know.
 */
package com.meltevo.kgsp.core.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;

import org.junit.Test;

import com.meltevo.kgsp.bc.util.encoders.Hex;

public class KcDigestUtilTest {

    private static final byte[] ABC = "abc".getBytes();

    @Test
    public void digestsMatchTheStandardVectors() throws Exception {
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                Hex.toHexString(KcDigestUtil.sm3(ABC)));
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(ABC), KcDigestUtil.sha256(ABC));
        // Offset 1 and length 1 of "abc" select just "b".
        assertArrayEquals(MessageDigest.getInstance("MD5").digest("b".getBytes()), KcDigestUtil.md5(ABC, 1, 1));
    }

    @Test
    public void unknownAlgorithmFallsBackToSha256() {
        assertEquals("SHA-256", KcDigestUtil.findDigest("whirlpool").getAlgorithmName());
        assertEquals("SHA-1", KcDigestUtil.findDigest("SHA-1").getAlgorithmName());
        assertEquals("SHA-512", KcDigestUtil.findDigest("SHA-512").getAlgorithmName());
    }
}
