package com.meltevo.kgsp.core.cert;

import com.meltevo.kgsp.bc.asn1.ASN1InputStream;
import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.ASN1OctetString;
import com.meltevo.kgsp.bc.asn1.ASN1Primitive;
import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.DERBMPString;
import com.meltevo.kgsp.bc.asn1.pkcs.AuthenticatedSafe;
import com.meltevo.kgsp.bc.asn1.pkcs.CertBag;
import com.meltevo.kgsp.bc.asn1.pkcs.ContentInfo;
import com.meltevo.kgsp.bc.asn1.pkcs.EncryptedData;
import com.meltevo.kgsp.bc.asn1.pkcs.EncryptedPrivateKeyInfo;
import com.meltevo.kgsp.bc.asn1.pkcs.MacData;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCS12PBEParams;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.Pfx;
import com.meltevo.kgsp.bc.asn1.pkcs.PrivateKeyInfo;
import com.meltevo.kgsp.bc.asn1.pkcs.SafeBag;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.asn1.x509.BasicConstraints;
import com.meltevo.kgsp.bc.asn1.x509.Extension;
import com.meltevo.kgsp.bc.asn1.x509.X509ObjectIdentifiers;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.CipherParameters;
import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.bc.crypto.ExtendedDigest;
import com.meltevo.kgsp.bc.crypto.PBEParametersGenerator;
import com.meltevo.kgsp.bc.crypto.engines.DESedeEngine;
import com.meltevo.kgsp.bc.crypto.engines.RC2Engine;
import com.meltevo.kgsp.bc.crypto.generators.PKCS12ParametersGenerator;
import com.meltevo.kgsp.bc.crypto.macs.HMac;
import com.meltevo.kgsp.bc.crypto.params.KeyParameter;
import com.meltevo.kgsp.bc.crypto.util.DigestFactory;
import com.meltevo.kgsp.bc.operator.bc.BcDefaultDigestProvider;
import com.meltevo.kgsp.bc.util.Arrays;
import com.meltevo.kgsp.bc.util.Strings;
import com.meltevo.kgsp.bc.util.encoders.Hex;
import com.meltevo.kgsp.core.crypto.KcBlockCipher;
import com.meltevo.kgsp.core.crypto.KcRC2;
import com.meltevo.kgsp.core.crypto.KcTripleDES;
import com.meltevo.kgsp.core.exception.KcErrors;
import com.meltevo.kgsp.core.exception.KcException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Description:This class used to provide store support for P12 format data.
 */
public class KcPKCS12Store extends KcRSAKeyStore implements PKCSObjectIdentifiers, X509ObjectIdentifiers {
    /* private key alias read from bag */
    private String privateKeyAlias;

    /* cert chain for P12 include resent cert and trust-chain certs */
    private ArrayList<X509CertificateHolder> certChain = new ArrayList<X509CertificateHolder>();


    /**
     * Initiate KcPKCS12Store
     *
     * @param derPfxData P12 format data to be operated
     * @param pass       password for P12 data
     */
    public KcPKCS12Store(byte[] derPfxData, byte[] pass) throws KcException {
        // Delegates to the byte-array load, which rejects a null or empty password with 100170
        // before any parsing is attempted.
        load(derPfxData, pass);
    }

    /**
     * Initiate KcPKCS12Store
     *
     * @param derPfxData P12 format data to be operated
     * @param pass       password for P12 data
     */
    public KcPKCS12Store(byte[] derPfxData, char[] pass) throws KcException {
        load(derPfxData, pass);
    }


