/*
 * Stand-in for the seven feed sites and the pages and pictures their feeds link to (stubs/, see
 * README): a small HTTP server on 127.0.0.1 serving the files under stubs/sites/<host>/<path>.
 * The app reaches it as an HTTP proxy (the JVM's http.proxyHost / http.proxyPort), so FeedConfig's
 * URLs stay as written. The query is ignored, a path ending in / serves that folder's "index"
 * file, and a missing file answers 404. One server serves the whole JVM: a client's pooled
 * connections stay valid.
 */
package stubsites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class FeedSitesServer {
    private static FeedSitesServer running;

    private final HttpServer server;
    private final Path root;

    private FeedSitesServer(Path root) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Serves stubs/sites, if not yet served, and makes it the JVM's HTTP proxy. */
    public static synchronized void useAsProxy() throws IOException {
        if (running == null) {
            running = new FeedSitesServer(Paths.get("stubs", "sites"));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.server.getAddress().getPort()));
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath().endsWith("/") ? uri.getPath() + "index" : uri.getPath();
        Path file = root.resolve(host + path).normalize();
        byte[] body;
        if (file.startsWith(root) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", contentType(file, body));
            exchange.sendResponseHeaders(200, body.length);
        } else {
            body = ("Not found: " + uri).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Real sites send their own content type; this server picks one from the file name and the
     * first five bytes: .png gives image/png, a leading "<?xml" gives RSS, and anything else gives
     * HTML.
     */
    private static String contentType(Path file, byte[] body) {
        if (file.toString().endsWith(".png")) {
            return "image/png";
        }
        String start = new String(body, 0, Math.min(body.length, 5), StandardCharsets.UTF_8);
        return (start.equals("<?xml") ? "application/rss+xml" : "text/html") + "; charset=utf-8";
    }
}
