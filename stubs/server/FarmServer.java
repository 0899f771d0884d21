// Stand-in for the farm server, which cannot be reached here. It serves, over HTTPS with the
// self-signed key in the key store that javax.net.ssl.keyStore names, what the app calls:
//   GET  /app/ver.txt               the current app version, as the XML VersionCheck reads
//   POST /smlf_api_v_2_1/push/token  form sUserCell, sPushToken (EUC-KR): keeps the token
//   GET  /smlf_api_v_2_1/popup/log   sPushSeq, sCheckLog: keeps the popup's answer
// Start: java -Djavax.net.ssl.keyStore=FILE -Djavax.net.ssl.keyStorePassword=PW server.FarmServer PORT VERSION
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FarmServer {
    /** Push tokens under the phone number they were sent with. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Popup answers in arrival order: {sPushSeq, sCheckLog}. */
    public final List<String[]> popupLogs = new CopyOnWriteArrayList<>();

    private final String version;
    private final HttpsServer server;

    public FarmServer(int port, String version) throws Exception {
        this.version = version;
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/app/ver.txt", this::version);
        server.createContext("/smlf_api_v_2_1/push/token", this::token);
        server.createContext("/smlf_api_v_2_1/popup/log", this::popupLog);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void version(HttpExchange exchange) throws IOException {
        reply(exchange, 200, "<?xml version=\"1.0\" encoding=\"EUC-KR\"?><rows><result><sVer>"
                + version + "</sVer></result></rows>");
    }

    private void token(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "POST only");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), "EUC-KR");
        Map<String, String> form = parse(body, "EUC-KR");
        String cell = form.get("sUserCell");
        String token = form.get("sPushToken");
        if (cell == null || token == null) {
            reply(exchange, 400, "sUserCell and sPushToken needed");
            return;
        }
        tokens.put(cell, token);
        System.out.println("push token: " + cell + " -> " + token);
        reply(exchange, 200, "OK");
    }

    private void popupLog(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery(), "UTF-8");
        String seq = query.getOrDefault("sPushSeq", "");
        String log = query.getOrDefault("sCheckLog", "");
        popupLogs.add(new String[] {seq, log});
        System.out.println("popup log: " + seq + " " + log);
        reply(exchange, 200, "OK");
    }

    private static Map<String, String> parse(String form, String charset) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (form == null) {
            return values;
        }
        for (String pair : form.trim().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), charset),
                        URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes("EUC-KR");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=EUC-KR");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        new FarmServer(port, args[1]);
        System.out.println("farm server on https://localhost:" + port + ", app version " + args[1]);
    }
}
