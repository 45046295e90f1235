/*
 * Stand-in server: one local program in place of everything the app reaches over the network
 * (Backendless, the app's backend, the stream hosts, the chat server with Stripe). It serves the
 * data files in stubs/server/data and computes each answer from them and from the request.
 * Start: java -cp target/test-classes standin.StandInServer   (after mvn test-compile)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    /** The address every setting of the app points at: this machine. */
    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = Integer.getInteger("standin.port", 8480);
    public static final int HTTPS_PORT = Integer.getInteger("standin.https.port", 8443);
    /** Key store of the HTTPS side, made by the build; the JVM that talks to it trusts it through javax.net.ssl.trustStore. */
    public static final String KEY_STORE = System.getProperty("standin.keystore", "target/standin.jks");
    public static final String KEY_STORE_PASSWORD = "standin";

    private static final String NOISE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private static StandInServer running;

    public final HttpServer http;
    public final HttpsServer https;
    private final Path data;

    private StandInServer(int httpPort, int httpsPort) throws Exception {
        data = Paths.get(System.getProperty("standin.data", "stubs/server/data"));
        // Both servers bind only the loopback address, so unlike the public services they replace,
        // nothing on another machine can reach them.
        http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress(HOST, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        http.setExecutor(Executors.newCachedThreadPool());
        https.setExecutor(Executors.newCachedThreadPool());
        Backend.register(this);
        TokenHosts.register(this);
        Events.register(this);
        Updates.register(this);
        Pages.register(this);
        ChatServer.register(this);
        http.start();
        https.start();
    }

    /** Starts the server once per JVM on the default ports; later calls return the running one. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) running = new StandInServer(HTTP_PORT, HTTPS_PORT);
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on " + base() + " and " + secureBase());
    }

    /** http://127.0.0.1:port/ : the base URL the settings row hands to the app. */
    public static String base() {
        return "http://" + HOST + ":" + HTTP_PORT + "/";
    }

    /** https://127.0.0.1:port/ : the chat server. */
    public static String secureBase() {
        return "https://" + HOST + ":" + HTTPS_PORT + "/";
    }

    /** A data file's text, with {base} and {secureBase} replaced by this server's addresses. */
    public String data(String name) throws IOException {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8)
                .replace("{base}", base()).replace("{secureBase}", secureBase());
    }

    public boolean hasData(String name) {
        return Files.exists(data.resolve(name));
    }

    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Parses a query string or a form body (a=1&b=2). */
    public static Map<String, String> form(String encoded) {
        Map<String, String> result = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return result;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    public static Map<String, String> query(HttpExchange exchange) {
        return form(exchange.getRequestURI().getRawQuery());
    }

    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Base64 of the text's UTF-8 bytes. */
    public static String base64(String plain) {
        return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    /** count letters picked from seed: the extra characters the app's decoders drop. */
    public static String noise(String seed, int count) {
        StringBuilder noise = new StringBuilder();
        for (int i = 0; i < count; i++) noise.append(NOISE.charAt(Math.floorMod(seed.hashCode() + i * 17, NOISE.length())));
        return noise.toString();
    }

    /** The digest of the text's UTF-8 bytes in lower-case hex. */
    public static String hash(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        File file = new File(KEY_STORE);
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(file.toPath())) {
            keyStore.load(in, KEY_STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEY_STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
