/*
 * Stand-in for the two servers the app calls and that cannot be had here: the middleware
 * (MMURLBuilder: brands, destinations, document types, jobs, uploads and their status; the FAQ,
 * terms and user-guide pages) and the admin portal (StyleManager.getAdminPortalUrl(): brand
 * packages and stylesheets), plus the OAuth endpoints the shared library's api/oauth calls.
 * JDK only (com.sun.net.httpserver); its data are plain files under stubs/server/data.
 * Started in-process by the tests (StubServer.start(port)) or standalone (main).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    public static final int DEFAULT_PORT = 8089;

    // The running server is kept in the system properties, so that every class loader of the JVM
    // (Robolectric gives each test sandbox its own) sees and can stop the same one.
    private static final String INSTANCE = "stubserver.instance";

    private StubServer() {
    }

    /** Port from the first argument, else the system property stubserver.port, else 8089. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", DEFAULT_PORT);
        start(port);
        System.out.println("stand-in server on http://localhost:" + port + " (data " + data() + ", uploads " + uploads() + ")");
    }

    /** Starts the server on the port unless one is running already. */
    public static synchronized void start(int port) throws IOException {
        if (System.getProperties().get(INSTANCE) != null) {
            return;
        }
        Catalogue catalogue = new Catalogue(data());
        HttpServer server = bind(port);
        server.createContext("/", new Middleware(catalogue, new Jobs(catalogue, uploads())));
        server.createContext("/portal/", new Portal(catalogue));
        server.createContext("/oauth", new OAuth(data()));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.getProperties().put(INSTANCE, server);
    }

    /** A port just given up by a stopped server may take a moment to be free again. */
    private static HttpServer bind(int port) throws IOException {
        for (int attempt = 1;; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (BindException e) {
                if (attempt == 20) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    public static synchronized void stop() {
        Object server = System.getProperties().remove(INSTANCE);
        if (server != null) {
            ((HttpServer) server).stop(0);
        }
    }

    /** The folder the uploads are stored in: system property stubserver.uploads, else a new temporary folder. */
    public static synchronized File uploads() throws IOException {
        if (System.getProperty("stubserver.uploads") == null) {
            System.setProperty("stubserver.uploads", Files.createTempDirectory("stubserver-uploads").toString());
        }
        return new File(System.getProperty("stubserver.uploads"));
    }

    static File data() {
        return new File(System.getProperty("stubserver.data", "stubs/server/data"));
    }

    // ----------------------------------------------------------------------------------------
    // small helpers the handlers share

    /** One answer: status, content type and body. */
    record Reply(int status, String contentType, byte[] body) {

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String contentType, String text) {
            return new Reply(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The middleware's envelope (GenericServerResonse): meta, error, result. */
    static Reply result(int status, Object result) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("meta", Map.of("status", status));
        body.put("error", null);
        body.put("result", result);
        return Reply.json(status, body);
    }

    static Reply error(int status, String message) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("meta", Map.of("status", status));
        body.put("error", Map.of("message", message));
        body.put("result", null);
        return Reply.json(status, body);
    }

    static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    /** name=value pairs of a query string or a form body; a name without '=' has the empty value. */
    static Map<String, String> form(String encoded) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** The path without its trailing slashes ("/api/v2.0/job/" is "/api/v2.0/job"). */
    static String path(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /** A value the app may send as missing: null, empty, or the text "null" a formatted null gives. */
    static boolean absent(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }
}
