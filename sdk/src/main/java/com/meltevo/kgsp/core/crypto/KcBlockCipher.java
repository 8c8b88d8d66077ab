/*
 * Wraps a block-cipher engine in ECB or CBC mode with PKCS7 or zero-byte padding, and encrypts or
 * decrypts byte arrays or streams. Each call builds a new padded buffered cipher from the shared
 * engine and the current mode and padding. It then feeds the input through processCipherData in
 * fixed-size chunks and appends the final padded block. The overload must match the mode: key-only
 * calls run only in ECB, key-plus-IV calls only in CBC, CipherParameters calls in either, and
 * stream calls only in ECB. A mismatch throws KcException. Subclasses provide the engine and the
 * default key length.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.crypto.BlockCipher;
import com.meltevo.kgsp.bc.crypto.BufferedBlockCipher;
import com.meltevo.kgsp.bc.crypto.CipherKeyGenerator;
import com.meltevo.kgsp.bc.crypto.CipherParameters;
import com.meltevo.kgsp.bc.crypto.KeyGenerationParameters;
import com.meltevo.kgsp.bc.crypto.modes.CBCBlockCipher;
import com.meltevo.kgsp.bc.crypto.paddings.BlockCipherPadding;
import com.meltevo.kgsp.bc.crypto.paddings.PKCS7Padding;
import com.meltevo.kgsp.bc.crypto.params.KeyParameter;
import com.meltevo.kgsp.bc.crypto.params.ParametersWithIV;
import com.meltevo.kgsp.core.crypto.padding.KcPaddedBufferedBlockCipher;
import com.meltevo.kgsp.core.crypto.padding.KcZeroBytePadding;
import com.meltevo.kgsp.core.exception.KcErrors;
import com.meltevo.kgsp.core.exception.KcException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.spec.IvParameterSpec;

public abstract class KcBlockCipher {

    public static final String PADDING_ZERO = "PADDING_ZERO";
    
    public static final String PADDING_PKCS7 = "PADDING_PKCS7";
    
    /**
     * A single engine instance is shared by every operation; each call reinitializes it through a
     * new wrapper, so concurrent calls on one instance share its state.
     */
    private BlockCipher engine;

    /**
     * Null until the first encrypt or decrypt, when processCipherData records the engine name.
     */
    private String algName;
    
    /**
     * Compared case-insensitively; setAlgMode stores only ECB or CBC.
     */
    private String algMode = "CBC";
    
    /**
     * Case-insensitive name that getPadding looks up on every operation.
     */
    private String paddingMode = PADDING_PKCS7;

    public String getAlgorithmName() {
        return algName;
    }
    
    public KcBlockCipher(BlockCipher engine) {
        this.engine = engine;
    }
    
    public KcBlockCipher(BlockCipher engine, String algMode) {
        this.engine = engine;
        
        setAlgMode(algMode);
    }

    /**
     * Any string is accepted here; an unknown one fails only when getPadding runs during an
     * operation.
     */
    public void setPaddingMode(String paddingMode) {
        this.paddingMode = paddingMode;
    }
    
    public String getPaddingMode() {
        return this.paddingMode;
    }
    
    /**
     * A new padding object is created for each call, so nothing carries over between operations.
     */
    private BlockCipherPadding getPadding() throws KcException {
        if (PADDING_PKCS7.equalsIgnoreCase(this.paddingMode)) {
            return new PKCS7Padding();
        } else if (PADDING_ZERO.equalsIgnoreCase(this.paddingMode)) {
            return new KcZeroBytePadding();
        }
        
        throw new KcException(KcErrors.ERROR_CORE_BLOCK_CIPHER_PADDING_MODE, 
                "block cipher: get padding mode error - " + this.paddingMode);
    }
    
    public void setAlgMode(String algMode) {
        // Other values are ignored and the previous mode is kept, and a null argument throws
        // NullPointerException. The case given is kept, so "cbc" is stored as is and still
        // matches.
        if (algMode.equalsIgnoreCase("ECB") 
         || algMode.equalsIgnoreCase("CBC")) {
            this.algMode = algMode;
        }
    }
    
    public String getAlgMode() {
        return this.algMode;
    }
    
    public byte[] generateIV() {
        // One block of random bytes, sized to the engine's block, e.g. 16 bytes for AES; getIV on
        // the IvParameterSpec returns a copy of them.
        byte[] rand = new byte[engine.getBlockSize()];
        SecureRandom sr = new SecureRandom();
        sr.nextBytes(rand);
        IvParameterSpec iv = new IvParameterSpec(rand);

        return iv.getIV();
    }
    
    public byte[] generateKey() {
        // Delegates to the subclass, which supplies its own key length.
        return generateKey(null);
    }
    
    public abstract byte[] generateKey(byte[] seed);
    
    public byte[] generateKey(int keySize) {
        return generateKey(null, keySize);
    }
    
    public byte[] generateKey(byte[] seed, int keySize) {
        // With a null seed, the SecureRandom seeds itself.
        SecureRandom sr = new SecureRandom();
        if (null != seed) {
            sr.setSeed(seed);
        }
        
        CipherKeyGenerator keygen = new CipherKeyGenerator();
        // keySize is a strength in bits: CipherKeyGenerator returns keySize / 8 bytes, so 128
        // gives 16.
        keygen.init(new KeyGenerationParameters(sr, keySize));
        return keygen.generateKey();
    }
    
    public byte[] encrypt(byte[] oriData, byte[] key) throws KcException {
        // Key-only form, valid only in ECB mode; any other mode throws KcException.
        CipherParameters params = new KeyParameter(key);
        if (this.algMode.equalsIgnoreCase("ECB")) {
            return encryptWithECB(oriData, params);
        }
        
        throw new KcException(KcErrors.ERROR_CORE_BLOCK_CIPHER_ALG_MODE, 
                "block cipher: encrypt alg mode error - " + this.algMode);
    }
    
    public byte[] encrypt(byte[] oriData, byte[] key, byte[] iv) 
            throws KcException {
        CipherParameters p = new KeyParameter(key);
        // Key and IV together, valid only in CBC mode.
        CipherParameters params = new ParametersWithIV(p, iv);
        if (this.algMode.equalsIgnoreCase("CBC")) {
            return encryptWithCBC(oriData, params);
        }
        
        throw new KcException(KcErrors.ERROR_CORE_BLOCK_CIPHER_ALG_MODE, 
                "block cipher: encrypt alg mode error - " + this.algMode);
    }
    
    public byte[] encrypt(byte[] oriData, CipherParameters params)
            throws KcException {
        // Parameters built by the caller go to whichever mode is currently set.
        if (this.algMode.equalsIgnoreCase("ECB")) {
            return encryptWithECB(oriData, params);
        } else if (this.algMode.equalsIgnoreCase("CBC")) {
            return encryptWithCBC(oriData, params);
        }
        
        throw new KcException(KcErrors.ERROR_CORE_BLOCK_CIPHER_ALG_MODE, 
                "block cipher: encrypt alg mode error - " + this.algMode);
    }
    
    protected byte[] encryptWithCBC(byte[] oriData, CipherParameters params)
            throws KcException {
        // CBC chaining wraps the shared engine, while the ECB paths use the engine directly.
        CBCBlockCipher cbc = new CBCBlockCipher(engine);

        BlockCipherPadding padding = getPadding();
        KcPaddedBufferedBlockCipher cipher = 
                new KcPaddedBufferedBlockCipher(cbc, padding);

        // true selects encryption; init also resets any earlier state in the wrapper.
        cipher.init(true, params);
        return processCipherData(cipher, oriData);
    }

    protected byte[] encryptWithECB(byte[] oriData, CipherParameters params)
            throws KcException {
        BlockCipherPadding padding = getPadding();
        KcPaddedBufferedBlockCipher cipher = 
                new KcPaddedBufferedBlockCipher(engine, padding);

        cipher.init(true, params);
        return processCipherData(cipher, oriData);
    }

    public byte[] decrypt(byte[] secData, byte[] key) throws KcException {
        CipherParameters params = new KeyParameter(key);
        if (this.algMode.equalsIgnoreCase("ECB")) {
            return decryptWithECB(secData, params);
        }
        
        throw new KcException(KcErrors.ERROR_CORE_BLOCK_CIPHER_ALG_MODE, 
                "block cipher: decrypt alg mode error - " + this.algMode);
    }

    public byte[] decrypt(byte[] secData, byte[] key, byte[] iv)
            throws KcException {
        CipherParameters p = new KeyParameter(key);
        CipherParameters params = new ParametersWithIV(p, iv);
        if (this.algMode.equalsIgnoreCase("CBC")) {
            return decryptWithCBC(secData, params);
        }
        
        throw new KcException(KcErrors.ERROR_CORE_BLOCK_CIPHER_ALG_MODE, 
                "block cipher: decrypt alg mode error - " + this.algMode);
    }
    
    public byte[] decrypt(byte[] secData, CipherParameters params)
            throws KcException {
        if (this.algMode.equalsIgnoreCase("ECB")) {
            return decryptWithECB(secData, params);
        } else if (this.algMode.equalsIgnoreCase("CBC")) {
            return decryptWithCBC(secData, params);
        }
        
        throw new KcException(KcErrors.ERROR_CORE_BLOCK_CIPHER_ALG_MODE, 
                "block cipher: decrypt alg mode error - " + this.algMode);
    }
    
    protected byte[] decryptWithCBC(byte[] secData, CipherParameters params)
            throws KcException {
        CBCBlockCipher cbc = new CBCBlockCipher(engine);

        BlockCipherPadding padding = getPadding();
        KcPaddedBufferedBlockCipher cipher = 
                new KcPaddedBufferedBlockCipher(cbc, padding);

        // false selects decryption, so the padding is removed at doFinal instead of added.
        cipher.init(false, params);
        return processCipherData(cipher, secData);
    }

    protected byte[] decryptWithECB(byte[] secData, CipherParameters params)
            throws KcException {
        BlockCipherPadding padding = getPadding();
        KcPaddedBufferedBlockCipher cipher =
                new KcPaddedBufferedBlockCipher(engine, padding);

        cipher.init(false, params);
        return processCipherData(cipher, secData);
    }

    protected byte[] processCipherData(BufferedBlockCipher cipher,
            byte[] inData) throws KcException {
        // Records the engine name for getAlgorithmName before any data is processed.
        this.algName = cipher.getUnderlyingCipher().getAlgorithmName();

        // Chunk size in bytes: eight blocks, so 128 bytes for a 16-byte AES block. getOutputSize
        // leaves room for one chunk plus buffered bytes and padding, so the same buffer serves
        // both processBytes and doFinal.
        int inBlockSize = cipher.getBlockSize() * 8;
        int outBlockSize = cipher.getOutputSize(inBlockSize);

        byte[] inblock = new byte[inBlockSize];
        byte[] outblock = new byte[outBlockSize];

        ByteArrayInputStream bin = new ByteArrayInputStream(inData);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        int inlen, outlen;
        // outlen can be smaller than inlen, or 0, because the cipher holds back bytes until a
        // block completes.
        while ((inlen = bin.read(inblock, 0, inBlockSize)) > 0) {
            outlen = cipher.processBytes(inblock, 0, inlen, outblock, 0);
            if (outlen > 0) {
                bout.write(outblock, 0, outlen);
            }
        }

        try {
            // Flushes the buffered tail, with padding handled by the padded cipher; any failure
            // here, such as bad padding on decryption, becomes a KcException.
            outlen = cipher.doFinal(outblock, 0);
        } catch (Exception e) {
            throw new KcException(KcErrors.ERROR_CORE_BLOCK_CIPHER_PROCESS,
                    "block cipher: process cipher failed", e);
        }

        if (outlen > 0) {
            bout.write(outblock, 0, outlen);
        }

        return bout.toByteArray();
    }
    
    /**
     * Stream encryption accepts only ECB; any other mode throws before any input is read.
     */
    public void encrypt(InputStream fin, OutputStream fout, byte[] key)
            throws KcException {
        CipherParameters params = new KeyParameter(key);
        if (this.algMode.equalsIgnoreCase("ECB")) {
            encryptWithECB(fin, fout, params);
            return;
        }
        
        throw new KcException(KcErrors.ERROR_CORE_BLOCK_CIPHER_ALG_MODE, 
                "block cipher: encrypt alg mode error - " + this.algMode);
    }

    protected void encryptWithECB(InputStream fin, OutputStream fout,
            CipherParameters params) throws KcException {
        BlockCipherPadding padding = getPadding();
        KcPaddedBufferedBlockCipher cipher =
                new KcPaddedBufferedBlockCipher(engine, padding);

        cipher.init(true, params);

        processCipherData(cipher, fin, fout);
    }

    public void decrypt(InputStream fin, OutputStream fout, byte[] key)
            throws KcException {
        CipherParameters params = new KeyParameter(key);
        if (this.algMode.equalsIgnoreCase("ECB")) {
            decryptWithECB(fin, fout, params);
            return;
        }
        
        throw new KcException(KcErrors.ERROR_CORE_BLOCK_CIPHER_ALG_MODE, 
                "block cipher: decrypt alg mode error - " + this.algMode);
    }

    protected void decryptWithECB(InputStream fin, OutputStream fout,
            CipherParameters params) throws KcException {
        BlockCipherPadding padding = getPadding();
        KcPaddedBufferedBlockCipher cipher =
                new KcPaddedBufferedBlockCipher(engine, padding);

        cipher.init(false, params);
        processCipherData(cipher, fin, fout);
    }

    /**
     * Runs the same chunked loop as the array version, but writes each piece to fout as it goes,
     * so output from early chunks is already written if a later read or doFinal fails. The streams
     * are neither flushed nor closed here.
     */
    protected void processCipherData(BufferedBlockCipher cipher, InputStream fin,
            OutputStream fout) throws KcException {
        this.algName = cipher.getUnderlyingCipher().getAlgorithmName();

        int inBlockSize = cipher.getBlockSize() * 8;
        int outBlockSize = cipher.getOutputSize(inBlockSize);

        byte[] inblock = new byte[inBlockSize];
        byte[] outblock = new byte[outBlockSize];

        try {
            int inlen, outlen;
            while ((inlen = fin.read(inblock, 0, inBlockSize)) > 0) {
                outlen = cipher.processBytes(inblock, 0, inlen, outblock, 0);
                if (outlen > 0) {
                    fout.write(outblock, 0, outlen);
                }
            }

            outlen = cipher.doFinal(outblock, 0);
            if (outlen > 0) {
                fout.write(outblock, 0, outlen);
            }
        } catch (Exception e) {
            throw new KcException(KcErrors.ERROR_CORE_BLOCK_CIPHER_PROCESS,
                    "block cipher: process cipher failed", e);
        }
    }

}
