/*
 * Creates digest engines by name and computes one-shot hashes over a byte array or a slice of it.
 * Each named helper builds a new digest object and passes it to digest, which feeds in the bytes,
 * sizes the output for the algorithm and finalizes the hash.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.bc.crypto.digests.MD5Digest;
import com.meltevo.kgsp.bc.crypto.digests.SHA1Digest;
import com.meltevo.kgsp.bc.crypto.digests.SHA256Digest;
import com.meltevo.kgsp.bc.crypto.digests.SHA384Digest;
import com.meltevo.kgsp.bc.crypto.digests.SHA512Digest;
import com.meltevo.kgsp.bc.crypto.digests.SM3Digest;

public class KcDigestUtil {
 
    public static Digest findDigest(String alg) {
    	// Lowercasing and removing hyphens lets "SHA-256" and "sha256" reach the same branch; a
    	// null name throws NullPointerException.
    	String s = alg.toLowerCase().replace("-", "");
        
        // A name that matches no branch falls through to SHA-256 instead of raising an error, so
        // "sha224" yields a SHA256Digest.
        if (s.equalsIgnoreCase("md5")){
            return new MD5Digest();
        }
        if (s.equalsIgnoreCase("sha1")){
            return new SHA1Digest();
        }
        if (s.equalsIgnoreCase("sha-1")){
            return new SHA1Digest();
        }
        if (s.equalsIgnoreCase("sha256")){
            return new SHA256Digest();
        }
        if (s.equalsIgnoreCase("sha384")){
            return new SHA384Digest();
        }
        if (s.equalsIgnoreCase("sha512")){
            return new SHA512Digest();
        }
        if (s.equalsIgnoreCase("sm3")){
            return new SM3Digest();
        }
        
        // 默认
        return new SHA256Digest();
    }
    
    /**
     * The whole-array forms pass offset 0 and the full length; a null array throws
     * NullPointerException here.
     */
    public static byte[] sha1(byte[] oriData) {
        return sha1(oriData, 0, oriData.length);
    }
    
    /**
     * offset and len select the slice to hash, so (data, 4, 10) hashes bytes 4 through 13.
     */
    public static byte[] sha1(byte[] oriData, int offset, int len) {
        return digest(new SHA1Digest(), oriData, offset, len);
    }
    
    public static byte[] sha256(byte[] oriData) {
        return sha256(oriData, 0, oriData.length);
    }
    
    public static byte[] sha256(byte[] oriData, int offset, int len) {
        return digest(new SHA256Digest(), oriData, offset, len);
    }
    
    public static byte[] sha384(byte[] oriData) {
        return sha384(oriData, 0, oriData.length);
    }
    
    public static byte[] sha384(byte[] oriData, int offset, int len) {
        return digest(new SHA384Digest(), oriData, offset, len);
    }
    
    public static byte[] sha512(byte[] oriData) {
        return sha512(oriData, 0, oriData.length);
    }
    
    public static byte[] sha512(byte[] oriData, int offset, int len) {
        return digest(new SHA512Digest(), oriData, offset, len);
    }
    
    public static byte[] md5(byte[] oriData) {
        return md5(oriData, 0, oriData.length);
    }
    
    public static byte[] md5(byte[] oriData, int offset, int len) {
        return digest(new MD5Digest(), oriData, offset, len);
    }
    
    public static byte[] sm3(byte[] oriData) {
        return sm3(oriData, 0, oriData.length);
    }
    
    public static byte[] sm3(byte[] oriData, int offset, int len) {
        return digest(new SM3Digest(), oriData, offset, len);
    }
    
    public static byte[] digest(Digest digest, byte[] oriData) {
        return digest(digest, oriData, 0, oriData.length);
    }
    
    /**
     * doFinal writes exactly getDigestSize bytes, 32 for SHA-256, and resets the engine, so a
     * Digest passed in can be reused; any bytes fed into it earlier are still included in this
     * hash.
     */
    public static byte[] digest(Digest digest, byte[] oriData, int offset, int len) {
        digest.update(oriData, offset, len);
        
        byte[] bout = new byte[digest.getDigestSize()];
        digest.doFinal(bout, 0);
        
        return bout;
    }
}
