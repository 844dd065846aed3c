// Stand-in for a Freebox (a device, which is not rebuilt here) and for the channel host: a small
// HTTP server on 127.0.0.1 port 80, reached through stubs/hosts. It answers the remote-control,
// model-probe and channel-list requests the app sends and records, in order, the keys sent with
// the box's code. By hand, as root, from the project's folder after `mvn test-compile`:
//   java -cp target/test-classes com.elvelia.tv.standin.FreeboxStandIn CODE [v5]
package com.elvelia.tv.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FreeboxStandIn {

    private final String code;
    private final boolean v5;
    private final List<String> keys = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** A V6 answers the model probe with 200, a V5 with a 3xx that the app's client does not follow. */
    public FreeboxStandIn(String code, boolean v5) {
        this.code = code;
        this.v5 = v5;
    }

    public FreeboxStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", this::answer);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The keys received with the box's code, in the order they came. */
    public List<String> keys() {
        return keys;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int status;
        byte[] body = null;
        if (path.equals("/pub/remote_control")) {
            if (!code.equals(query.get("code"))) {
                status = 403;
            } else if (!query.containsKey("key")) {
                status = 400;
            } else {
                keys.add(query.get("key"));
                status = 200;
            }
        } else if (query.containsKey("api_version")) {
            status = v5 ? 300 : 200;
        } else if (path.equals("/com.elvelia.tv.view/chaine.json")) {
            body = Files.readAllBytes(Paths.get("stubs", "chaine.json"));
            status = 200;
        } else {
            status = 404;
        }
        if (body == null) {
            body = String.valueOf(status).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        new FreeboxStandIn(args[0], args.length > 1 && args[1].equals("v5")).start();
        System.out.println("Freebox stand-in on 127.0.0.1:80, code " + args[0]);
    }
}
