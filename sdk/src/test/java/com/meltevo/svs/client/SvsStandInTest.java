/*
 * Drives Svs2ClientHelper's remote operations against an SvsServer started in-process on a free
 * port. For most signing and encryption calls it checks that the matching verify or decrypt call
 * accepts the output, and that changed data, a flipped bit or the wrong key is refused. The server
 * and one helper are static and shared by every test. Tests that repoint the helper, lower its
 * concurrency or change a key's password therefore restore the setting in a finally block. Keys
 * are addressed by the RSA and SM2 aliases from StubKeys, and the server's own keys under
 * server.keys serve as reference material for checks done with the JDK.
 */
package com.meltevo.svs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.meltevo.svs.enums.PKCS7Opts;

import svsstub.StubKeys;
import svsstub.SvsServer;

/** The helper's remote jobs against the SVS stand-in. */
public class SvsStandInTest {

    /**
     * Started once in start() and stopped in stop(), so every test talks to the same server.
     */
    static SvsServer server;
    static Svs2ClientHelper helper;
    static final String RSA = StubKeys.RSA_ALIAS;
    static final String SM2 = StubKeys.SM2_ALIAS;
    static final byte[] DATA = "Hello, Acme!".getBytes();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, and getPort() passes the chosen port to init.
        server = SvsServer.start(0);
        helper = Svs2ClientHelper.getInstance();
        assertTrue(helper.init("127.0.0.1", server.getPort(), 5));
    }

    @AfterClass
    public static void stop() throws Exception {
        helper.clean();
        server.stop();
    }

    static String b64(byte[] b) {
        return new String(Svs2ClientHelper.base64Encode(b));
    }

    /**
     * Decodes the value, toggles the lowest bit of its last byte and encodes it again. The result
     * is still valid base64 of the same length but differs by one bit, so a verify or decrypt
     * given it must refuse it.
     */
    static String flip(String b64) {
        byte[] b = Svs2ClientHelper.base64Decode(b64.getBytes());
        b[b.length - 1] ^= 1;
        return b64(b);
    }

    @Test
    public void rawSignaturesWithNamedKeys() throws Exception {
        // Both key types go through the same sequence, and only the key id changes between them.
        for (String id : new String[] {RSA, SM2}) {
            Svs2ClientHelper.SvsResultData sig = helper.cdbSignData(DATA, id);
            assertEquals(0, sig.m_errno);
            assertEquals(0, helper.cdbVerifySign(DATA, sig.m_b64SignedData, id).m_errno);
            assertNotEquals(0, helper.cdbVerifySign("other".getBytes(), sig.m_b64SignedData, id).m_errno);
            assertNotEquals(0, helper.cdbVerifySign(DATA, flip(sig.m_b64SignedData), id).m_errno);
        }
        // The overload that takes a digest id signs with SHA-256, and verification must be given
        // the same id.
        Svs2ClientHelper.SvsResultData sha256 = helper.cdbSignData(DATA, Svs2ClientHelper.DIGEST_ALGO_SHA256, RSA);
        assertEquals(0, helper.cdbVerifySign(DATA, Svs2ClientHelper.DIGEST_ALGO_SHA256, sha256.m_b64SignedData, RSA).m_errno);

        // With a user id, an SM2 signature verifies only under that same id; a different id is
        // refused.
        byte[] userId = "alice@example".getBytes();
        Svs2ClientHelper.SvsResultData withId = helper.cdbSignDataWithUserId(DATA, SM2, userId);
        assertEquals(0, helper.cdbVerifySignWithUserId(DATA, withId.m_b64SignedData, SM2, userId).m_errno);
        assertNotEquals(0, helper.cdbVerifySignWithUserId(DATA, withId.m_b64SignedData, SM2, "bob".getBytes()).m_errno);

        // An id for which the server holds no key comes back as -2001.
        assertEquals(-2001, helper.cdbSignData(DATA, "0000000000000099").m_errno);
        // The '*' makes the signature invalid base64, giving 1112, the same number
        // b64SignedDataFormat returns in Svs2ClientHelperLocalTest.
        assertEquals(1112, helper.cdbVerifySign(DATA, "not*base64", RSA).m_errno);
    }
    @Test
    public void rawSignaturesWithDefaultKeysAndDigests() throws Exception {
        // With no key id, the server's default key signs, and the result carries its certificate
        // in m_b64Cert for verifySign and verifyCert.
        Svs2ClientHelper.SvsResultData sig = helper.signData(DATA);
        assertEquals(0, sig.m_errno);
        assertEquals(0, helper.verifySign(DATA, sig.m_b64SignedData, sig.m_b64Cert));
        assertEquals(0, helper.verifyCert(sig.m_b64Cert));
        // test1.cer, issued by TestNewCA, does not pass the server's certificate check.
        assertNotEquals(0, helper.verifyCert(com.meltevo.TestCerts.b64(com.meltevo.TestCerts.load("test1.cer"))));
        Svs2ClientHelper.SvsResultData sm2 = helper.signDataBySM2(DATA);
        assertEquals(0, helper.verifySignBySM2(DATA, sm2.m_b64SignedData, sm2.m_b64Cert));
        assertNotEquals(0, helper.verifySignBySM2("other".getBytes(), sm2.m_b64SignedData, sm2.m_b64Cert));

        // The SHA-256 hash is computed locally and passed instead of the data; verifying needs the
        // same digest and id.
        byte[] hash = Svs2ClientHelper.digest(DATA, Svs2ClientHelper.DIGEST_ALGO_SHA256);
        Svs2ClientHelper.SvsResultData byDigest = helper.cdbSignDataByDigest(hash, Svs2ClientHelper.DIGEST_ALGO_SHA256, RSA);
        assertEquals(0, byDigest.m_errno);
        assertEquals(0, helper.cdbVerifySignByDigest(hash, Svs2ClientHelper.DIGEST_ALGO_SHA256, byDigest.m_b64SignedData, RSA).m_errno);
        // a signature over a digest verifies as a detached PKCS#7 over the data
        assertEquals(0, helper.cdbPkcs7DetachVerifyEx(byDigest.m_b64SignedData, DATA).m_errno);
        // Id 3 is SHA-256 (ids 1 to 5 are MD5, SHA-1, SHA-256, SHA-512 and SM3), so this is a
        // valid digest of other data and has to fail.
        assertNotEquals(0, helper.cdbVerifySignByDigest(Svs2ClientHelper.digest("x".getBytes(), 3), 3, byDigest.m_b64SignedData, RSA).m_errno);

        // An SM2 digest must be SM3 over the signer's Z value followed by the data. So the signing
        // certificate is fetched first and given to createDigest, which builds Z from it.
        String sm2Cert = helper.cdbGetSignCert(SM2).m_b64Cert;
        java.security.MessageDigest e = Svs2ClientHelper.createDigest(Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2, sm2Cert);
        e.update(DATA);
        byte[] eHash = e.digest();
        // This overload takes no digest id; the SM3WITHSM2 hash is passed as it is.
        Svs2ClientHelper.SvsResultData sm2ByDigest = helper.cdbSignDataByDigest(eHash, SM2);
        assertEquals(0, helper.cdbVerifySignByDigest(eHash, sm2ByDigest.m_b64SignedData, SM2).m_errno);
        assertEquals(0, helper.cdbPkcs7DetachVerifyEx(sm2ByDigest.m_b64SignedData, DATA).m_errno);
    }

    @Test
    public void pkcs7WithNamedKeys() throws Exception {
        for (String id : new String[] {RSA, SM2}) {
            Svs2ClientHelper.SvsResultData att = helper.cdbPkcs7Sign(DATA, id);
            assertEquals(0, att.m_errno);
            assertEquals(0, helper.cdbPkcs7Verify(att.m_b64SignedData, DATA).m_errno);
            // An attached signature carries its content, so verifying with null data succeeds,
            // while different data gives 1109.
            assertEquals(0, helper.cdbPkcs7Verify(att.m_b64SignedData, null).m_errno);
            assertEquals(1109, helper.cdbPkcs7Verify(att.m_b64SignedData, "other".getBytes()).m_errno);
            assertNotEquals(0, helper.cdbPkcs7Verify(flip(att.m_b64SignedData), DATA).m_errno);

            Svs2ClientHelper.SvsResultData det = helper.cdbPkcs7DetachSignEx(DATA, id);
            assertEquals(0, helper.cdbPkcs7DetachVerifyEx(det.m_b64SignedData, DATA).m_errno);
            assertNotEquals(0, helper.cdbPkcs7DetachVerifyEx(det.m_b64SignedData, "other".getBytes()).m_errno);
            // Empty data for a detached signature is refused with 1108 instead of being treated as
            // content.
            assertEquals(1108, helper.cdbPkcs7DetachVerifyEx(det.m_b64SignedData, new byte[0]).m_errno);

            helper.setP7Opts(PKCS7Opts.opt4);
            Svs2ClientHelper.SvsResultData attr = helper.cdbPkcs7AttachSignWithAttr(DATA, id);
            assertEquals(0, helper.cdbPkcs7AttachVerifyWithAttr(attr.m_b64SignedData).m_errno);
            Svs2ClientHelper.SvsResultData dattr = helper.cdbPkcs7DetachSignWithAttr(DATA, id);
            // Detached verification with attributes is also given the signer's key id.
            assertEquals(0, helper.cdbPkcs7DetachVerifyWithAttr(dattr.m_b64SignedData, DATA, id).m_errno);
            assertNotEquals(0, helper.cdbPkcs7DetachVerifyWithAttr(dattr.m_b64SignedData, "other".getBytes(), id).m_errno);
        }
        // An RSA signature checked under the SM2 key id fails.
        assertNotEquals(0, helper.cdbPkcs7DetachVerifyWithAttr(helper.cdbPkcs7DetachSignWithAttr(DATA, RSA).m_b64SignedData, DATA, SM2).m_errno);
        // parsePkcs7Sign reads SHA512 back out of the signature, and verification succeeds without
        // being told the algorithm.
        Svs2ClientHelper.SvsResultData sha512 = helper.cdbPkcs7SignByDigist(DATA, Svs2ClientHelper.DIGEST_ALGO_SHA512, RSA);
        assertEquals("SHA512", helper.parsePkcs7Sign(sha512.m_b64SignedData).m_digestAlg);
        assertEquals(0, helper.cdbPkcs7Verify(sha512.m_b64SignedData, DATA).m_errno);

        byte[] hash = Svs2ClientHelper.digest(DATA, Svs2ClientHelper.DIGEST_ALGO_SHA1);
        // The caller hashes with SHA-1 first. The detached signature made from that hash verifies
        // against the hash and, through cdbPkcs7DetachVerifyEx, against the original data.
        Svs2ClientHelper.SvsResultData byDigest = helper.cdbPkcs7DetachSignByDigest(hash, RSA, Svs2ClientHelper.DIGEST_ALGO_SHA1);
        assertEquals(0, helper.cdbPkcs7DetachVerifyByDigest(byDigest.m_b64SignedData, hash, Svs2ClientHelper.DIGEST_ALGO_SHA1).m_errno);
        assertEquals(0, helper.cdbPkcs7DetachVerifyEx(byDigest.m_b64SignedData, DATA).m_errno);
        // Id 2 is SHA-1, so this is a well-formed SHA-1 hash of other data.
        assertNotEquals(0, helper.cdbPkcs7DetachVerifyByDigest(byDigest.m_b64SignedData, Svs2ClientHelper.digest("x".getBytes(), 2), 2).m_errno);
        // The SM2 key combined with SHA-1 is refused with 1113.
        assertEquals(1113, helper.cdbPkcs7DetachSignByDigest(hash, SM2, Svs2ClientHelper.DIGEST_ALGO_SHA1).m_errno);
    }

    @Test
    public void pkcs7WithDefaultKeysFilesAndHashes() throws Exception {
        Svs2ClientHelper.SvsResultData att = helper.pkcs7Sign(DATA);
        assertEquals(0, helper.pkcs7Verify(att.m_b64SignedData, DATA).m_errno);
        // The default-key calls report changed content as 1109, as the named-key calls do.
        assertEquals(1109, helper.pkcs7Verify(att.m_b64SignedData, "other".getBytes()).m_errno);
        Svs2ClientHelper.SvsResultData det = helper.pkcs7DetachSign(DATA, Svs2ClientHelper.DIGEST_ALGO_SHA256);
        assertEquals(0, helper.pkcs7DetachVerify(det.m_b64SignedData, DATA, Svs2ClientHelper.DIGEST_ALGO_SHA256).m_errno);
        assertEquals(0, helper.pkcs7DetachVerifyEx(det.m_b64SignedData, DATA).m_errno);
        assertNotEquals(0, helper.pkcs7DetachVerify(det.m_b64SignedData, "other".getBytes()).m_errno);

        // The file holds DATA, so the file signatures cover the same bytes as the in-memory ones.
        File f = tmp.newFile();
        Files.write(f.toPath(), DATA);
        String path = f.getPath();
        // Each file signing call is paired with its matching verify call on the same path.
        assertEquals(0, helper.pkcs7VerifyFile(helper.pkcs7SignFile(path).m_b64SignedData, path).m_errno);
        assertEquals(0, helper.pkcs7VerifyFile(helper.pkcs7AttachSignFile(path).m_b64SignedData, path).m_errno);
        assertEquals(0, helper.pkcs7DetachVerifyFile(helper.pkcs7DetachSignFile(path).m_b64SignedData, path).m_errno);
        assertEquals(0, helper.pkcs7DetachVerifyFileEx(helper.pkcs7DetachSignFile(path).m_b64SignedData, path).m_errno);
        assertEquals(0, helper.pkcs7DetachVerifyFileEx(helper.pkcs7DetachSignFileEx(path).m_b64SignedData, path).m_errno);
        // Digest id 3, SHA-256, has to be the same for signing and for verifying.
        assertEquals(0, helper.pkcs7VerifyFileHash(helper.pkcs7SignFileHash(path, 3).m_b64SignedData, path, 3).m_errno);

        Svs2ClientHelper.SvsResultData sm2 = helper.pkcs7SignBySM2(DATA);
        // parsePkcs7Sign reports SM2 as the signature algorithm, which shows the BySM2 calls
        // signed with the SM2 key.
        assertEquals("SM2", helper.parsePkcs7Sign(sm2.m_b64SignedData).m_signAlg);
        assertEquals(0, helper.pkcs7VerifyBySM2(sm2.m_b64SignedData, DATA).m_errno);
        assertEquals(0, helper.pkcs7VerifyFileBySM2(helper.pkcs7SignFileBySM2(path).m_b64SignedData, path).m_errno);
        Svs2ClientHelper.SvsResultData sm2Det = helper.pkcs7DetachSignBySM2(DATA);
        assertEquals(0, helper.pkcs7DetachVerifyExBySM2(sm2Det.m_b64SignedData, DATA).m_errno);
        assertEquals(0, helper.pkcs7DetachVerifyFileExBySM2(helper.pkcs7DetachSignFileBySM2(path).m_b64SignedData, path).m_errno);
        assertNotEquals(0, helper.pkcs7DetachVerifyExBySM2(sm2Det.m_b64SignedData, "other".getBytes()).m_errno);
    }

    @Test
    public void envelopesSmallAndLargeAndRawEncryption() throws Exception {
        // The 12-byte DATA and 200 KiB of zero bytes both go through the same server envelope
        // calls.
        for (byte[] data : new byte[][] {DATA, new byte[200 * 1024]}) {
            Svs2ClientHelper.SvsResultData evp = helper.cdbPkcs7EvpEncrypt(data, RSA);
            assertEquals(0, evp.m_errno);
            assertArrayEquals(data, helper.cdbPkcs7EvpDecrypt(evp.m_b64EvpData).m_originData);
        }
        // the local (large) path opens the server's envelope, and the server opens the local one
        String serverEvp = helper.cdbPkcs7EvpEncrypt(DATA, RSA).m_b64EvpData;
        assertArrayEquals(DATA, helper.cdbPkcs7EvpDecryptEx(serverEvp).m_originData);
        String localEvp = helper.cdbPkcs7EvpEncryptEx(DATA, RSA).m_b64EvpData;
        assertArrayEquals(DATA, helper.cdbPkcs7EvpDecrypt(localEvp).m_originData);
        // The short input "MIIB" is not a complete envelope and is refused with 1111.
        assertEquals(1111, helper.cdbPkcs7EvpDecryptEx("MIIB").m_errno);

        Svs2ClientHelper.SvsResultData enc = helper.publicKeyEncryptEx(DATA, RSA);
        assertEquals(0, enc.m_errno);
        // privateKeyDecryptEx1 opens what publicKeyEncryptEx produced when given the same key id.
        assertArrayEquals(DATA, helper.privateKeyDecryptEx1(enc.m_b64EncData, RSA).m_originData);
        assertNotEquals(0, helper.privateKeyDecryptEx1(flip(enc.m_b64EncData), RSA).m_errno);

        // the version 1 envelope: made locally for the server's certificate, opened through the server
        helper.setEnvelopCert(helper.cdbGetSignCert(RSA).m_b64Cert, Svs2ClientHelper.DIGEST_ALGO_NONE);
        assertArrayEquals(DATA, helper.parseEnvelop(helper.creatPkcs7Envelop(DATA)).m_originData);
    }

    @Test
    public void certificatesAndLists() throws Exception {
        Svs2ClientHelper.SvsResultData all = helper.cdbGetCertList();
        // Three certificates in all, two of them signing certificates. The full alias list
        // includes the CA alias, and the signing alias list holds exactly RSA and then SM2.
        assertEquals(3, all.m_certCnt);
        assertTrue(all.m_certs.contains("C=CN,O=Meltevo SVS Stand-in,CN=rsa signer"));
        assertEquals(2, helper.cdbGetSignCertList().m_certCnt);
        assertTrue(helper.cdbGetCertAliasList().m_certs.contains(StubKeys.CA_ALIAS));
        assertEquals(java.util.Arrays.asList(RSA, SM2), helper.cdbGetSignCertAliasList().m_certs);
        assertEquals(1, helper.cdbGetCertList(1).m_certCnt);
        // a DN from the list names the same key as its alias
        String dn = helper.cdbGetSignCertList().m_certs.get(0);
        // The first entry of the signing DN list returns the same certificate as the RSA alias,
        // the first signing alias.
        assertEquals(helper.cdbGetSignCert(RSA).m_b64Cert, helper.cdbGetSignCert(dn).m_b64Cert);
        assertEquals("rsa signer", helper.parseX509Cert(helper.cdbGetSignCert(dn).m_b64Cert, "CN"));
        // A DN that names no key gives -2001, the same as an unknown alias.
        assertEquals(-2001, helper.cdbGetSignCert("C=CN,CN=nobody").m_errno);
    }

    @Test
    public void connectionsWithAndWithoutPool() throws Exception {
        Svs2ClientHelper noPool = new Svs2ClientHelper();
        assertTrue(noPool.initNoPool("127.0.0.1", server.getPort(), 5));
        noPool.setRetry(1, 0);
        assertEquals(0, noPool.cdbGetSignCert(RSA).m_errno);
        // v1 gets no init call of its own, and the test expects it to sign with message version 1
        // all the same.
        Svs2ClientHelper v1 = new Svs2ClientHelper();
        v1.setMessageVersion(1);
        assertEquals(0, v1.cdbSignData(DATA, RSA).m_errno);

        // With concurrency at 1 and the popped connection held by the test, the next request
        // cannot get a connection and returns 1104. finally pushes the connection back and
        // restores concurrency to 8, so the shared helper keeps working; the request after that
        // succeeds again.
        helper.setConcurrent(1);
        com.meltevo.svs.client.sock.TcpSockClient held = helper.m_sock_pool.pop();
        try {
            assertEquals(1104, helper.cdbGetSignCert(RSA).m_errno);
        } finally {
            helper.m_sock_pool.push(held);
            helper.setConcurrent(8);
        }
        assertEquals(0, helper.cdbGetSignCert(RSA).m_errno);

        // Binding port 0 and then closing the socket gives a port number that normally has no
        // listener, so connecting to it fails.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        Svs2ClientHelper dead = new Svs2ClientHelper();
        dead.initNoPool("127.0.0.1", closed.getLocalPort(), 1);
        // When the connection cannot be made, both a plain request and the by-digest PKCS#7 call
        // report the socket client's init error.
        assertEquals(com.meltevo.svs.client.sock.TcpSockClientException.ERROR_TCP_SOCK_CLIENT_INIT,
                dead.cdbGetSignCert(RSA).m_errno);
        assertEquals(com.meltevo.svs.client.sock.TcpSockClientException.ERROR_TCP_SOCK_CLIENT_INIT,
                dead.cdbPkcs7DetachSignByDigest(Svs2ClientHelper.digest(DATA), RSA, Svs2ClientHelper.DIGEST_ALGO_SHA1).m_errno);
    }

    @Test
    public void privateKeyPassword() throws Exception {
        try {
            // The PIN from StubKeys unlocks the RSA key, and a wrong password makes signing fail
            // with -2003. finally sets the right PIN again, because the helper and this setting
            // are shared with the other tests.
            helper.setPrivateKeyPassword(RSA, StubKeys.PIN);
            assertEquals(0, helper.cdbSignData(DATA, RSA).m_errno);
            helper.setPrivateKeyPassword(RSA, "000000");
            assertEquals(-2003, helper.cdbSignData(DATA, RSA).m_errno);
        } finally {
            helper.setPrivateKeyPassword(RSA, StubKeys.PIN);
        }
    }

    /** A signature whose block is padded 00 09 FF..FF 00 DigestInfo, as the NXY check wants. */
    private static String nxySignature() throws Exception {
        // The server's RSA private key is used directly to make a raw signature with block type 9.
        java.security.interfaces.RSAPrivateKey key = (java.security.interfaces.RSAPrivateKey) server.keys.rsa.key;
        byte[] di = new org.bouncycastle.asn1.x509.DigestInfo(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
                org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.idSHA1, org.bouncycastle.asn1.DERNull.INSTANCE),
                Svs2ClientHelper.digest(DATA)).getEncoded("DER");
        // The block length of 256 bytes assumes a 256-byte modulus. Byte 0 is 0, byte 1 is 9, then
        // comes 0xFF filler, a 0 separator, and the DER DigestInfo at the end. With a 20-byte
        // SHA-1 hash the DigestInfo is 35 bytes, so the separator is at index 220 and the
        // DigestInfo fills indexes 221 to 255.
        byte[] block = new byte[256];
        java.util.Arrays.fill(block, (byte) 0xff);
        block[0] = 0;
        block[1] = 9;
        block[255 - di.length] = 0;
        System.arraycopy(di, 0, block, 256 - di.length, di.length);
        // Raising the block to the private exponent mod n is raw RSA with no padding added by the
        // library. toByteArray can add a leading sign byte or drop leading zeros, so the value is
        // encoded again as exactly 256 unsigned bytes.
        byte[] sig = new java.math.BigInteger(1, block).modPow(key.getPrivateExponent(), key.getModulus()).toByteArray();
        return b64(org.bouncycastle.util.BigIntegers.asUnsignedByteArray(256, new java.math.BigInteger(1, sig)));
    }

    @Test
    public void membersForVersionOneMessages() throws Exception {
        // Signs with DIGEST_ALGO_NONE and a key id; the certificate returned in m_b64SignedCert is
        // used for the checks that follow.
        Svs2ClientHelper.SvsResultData sig = helper.signData(DATA, Svs2ClientHelper.DIGEST_ALGO_NONE, RSA);
        assertEquals(0, sig.m_errno);
        String cert = sig.m_b64SignedCert;
        assertEquals(0, helper.verifySign(DATA, sig.m_b64SignedData, cert));
        // The ordinary signature is refused by verifySign_NXY with 1019. The block built by
        // nxySignature passes, and fails only when the data differs.
        assertEquals(1019, helper.verifySign_NXY(DATA, 0, sig.m_b64SignedData, cert));
        assertEquals(0, helper.verifySign_NXY(DATA, 0, nxySignature(), cert));
        assertNotEquals(0, helper.verifySign_NXY("other".getBytes(), 0, nxySignature(), cert));
        assertEquals(0, helper.verifyCert(cert, 0, 1, null));

        Svs2ClientHelper.SvsResultData p7 = helper.pkcs7Sign(DATA, RSA);
        assertEquals(cert, p7.m_b64SignedCert);
        assertEquals(0, helper.pkcs7Verify(p7.m_b64SignedData, DATA).m_errno);
        // pkcs7Verify_NXY likewise refuses the ordinary PKCS#7 signature with 1019.
        assertEquals(1019, helper.pkcs7Verify_NXY(p7.m_b64SignedData, DATA).m_errno);
        Svs2ClientHelper.SvsResultData det = helper.pkcs7DetachSign(DATA, RSA);
        assertEquals(0, helper.pkcs7DetachVerify(det.m_b64SignedData, DATA).m_errno);

        // Because the JDK cipher opens the result with the public key from the server's
        // certificate, privatEncryptData must have encrypted with the matching private key.
        Svs2ClientHelper.SvsResultData enc = helper.privatEncryptData(DATA);
        java.security.PublicKey pub = server.keys.rsa.cert.getPublicKey();
        javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(javax.crypto.Cipher.DECRYPT_MODE, pub);
        assertArrayEquals(DATA, rsa.doFinal(Svs2ClientHelper.base64Decode(enc.m_encryptData.getBytes())));
        // In the other direction, data encrypted locally with the public key is opened by the
        // server, and m_decryptData comes back base64-encoded.
        Svs2ClientHelper.SvsResultData dec = helper.privateDecryptData(com.meltevo.crypto.RSAUtil.pubKeyEncrypt(pub, DATA));
        assertArrayEquals(DATA, Svs2ClientHelper.base64Decode(dec.m_decryptData.getBytes()));
        // an envelope for a certificate whose key the server does not hold
        byte[] foreign = com.meltevo.util.pkcs7.PKCS7EnvelopUtil.createEnvelop(com.meltevo.TestCerts.load("test1.cer"), DATA);
        assertEquals(-4002, helper.parseEnvelop(Svs2ClientHelper.base64Encode(foreign)).m_errno);
    }

    @Test
    public void ibpsCertificatesAndSignatures() throws Exception {
        Svs2IBPSClientHelper ibps = new Svs2IBPSClientHelper();
        // The DN is written with CN first and with spaces, unlike the comma-joined form in the
        // certificate lists. detachedVerify returns the subject in exactly this form.
        String dn = "CN=rsa signer, O=Meltevo SVS Stand-in, C=CN";
        String sig = ibps.rawSign(DATA, dn);
        assertEquals(0, (int) ibps.rawVerify(DATA, sig, dn));
        assertNotEquals(0, (int) ibps.rawVerify("other".getBytes(), sig, dn));
        String p7 = ibps.detachedSign(DATA, dn);
        assertEquals(dn, ibps.detachedVerify(DATA, p7).subject);
        assertNotEquals(0, (int) ibps.detachedVerify("other".getBytes(), p7).m_errorno);
        try {
            ibps.rawSign(DATA, "CN=nobody");
            org.junit.Assert.fail("signed with an unknown DN");
        } catch (com.meltevo.svs.client.exception.SvsException e) {
            // The server's -2001 for an unknown DN arrives as the exception message.
            assertEquals("-2001", e.getMessage());
        }

        java.security.cert.X509Certificate up = com.meltevo.TestCerts.load("test1.cer");
        String upDn = "C=CN,O=Meltevo Test,OU=second,CN=test1";
        // IsCertExist takes the DN base64-encoded. It returns -2 while the certificate is absent,
        // 0 after the upload and -2 again after the delete.
        assertEquals(-2, ibps.IsCertExist(b64(upDn.getBytes())));
        assertEquals(0, (int) ibps.uploadCert("bank", up));
        assertEquals(0, ibps.IsCertExist(b64(upDn.getBytes())));
        assertEquals(b64(up.getEncoded()), ibps.downloadCert(upDn).m_b64SignedCert);
        assertTrue(ibps.GetCertList(10).m_certDNs.contains(upDn));
        assertEquals(0, (int) ibps.deleteCert(upDn));
        assertEquals(-2, ibps.IsCertExist(b64(upDn.getBytes())));
        // Deleting the server's own signer DN is refused.
        assertNotEquals(0, (int) ibps.deleteCert(dn));
        // A null certificate is refused with 1008.
        assertEquals(1008, (int) ibps.uploadCert("bank", null));
    }

    @Test
    public void ibpsReportsAServerThatCannotBeReached() throws Exception {
        // The IBPS helper is given no connection settings of its own. Yet after the shared helper
        // is repointed to a closed port, all five calls report the socket init error. finally
        // re-inits the shared helper, with its pool, on the running server so that later tests
        // still work.
        Svs2IBPSClientHelper ibps = new Svs2IBPSClientHelper();
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        int down = com.meltevo.svs.client.sock.TcpSockClientException.ERROR_TCP_SOCK_CLIENT_INIT;
        try {
            helper.initNoPool("127.0.0.1", closed.getLocalPort(), 1);
            String upDn = "C=CN,O=Meltevo Test,OU=second,CN=test1";
            assertEquals(down, ibps.IsCertExist(b64(upDn.getBytes())));
            assertEquals(down, ibps.GetCertList(10).m_errno);
            assertEquals(down, (int) ibps.uploadCert("bank", com.meltevo.TestCerts.load("test1.cer")));
            assertEquals(down, ibps.downloadCert(upDn).m_errno);
            assertEquals(down, (int) ibps.deleteCert(upDn));
        } finally {
            assertTrue(helper.init("127.0.0.1", server.getPort(), 5));
        }
    }

    @Test
    public void pdfSignedWithTheServersKey() throws Exception {
        String in = new File(tmp.getRoot(), "in.pdf").getPath();
        String out = new File(tmp.getRoot(), "out.pdf").getPath();
        com.itextpdf.text.Document doc = new com.itextpdf.text.Document();
        com.itextpdf.text.pdf.PdfWriter.getInstance(doc, new java.io.FileOutputStream(in));
        doc.open();
        doc.add(new com.itextpdf.text.Paragraph("signed by the server"));
        doc.close();
        // The PDF helper built on the shared client signs through the server with the RSA key. The
        // result verifies both with that client and with null as the client.
        Svs2ClientPDFHelper pdf = new Svs2ClientPDFHelper(helper, RSA);
        pdf.loadPdf(in, out);
        assertEquals(0, pdf.sign());
        assertEquals(0, Svs2ClientPDFHelper.verify(out, helper));
        assertEquals(0, Svs2ClientPDFHelper.verify(out, null));

        // SvsSignature with SHA-512 yields a signature that the JDK's SHA512withRSA accepts with
        // the server certificate's key.
        byte[] sig = new com.meltevo.util.pdf.SvsSignature(helper, RSA, "SHA-512").sign(DATA);
        java.security.Signature sha512 = java.security.Signature.getInstance("SHA512withRSA");
        sha512.initVerify(server.keys.rsa.cert);
        sha512.update(DATA);
        assertTrue(sha512.verify(sig));
        try {
            // SHA-384 is refused with a GeneralSecurityException, not with an error code.
            new com.meltevo.util.pdf.SvsSignature(helper, RSA, "SHA-384").sign(DATA);
            org.junit.Assert.fail("signed with a hash the server does not know");
        } catch (java.security.GeneralSecurityException expected) {
        }
    }

    @Test
    public void remoteCertificateCheck() throws Exception {
        com.meltevo.svs.X509CertChecker checker = new com.meltevo.svs.X509CertChecker();
        // Remote checks go to the test server: its own RSA certificate passes, and test1.cer gets
        // -2004.
        checker.setRemoteHost("127.0.0.1", server.getPort());
        assertEquals(0, checker.remoteCheck(server.keys.rsa.cert));
        assertEquals(-2004, checker.remoteCheck(com.meltevo.TestCerts.load("test1.cer")));
        com.meltevo.svs.SvsVerify verify = new com.meltevo.svs.SvsVerify();
        verify.initSignCertFile(com.meltevo.TestCerts.CERT_DIR + "test1.cer");
        verify.setCertChecker(checker);
        // SvsVerify, with the checker attached, gives the same -2004 for test1.cer as the direct
        // remote check.
        assertEquals(-2004, verify.remoteCheckSignCert());
    }
}
