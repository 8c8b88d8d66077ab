/*
 * Maps a fixed algorithm name to a configured block cipher: SM4 or triple DES in ECB or CBC mode.
 * Names must match exactly and case-sensitively; any other name throws KcException, and a null
 * name throws NullPointerException from the string switch.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.core.exception.KcErrors;
import com.meltevo.kgsp.core.exception.KcException;

public class KcBlockCipherFactory implements KcCipherFactory {
    
    public static final String DES3_CBC = "3DES_CBC";

    public static final String DES3_ECB = "3DES_ECB";
    
    public static final String SM4_CBC = "SM4_CBC";

    public static final String SM4_ECB = "SM4_ECB";
    
    private static final String ECB = "ECB";
    
    private static final String CBC = "CBC";
    
    /**
     * Static, so it does not override the interface method and must be called through this class;
     * each call returns a new cipher object.
     */
    public static KcBlockCipher getCipher(String alg) throws KcException {
        KcBlockCipher result = null;
        switch (alg) {
        case SM4_ECB:
            result = new KcSM4(ECB);
            break;
        case SM4_CBC:
            result = new KcSM4(CBC);
            break;
        case DES3_ECB:
            result = new KcTripleDES(ECB);
            break;
        case DES3_CBC:
            result = new KcTripleDES(CBC);
            break;
        default:
            throw new KcException(KcErrors.ERROR_CORE_BLOCK_CIPHER_ALG_MODE, 
                    "create cipher: unknown algName - " + alg);
        }
        
        return result;
    }
    
}
