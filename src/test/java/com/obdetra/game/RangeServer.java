/*
 * Serves a folder over HTTP on the loopback address for the download tests and for Start. Each
 * request maps its path under the root. A folder holding one file returns that file under a
 * Content-Disposition name, and a Range header returns the asked slice with status 206. Every
 * Range header is recorded in ranges so tests can count the requests.
 */
package com.obdetra.game;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A web server on this machine serving a folder, with Range requests honoured. A folder's URL
 * (ending in /) serves the one file in it as an attachment (Content-Disposition).
 */
public class RangeServer {
    /**
     * Filled on the server's thread and read on the test thread, hence the copy-on-write list.
     */
    public final List<String> ranges = new CopyOnWriteArrayList<String>();
    private final HttpServer server;
    private final File root;

    public RangeServer(File root, int port) throws IOException {
        this.root = root;
        // Port 0 takes a free port; url() reports the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        // Only a folder with exactly one entry is served this way; any other folder falls through
        // to the 404.
        if (file.isDirectory() && file.list().length == 1) {
            file = file.listFiles()[0];
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=" + file.getName());
        }
        if (!file.isFile()) {
            // A length of -1 sends no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            ranges.add(range);
            // "bytes=0-999" gives start 0 and end 999; the end is inclusive, so 1000 bytes are
            // sent with Content-Range "bytes 0-999/N".
            String[] bounds = range.substring("bytes=".length()).split("-");
            int start = Integer.parseInt(bounds[0]);
            int end = Integer.parseInt(bounds[1]);
            exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            body = Arrays.copyOfRange(body, start, end + 1);
            status = 206;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        } catch (IOException e) {
            // The client read only the headers.
        }
        exchange.close();
    }
}
