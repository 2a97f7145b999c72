/*
 * Stand-in for the club's API server, which cannot be had here. A small HTTP server on the JDK's
 * HttpServer that answers the requests the app sends (POST <base>/api/[<version>/]<request number>
 * with a JSON object of params), from the data file beside it (data.json), and keeps what the app
 * writes in memory. See README, "Stand-ins".
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    public static final String DATA_FILE = "stubs/apiserver/data.json";

    private final JSONObject data;
    private final AtomicInteger sessions = new AtomicInteger(1000);
    private HttpServer server;

    public ApiServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    /**
     * Starts on 127.0.0.1 at the given port (0: any free port) and returns the base address that
     * the app's server setting takes, e.g. "http://127.0.0.1:8080/".
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::exchange);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath();
            int request = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            String body = read(exchange.getRequestBody());
            JSONObject params = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            synchronized (this) {
                reply = answer(request, params);
            }
        } catch (Exception e) {
            reply = new JSONObject();
            try {
                reply.put("Status", 500).put("msg", String.valueOf(e));
            } catch (JSONException ignored) {
            }
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    JSONObject answer(int request, JSONObject params) throws JSONException {
        switch (request) {
            case 43:
                return versionCheck();
            case 98:
                return regulamento(params.optString("t"));
            case 140:
                return ok().put("Object", new JSONObject().put("itens", data.getJSONArray("documentos")));
            default:
                return new JSONObject().put("Status", 404).put("msg", "Requisição desconhecida: " + request);
        }
    }

    /** 43: the version check opens a new session. */
    private JSONObject versionCheck() throws JSONException {
        JSONObject version = data.getJSONObject("versao");
        return ok().put("Message", version.getString("Message"))
                .put("url", version.getString("url"))
                .put("rv", version.getDouble("rv"))
                .put("api", version.getString("api"))
                .put("sId", sessions.incrementAndGet())
                .put("regulamento", data.getJSONObject("regulamentos").getString(version.getString("regulamento")));
    }

    /** 98: the terms text of type t. */
    private JSONObject regulamento(String type) throws JSONException {
        JSONObject texts = data.getJSONObject("regulamentos");
        if (!texts.has(type)) {
            return new JSONObject().put("Status", 202).put("msg", "Documento não encontrado");
        }
        return ok().put("Object", new JSONObject()
                .put("version", Integer.parseInt(type))
                .put("documentacao", texts.getString(type)));
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("Status", 200);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
