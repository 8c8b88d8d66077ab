/*
 * Builds and signs X.509 v3 certificates from state held in protected fields. Subclasses supply
 * the algorithm-specific parts: generateSubjectPublicKeyInfo encodes the public key and
 * buildSigner creates the signer. Callers first set the issuer keys (setIssuerStore or
 * setIssuerKeyPair) and the subject DN and public key, then call one issue method. Each issue
 * method stores a key-usage mask and calls createCertBuilder, which validates the fields, picks a
 * serial and validity window and adds a critical keyUsage extension, then signs with buildSigner.
 * All state persists across calls, so resetForIssueCert must run between certificates to clear the
 * subject, serial and public key.
 */
package com.meltevo.kgsp.core.cms;

import com.meltevo.kgsp.bc.asn1.x500.X500Name;
import com.meltevo.kgsp.bc.asn1.x509.BasicConstraints;
import com.meltevo.kgsp.bc.asn1.x509.ExtendedKeyUsage;
import com.meltevo.kgsp.bc.asn1.x509.Extension;
import com.meltevo.kgsp.bc.asn1.x509.KeyPurposeId;
import com.meltevo.kgsp.bc.asn1.x509.KeyUsage;
import com.meltevo.kgsp.bc.asn1.x509.SubjectPublicKeyInfo;
import com.meltevo.kgsp.bc.cert.CertIOException;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.cert.X509v3CertificateBuilder;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.operator.ContentSigner;
import com.meltevo.kgsp.bc.util.BigIntegers;
import com.meltevo.kgsp.core.cert.KcKeyStore;
import com.meltevo.kgsp.core.crypto.KcAsymmetricKeyPair;
import com.meltevo.kgsp.core.exception.KcErrors;
import com.meltevo.kgsp.core.exception.KcException;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Date;

/**
 * 实现证书签发（基类）
 */
public abstract class CertIssue {
    
    /**
     * Bit mask in the KeyUsage bit layout: 0xC8 sets digitalSignature (0x80), nonRepudiation
     * (0x40) and keyAgreement (0x08).
     */
    protected final static int keyUsageSign = 0xC8; // 1100 1000
    
    /**
     * 0x30 sets keyEncipherment (0x20) and dataEncipherment (0x10).
     */
    protected final static int keyUsageEncrypt = 0x30; // 0011 0000

    /**
     * 0xF8 is the union of the sign and encrypt masks: 0xC8 | 0x30.
     */
    protected final static int keyUsageAll = 0xF8; // 1111 1000
    
    /**
     * 0xFA adds cRLSign (0x02) to the 0xF8 mask.
     */
    protected final static int keyUsageRootCa = 0xFA; // 1111 1010
    
    /**
     * Subject DN; it must be non-null before issuing, and issueSelfSignedCert also copies it into
     * issuerDn.
     */
    protected X500Name certDn;
    
    /**
     * Validity length in days, counted from the moment the builder is created; setCertValidDays
     * accepts only positive values.
     */
    protected int certValidDays = 365;
    
    /**
     * Length in bytes of a randomly generated serial.
     */
    protected int certSnByteSize = 8;
    
    /**
     * ZERO means no serial has been chosen yet; genarateCertSn replaces it with a random value and
     * keeps that value.
     */
    protected BigInteger certSn = BigInteger.ZERO;
    
    /**
     * Mask passed to the keyUsage extension; every issue method overwrites it before building.
     */
    protected int certKeyUsage = keyUsageAll;
    
    protected AsymmetricKeyParameter certPublicKey;
    
    protected X500Name issuerDn;
    
    /**
     * Issuer public key; issueSelfSignedCert copies it into certPublicKey.
     */
    protected AsymmetricKeyParameter issuerPublicKey;
    
    protected AsymmetricKeyParameter issuerPrivateKey;
    
    /**
     * Issuer certificate read from a key store; only its subject is used here, to fill issuerDn.
     */
    protected X509CertificateHolder issuerCert;
    
    /**
     * 重置签发证书的主题、序列号和公钥
     */
    public void resetForIssueCert() {
        // Only the per-certificate fields are cleared. Issuer keys, issuer DN, validity days and
        // serial length stay, so the same issuer can sign the next certificate.
        this.certDn = null;
        this.certSn = BigInteger.ZERO;
        this.certPublicKey = null;
    }
    
    /**
     * 设置签发証书主题
     * 
     * @param dnstr
     */
    public void setCertDn(String dnstr) {
        // The DN string is parsed here, so a malformed string fails in this setter rather than at
        // issue time.
        this.certDn = new X500Name(dnstr);
    }
    
