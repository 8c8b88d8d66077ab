/*
 * Stand-in (not the real product) for the SVS REST ("bss") service: JSON POSTs to
 * [contextPath]/api/svs/bss/<op>, answered {"code":0,"message":"OK",<fields>} or
 * {"code":<error>,"message":...}; GET on any path answers 200 (the client's ping). The work is done
 * for real with BouncyCastle on the keys of StubKeys. Start: BssServer <port> [contextPath].
 */
package svsstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.crypto.Cipher;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BssServer {

    private final HttpServer server;
    public final StubKeys keys;
    private final String prefix;

    public BssServer(int port, String contextPath, StubKeys keys) throws IOException {
        this.keys = keys;
        this.prefix = (contextPath == null ? "" : contextPath) + "/api/svs/bss/";
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", this::exchange);
    }

    /** Starts a server on 127.0.0.1 (port 0: a free one) with the given keys. */
    public static BssServer start(int port, String contextPath, StubKeys keys) throws IOException {
        BssServer s = new BssServer(port, contextPath, keys);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        BssServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null,
                new StubKeys());
        System.out.println("SVS REST stand-in listening on 127.0.0.1:" + s.getPort() + s.prefix);
    }

    /** An error the service replies with. */
    static class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        JSONObject reply;
        int status = 200;
        if (!"POST".equals(ex.getRequestMethod())) {
            reply = new JSONObject();
        } else if (!ex.getRequestURI().getPath().startsWith(prefix)) {
            status = 404;
            reply = new JSONObject();
        } else {
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0;) {
                    body.write(b, 0, n);
                }
                reply = new JSONObject(true);
                reply.put("code", 0);
                reply.put("message", "OK");
                handle(ex.getRequestURI().getPath().substring(prefix.length()),
                        JSONObject.parseObject(new String(body.toByteArray(), StandardCharsets.UTF_8)), reply);
            } catch (Refused e) {
                reply = new JSONObject(true);
                reply.put("code", e.code);
                reply.put("message", e.getMessage());
            } catch (Exception e) {
                reply = new JSONObject(true);
                reply.put("code", -9999);
                reply.put("message", String.valueOf(e));
            }
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] b64(JSONObject req, String name) throws Refused {
        String v = req.getString(name);
        if (v == null || v.isEmpty()) {
            throw new Refused(SvsServer.BAD_REQUEST, name + " is empty");
        }
        try {
            return Base64.getMimeDecoder().decode(v);
        } catch (IllegalArgumentException e) {
            throw new Refused(SvsServer.BAD_REQUEST, name + " is not base64");
        }
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    /** The certificate named by certAlias, certDn or certHexSn. */
    private StubKeys.Entry entry(JSONObject req) throws Refused {
        StubKeys.Entry e = null;
        if (!isEmpty(req.getString("certAlias"))) {
            e = keys.byAlias(req.getString("certAlias"));
        } else if (!isEmpty(req.getString("certDn"))) {
            e = keys.byDn(req.getString("certDn"));
        } else if (!isEmpty(req.getString("certHexSn"))) {
            e = keys.byAlias(req.getString("certHexSn"));
        }
        if (e == null) {
            throw new Refused(SvsServer.NOT_FOUND, "certificate not found");
        }
        if (!isEmpty(req.getString("keyPin")) && !StubKeys.PIN.equals(req.getString("keyPin"))) {
            throw new Refused(SvsServer.BAD_PIN, "wrong PIN");
        }
        return e;
    }

    private StubKeys.Entry keyEntry(JSONObject req) throws Refused {
        StubKeys.Entry e = entry(req);
        if (e.key == null) {
            throw new Refused(SvsServer.NO_KEY, "no private key for " + e.alias);
        }
        return e;
    }

    /** The certificate to verify or encrypt with: b64Cert, else the named one. */
    private X509Certificate cert(JSONObject req) throws Exception {
        if (!isEmpty(req.getString("b64Cert"))) {
            return (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
                    .generateCertificate(new java.io.ByteArrayInputStream(b64(req, "b64Cert")));
        }
        return entry(req).cert;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void check(boolean ok, int code, String message) throws Refused {
        if (!ok) {
            throw new Refused(code, message);
        }
    }

    private void handle(String op, JSONObject req, JSONObject reply) throws Exception {
        String hash = isEmpty(req.getString("hashType")) ? null : req.getString("hashType");
        switch (op) {
        case "signData":
            reply.put("b64SignedData", b64(StubKeys.sign(keyEntry(req), b64(req, "b64OriginData"), hash, null)));
            break;
        case "verifySignedData":
            check(StubKeys.verify(cert(req), b64(req, "b64OriginData"), b64(req, "b64SignedData"), null),
                    SvsServer.BAD_SIG, "signature does not verify");
            break;
        case "signMessage":
        case "signMessageDetach":
            reply.put("b64SignedMessage", b64(StubKeys.p7Sign(keyEntry(req), b64(req, "b64OriginData"),
                    op.equals("signMessage"), false, hash, null)));
            break;
        case "verifySignedMessage":
        case "verifySignedMessageDetach": {
            byte[] ori = isEmpty(req.getString("b64OriginData")) ? null : b64(req, "b64OriginData");
            check(ori != null || op.equals("verifySignedMessage"), SvsServer.BAD_REQUEST, "b64OriginData is empty");
            int r = StubKeys.p7Verify(b64(req, "b64SignedMessage"), ori, null, null);
            check(r == 0, r, "signed message does not verify");
            break;
        }
        case "encryptData": {
            X509Certificate cert = cert(req);
            check(!(cert.getPublicKey() instanceof java.security.interfaces.ECPublicKey), SvsServer.ENCRYPT_FAILED,
                    "envelopes take RSA certificates");
            reply.put("b64EvpData", b64(StubKeys.envelope(cert, b64(req, "b64OriginData"))));
            break;
        }
        case "decryptData": {
            byte[] ori;
            try {
                ori = keys.openEnvelope(b64(req, "b64EvpData"));
            } catch (Refused e) {
                throw e;
            } catch (Exception e) {
                throw new Refused(SvsServer.DECRYPT_FAILED, "not an envelope");
            }
            check(ori != null, SvsServer.NOT_FOUND, "no key for the recipient");
            reply.put("b64OriginData", b64(ori));
            break;
        }
        case "rawEncrypt": {
            X509Certificate cert = cert(req);
            byte[] ori = b64(req, "b64OriginData");
            reply.put("b64EncData", b64(cert.getPublicKey() instanceof java.security.interfaces.ECPublicKey
                    ? StubKeys.sm2(true, cert.getPublicKey(), ori) : StubKeys.rsa(Cipher.ENCRYPT_MODE, cert.getPublicKey(), ori)));
            break;
        }
        case "rawDecrypt": {
            StubKeys.Entry e = keyEntry(req);
            try {
                reply.put("b64OriginData", b64(e.isSm2() ? StubKeys.sm2(false, e.key, b64(req, "b64EncData"))
                        : StubKeys.rsa(Cipher.DECRYPT_MODE, e.key, b64(req, "b64EncData"))));
            } catch (Refused r) {
                throw r;
            } catch (Exception x) {
                throw new Refused(SvsServer.DECRYPT_FAILED, "decryption failed");
            }
            break;
        }
        case "exportMyCert":
            reply.put("b64Cert", b64(keyEntry(req).cert.getEncoded()));
            break;
        case "exportAllowListCert":
            reply.put("b64Cert", b64(entry(req).cert.getEncoded()));
            break;
        default:
            throw new Refused(SvsServer.UNKNOWN_MSG, "unknown operation " + op);
        }
    }
}