    /**
     * Load P12 format data with data && pass(byte array) to KcPKCS12Store instance.
     *
     * @param derPfxData P12 format data to be operated
     * @param pass       password for P12 data ( it's a byte array )
     * @throws KcException Error Code: 100170 means the pass data is invalid.
     */
    public void load(byte[] derPfxData, byte[] pass) throws KcException {
        // Only this byte-array path rejects a null or empty password; the char[] overload passes
        // the password straight to the MAC check.
        if (null == pass || 0 == pass.length) {
            throw new KcException(KcErrors.ERROR_CORE_PKCS12_PASSWORD_EMPTY);
        }
        // The bytes become chars here, so both overloads share one parsing and decryption path.
        load(derPfxData, Strings.asCharArray(pass));
    }

    /**
     * P12 data store format Template As Follow:
     * PFX ::= SEQUENCE {
     *  version        INTEGER{ {pfxVersion v3(3)}} (v3, ...),
     *   authSafe AuthenticatedSafe,
     *   macData MacData OPTIONAL
     *  }
     *
     * this func will compute and validate mac of the data firstly.
     * than analyze nested construction of authSafe section's loop
     * invoke {@link #loadWithPassword}.
     */
    public void load(byte[] derPfxData, char[] pass) throws KcException {
        //1. To get Pfx instance form input data
        Pfx pfx = Pfx.getInstance(derPfxData);

        //2. To validate mac valid with password
        boolean result = isMacValid(pfx, pass);
        // The MAC is checked before anything is decrypted, so a wrong password or an altered
        // authSafe fails with 100172 before any bag is read. A file without macData passes this
        // step unverified.
        if (false == result) {
            throw new KcException(KcErrors.ERROR_CORE_PKCS12_MAC_INVALID);
        }

        //3. To Get contentInfo instance from the tag ---[Auth Safe]
        ContentInfo info = pfx.getAuthSafe();
        // Only an authSafe of content type data is parsed; any other type returns without error
        // and leaves key, cert and alias unset.
        if (info.getContentType().equals(data)) {
            //4. To get authSafe instance
            AuthenticatedSafe authSafe = AuthenticatedSafe.getInstance(((ASN1OctetString) info.getContent()).getOctets());
            loadWithPassword(authSafe, pass);
        }
    }


    /**
     * Get private key corresponding alias for this P12 data
     *
     * @return alias for the private key
     */
    public String getPrivateKeyAlias() {
        return this.privateKeyAlias;
    }


    /*-----------------------------protected functions----------------------------------*/

    /**
     * To Calc mac value with pbeParams and password which will be used for
     * certification mac value.
     *
     * @param digest   digest instance.
     * @param pbeParams pbeParams data instance.
     * @param password a char array data for password.
     * @param content  content for calculating mac value.
     * @return mac data as byte array.
     */
    protected byte[] generateMac(final ExtendedDigest digest, PKCS12PBEParams pbeParams, final char[] password, final byte[] content) {
        PKCS12ParametersGenerator pGen = new PKCS12ParametersGenerator(digest);
        // PKCS12PasswordToBytes turns the password into big-endian UTF-16 with a two-byte zero
        // terminator, as PKCS#12 key derivation requires; the salt travels in the IV field of the
        // params.
        pGen.init(PKCS12ParametersGenerator.PKCS12PasswordToBytes(password), pbeParams.getIV(), pbeParams.getIterations().intValue());
        // The MAC key is as long as the digest output: SHA-1 gives 20 bytes, so 160 bits are
        // requested.
        KeyParameter keyParam = (KeyParameter) pGen.generateDerivedMacParameters(digest.getDigestSize() * 8);
        HMac hMac = new HMac(digest);
        hMac.init(keyParam);
        hMac.update(content, 0, content.length);
        byte[] res = new byte[hMac.getMacSize()];
        hMac.doFinal(res, 0);
        return res;
    }