    /**
     * 设置签发証书、公私钥
     * 
     * @param store
     */
    public void setIssuerStore(KcKeyStore store) {
        // Keys and certificate are taken as the store returns them, with no null check; a null
        // private key is caught later by checkCertInfo.
        this.issuerPublicKey = store.getPublicKey();
        this.issuerPrivateKey = store.getPrivateKey();
        this.issuerCert = store.getCert();
        
        // If the store has no certificate, the previous issuerDn is kept; it may still be null and
        // then fail checkCertInfo.
        if (null != this.issuerCert) {
            this.issuerDn = this.issuerCert.getSubject();
        }
    }
    
    /**
     * 设置签发証书密钥对
     * 
     * 若密钥对是空的，则自动生成密钥对
     * 
     * @param keyPair
     */
    public void setIssuerKeyPair(KcAsymmetricKeyPair keyPair) {
        // An empty pair is filled in place, so the caller's object ends up holding the generated
        // keys. This setter leaves issuerDn untouched; issueSelfSignedCert supplies it, while the
        // other issue methods need it from setIssuerStore or an earlier self-signed issue.
        if (keyPair.isKeyEmpty()) {
            keyPair.generateKeyPair();
        }
        
        this.issuerPublicKey = keyPair.getPublicKey();
        this.issuerPrivateKey = keyPair.getPrivateKey();
    }
    
    /**
     * 设置证书有效期
     * 
     * @param days
     */
    public void setCertValidDays(int days) {
        // Zero or negative days are ignored and the previous value is kept (365 by default).
        if (days > 0) {
            this.certValidDays = days;
        }
    }

    /**
     * 设置签发证书的公钥
     * 
     * @param publicKey
     */
    public void setCertPublicKey(AsymmetricKeyParameter publicKey) {
        this.certPublicKey = publicKey;
    }
    
    /**
     * 设置证书序列号长度
     * 
     * @param byteSize
     */
    public void setCertSnByteSize(int byteSize) {
        // Non-positive sizes are ignored; the default is 8 bytes.
        if (byteSize > 0) {
            this.certSnByteSize = byteSize;
        }
    }
    
    /**
     * 设置证书序列号
     * 
     * @param bigIntStr
     */
    public void setCertSn(String bigIntStr) {
        // Decimal string, e.g. "1000" gives serial 1000; a non-numeric string throws
        // NumberFormatException.
        this.certSn = new BigInteger(bigIntStr);
    }
    
    /**
     * 设置证书序列号
     * 
     * @param data
     */
    public void setCertSn(byte[] data) {
        // The bytes are read as an unsigned big-endian number. For example, {0x80} becomes
        // BigInteger -128, whose unsigned bytes {0x80} give 128, and {0x00, 0x05} gives 5.
        this.certSn = new BigInteger(1, BigIntegers.asUnsignedByteArray(
                new BigInteger(data)));
    }
    
    /**
     * 设置证书序列号
     * 
     * @param dataHex
     */
    public void setCertSnHex(String dataHex) {
        // Hex string, e.g. "1A" gives serial 26.
        this.certSn = new BigInteger(dataHex, 16);
    }
    
    /**
     * 签发自签名证书（CA证书）
     * 
     * @throws KcException
     */
    public X509CertificateHolder issueSelfSignedCert() throws KcException {
        // Subject and issuer DN become the same, and the certified key is the issuer's own public
        // key, which makes the certificate self-signed. These fields stay changed after the call.
        this.issuerDn = this.certDn;
        this.certPublicKey = this.issuerPublicKey;
        // The 0xFA mask, which createCertBuilder adds as a critical keyUsage extension.
        this.certKeyUsage = keyUsageRootCa;

        X509v3CertificateBuilder certGenerator = createCertBuilder();

        try {
            // Both extensions are critical and are added on top of the keyUsage that
            // createCertBuilder has already placed; basicConstraints(true) marks the subject as a
            // CA.
            certGenerator.addExtension(Extension.basicConstraints, true,
                    new BasicConstraints(true));

            // Time stamping is the only purpose listed in this critical extension.
            certGenerator.addExtension(Extension.extendedKeyUsage, true,
                    new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping)); // 时间戳扩展
        } catch (CertIOException e) {
            throw new KcException(KcErrors.ERROR_CORE_CERT_EXTENSION,
                    "issuer self sign cert: add extension basicConstraints or extendedKeyUsage failed - "
                            + this.certDn, e);
        }

