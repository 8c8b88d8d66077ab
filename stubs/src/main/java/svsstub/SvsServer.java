/*
 * Stand-in (not the real product) for the SVS signature-verification server, a network appliance:
 * XML messages over TCP, each ending with </msg>, answered on the same connection. Message
 * version 2 (base64 cert_id) and version 1 (raw cert_id) are told apart by <version>. The work is
 * done for real with BouncyCastle on the keys of StubKeys. Start: SvsServer <port>.
 */
package svsstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

public class SvsServer implements Runnable {

    private final ServerSocket server;
    public final StubKeys keys;

    public SvsServer(int port, StubKeys keys) throws IOException {
        this.keys = keys;
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts a server on 127.0.0.1 (port 0: a free one) in a background thread. */
    public static SvsServer start(int port) throws Exception {
        return start(port, new StubKeys());
    }

    /** The same, on the given keys (shared with a REST stand-in). */
    public static SvsServer start(int port, StubKeys keys) throws Exception {
        SvsServer s = new SvsServer(port, keys);
        Thread t = new Thread(s, "svs-stub");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        SvsServer s = new SvsServer(args.length > 0 ? Integer.parseInt(args[0]) : 5000, new StubKeys());
        System.out.println("SVS stand-in listening on 127.0.0.1:" + s.getPort());
        s.run();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket sock = server.accept();
                Thread t = new Thread(() -> serve(sock), "svs-stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads requests up to </msg> and answers each, until the client closes. */
    private void serve(Socket sock) {
        try (Socket s = sock; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0;) {
                buf.write(b, 0, n);
                String text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
                int end;
                while ((end = text.indexOf("</msg>")) >= 0) {
                    String req = text.substring(0, end + 6);
                    text = text.substring(end + 6);
                    out.write(handle(req).getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
                buf.reset();
                buf.write(text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException ignored) {
        }
    }

    /** An error the server replies with. */
    static class Refused extends Exception {
        final int errno;

        Refused(int errno) {
            this.errno = errno;
        }
    }

    static final int BAD_REQUEST = -1001, UNKNOWN_MSG = -1002, NOT_FOUND = -2001, NO_KEY = -2002, BAD_PIN = -2003,
            BAD_CERT = -2004, BAD_SIG = -3001, ENCRYPT_FAILED = -4001, DECRYPT_FAILED = -4002;

    /** One request. */
    class Request {
        final String text;
        final int msgId;
        final boolean v1;
        final StringBuilder reply = new StringBuilder();
        String msgType = "1";

        Request(String text) {
            this.text = text;
            this.msgId = Integer.parseInt(field("msg_id").trim());
            this.v1 = "1".equals(field("version"));
        }

        String field(String name) {
            int b = text.indexOf("<" + name + ">");
            if (b < 0) {
                return null;
            }
            b += name.length() + 2;
            int e = text.indexOf("</" + name + ">", b);
            return e < 0 ? null : text.substring(b, e);
        }

        byte[] b64(String name) throws Refused {
            String v = field(name);
            if (v == null) {
                throw new Refused(BAD_REQUEST);
            }
            try {
                return Base64.getDecoder().decode(v.replaceAll("\\s", ""));
            } catch (IllegalArgumentException e) {
                throw new Refused(BAD_REQUEST);
            }
        }

        byte[] b64Opt(String name) throws Refused {
            return field(name) == null ? null : b64(name);
        }

        /** The key named by cert_id, CERT_DN or cert_sn; the default one when none is named. */
        StubKeys.Entry entry(StubKeys.Entry byDefault) throws Refused {
            StubKeys.Entry e = byDefault;
            String id = field("cert_id");
            if (id != null) {
                e = keys.byAlias(id);
                if (e == null) { // a version 2 request sends it in base64, a version 1 request as it is
                    try {
                        e = keys.byAlias(text(b64("cert_id")));
                    } catch (Refused ignored) {
                    }
                }
            } else if (field("CERT_DN") != null) {
                e = keys.byDn(text(b64("CERT_DN")));
            } else if (field("cert_sn") != null) {
                e = keys.byAlias(field("cert_sn"));
                if (e == null) {
                    try {
                        e = keys.bySerial(new BigInteger(field("cert_sn").trim()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            if (e == null) {
                throw new Refused(NOT_FOUND);
            }
            String pin = field("passwd");
            if (pin != null && !StubKeys.PIN.equals(pin)) {
                throw new Refused(BAD_PIN);
            }
            return e;
        }

        StubKeys.Entry keyEntry(StubKeys.Entry byDefault) throws Refused {
            StubKeys.Entry e = entry(byDefault);
            if (e.key == null) {
                throw new Refused(NO_KEY);
            }
            return e;
        }

        X509Certificate cert() throws Refused {
            try {
                return (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
                        .generateCertificate(new java.io.ByteArrayInputStream(b64("b64_cert")));
            } catch (java.security.GeneralSecurityException e) {
                throw new Refused(BAD_CERT);
            }
        }

        void put(String name, String value) {
            reply.append('<').append(name).append('>').append(value).append("</").append(name).append('>');
        }

        void putB64(String name, byte[] value) {
            put(name, Base64.getEncoder().encodeToString(value));
        }

        void putCert(StubKeys.Entry e) throws Exception {
            putB64("b64_cert", e.cert.getEncoded());
        }

        void check(boolean ok, int errno) throws Refused {
            if (!ok) {
                throw new Refused(errno);
            }
        }
    }

    static String text(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    /** Answers one request. */
    String handle(String text) {
        Request r;
        try {
            r = new Request(text);
        } catch (RuntimeException e) {
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?><msg><msg_head><msg_type>1</msg_type></msg_head>"
                    + "<msg_body><error_no>" + BAD_REQUEST + "</error_no></msg_body></msg>";
        }
        int errno = 0;
        try {
            dispatch(r);
        } catch (Refused e) {
            errno = e.errno;
        } catch (Exception e) {
            errno = -9999;
        }
        String head = "<?xml version=\"1.0\" encoding=\"" + (r.v1 ? "gb2312" : "utf-8") + "\"?><msg><msg_head><msg_type>"
                + r.msgType + "</msg_type><msg_id>" + r.msgId + "</msg_id><msg_sn>0</msg_sn><version>"
                + (r.v1 ? 1 : 2) + "</version></msg_head><msg_body><error_no>" + errno + "</error_no>";
        return head + (errno == 0 ? r.reply : "") + "</msg_body></msg>";
    }

    private void dispatch(Request r) throws Exception {
        String alg = r.field("alg_digest");
        switch (r.msgId) {
        case 1000: // certificate check against the stand-in's CA
            r.check(checkCert(r.cert()), BAD_CERT);
            break;
        case 1001:
        case 1002: // raw signature with b64_cert (or the named key)
        case 1201: {
            X509Certificate cert = r.field("b64_cert") != null ? r.cert() : r.entry(keys.rsa).cert;
            byte[] data = r.b64("origin_data");
            byte[] sig = r.b64("signed_data");
            if ("3".equals(r.field("sign_type"))) {
                // the version 1 padding check (verifySign_NXY): the block is returned, its DigestInfo must match
                byte[] block = StubKeys.rawBlock(cert, sig);
                byte[] di = new org.bouncycastle.asn1.x509.DigestInfo(StubKeys.digestAlgId("SHA1"),
                        MessageDigest.getInstance("SHA-1").digest(data)).getEncoded("DER");
                r.check(MessageDigest.isEqual(di, java.util.Arrays.copyOfRange(block, block.length - di.length,
                        block.length)), BAD_SIG);
                r.putB64("padding_data", block);
            } else {
                r.check(StubKeys.verify(cert, data, sig, null), BAD_SIG);
            }
            break;
        }
        case 1005: // attached PKCS#7
        case 1205:
        case 1526: {
            StubKeys.Entry e = r.keyEntry(r.msgId == 1205 ? keys.sm2 : keys.rsa);
            r.putB64("signed_data", StubKeys.p7Sign(e, r.b64("origin_data"), true, false, alg, null));
            r.putCert(e);
            break;
        }
        case 1006:
        case 1206:
        case 1527:
        case 1823: // PKCS#7 over its content or the given data
            p7(r, r.b64Opt("origin_data"), null);
            break;
        case 1007: // raw signature
        case 1207:
        case 1500:
        case 1828: {
            StubKeys.Entry e = r.keyEntry(r.msgId == 1207 ? keys.sm2 : keys.rsa);
            r.putB64("signed_data", StubKeys.sign(e, r.b64("origin_data"), alg, r.b64Opt("userid")));
            r.putCert(e);
            break;
        }
        case 1030: { // private-key encryption (PKCS#1 type 1)
            StubKeys.Entry e = r.keyEntry(keys.rsa);
            java.security.Signature s = java.security.Signature.getInstance("NONEwithRSA", "BC");
            s.initSign(e.key);
            s.update(r.b64("origin_data"));
            r.putB64("dest_data", s.sign());
            break;
        }
        case 1031: // private-key decryption
            try {
                r.putB64("dest_data", StubKeys.rsa(Cipher.DECRYPT_MODE, r.keyEntry(keys.rsa).key, r.b64("origin_data")));
            } catch (Refused e) {
                throw e;
            } catch (Exception e) { // bad padding, or a cipher text too large for the key
                throw new Refused(DECRYPT_FAILED);
            }
            break;
        case 1040: // detached PKCS#7 over the digest the client computed
        case 1502:
        case 1570:
        case 1826: {
            StubKeys.Entry e = r.keyEntry(keys.rsa);
            byte[] hash = r.msgId == 1826 ? r.b64("origin_data_hash") : r.b64("origin_data");
            String digest = alg != null ? alg : e.isSm2() ? "SM3" : hashAlg(hash);
            r.putB64("signed_data", StubKeys.p7Sign(e, null, false, false, digest, hash));
            r.putCert(e);
            break;
        }
        case 1041:
        case 1571: // detached PKCS#7 against a given digest
            p7(r, null, r.b64("origin_data"));
            break;
        case 1042:
        case 1209:
        case 1505:
        case 1506: // detached PKCS#7 over the data
            r.check(r.field("origin_data") != null, StubKeys.P7_MISMATCH);
            p7(r, r.b64("origin_data"), null);
            break;
        case 1825: { // detached, signed by the named certificate
            StubKeys.Entry e = r.entry(null);
            X509Certificate signer = StubKeys.p7Signer(r.b64("signed_data"));
            r.check(signer == null || signer.equals(e.cert), BAD_SIG);
            p7(r, r.b64("origin_data"), null, e.cert);
            break;
        }
        case 1208:
        case 1504:
        case 1822:
        case 1824: { // PKCS#7 over the data: 1208/1504 detached, 1822/1824 with signed attributes
            StubKeys.Entry e = r.keyEntry(r.msgId == 1208 ? keys.sm2 : keys.rsa);
            r.putB64("signed_data", StubKeys.p7Sign(e, r.b64("origin_data"), r.msgId == 1822, r.msgId >= 1822, alg, null));
            r.putCert(e);
            break;
        }
        case 1501:
        case 1827:
        case 1829: { // raw signature (or a PKCS#7) with the named certificate
            StubKeys.Entry e = r.entry(keys.rsa);
            byte[] sig = r.b64("signed_data");
            if (r.msgId == 1827) {
                byte[] hash = r.b64("origin_data_hash");
                int p7 = StubKeys.p7Verify(sig, null, hash, e.cert);
                r.check(p7 == 0 || (p7 == StubKeys.P7_NOT_P7 && StubKeys.verifyDigest(e.cert, hash, sig)), BAD_SIG);
            } else {
                byte[] data = r.b64("origin_data");
                int p7 = StubKeys.p7Verify(sig, data, null, e.cert);
                r.check(p7 == 0 || (p7 == StubKeys.P7_NOT_P7 && StubKeys.verify(e.cert, data, sig, r.b64Opt("userid"))),
                        BAD_SIG);
            }
            r.putCert(e);
            break;
        }
        case 1510: // IBPS: does the certificate exist (the answer is msg_type)
            r.msgType = keys.byDn(text(r.b64("CERT_DN"))) != null ? "1" : "0";
            break;
        case 1511:
        case 1551:
        case 1552:
        case 1553: { // certificate lists: DNs (b64) or aliases
            String max = r.field("MAX_CERT_Count");
            List<StubKeys.Entry> list = keys.list(r.msgId == 1551 || r.msgId == 1553);
            int n = Math.min(list.size(), max == null ? 256 : Integer.parseInt(max.trim()));
            r.put("DN_Count", String.valueOf(n));
            for (int i = 0; i < n; i++) {
                boolean alias = r.msgId == 1552 || r.msgId == 1553;
                r.put("dn" + (i + 1), alias ? list.get(i).alias
                        : Base64.getEncoder().encodeToString(list.get(i).dn().getBytes(StandardCharsets.UTF_8)));
            }
            break;
        }
        case 1512: { // IBPS: upload a certificate
            X509Certificate cert = r.cert();
            r.check(keys.byAlias(cert.getSerialNumber().toString(16)) == null, BAD_REQUEST);
            keys.add(cert, null);
            break;
        }
        case 1513: // IBPS: download
        case 1554: // the certificate of a key
            r.putCert(r.entry(null));
            break;
        case 1514: { // IBPS: delete an uploaded certificate
            StubKeys.Entry e = r.entry(null);
            r.check(e.key == null && e != keys.ca, BAD_REQUEST);
            keys.remove(e);
            break;
        }
        case 1521: { // envelope for the named certificate
            StubKeys.Entry e = r.entry(null);
            r.check(!e.isSm2(), ENCRYPT_FAILED);
            r.putB64("evp_data", StubKeys.envelope(e.cert, r.b64("origin_data")));
            break;
        }
        case 1522: { // open an envelope
            byte[] ori;
            try {
                ori = keys.openEnvelope(r.b64("evp_data"));
            } catch (Exception e) {
                throw new Refused(DECRYPT_FAILED);
            }
            r.check(ori != null, NOT_FOUND);
            r.putB64("origin_data", ori);
            break;
        }
        case 1531: { // public-key encryption
            StubKeys.Entry e = r.entry(null);
            r.check(!e.isSm2(), ENCRYPT_FAILED);
            r.putB64("cipher_data", StubKeys.rsa(Cipher.ENCRYPT_MODE, e.cert.getPublicKey(), r.b64("origin_data")));
            r.putCert(e);
            break;
        }
        case 1533: // private-key decryption, by cert_id or cert_sn
            try {
                r.putB64("origin_data", StubKeys.rsa(Cipher.DECRYPT_MODE, r.keyEntry(null).key, r.b64("cipher_data")));
            } catch (Refused e) {
                throw e;
            } catch (Exception e) { // bad padding, or a cipher text too large for the key
                throw new Refused(DECRYPT_FAILED);
            }
            break;
        default:
            throw new Refused(UNKNOWN_MSG);
        }
    }

    private void p7(Request r, byte[] content, byte[] hash) throws Exception {
        p7(r, content, hash, null);
    }

    private void p7(Request r, byte[] content, byte[] hash, X509Certificate fallback) throws Exception {
        r.check(StubKeys.p7Verify(r.b64("signed_data"), content, hash, fallback) == 0, BAD_SIG);
    }

    /** The digest a hash was made with, from its length. */
    private static String hashAlg(byte[] hash) {
        switch (hash.length) {
        case 16:
            return "MD5";
        case 32:
            return "SHA256";
        case 64:
            return "SHA512";
        default:
            return "SHA1";
        }
    }

    /** Within its validity and issued by the stand-in's CA (or the CA itself). */
    private boolean checkCert(X509Certificate cert) {
        try {
            cert.checkValidity();
            cert.verify(keys.ca.cert.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
