/*
 * Local replacement for every server the app calls: the app's own backend (hosts *.example), the
 * translation services and the OCR service. It is one HTTPS server on 127.0.0.1:443 (address and
 * port can be set with -Dlocalserver.address and -Dlocalserver.port); stubs/hosts
 * maps the host names to this machine and the build makes its certificate (see pom.xml). Each
 * *Api class adds the endpoints of one area; state lives in memory, seed data in stubs/server/data.
 * Tests start and stop it in-process; main() runs it on its own. What a person would otherwise
 * receive (a verification code, say) is printed to the console.
 */
package localserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Picks a route by the request's normalized path alone, whatever the HTTP method; the *Api
 * constructors register the routes. An unregistered path gets 404, and any exception from a route
 * gets 500 with an empty body. All state the routes keep lives in memory in this object, so a new
 * LocalServer starts again from the seed data.
 */
public class LocalServer {

    public static final Gson GSON = new Gson();

    /** A request as the routes see it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON, read into the given type. */
        public <T> T json(Class<T> type) {
            return GSON.fromJson(text(), type);
        }
    }

    /** A reply: status, content type and body. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object value) {
            return new Reply(200, "application/json; charset=UTF-8",
                    GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String contentType, String text) {
            return new Reply(200, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status) {
            return new Reply(status, "text/plain", new byte[0]);
        }
    }

    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    private final Map<String, Route> routes = new HashMap<>();
    public final Lexicon lexicon = new Lexicon();
    public final Accounts accounts = new Accounts();
    private HttpsServer server;
    private ExecutorService executor;

    public LocalServer() {
        new TranslateApi(this).register();
        new DictionaryApi(this).register();
        new AccountApi(this).register();
        new ScanApi(this).register();
        new MineApi(this).register();
        new AiApi(this).register();
        new DiscoverApi(this).register();
    }

    public void route(String path, Route route) {
        routes.put(normalize(path), route);
    }

    private static String normalize(String path) {
        String p = path.replaceAll("/+", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    public static void log(String line) {
        System.out.println("[local server] " + line);
    }

    public LocalServer start() throws Exception {
        int port = Integer.getInteger("localserver.port", 443);
        InetAddress address = InetAddress.getByName(System.getProperty("localserver.address", "127.0.0.1"));
        server = HttpsServer.create(new InetSocketAddress(address, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "localserver".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("localserver.keystore", "target/localserver.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = normalize(exchange.getRequestURI().getPath());
            Request request = new Request(exchange.getRequestMethod(), path,
                    parseQuery(exchange.getRequestURI().getRawQuery()), readAll(exchange.getRequestBody()));
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
            Route route = routes.get(path);
            reply = route == null ? Reply.status(404) : route.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                query.put(key, value);
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        new LocalServer().start();
        log("listening on 127.0.0.1:" + Integer.getInteger("localserver.port", 443));
    }
}
