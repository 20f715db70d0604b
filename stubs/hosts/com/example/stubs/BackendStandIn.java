// Stand-in for the app's backend at https://stickers.example (not reachable here), for runs and
// tests: serves the packs and files that stubs/hosts/backend ships, and counts downloads and users.
// The app's URLs stay: the test JVM's hosts file points stickers.example at 127.0.0.1, and its
// trust store holds this server's certificate (both made by build-android.sh).
package com.example.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStandIn {
    private static final File DATA = new File("stubs/hosts/backend");
    private static final Map<String, Integer> downloads = new ConcurrentHashMap<>();
    private static final AtomicInteger users = new AtomicInteger();
    private static final Set<String> drops = ConcurrentHashMap.newKeySet();
    private static HttpsServer server;

    /** Starts serving on 127.0.0.1:443, with no downloads and no users counted yet, and no drops. */
    public static synchronized void start() throws Exception {
        downloads.clear();
        users.set(0);
        drops.clear();
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", BackendStandIn::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The next answer for this path breaks off halfway, as when the network drops. */
    public static void dropNext(String path) {
        drops.add(path);
    }

    public static int downloads(String identifier) {
        return downloads.getOrDefault(identifier, 0);
    }

    public static int users() {
        return users.get();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
        int status = 200;
        try {
            JSONArray packs = new JSONArray(new String(Files.readAllBytes(new File(DATA, "packs.json").toPath()), StandardCharsets.UTF_8));
            File file = new File(DATA, path.replaceFirst("^/sticker_assets/tamil/", ""));
            if (path.equals("/api/v4/getstickerpacks.php")) {
                for (int i = 0; i < packs.length(); i++) {
                    JSONObject pack = packs.getJSONObject(i);
                    pack.put("downloads", downloads(pack.getString("identifier")));
                }
                body = new JSONObject().put("result", packs).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/api/v4/downloads.php") && exchange.getRequestMethod().equals("POST")) {
                String id = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getString("id");
                if (packs.toString().contains("\"identifier\":\"" + id + "\"")) {
                    downloads.merge(id, 1, Integer::sum);
                } else {
                    status = 404;
                }
            } else if (path.equals("/api/v4/iambetauser.php")) {
                users.incrementAndGet();
            } else if (path.startsWith("/sticker_assets/tamil/") && file.isFile()
                    && file.getCanonicalPath().startsWith(DATA.getCanonicalPath() + File.separator)) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
            }
        } catch (Exception e) {
            status = 400;
        }
        if (drops.remove(path)) {
            exchange.sendResponseHeaders(status, 0);
            exchange.getResponseBody().write(body, 0, body.length / 2);
            exchange.getResponseBody().flush();
            throw new IOException("dropped");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
