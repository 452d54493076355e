// Stand-in for the game's own server: host checks, lobby/update/official pages and a DNS-over-HTTPS resolver, over TLS.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Settings (system properties, read when used): stubserver.port (443), stubserver.keystore
 * (target/stub-server.jks), stubserver.password (changeit), stubserver.gameReportEnable (false),
 * stubserver.gameReportKey (""), stubserver.gameReportApi (""), stubserver.rejectHostChecks (false: the host
 * checks accept every well-formed request).
 */
public final class StubServer {
    private static HttpsServer server;

    private StubServer() {
    }

    public static synchronized int start() throws Exception {
        return start(Integer.getInteger("stubserver.port", 443));
    }

    /** Starts the server on the given port (0 = any free port) and returns the port it listens on. */
    public static synchronized int start(int port) throws Exception {
        if (server != null) return server.getAddress().getPort();
        char[] password = System.getProperty("stubserver.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "target/stub-server.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(tls));
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        s.createContext("/", StubServer::handle);
        s.start();
        server = s;
        return s.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 443));
        System.out.println("stub server listening on https://localhost:" + port + "/");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            boolean wellFormed = !new String(body, StandardCharsets.UTF_8).trim().isEmpty();
            String refusal = !wellFormed ? "{\"code\":10001,\"msg\":\"empty request\"}"
                    : Boolean.getBoolean("stubserver.rejectHostChecks") ? "{\"code\":10001,\"msg\":\"rejected\"}" : null;
            if (path.equals("/dns-query")) {
                dnsQuery(ex, method, body);
            } else if (method.equals("POST") && path.equals("/api/v/app/valid")) {
                send(ex, 200, "application/json", refusal == null ? "{\"code\":10000}" : refusal);
            } else if (method.equals("POST") && path.equals("/api/grape/callback/common/app/valid")) {
                send(ex, 200, "application/json", refusal != null ? refusal
                        : "{\"code\":10000,\"data\":{\"gameReportEnable\":" + Boolean.getBoolean("stubserver.gameReportEnable")
                        + ",\"gameReportKey\":" + quote(System.getProperty("stubserver.gameReportKey", ""))
                        + ",\"gameReportApi\":" + quote(System.getProperty("stubserver.gameReportApi", "")) + "}}");
            } else if (method.equals("GET") && (path.equals("/") || path.startsWith("/home/"))) {
                send(ex, 200, "text/html; charset=utf-8", page("Lobby",
                        "<h1>Lobby</h1><ul><li><a href=\"#\" onclick=\"AndroidJS.toGameWebview(location.origin+'/game/1')\">Game 1</a></li></ul>"
                                + "<script>window.AndroidJS&&AndroidJS.webLoadComplete&&AndroidJS.webLoadComplete()</script>"));
            } else if (method.equals("GET") && path.startsWith("/game/")) {
                send(ex, 200, "text/html; charset=utf-8", page("Game", "<h1>Game " + escape(path.substring(6)) + "</h1>"));
            } else if (method.equals("GET") && (path.equals("/update") || path.equals("/official") || path.equals("/contact"))) {
                send(ex, 200, "text/html; charset=utf-8", page(path.substring(1), "<h1>" + path.substring(1) + "</h1>"));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } finally {
            ex.close();
        }
    }

    /** RFC 8484: the DNS message comes as ?dns=base64url (GET) or as the body (POST application/dns-message). */
    private static void dnsQuery(HttpExchange ex, String method, byte[] body) throws IOException {
        // A POST body is read as a DNS message without checking its Content-Type, where RFC 8484
        // servers may refuse other media types with 415.
        byte[] query = body;
        if (method.equals("GET")) {
            String q = ex.getRequestURI().getRawQuery();
            query = null;
            for (String param : q == null ? new String[0] : q.split("&")) {
                if (param.startsWith("dns=")) query = Base64.getUrlDecoder().decode(param.substring(4));
            }
        }
        byte[] answer = query == null ? null : answerDns(query);
        if (answer == null) {
            send(ex, 400, "text/plain", "bad dns query");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/dns-message");
        ex.sendResponseHeaders(200, answer.length);
        ex.getResponseBody().write(answer);
    }

    /** Answers one A/AAAA question with the addresses the JVM resolves for the name; null when malformed. */
    static byte[] answerDns(byte[] query) {
        try {
            ByteBuffer in = ByteBuffer.wrap(query);
            short id = in.getShort();
            in.position(4);
            if (in.getShort() != 1) return null;
            in.position(12);
            StringBuilder name = new StringBuilder();
            for (int len = in.get() & 0xff; len != 0; len = in.get() & 0xff) {
                byte[] label = new byte[len];
                in.get(label);
                name.append(name.length() > 0 ? "." : "").append(new String(label, StandardCharsets.US_ASCII));
            }
            int type = in.getShort() & 0xffff;
            in.getShort();
            int questionEnd = in.position();

            List<byte[]> addresses = new ArrayList<>();
            int rcode = 0;
            try {
                // Only A (type 1) and AAAA (type 28) questions get records; any other type gets an
                // empty success answer, whereas a real DNS resolver would look that record type
                // up.
                for (InetAddress a : InetAddress.getAllByName(name.toString())) {
                    if ((type == 1 && a instanceof Inet4Address) || (type == 28 && a instanceof Inet6Address)) addresses.add(a.getAddress());
                }
            } catch (UnknownHostException e) {
                // Any lookup failure is reported as NXDOMAIN (rcode 3), though the JVM also throws
                // this when the name could not be checked at all, where a real resolver would
                // answer SERVFAIL.
                rcode = 3;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteBuffer header = ByteBuffer.allocate(12).putShort(id).putShort((short) (0x8180 | rcode))
                    .putShort((short) 1).putShort((short) addresses.size()).putShort((short) 0).putShort((short) 0);
            out.write(header.array());
            out.write(query, 12, questionEnd - 12);
            for (byte[] a : addresses) {
                // Every answer record carries a fixed 60-second TTL rather than the record's own
                // TTL, which a real resolver would pass on.
                out.write(ByteBuffer.allocate(12).putShort((short) 0xC00C).putShort((short) type).putShort((short) 1)
                        .putInt(60).putShort((short) a.length).array());
                out.write(a);
            }
            return out.toByteArray();
        } catch (RuntimeException | IOException e) {
            return null;
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body>" + content + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
