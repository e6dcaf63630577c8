/*
 * Stand-in for the servers the app talks to, which cannot be had here: one HTTP server on
 * 127.0.0.1 that serves the web services (WebServices), the Draretra sync server (SyncServer)
 * and the CSCS card service (CardService) from one ServerDatabase. The port is the setting
 * standin.port (0: any free one).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StandInServer {
    public final ServerDatabase data;
    private final HttpServer http;

    public StandInServer(File folder) throws Exception {
        data = new ServerDatabase(folder);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.port", 0)), 0);
        new WebServices(data).register(http);
        new SyncServer(data).register(http);
        new CardService(data).register(http);
        http.start();
    }

    /** The web services' base URL, for app.xml's WebServiceURL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        data.db.close();
    }

    static JSONObject readJson(HttpExchange exchange) throws Exception {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    static void respond(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