    /**
     * To Validate the macData is validate or not.
     *
     * @param pfx the instance of Pfx
     * @param password a char array data for fill of password.
     * @return <b>true</b> if the mac matches or there is no mac data, otherwise <b>false</b>
     * @throws KcException if error occurs.
     */
    protected boolean isMacValid(Pfx pfx, char[] password)
            throws KcException {
        if (pfx.getMacData() != null) {
            try {
                MacData pfxmData = pfx.getMacData();
                // Salt and iteration count from MacData are repackaged as PKCS12PBEParams so
                // generateMac takes the same parameter form used for bag decryption.
                AlgorithmIdentifier macAlgId = new AlgorithmIdentifier(pfxmData.getMac().getAlgorithmId().getAlgorithm(), new PKCS12PBEParams(pfxmData.getSalt(), pfxmData.getIterationCount().intValue()));
                PKCS12PBEParams pbeParams = PKCS12PBEParams.getInstance(macAlgId.getParameters());

                // The digest follows the MAC's own algorithm identifier rather than being fixed to
                // SHA-1.
                ExtendedDigest digest = BcDefaultDigestProvider.INSTANCE.get(pfxmData.getMac().getAlgorithmId());
                // The MAC covers the raw octets inside the authSafe content, not its outer
                // ContentInfo encoding.
                byte[] content = ASN1OctetString.getInstance(pfx.getAuthSafe().getContent()).getOctets();
                byte[] mac = generateMac(digest, pbeParams, password, content);
                // The comparison time does not depend on where the two MAC values first differ.
                return Arrays.constantTimeAreEqual(mac, pfx.getMacData().getMac().getDigest());
            } catch (Exception e) {
                // Decoding or digest-lookup failures surface with the same code, 100172, as a MAC
                // mismatch.
                throw new KcException(KcErrors.ERROR_CORE_PKCS12_MAC_INVALID, e);
            }
        } else {
            return true;
        }
    }

    /**
     * To obtain cipher instance corresponding ObjectIdentifier
     * @param algorithm OID.
     * @return Cipher instance.
     */
    protected KcBlockCipher getPbeCipher(ASN1ObjectIdentifier algorithm)
            throws KcException {
        // Two-key and three-key triple DES use the same cipher; only the derived key length
        // differs, as set in getPbeKeySize.
        if (algorithm.equals(pbeWithSHAAnd3_KeyTripleDES_CBC) || algorithm.equals(pbeWithSHAAnd2_KeyTripleDES_CBC)) {
            return new KcTripleDES("CBC");
        } else if (algorithm.equals(pbeWithSHAAnd128BitRC2_CBC) || algorithm.equals(pbeWithSHAAnd40BitRC2_CBC)) {
            return new KcRC2("CBC");
        } else {
            throw new KcException(KcErrors.ERROR_CORE_PKCS12_ALG_UNSUPPORTED, algorithm.getId());
        }
    }

    /**
     * To obtain digest instance corresponding ObjectIdentifier
     * @param algorithm object identifier.
     * @return digest instance.
     */
    protected Digest getPbeDigest(ASN1ObjectIdentifier algorithm)
            throws KcException {
        if (algorithm.equals(pbeWithSHAAnd3_KeyTripleDES_CBC)
                || algorithm.equals(pbeWithSHAAnd2_KeyTripleDES_CBC)
                || algorithm.equals(pbeWithSHAAnd128BitRC2_CBC)
                || algorithm.equals(pbeWithSHAAnd40BitRC2_CBC)) {
            // All four supported PKCS#12 PBE schemes derive their key and IV with SHA-1.
            return DigestFactory.createSHA1();
        } else {
            throw new KcException(KcErrors.ERROR_CORE_PKCS12_ALG_UNSUPPORTED, algorithm.getId());
        }
    }

    /**
     * To obtain pbe depend on IV length
     * @param algorithm object identifier.
     * @return by bit.
     */
    protected int getPbeIVSize(ASN1ObjectIdentifier algorithm) {
        if (algorithm.equals(pbeWithSHAAnd3_KeyTripleDES_CBC) || algorithm.equals(pbeWithSHAAnd2_KeyTripleDES_CBC)) {
            // Block size in bytes times 8 gives the IV length in bits: an 8-byte block yields a
            // 64-bit IV.
            return new DESedeEngine().getBlockSize() * 8;
        }
        if (algorithm.equals(pbeWithSHAAnd128BitRC2_CBC) || algorithm.equals(pbeWithSHAAnd40BitRC2_CBC)) {
            return new RC2Engine().getBlockSize() * 8;
        }
        // 0 means no IV; unwrapPbeData then derives a key only.
        return 0;
    }

