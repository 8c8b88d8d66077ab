/*
 * Holds a symmetric block cipher setting (algorithm name, padding, key, and an iv in CBC mode) and
 * encrypts or decrypts bytes with it. Each encrypt or decrypt call builds a new KcBlockCipher from
 * the stored name and padding through getCipher, then passes the key, plus the iv when one is set.
 * toString writes the settings as a JSON object with Base64 fields and Base64-encodes that text;
 * decode reads such text back into a new instance.
 */
package com.meltevo.svs.client;

import com.alibaba.fastjson.JSONObject;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.crypto.KcBlockCipher;
import com.meltevo.kgsp.core.crypto.KcBlockCipherFactory;
import com.meltevo.kgsp.core.exception.KcException;

/**
 * 对称密码: 算法(3DES_CBC、3DES_ECB、SM4_CBC、SM4_ECB)、填充方式、密钥及CBC的iv.
 * toString() 给出其BASE64编码的文本, decode() 由该文本重建密码.
 */
public class SvsCipher {
    private String algName;
    private String paddingType;
    private byte[] key;
    private byte[] iv;

    /**
     * @param key 密钥, 为null时生成
     */
    SvsCipher(String algName, String paddingType, byte[] key) throws Svs2ClientException {
        if (null == algName || null == paddingType) {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_ARG_NULL);
        }
        if (!KcBlockCipher.PADDING_PKCS7.equals(paddingType) && !KcBlockCipher.PADDING_ZERO.equals(paddingType)) {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_KNOWN_PADDING_TYPE);
        }
        this.algName = algName;
        this.paddingType = paddingType;
        KcBlockCipher cipher = getCipher();
        // A null key makes the cipher generate one, so a new instance always has a key.
        this.key = (null == key) ? cipher.generateKey() : key;
        // Only CBC mode gets an iv; otherwise iv stays null, which makes encrypt and decrypt call
        // the overloads without an iv.
        if ("CBC".equals(cipher.getAlgMode())) {
            this.iv = cipher.generateIV();
        }
    }

    /**
     * Unknown algorithm names surface here as a KcException, which is rethrown as a client
     * exception.
     */
    KcBlockCipher getCipher() throws Svs2ClientException {
        try {
            KcBlockCipher cipher = KcBlockCipherFactory.getCipher(algName);
            cipher.setPaddingMode(paddingType);
            return cipher;
        } catch (KcException e) {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_KNOWN_CIPHER_ALG, e);
        }
    }

    byte[] encrypt(byte[] data) throws KcException, Svs2ClientException {
        KcBlockCipher cipher = getCipher();
        return null == iv ? cipher.encrypt(data, key) : cipher.encrypt(data, key, iv);
    }

    byte[] decrypt(byte[] data) throws KcException, Svs2ClientException {
        KcBlockCipher cipher = getCipher();
        return null == iv ? cipher.decrypt(data, key) : cipher.decrypt(data, key, iv);
    }

    /**
     * 由toString()的文本重建密码
     */
    public SvsCipher decode(byte[] b64CipherData) throws Svs2ClientException {
        JSONObject json;
        try {
            // Any failure in Base64 decoding or JSON parsing is reported as an argument error.
            json = JSONObject.parseObject(new String(Base64.decode(b64CipherData), "UTF-8"));
        } catch (Exception e) {
            throw new Svs2ClientException(Svs2ClientException.ERROR_SVS_CLIENT_ARG, e);
        }
        // Going through the constructor checks alg and padding again; a missing field gives the
        // null-argument error.
        SvsCipher c = new SvsCipher(json.getString("alg"), json.getString("padding"),
                Base64.decode(json.getString("key")));
        // Replaces the iv the constructor just generated with the stored one, so decryption uses
        // the iv the data was encrypted with.
        c.iv = json.containsKey("iv") ? Base64.decode(json.getString("iv")) : null;
        return c;
    }

    @Override
    public String toString() {
        // The true flag keeps insertion order, so the fields come out as alg, padding, key, then
        // iv.
        JSONObject json = new JSONObject(true);
        json.put("alg", algName);
        json.put("padding", paddingType);
        json.put("key", Base64.toBase64String(key));
        if (null != iv) {
            json.put("iv", Base64.toBase64String(iv));
        }
        // The outer Base64 layer is what decode removes first.
        return Base64.toBase64String(json.toJSONString().getBytes());
    }
}
