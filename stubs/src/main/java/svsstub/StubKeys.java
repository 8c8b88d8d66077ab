/*
 * Stand-in (not the real product): the key store of the SVS server stand-ins, made anew at every start.
 * A CA, an RSA and an SM2 signing certificate with the serials the SDK's examples use as aliases
 * (6348000B00000015 RSA, 6349002E00000003 SM2), alias = serial in upper-case hex, and the signing,
 * PKCS#7, envelope and raw encryption work both stand-ins do with BouncyCastle.
 */
package svsstub;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class StubKeys {

    public static final String RSA_ALIAS = "6348000B00000015";
    public static final String SM2_ALIAS = "6349002E00000003";
    public static final String CA_ALIAS = "6340000000000001";
    /** The PIN of every key; a request that sends another one is refused. */
    public static final String PIN = "123456";

    static {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /** One certificate, with its private key if the stand-in signs with it. */
    public static class Entry {
        public final String alias;
        public final X509Certificate cert;
        public final PrivateKey key;

        Entry(X509Certificate cert, PrivateKey key) {
            this.alias = cert.getSerialNumber().toString(16).toUpperCase();
            this.cert = cert;
            this.key = key;
        }

        public boolean isSm2() {
            return cert.getPublicKey() instanceof ECPublicKey;
        }

        /** The subject as the stand-in writes it in lists and reads it back in requests. */
        public String dn() {
            return X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).toString();
        }
    }

    private final Map<String, Entry> entries = Collections.synchronizedMap(new LinkedHashMap<String, Entry>());
    public final Entry ca;
    public final Entry rsa;
    public final Entry sm2;

    public StubKeys() throws Exception {
        KeyPairGenerator rsaGen = KeyPairGenerator.getInstance("RSA");
        rsaGen.initialize(2048);
        KeyPair caKeys = rsaGen.generateKeyPair();
        X500Name caDn = new X500Name("C=CN,O=Meltevo SVS Stand-in,CN=SVS Stand-in CA");
        ca = add(issue(caDn, new BigInteger(CA_ALIAS, 16), caDn, caKeys.getPublic(), caKeys.getPrivate(), true), null);
        KeyPair rsaKeys = rsaGen.generateKeyPair();
        rsa = add(issue(new X500Name("C=CN,O=Meltevo SVS Stand-in,CN=rsa signer"), new BigInteger(RSA_ALIAS, 16),
                caDn, rsaKeys.getPublic(), caKeys.getPrivate(), false), rsaKeys.getPrivate());
        KeyPairGenerator ecGen = KeyPairGenerator.getInstance("EC", "BC");
        ecGen.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair sm2Keys = ecGen.generateKeyPair();
        sm2 = add(issue(new X500Name("C=CN,O=Meltevo SVS Stand-in,CN=sm2 signer"), new BigInteger(SM2_ALIAS, 16),
                caDn, sm2Keys.getPublic(), caKeys.getPrivate(), false), sm2Keys.getPrivate());
    }

    private static X509Certificate issue(X500Name subject, BigInteger sn, X500Name issuer, PublicKey pub,
            PrivateKey issuerKey, boolean isCa) throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, sn, new Date(now - 86400000L),
                new Date(now + 3650 * 86400000L), subject, pub);
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCa));
        b.addExtension(Extension.keyUsage, true, new KeyUsage(isCa ? KeyUsage.keyCertSign | KeyUsage.cRLSign
                : KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment));
        return new JcaX509CertificateConverter().setProvider("BC").getCertificate(
                b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }

    public Entry add(X509Certificate cert, PrivateKey key) {
        Entry e = new Entry(cert, key);
        entries.put(e.alias, e);
        return e;
    }

    public void remove(Entry e) {
        entries.remove(e.alias);
    }

    public List<Entry> list(boolean withKeyOnly) {
        List<Entry> ret = new ArrayList<Entry>();
        synchronized (entries) {
            for (Entry e : entries.values()) {
                if (!withKeyOnly || e.key != null) {
                    ret.add(e);
                }
            }
        }
        return ret;
    }

    /** By alias or by serial number in hex (any case, leading zeros or not). */
    public Entry byAlias(String alias) {
        if (alias == null) {
            return null;
        }
        Entry e = entries.get(alias.trim());
        if (e == null) {
            try {
                return bySerial(new BigInteger(alias.trim(), 16));
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return e;
    }

    public Entry bySerial(BigInteger sn) {
        for (Entry e : list(false)) {
            if (e.cert.getSerialNumber().equals(sn)) {
                return e;
            }
        }
        return null;
    }

    /** By subject DN, in any attribute order. */
    public Entry byDn(String dn) {
        X500Name name;
        try {
            name = new X500Name(dn);
        } catch (RuntimeException e) {
            return null;
        }
        for (Entry e : list(false)) {
            if (BCStyle.INSTANCE.areEqual(name, new X500Name(e.dn()))) {
                return e;
            }
        }
        return null;
    }

    // ---- signatures ----

    static String jcaDigest(String alg) {
        return alg == null ? "SHA1" : alg.toUpperCase().replace("-", "");
    }

    static String sigAlg(Entry e, String digest) {
        return e.isSm2() ? "SM3withSM2" : jcaDigest(digest) + "withRSA";
    }

    /** A raw signature: RSA PKCS#1 v1.5 with the digest (SHA1 by default); SM2 with SM3 and the user id. */
    public static byte[] sign(Entry e, byte[] data, String digest, byte[] userId) throws Exception {
        Signature s = Signature.getInstance(sigAlg(e, digest), "BC");
        if (e.isSm2() && userId != null) {
            s.setParameter(new org.bouncycastle.jcajce.spec.SM2ParameterSpec(userId));
        }
        s.initSign(e.key);
        s.update(data);
        return s.sign();
    }

    /** An RSA signature: the digest algorithm is the one in the signature's DigestInfo. */
    public static boolean verify(X509Certificate cert, byte[] data, byte[] sig, byte[] userId) throws Exception {
        if (cert.getPublicKey() instanceof ECPublicKey) {
            Signature s = Signature.getInstance("SM3withSM2", "BC");
            if (userId != null) {
                s.setParameter(new org.bouncycastle.jcajce.spec.SM2ParameterSpec(userId));
            }
            s.initVerify(cert.getPublicKey());
            s.update(data);
            return s.verify(sig);
        }
        DigestInfo di = digestInfo(cert, sig);
        return di != null && MessageDigest.isEqual(di.getDigest(),
                MessageDigest.getInstance(di.getAlgorithmId().getAlgorithm().getId(), "BC").digest(data));
    }

    private static DigestInfo digestInfo(X509Certificate cert, byte[] sig) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
            c.init(Cipher.DECRYPT_MODE, cert.getPublicKey());
            return DigestInfo.getInstance(c.doFinal(sig));
        } catch (Exception ex) {
            return null;
        }
    }

    /** The raw RSA block of a signature, padding included. */
    public static byte[] rawBlock(X509Certificate cert, byte[] sig) throws Exception {
        java.security.interfaces.RSAPublicKey key = (java.security.interfaces.RSAPublicKey) cert.getPublicKey();
        BigInteger m = new BigInteger(1, sig).modPow(key.getPublicExponent(), key.getModulus());
        return org.bouncycastle.util.BigIntegers.asUnsignedByteArray((key.getModulus().bitLength() + 7) / 8, m);
    }

    /** SM2 signer over a given e = SM3(Z || M). */
    private static class SM2OverE extends SM2Signer {
        private final byte[] e;

        SM2OverE(byte[] e) {
            this.e = e;
        }

        @Override
        protected BigInteger calculateE(BigInteger n, byte[] message) {
            return new BigInteger(1, e);
        }
    }

    /** A signature over a digest the client computed: DigestInfo for RSA, e for SM2. */
    public static byte[] signDigest(Entry e, String digest, byte[] hash) throws Exception {
        if (e.isSm2()) {
            SM2OverE s = new SM2OverE(hash);
            s.init(true, new ParametersWithRandom(ECUtil.generatePrivateKeyParameter(e.key)));
            return s.generateSignature();
        }
        Signature s = Signature.getInstance("NONEwithRSA", "BC");
        s.initSign(e.key);
        s.update(new DigestInfo(digestAlgId(digest), hash).getEncoded("DER"));
        return s.sign();
    }

    public static boolean verifyDigest(X509Certificate cert, byte[] hash, byte[] sig) throws Exception {
        if (cert.getPublicKey() instanceof ECPublicKey) {
            SM2OverE s = new SM2OverE(hash);
            s.init(false, ECUtil.generatePublicKeyParameter(cert.getPublicKey()));
            return s.verifySignature(sig);
        }
        DigestInfo di = digestInfo(cert, sig);
        return di != null && MessageDigest.isEqual(di.getDigest(), hash);
    }

    static AlgorithmIdentifier digestAlgId(String digest) {
        return new AlgorithmIdentifier(new DefaultDigestAlgorithmIdentifierFinder().find(jcaDigest(digest).replace("SHA", "SHA-"))
                .getAlgorithm(), DERNull.INSTANCE);
    }

    // ---- PKCS#7 ----

    /**
     * SignedData with the signer certificate first. attrs: with signed attributes. hash: sign this
     * digest (computed by the client) instead of the content, detached.
     */
    public static byte[] p7Sign(Entry e, byte[] content, boolean attach, boolean attrs, String digest, byte[] hash)
            throws Exception {
        ContentSigner signer;
        if (hash != null) {
            final byte[] sig = signDigest(e, digest, hash);
            final AlgorithmIdentifier algId = new DefaultSignatureAlgorithmIdentifierFinder().find(sigAlg(e, digest));
            signer = new ContentSigner() {
                public AlgorithmIdentifier getAlgorithmIdentifier() {
                    return algId;
                }

                public OutputStream getOutputStream() {
                    return new ByteArrayOutputStream();
                }

                public byte[] getSignature() {
                    return sig;
                }
            };
            content = new byte[0];
            attach = false;
            attrs = false;
        } else {
            signer = new JcaContentSignerBuilder(sigAlg(e, digest)).setProvider("BC").build(e.key);
        }
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()).setDirectSignature(!attrs)
                .build(signer, e.cert));
        gen.addCertificates(new JcaCertStore(Collections.singletonList(e.cert)));
        return gen.generate(new CMSProcessableByteArray(content), attach).getEncoded("DER");
    }

    /** Why a PKCS#7 was refused; 0 when it verifies. */
    public static final int P7_OK = 0, P7_BAD_SIG = -3001, P7_NOT_P7 = -3002, P7_MISMATCH = -3003;

    /**
     * Verifies a SignedData over its own content, the given content, or a given digest of it.
     * fallback: the certificate to use when the P7 carries none.
     */
    public static int p7Verify(byte[] p7, byte[] content, byte[] hash, X509Certificate fallback) {
        CMSSignedData sd;
        try {
            sd = new CMSSignedData(p7);
        } catch (Exception ex) {
            return P7_NOT_P7;
        }
        try {
            if (sd.getSignedContent() != null) {
                byte[] own = (byte[]) sd.getSignedContent().getContent();
                if (content != null && !MessageDigest.isEqual(own, content)) {
                    return P7_MISMATCH;
                }
                content = own;
            }
            if (content == null && hash == null) {
                return P7_MISMATCH;
            }
            SignerInformation si = sd.getSignerInfos().getSigners().iterator().next();
            X509Certificate cert = fallback;
            for (Object h : sd.getCertificates().getMatches(si.getSID())) {
                cert = new JcaX509CertificateConverter().setProvider("BC").getCertificate((X509CertificateHolder) h);
            }
            if (cert == null) {
                return -2001;
            }
            String digestName = new org.bouncycastle.operator.DefaultAlgorithmNameFinder()
                    .getAlgorithmName(new ASN1ObjectIdentifier(si.getDigestAlgOID())).replace("-", "");
            boolean sm2 = cert.getPublicKey() instanceof ECPublicKey;
            if (si.getSignedAttributes() != null) {
                Attribute md = si.getSignedAttributes().get(CMSAttributes.messageDigest);
                byte[] expected = hash != null ? hash : MessageDigest.getInstance(digestName, "BC").digest(content);
                if (md == null || !MessageDigest.isEqual(expected,
                        org.bouncycastle.asn1.ASN1OctetString.getInstance(md.getAttrValues().getObjectAt(0)).getOctets())) {
                    return P7_MISMATCH;
                }
                Signature s = Signature.getInstance(sm2 ? "SM3withSM2" : digestName + "withRSA", "BC");
                s.initVerify(cert.getPublicKey());
                s.update(si.getEncodedSignedAttributes());
                return s.verify(si.getSignature()) ? P7_OK : P7_BAD_SIG;
            }
            if (hash != null) {
                return verifyDigest(cert, hash, si.getSignature()) ? P7_OK : P7_BAD_SIG;
            }
            Signature s = Signature.getInstance(sm2 ? "SM3withSM2" : digestName + "withRSA", "BC");
            s.initVerify(cert.getPublicKey());
            s.update(content);
            return s.verify(si.getSignature()) ? P7_OK : P7_BAD_SIG;
        } catch (Exception ex) {
            return P7_BAD_SIG;
        }
    }

    /** The signer certificate a PKCS#7 carries, or null. */
    public static X509Certificate p7Signer(byte[] p7) {
        try {
            CMSSignedData sd = new CMSSignedData(p7);
            SignerInformation si = sd.getSignerInfos().getSigners().iterator().next();
            for (Object h : sd.getCertificates().getMatches(si.getSID())) {
                return new JcaX509CertificateConverter().setProvider("BC").getCertificate((X509CertificateHolder) h);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    // ---- envelopes and raw encryption ----

    /** EnvelopedData: RSA key transport to the certificate, content in DES-EDE3-CBC. */
    public static byte[] envelope(X509Certificate cert, byte[] data) throws Exception {
        CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
        gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert));
        return gen.generate(new CMSProcessableByteArray(data),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC).build()).toASN1Structure().getEncoded("DER");
    }

    /** Opens an envelope with the key of its recipient; null when no key here matches. */
    public byte[] openEnvelope(byte[] evp) throws Exception {
        for (RecipientInformation ri : new CMSEnvelopedData(evp).getRecipientInfos().getRecipients()) {
            Entry e = bySerial(((KeyTransRecipientId) ri.getRID()).getSerialNumber());
            if (e != null && e.key != null) {
                return ri.getContent(new JceKeyTransEnvelopedRecipient(e.key));
            }
        }
        return null;
    }

    public static byte[] rsa(int mode, java.security.Key key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
        c.init(mode, key);
        return c.doFinal(data);
    }

    /** SM2 public-key encryption (C1C3C2). */
    public static byte[] sm2(boolean encrypt, java.security.Key key, byte[] data) throws CryptoException, Exception {
        org.bouncycastle.crypto.engines.SM2Engine engine = new org.bouncycastle.crypto.engines.SM2Engine(
                org.bouncycastle.crypto.engines.SM2Engine.Mode.C1C3C2);
        if (encrypt) {
            engine.init(true, new ParametersWithRandom(ECUtil.generatePublicKeyParameter((PublicKey) key)));
        } else {
            engine.init(false, ECUtil.generatePrivateKeyParameter((ECPrivateKey) key));
        }
        return engine.processBlock(data, 0, data.length);
    }
}