    /**
     * To obtain pbe depend on Key length
     * @param algorithm object identifier.
     * @return by bit.
     */
    protected int getPbeKeySize(ASN1ObjectIdentifier algorithm)
            throws KcException {
        // Sizes are in bits: 192 is three 64-bit DES keys, 128 is two, and the RC2 variants take
        // 128 or 40.
        if (algorithm.equals(pbeWithSHAAnd3_KeyTripleDES_CBC)) {
            return 192;
        }
        if (algorithm.equals(pbeWithSHAAnd2_KeyTripleDES_CBC)) {
            return 128;
        }
        if (algorithm.equals(pbeWithSHAAnd128BitRC2_CBC)) {
            return 128;
        }
        if (algorithm.equals(pbeWithSHAAnd40BitRC2_CBC)) {
            return 40;
        }
        throw new KcException(KcErrors.ERROR_CORE_PKCS12_ALG_UNSUPPORTED, algorithm.getId());
    }

    /**
     * To decrypt encrypted data with AlgorithmIdentifier algId , secData and password.
     * @param algId PKCS12 algorithm.
     * @param secData other data for input
     * @param password password data for encrypting
     * @return decrypted result as byte array.
     */
    protected byte[] unwrapPbeData(AlgorithmIdentifier algId, byte[] secData, char[] password)
            throws KcException {
        // save secData to oriData after decrypted
        byte[] oriData = null;
        ASN1ObjectIdentifier algorithm = algId.getAlgorithm();
        // OIDs outside the pkcs-12PbeIds arc fail with 100174. Unknown OIDs inside the arc fail
        // with 100173 from the size lookups.
        if (algorithm.on(pkcs_12PbeIds)) {
            PKCS12PBEParams pbeParams = PKCS12PBEParams.getInstance(algId.getParameters());
            int keySize = getPbeKeySize(algorithm);
            int ivSize = getPbeIVSize(algorithm);
            Digest digest = getPbeDigest(algorithm);

            //To generate cipherParams.
            PKCS12ParametersGenerator paramsGenerator = new PKCS12ParametersGenerator(digest);
            paramsGenerator.init(
                    PBEParametersGenerator.PKCS12PasswordToBytes(password),
                    pbeParams.getIV(),
                    pbeParams.getIterations().intValue());

            CipherParameters params;
            // keySize and ivSize are both bit counts, matching what the parameter generator
            // expects.
            if (ivSize > 0) {
                params       = paramsGenerator.generateDerivedParameters(keySize, ivSize);
            } else {
                params       = paramsGenerator.generateDerivedParameters(keySize);
            }

            KcBlockCipher cipher = getPbeCipher(algorithm);
            oriData      = cipher.decrypt(secData, params) ;
        } else {
            throw new KcException(KcErrors.ERROR_CORE_PKCS12_UNWRAP_PBE, algorithm.toString());
        }
        return oriData;
    }

