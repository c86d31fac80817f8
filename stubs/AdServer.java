/*
 * Stand-in for the vendor's ad server, which can't be had here. Not the real server: a small
 * HTTP server, run with the JDK's source launcher, that answers the plugin's requests so that
 * its code runs. The plugin reaches it through the HTTP proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT); the URLs in the code stay as written.
 *
 *   java stubs/AdServer.java PORT ADS_DIR FILES_DIR
 *
 * GET /gg/list?channel=C&package_name=P answers {"success":true,"data":"<coded>"}, where <coded>
 * is ADS_DIR/C.json coded with DES and Base64 under the key the calling code uses for the
 * request's host, or {"success":false} when there is no such file. GET /files/NAME serves
 * FILES_DIR/NAME (the ad's icon and APK). Each request is printed on a line of its own.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class AdServer {
    /** The DES key each calling host's code decodes with: TVPluginManager's, PluginService's. */
    static final Map<String, String> KEYS = Map.of(
            "service.vendor.example", "YOUR_DES_KEY",
            "service.tvplugin.example", "YOUR_KEY");

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path ads = Paths.get(args[1]);
        Path files = Paths.get(args[2]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getRawQuery();
                System.out.println(exchange.getRequestMethod() + " " + host + " " + path
                        + (query == null ? "" : "?" + query));
                if (path.equals("/gg/list")) {
                    String channel = query(exchange, "channel");
                    Path ad = ads.resolve(channel + ".json");
                    String body = "{\"success\":false}";
                    if (channel.matches("[\\w-]+") && Files.isRegularFile(ad) && KEYS.containsKey(host)) {
                        body = "{\"success\":true,\"data\":\"" + encode(KEYS.get(host), Files.readString(ad)) + "\"}";
                    }
                    send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
                } else {
                    Path file = files.resolve(path.replaceFirst("^/files/", "")).normalize();
                    if (path.startsWith("/files/") && file.startsWith(files) && Files.isRegularFile(file)) {
                        exchange.sendResponseHeaders(200, Files.size(file));
                        try (OutputStream os = exchange.getResponseBody()) {
                            Files.copy(file, os);
                        }
                    } else {
                        send(exchange, 404, new byte[0]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                exchange.close();
            }
        });
        server.start();
        System.out.println("listening on 127.0.0.1:" + port);
    }

    static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) {
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    static String encode(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