        // Signing comes last, after every extension is added, because the signature covers the
        // whole certificate body.
        return certGenerator.build(buildSigner());
    }
    
    /**
     * 签发证书（签名和加密证书）
     * 
     * @throws KcException
     */
    public X509CertificateHolder issueCert() throws KcException {
        // Uses the 0xF8 mask, which combines the signature and encryption bits, and adds no
        // extension beyond keyUsage.
        this.certKeyUsage = keyUsageAll;
        
        X509v3CertificateBuilder certGenerator = createCertBuilder();
        return certGenerator.build(buildSigner());
    }
    
    /**
     * 签发签名证书
     * 
     * @throws KcException
     */
    public X509CertificateHolder issueSignCert() throws KcException {
        // 0xC8 mask: signature bits only.
        this.certKeyUsage = keyUsageSign;
        
        X509v3CertificateBuilder certGenerator = createCertBuilder();
        
        return certGenerator.build(buildSigner());
    }
    
    /**
     * 签发加密证书
     * 
     * @throws KcException
     */
    public X509CertificateHolder issueEncryptCert() throws KcException {
        // 0x30 mask: encipherment bits only.
        this.certKeyUsage = keyUsageEncrypt;
        
        X509v3CertificateBuilder certGenerator = createCertBuilder();
        
        return certGenerator.build(buildSigner());
    }
    
    /**
     * 创建证书签发的签名器，由各算法子类实现
     * 
     * @return
     * @throws KcException
     */
    protected abstract ContentSigner buildSigner() throws KcException;
    
    /**
     * 创建证书需要的公钥信息，由各算法子类实现
     * 
     * @return
     * @throws KcException
     */
    protected abstract SubjectPublicKeyInfo 
             generateSubjectPublicKeyInfo(
                     AsymmetricKeyParameter publicKey) 
                                             throws KcException;
    
    /**
     * A serial already present is returned unchanged, so without resetForIssueCert consecutive
     * certificates share one serial. Only the ZERO constant left by the initializer or by reset
     * triggers a new random serial.
     */
    protected BigInteger genarateCertSn() {
        if (this.certSn != BigInteger.ZERO) {
            return this.certSn;
        }
        
        byte[] sn = new byte[this.certSnByteSize];
        SecureRandom sr = new SecureRandom();
        sr.nextBytes(sn);
        // The random bytes are read as a signed number and its absolute value is taken, so the
        // result is non-negative and at most 2^(8n-1) for n bytes. With n = 8, bytes starting 0x80
        // read as a negative value whose absolute value is at most 2^63.
        this.certSn = new BigInteger(
                BigIntegers.asUnsignedByteArray(new BigInteger(sn))).abs();
        
        return this.certSn;
    }
    
    protected X509v3CertificateBuilder createCertBuilder() throws KcException {
        // Validation runs first, so a missing DN or key fails before a serial is generated and
        // stored.
        checkCertInfo();
        
        BigInteger sn = genarateCertSn();
        // Encoding the public key is left to the algorithm subclass.
        SubjectPublicKeyInfo publicInfo = 
                generateSubjectPublicKeyInfo(certPublicKey);
        
        Date notBefore = new Date();
        Date notAfter = new Date();
        // Days are converted to milliseconds: 365 * 24 * 3600 gives 31,536,000 seconds, and times
        // 1000L gives 31,536,000,000 ms after notBefore.
        notAfter.setTime(notBefore.getTime() + certValidDays * 24 * 3600 * 1000L);
        
        // Issuer DN, serial, validity window, subject DN and public key info form the unsigned
        // certificate body; the callers add extensions to this same builder.
        X509v3CertificateBuilder certGenerator = 
                new X509v3CertificateBuilder(this.issuerDn, sn, 
                        notBefore, notAfter, 
                        this.certDn, 
                        publicInfo);
        
        try {
            // Critical keyUsage, using whichever mask the calling issue method stored just before
            // this call.
            certGenerator.addExtension(Extension.keyUsage, true, new KeyUsage(this.certKeyUsage));
        } catch (Exception e) {
            throw new KcException(KcErrors.ERROR_CORE_CERT_EXTENSION, 
                    "issue cert: add extension keyUsage failed - " + this.certDn, e);
        }
        
        return certGenerator;
    }
    
    /**
     * The checks run in a fixed order and the first null one throws: subject DN, subject public
     * key, issuer private key, then issuer DN, each with its own error code.
     */
    protected void checkCertInfo() throws KcException {
        if (null == this.certDn) {
            throw new KcException(KcErrors.ERROR_CORE_CERT_DN_EMPTY, 
                    "issue cert: subject dn empty");
        }
        
        if (null == this.certPublicKey) {
            throw new KcException(KcErrors.ERROR_CORE_CERT_PUBLIC_KEY_EMPTY,
                    "issue cert: punlic key empty");
        }
        
        if (null == this.issuerPrivateKey) {
            throw new KcException(KcErrors.ERROR_CORE_CERT_PRIVATE_KEY_EMPTY,
                    "issue cert: private key empty");
        }
        
        if (null == this.issuerDn) {
            throw new KcException(KcErrors.ERROR_CORE_CERT_ISSUER_DN_EMPTY, 
                    "issue cert: issuer dn empty");
        }
    }
}
