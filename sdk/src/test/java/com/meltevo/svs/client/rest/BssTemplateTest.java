/*
 * Exercises BssTemplate's REST calls end to end against a BssServer stub. The calls cover signing
 * and verification of raw data and PKCS#7 messages, envelopes, raw encryption, certificate export,
 * and balancing across server lists. start brings the stub up and RibbonTemplateTest.useServers
 * points both the configuration and the Ribbon client at it; stop reverses both. Successful calls
 * are checked for a code of 0 in the returned JSONObject and each rejected case for its own
 * non-zero code. The static keys let exported certificates be compared with the stub's own.
 */
package com.meltevo.svs.client.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.meltevo.svs.bss.model.DecryptDataReqModel;
import com.meltevo.svs.bss.model.EncryptDataReqModel;
import com.meltevo.svs.bss.model.ExportAllowListCertReqModel;
import com.meltevo.svs.bss.model.ExportMyCertReqModel;
import com.meltevo.svs.bss.model.RawDecryptReqModel;
import com.meltevo.svs.bss.model.RawEncryptReqModel;
import com.meltevo.svs.bss.model.SignDataReqModel;
import com.meltevo.svs.bss.model.VerifySignedDataReqModel;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.svs.client.util.RibbonTemplateTest;

import svsstub.BssServer;
import svsstub.StubKeys;

/** BssTemplate through Ribbon, with the server list from the configuration, against the REST stand-in. */
public class BssTemplateTest {

    static StubKeys keys;
    static BssServer bss;
    /**
     * One shared singleton; tests change only the server list that useServers hands it.
     */
    static final BssTemplate T = BssTemplate.getInstance();
    /**
     * DATA and OTHER are Base64 request payloads; OTHER is used only to make a check against a
     * signature of DATA fail.
     */
    static final String DATA = Base64.getEncoder().encodeToString("Hello, Acme!".getBytes());
    static final String OTHER = Base64.getEncoder().encodeToString("other".getBytes());

    @BeforeClass
    public static void start() throws Exception {
        keys = new StubKeys();
        bss = BssServer.start(0, null, keys);
        RibbonTemplateTest.useServers("127.0.0.1:" + bss.getPort());
    }

    @AfterClass
    public static void stop() {
        bss.stop();
        RibbonTemplateTest.useServers("");
    }

    /**
     * Builds a signing request over DATA for the given alias, leaving every other field at its
     * default.
     */
    static SignDataReqModel sign(String alias) {
        SignDataReqModel m = new SignDataReqModel();
        m.setB64OriginData(DATA);
        m.setCertAlias(alias);
        return m;
    }

    /**
     * Fills all four verification fields; callers pass empty strings for the ones a call does not
     * use, such as the alias and raw signature when checking a PKCS#7 message.
     */
    static VerifySignedDataReqModel verify(String alias, String data, String sig, String message) {
        VerifySignedDataReqModel m = new VerifySignedDataReqModel();
        m.setCertAlias(alias);
        m.setB64OriginData(data);
        m.setB64SignedData(sig);
        m.setB64SignedMessage(message);
        return m;
    }

    /**
     * Corrupts a Base64 value by toggling the lowest bit of its last decoded byte, for example
     * 0x41 becomes 0x40. Length and encoding stay valid, so any failure comes from the signature
     * check itself.
     */
    static String flip(String b64) {
        byte[] b = Base64.getDecoder().decode(b64);
        b[b.length - 1] ^= 1;
        return Base64.getEncoder().encodeToString(b);
    }

    @Test
    public void signAndVerifyDataAndMessages() {
        // RSA and SM2 go through the same sequence, so both must accept a good signature and
        // reject wrong data or a corrupted signature.
        for (String alias : new String[] {StubKeys.RSA_ALIAS, StubKeys.SM2_ALIAS}) {
            JSONObject sig = T.signData(sign(alias));
            assertEquals(0, sig.getIntValue("code"));
            String s = sig.getString("b64SignedData");
            assertEquals(0, T.verifySignedData(verify(alias, DATA, s, "")).getIntValue("code"));
            assertNotEquals(0, T.verifySignedData(verify(alias, OTHER, s, "")).getIntValue("code"));
            assertNotEquals(0, T.verifySignedData(verify(alias, DATA, flip(s), "")).getIntValue("code"));

            String attached = T.signMessage(sign(alias)).getString("b64SignedMessage");
            // The attached message carries its own data, so only the message is set; the detached
            // one needs DATA beside it and must fail with OTHER.
            assertEquals(0, T.verifySignedMessage(verify("", "", "", attached)).getIntValue("code"));
            assertNotEquals(0, T.verifySignedMessage(verify("", "", "", flip(attached))).getIntValue("code"));
            String detached = T.signMessageDetach(sign(alias)).getString("b64SignedMessage");
            assertEquals(0, T.verifySignedMessageDetach(verify("", DATA, "", detached)).getIntValue("code"));
            assertNotEquals(0, T.verifySignedMessageDetach(verify("", OTHER, "", detached)).getIntValue("code"));
        }
        // Two failures keep distinct codes: the alias 0000000000000099 gives -2001, while the
        // valid RSA alias with pin 000000 gives -2003.
        assertEquals(-2001, T.signData(sign("0000000000000099")).getIntValue("code"));
        SignDataReqModel wrongPin = sign(StubKeys.RSA_ALIAS);
        wrongPin.setKeyPin("000000");
        assertEquals(-2003, T.signData(wrongPin).getIntValue("code"));
    }