    /**
     * To Pick RSA privateKey from data which decripted from secData
     * @param algId       Pbe data related algorithm info.
     * @param secData     Pbe decript data
     * @param password    password for pbe decript
     */
    protected void unwrapPrivateKey(AlgorithmIdentifier algId, byte[] secData, char[] password)
            throws KcException {
        // Cleared first so a failed unwrap does not leave a key from an earlier bag in place.
        privateKey = null;
        byte[] keyData = unwrapPbeData(algId, secData, password);
        ASN1InputStream keyInputStream = new ASN1InputStream(keyData);
        try {
            PrivateKeyInfo keyInfo = PrivateKeyInfo.getInstance(keyInputStream.readObject());
            keyInputStream.close();
            // Non-RSA keys leave privateKey null and end in 100175 "no private key" below.
            if (KcRSAKeyStore.isRsaKey(keyInfo)) {
                privateKey = KcRSAKeyStore.parseRsaPrivateKey(keyInfo);
            }
        } catch (Exception e) {
            throw new KcException(KcErrors.ERROR_CORE_PKCS12_UNWRAP_PRIVAE_KEY, e);
        }
        if (null == privateKey) {
            throw new KcException(KcErrors.ERROR_CORE_PKCS12_UNWRAP_PRIVAE_KEY, "no private key");
        }
    }

    /**
     * To unwrap cert data from encrypted data
     * @param algId       AlgorithmIdentifier for pbe
     * @param secData     encrypted data
     * @param password    password for encrypt
     */
    protected void unwrapCertData(AlgorithmIdentifier algId, byte[] secData, char[] password)
            throws KcException {
        // Each call starts empty. With several encryptedData entries, only the certificates of the
        // last one remain.
        certChain.clear();
        this.cert = null;
        byte[] oriData =unwrapPbeData(algId,secData,password);
        try {
            //Prepare to decode PKCS12 to Sequence encoded data and save into
            //seq tag.
            ASN1Sequence seq = (ASN1Sequence) ASN1Primitive.fromByteArray(oriData);
            for (int j = 0; j != seq.size(); j++) {
                SafeBag safeBag = SafeBag.getInstance(seq.getObjectAt(j));
                // Only certBag entries are read here. Other bag types inside encrypted content,
                // key bags included, are skipped.
                if (safeBag.getBagId().equals(certBag)) {
                    CertBag  certBagValue = CertBag.getInstance(safeBag.getBagValue());
                    //To Pick out X.509 cert data to export
                    ASN1OctetString certData  = (ASN1OctetString) certBagValue.getCertValue();
                    /*
                     * This line code append pick out CAChain and add into anArraylist
                     */
                    //To add certChain
                    certChain.add(new X509CertificateHolder(certData.getOctets()));
                }
            }
        } catch ( Exception e) {
            throw new KcException(KcErrors.ERROR_CORE_PKCS12_UNWRAP_CERT, e);
        }

        // A single certificate is taken as the entity certificate regardless of its extensions.
        if (1 == certChain.size()) {
            this.cert = certChain.get(0);
        } else if (certChain.size() > 0){
            //To select first certChain element which has no basic constraints or is not a CA.
            for (int i=0; i < certChain.size();i++) {
                X509CertificateHolder cert =  certChain.get(i);
                List oids =cert.getExtensionOIDs();
                if (!oids.contains(Extension.basicConstraints)){
                    this.cert = cert;
                    break;
                } else {
                    //To select the cert whose basicConstraints says it is not a CA
                    Extension ext = cert.getExtension(Extension.basicConstraints);
                    BasicConstraints basic = BasicConstraints.getInstance(ext.getExtnValue().getOctets());
                    if (!basic.isCA()){
                        this.cert = cert;
                    	break;
                    }
                }
            }
        }

        if (null == this.cert) {
            throw new KcException(KcErrors.ERROR_CORE_PKCS12_UNWRAP_CERT, "no cert");
        }
        // The chosen certificate is removed, so certChain keeps only the remaining chain
        // certificates.
        certChain.remove(this.cert);
    }


