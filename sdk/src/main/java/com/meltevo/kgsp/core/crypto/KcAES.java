/*
 * AES variant of the block-cipher wrapper: it gives KcBlockCipher an AES engine and fixes the key
 * length used by generateKey calls without a size. The main method demonstrates a round trip,
 * first ECB with a key only, then CBC with key and IV after switching the mode.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.crypto.engines.AESEngine;
import com.meltevo.kgsp.bc.util.encoders.Hex;

public class KcAES extends KcBlockCipher {
    
    public static final int AES_KEY_SIZE_128 = 128;
    
    public static final int AES_KEY_SIZE_192 = 192;
    
    public static final int AES_KEY_SIZE_256 = 256;
    
    /**
     * Key length in bits; it stays 128 unless a constructor receives 128, 192 or 256.
     */
    private int keySize = AES_KEY_SIZE_128;
    
    public KcAES() {
        super(new AESEngine());
    }
    
    public KcAES(String algMode) {
        super(new AESEngine(), algMode);
    }
    
    public KcAES(int keySize) {
        super(new AESEngine());
        
        // Any other size, such as 100, is silently ignored and the 128-bit default remains.
        if (keySize == AES_KEY_SIZE_128 
         || keySize == AES_KEY_SIZE_192 
         || keySize == AES_KEY_SIZE_256) {
            this.keySize = keySize;
        }
    }
    
    public KcAES(int keySize, String algMode) {
        super(new AESEngine(), algMode);
        
        if (keySize == AES_KEY_SIZE_128 
         || keySize == AES_KEY_SIZE_192 
         || keySize == AES_KEY_SIZE_256) {
            this.keySize = keySize;
        }
    }
    
    /**
     * Passes the bit length to the shared generator, which returns keySize / 8 bytes, so 256 gives
     * a 32-byte key.
     */
    @Override
    public byte[] generateKey(byte[] seed) {
        return generateKey(seed, this.keySize);
    }
    
    /**
     * 示例程序
     * 
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        String s = "Hello,world!";
        int keySize = KcAES.AES_KEY_SIZE_256;

        // The mode string goes through setAlgMode, so only ECB or CBC takes effect.
        KcAES aes = new KcAES(keySize, "ECB");

        byte[] key = aes.generateKey();
        // A 16-byte IV, one AES block, is created here for the CBC half of the demo.
        byte[] iv = aes.generateIV();

        byte[] secData = aes.encrypt(s.getBytes(), key); // ECB加密
        System.out.println(aes.getAlgorithmName() + ":" + secData.length);
        System.out.println(Hex.toHexString(secData));

        byte[] oriData = aes.decrypt(secData, key); // ECB解密
        System.out.println(new String(oriData));

        // Switching mode is required because the three-argument encrypt accepts only CBC and the
        // two-argument form accepts only ECB.
        aes.setAlgMode("CBC");
        secData = aes.encrypt(s.getBytes(), key, iv); // CBC加密
        System.out.println(aes.getAlgorithmName() + ":" + secData.length);
        System.out.println(Hex.toHexString(secData));

        oriData = aes.decrypt(secData, key, iv); // CBC解密
        System.out.println(new String(oriData));
    }

}
