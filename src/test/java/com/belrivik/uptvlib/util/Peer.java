/*
 * Serves a single HTTP exchange on a free loopback port. The constructor starts a daemon thread
 * that accepts one connection and stores the request text. It then writes the fixed status,
 * content type and body with a matching Content-Length. Tests build the address with url(), make
 * their call, then read request(); close() frees the port.
 */
package com.belrivik.uptvlib.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A one-shot HTTP peer for the tests: keeps the request it gets and gives the answer it was told. */
final class Peer implements Closeable {
    private final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    /**
     * volatile because the serving thread writes it and the test thread reads it.
     */
    private volatile String request;

    Peer(String status, String type, String body) throws IOException {
        Thread thread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                request = read(socket.getInputStream());
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                // A failed exchange leaves the exception text in place of the request, so an
                // assertion on it shows what went wrong.
                request = e.toString();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    String request() {
        return request;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        // ISO-8859-1 maps each byte to one character, so the header is rebuilt byte for byte while
        // waiting for the blank line that ends it.
        while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
            head.write(in.read());
        }
        String text = head.toString(StandardCharsets.ISO_8859_1);
        Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(text);
        // The body length comes from a case-insensitive Content-Length header; with none, the body
        // is taken as empty.
        byte[] body = in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0);
        return text + new String(body, StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
