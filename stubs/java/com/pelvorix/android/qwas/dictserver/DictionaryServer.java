// Stand-in for the remote dictionary download server, which is not available here: a local HTTP
// server on 127.0.0.1 that serves GET /<lang>.dict from files <dir>/<lang>.dict.
package com.pelvorix.android.qwas.dictserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DictionaryServer {
    private final File dir;
    private final HttpServer server;

    /** Starts serving dir on a free port. */
    public DictionaryServer(File dir) {
        this(dir, 0);
    }

    private DictionaryServer(File dir, int port) {
        this.dir = dir;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public static DictionaryServer start(File dir) throws IOException {
        try {
            return new DictionaryServer(dir);
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        File f = new File(dir, name);
        boolean ok = "GET".equals(ex.getRequestMethod()) && name.matches("[A-Za-z_-]+\\.dict") && f.isFile();
        byte[] body = ok ? Files.readAllBytes(f.toPath()) : "not found\n".getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", ok ? "application/octet-stream" : "text/plain");
        ex.sendResponseHeaders(ok ? 200 : 404, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/dict");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        System.out.println("Serving " + dir + " at " + new DictionaryServer(dir, port).baseUrl());
    }
}
