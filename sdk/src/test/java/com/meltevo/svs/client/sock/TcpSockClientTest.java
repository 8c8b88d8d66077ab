/*
 * Checks that TcpSockClient.sendAndRecv keeps reading until the whole reply has arrived instead of
 * returning the first segment. A ServerSocket on a free port plays the server in a second thread.
 * It reads the request once and writes the reply in two parts 300 ms apart.
 */
package com.meltevo.svs.client.sock;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class TcpSockClientTest {

    /** A server whose reply arrives in two parts, the second a moment after the first. */
    @Test
    public void replyInSeveralSegmentsIsReadWhole() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            Thread t = new Thread(() -> {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    // One read takes in the short request before replying.
                    in.read(new byte[1024]);
                    OutputStream out = s.getOutputStream();
                    out.write("<msg><error_no>0".getBytes());
                    out.flush();
                    // The pause makes the halves arrive separately; returning after the first
                    // would yield "<msg><error_no>0" and fail the assertion.
                    Thread.sleep(300);
                    out.write("</error_no></msg>".getBytes());
                    out.flush();
                    // The connection stays open another 300 ms after the closing tag is sent.
                    Thread.sleep(300);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            t.start();
            byte[] reply = new TcpSockClient("127.0.0.1", server.getLocalPort(), 5).sendAndRecv("<msg></msg>".getBytes());
            assertEquals("<msg><error_no>0</error_no></msg>", new String(reply));
            // join waits for the server thread to finish before try-with-resources closes the
            // ServerSocket.
            t.join();
        }
    }
}
