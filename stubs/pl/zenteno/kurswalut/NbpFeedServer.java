package pl.zenteno.kurswalut;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the bank's feed server (no machine here reaches it): serves the files under a
 * folder (stubs/feeds) by request path on 127.0.0.1, and points the http.proxyHost/http.proxyPort
 * setting at itself, so the app's own http://rss.nbp.pl/... addresses reach it. A path with no
 * file answers 404.
 */
public final class NbpFeedServer {
    private static HttpServer server;

    public static synchronized void start(File root) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                File file = new File(root, exchange.getRequestURI().getPath());
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }
}