    /**
     * To parse attributes for bag data
     * @param bagAttributes    bag data info
     * @throws KcException   when error occurs
     */
    protected void parseBagAttrs(ASN1Set bagAttributes)
            throws KcException {
        String alias = null;
        ASN1OctetString localId = null;
        Enumeration attributes = bagAttributes.getObjects();
        //To Traversal  every attributes In SET
        while (attributes.hasMoreElements()) {
            ASN1Sequence sq = ASN1Sequence.getInstance(attributes.nextElement());
            ASN1ObjectIdentifier aOid = ASN1ObjectIdentifier.getInstance(sq.getObjectAt(0));
            ASN1Set attrSet = ASN1Set.getInstance(sq.getObjectAt(1));
            ASN1Primitive attr = null;
            // Attributes with an empty value set are ignored.
            if (attrSet.size() > 0) {
                attr = (ASN1Primitive) attrSet.getObjectAt(0);
                //friendlyNameAttr Obj is ASN1BMPString and LocalKeyId Obj is ASN1OctetString
                if (aOid.equals(pkcs_9_at_friendlyName)) {
                    // A friendlyName, when present, takes precedence over the localKeyId as the
                    // alias.
                    alias = ((DERBMPString) attr).getString();
                } else if (aOid.equals(pkcs_9_at_localKeyId)) {
                    localId = (ASN1OctetString) attr;
                }
            }
        }
        if (alias == null) {
            // The fallback alias is the lowercase hex of the localKeyId, e.g. bytes 0x01 0xAB give
            // "01ab".
            String name = new String(Hex.encode(localId.getOctets()));
            this.privateKeyAlias = name;
        } else {
            this.privateKeyAlias = alias;
        }
    }

    /**
     * P12 data store format Template As Follow:
     * --AuthenticatedSafe ::= SEQUENCE OF ContentInfo
     * --Data if privacy mode is Password Integrity mode
     * --if privatacy mode is Public key integrity mode, for
     * --non encryptedData ContentInfo types, type Data will be
     * --EnvelopedData and for encrypted Data ContentInfo types,
     * --type EncryptedData
     * @param authSafe    Sequence data for authSafe data
     * @param password    pbe password
     */
    protected void loadWithPassword(AuthenticatedSafe authSafe, char[] password)
            throws KcException {
        //6. To Safe Bag For contentInfo For 'authSafe'
        ContentInfo[] contentInfos = authSafe.getContentInfo();
        //7. To Process every contentInfo
        for (int i = 0; i != contentInfos.length; i++) {
            //8. To check the contentInfo type use data or encryptedData
            if (contentInfos[i].getContentType().equals(data)) {
                //9. To Decode the octets to a Sequence
                ASN1Sequence seq = ASN1Sequence.getInstance(((ASN1OctetString) contentInfos[i].getContent()).getOctets());
                // Only pkcs8ShroudedKeyBag entries in plain data content are handled; other bag
                // types there are ignored.
                for (int j = 0; j != seq.size(); j++) {
                    //10. To obtain the safeBag from a single sequence
                    SafeBag safeBag = SafeBag.getInstance(seq.getObjectAt(j));
                    //11. To judge whether the safe bag is a shrouded private key bag
                    if (safeBag.getBagId().equals(pkcs8ShroudedKeyBag)) {
                        //12. To obtain Private EncryptedInfo from the safeBag
                        EncryptedPrivateKeyInfo encKeyInfo = EncryptedPrivateKeyInfo.getInstance(safeBag.getBagValue());
                        // Each shrouded key bag overwrites privateKey, so the last one in the file
                        // wins.
                        unwrapPrivateKey(encKeyInfo.getEncryptionAlgorithm(), encKeyInfo.getEncryptedData(), password);
                        // The alias is only updated when the key bag carries attributes; otherwise
                        // any previous value stays.
                        if (null != safeBag.getBagAttributes()) {
                            parseBagAttrs(safeBag.getBagAttributes());
                        }
                    }
                }
            } else if (contentInfos[i].getContentType().equals(encryptedData)) {
                //EncryptContentInfo Load.... methods below----[encryptData]
                EncryptedData encData = EncryptedData.getInstance(contentInfos[i].getContent());
                //This method is for getting the cert and its chain
                unwrapCertData(encData.getEncryptionAlgorithm(), encData.getContent().getOctets(), password);
            }
        }
    }
}