    @Test
    public void envelopesAndRawEncryption() throws Exception {
        EncryptDataReqModel enc = new EncryptDataReqModel();
        enc.setB64OriginData(DATA);
        enc.setCertAlias(StubKeys.RSA_ALIAS);
        DecryptDataReqModel dec = new DecryptDataReqModel();
        // The envelope from encryptData is fed straight into decryptData, which must hand back
        // DATA unchanged.
        dec.setB64EvpData(T.encryptData(enc).getString("b64EvpData"));
        assertEquals(DATA, T.decryptData(dec).getString("b64OriginData"));
        // an envelope for a certificate the service holds no key of
        enc.setB64Cert(com.meltevo.TestCerts.b64(com.meltevo.TestCerts.load("test1.cer")));
        // The same request object is reused with the certificate added, and decrypting the
        // resulting envelope must now give -2001.
        dec.setB64EvpData(T.encryptData(enc).getString("b64EvpData"));
        assertEquals(-2001, T.decryptData(dec).getIntValue("code"));

        for (String alias : new String[] {StubKeys.RSA_ALIAS, StubKeys.SM2_ALIAS}) {
            // Raw encryption must round-trip for both algorithms with only the alias given on each
            // side.
            RawEncryptReqModel raw = new RawEncryptReqModel();
            raw.setB64OriginData(DATA);
            raw.setCertAlias(alias);
            RawDecryptReqModel rawDec = new RawDecryptReqModel();
            rawDec.setCertAlias(alias);
            rawDec.setB64EncData(T.rawEncrypt(raw).getString("b64EncData"));
            assertEquals(DATA, T.rawDecrypt(rawDec).getString("b64OriginData"));
        }
    }

    @Test
    public void exportCertificates() throws Exception {
        ExportMyCertReqModel my = new ExportMyCertReqModel();
        my.setCertAlias(StubKeys.SM2_ALIAS);
        // The exported SM2 certificate must decode to the stub certificate's exact DER bytes.
        assertArrayEquals(keys.sm2.cert.getEncoded(), Base64.getDecoder().decode(T.exportMyCert(my).getString("b64Cert")));
        // The CA alias is refused by exportMyCert with -2002 but served by exportAllowListCert, so
        // the two calls do not accept the same aliases.
        my.setCertAlias(StubKeys.CA_ALIAS);
        assertEquals(-2002, T.exportMyCert(my).getIntValue("code"));
        ExportAllowListCertReqModel allow = new ExportAllowListCertReqModel();
        allow.setCertAlias(StubKeys.CA_ALIAS);
        assertArrayEquals(keys.ca.cert.getEncoded(), Base64.getDecoder().decode(T.exportAllowListCert(allow).getString("b64Cert")));

        // Svs2ClientHelper reaches the same stub through the configured servers and reports
        // m_errno and m_b64Cert fields rather than JSON.
        Svs2ClientHelper.SvsResultData r = new Svs2ClientHelper().cdbGetVerifyCert(StubKeys.RSA_ALIAS);
        assertEquals(0, r.m_errno);
        assertArrayEquals(keys.rsa.cert.getEncoded(), Base64.getDecoder().decode(r.m_b64Cert));
        assertEquals(-2001, new Svs2ClientHelper().cdbGetVerifyCert("0000000000000099").m_errno);
    }

    @Test
    public void loadBalancingAndServiceNotReachable() throws Exception {
        // A second stub with the same keys makes two servers in the list, so the four calls can
        // spread over both.
        BssServer second = BssServer.start(0, null, keys);
        try {
            RibbonTemplateTest.useServers("127.0.0.1:" + bss.getPort() + ",127.0.0.1:" + second.getPort());
            for (int i = 0; i < 4; i++) {
                assertEquals(0, T.signData(sign(StubKeys.RSA_ALIAS)).getIntValue("code"));
            }
            // After the second server stops, all six following calls must still succeed, so
            // requests are expected to end up at the remaining stub.
            second.stop();
            for (int i = 0; i < 6; i++) {
                assertEquals(0, T.signData(sign(StubKeys.RSA_ALIAS)).getIntValue("code"));
            }
            // With only the stopped server listed, BssTemplate returns null rather than a JSON
            // code, and Svs2ClientHelper reports errno 1211.
            RibbonTemplateTest.useServers("127.0.0.1:" + second.getPort());
            assertNull(T.signData(sign(StubKeys.RSA_ALIAS)));
            assertEquals(1211, new Svs2ClientHelper().cdbGetVerifyCert(StubKeys.RSA_ALIAS).m_errno);
        } finally {
            // Restores the single shared stub whatever the outcome.
            RibbonTemplateTest.useServers("127.0.0.1:" + bss.getPort());
        }
    }
}
