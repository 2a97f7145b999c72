/*
 * Part of the API server stand-in. The club's API server cannot be had here: this small HTTP server
 * on the JDK's HttpServer stands in for it. It answers the requests the app sends (POST
 * <base>api/[<version>/]<request number> with a JSON object of params and the header X-Tracking
 * "android:<button>/<page>:<user token>:<session id>") and serves the media its replies point at
 * (GET <base>content/..., see Midia). This file is the frame: HTTP, the request and its header,
 * the dispatch on the request number, the version check and terms (43, 98, 140) and the tracking
 * event (40). The areas add their requests from the files beside it: Usuarios (users, sessions,
 * photo, socio), Checkin (daily check-in, coins and badges), Conteudo (news, games, lists of
 * media...), Inicio, Jogos, Acervo, Loja and Conta. Content comes from data.json (settings, terms,
 * seed users, check-in and badges), conteudo.json (club content) and the areas' own files beside
 * them (inicio.json, jogos.json...). In their texts "{base}" stands for this server's address, and a
 * whole text like "+2d 16:00:00" or "-1d 09:30:00" for that time on the day so many days from
 * today ("yyyy-MM-dd HH:mm:ss"): both are filled in as a reply goes out. What the app writes is
 * kept in memory. See README, "Stand-ins".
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
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    public static final String DATA_FILE = "stubs/apiserver/data.json";

    static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern DIA_RELATIVO = Pattern.compile("([+-]\\d+)d (\\d\\d:\\d\\d:\\d\\d)");
    private static final Pattern AUDIO = Pattern.compile("\\{base\\}content/audios/[^\"\\s]+");

    /** One area's answer to one request number. */
    interface Handler {
        JSONObject answer(Request request) throws JSONException;
    }

    /** A request: its number, its params and what its tracking header carries. */
    static class Request {
        final int number;
        final JSONObject params;
        final String button;
        final String page;
        /** The user token of the header, "" when the app has none ("null"). */
        final String token;
        final int session;

        Request(int number, JSONObject params, String header) {
            this.number = number;
            this.params = params;
            String[] parts = header == null ? new String[0] : header.split(":", -1);
            String ids = parts.length > 1 ? parts[1] : "";
            int slash = ids.indexOf('/');
            button = slash < 0 ? ids : ids.substring(0, slash);
            page = slash < 0 ? "" : ids.substring(slash + 1);
            token = parts.length > 2 && !parts[2].equals("null") ? parts[2] : "";
            session = parts.length > 3 ? toInt(parts[3]) : 0;
        }
    }

    final JSONObject data;
    final JSONObject conteudo;
    final Midia midia;
    final Usuarios usuarios;
    final Jogos jogos;
    private final Path pasta;
    private final Map<Integer, Handler> handlers = new HashMap<>();
    private final List<JSONObject> eventos = new ArrayList<>();
    private Clock clock = Clock.systemDefaultZone();
    private HttpServer server;
    private String base = "";

    public ApiServer(String dataFile) throws IOException, JSONException {
        Path file = Paths.get(dataFile);
        pasta = file.toAbsolutePath().getParent();
        data = readJson(file);
        conteudo = readJson(file.resolveSibling("conteudo.json"));
        midia = new Midia(this, Files.readAllBytes(file.resolveSibling("placeholder.png")));
        usuarios = new Usuarios(this);
        handlers.put(40, this::evento);
        handlers.put(43, this::versionCheck);
        handlers.put(98, r -> regulamento(r.params.optString("t")));
        handlers.put(140, r -> ok().put("Object", new JSONObject().put("itens", data.getJSONArray("documentos"))));
        usuarios.register(handlers);
        new Checkin(this).register(handlers);
        new Conteudo(this).register(handlers);
        new Inicio(this, file.resolveSibling("inicio.json")).register(handlers);
        (jogos = new Jogos(this, file.resolveSibling("jogos.json"))).register(handlers);
        new Acervo(this, dataFile).register(handlers);
        new Loja(this, file.resolveSibling("loja.json")).register(handlers);
        new Conta(this, file.resolveSibling("conta.json")).register(handlers);
        // The version check's answer is a setting of this server, as a real one is told which app
        // versions to refuse: spfc.versao (a Status), spfc.versao.msg and spfc.versao.url.
        String status = System.getProperty("spfc.versao");
        if (status != null) {
            setVersao(Integer.parseInt(status), System.getProperty("spfc.versao.msg", ""), System.getProperty("spfc.versao.url", ""));
        }
    }

    /**
     * Starts on 127.0.0.1 at the given port (0: any free port) and returns the base address that
     * the app's server setting takes, e.g. "http://127.0.0.1:8080/".
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::exchange);
        server.createContext("/content/", midia::exchange);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /* ---------- for tests ---------- */

    /** Records the CPF as a member's (sócio torcedor): the only way one comes to be. */
    public synchronized void addSocio(String cpf) {
        usuarios.addSocio(cpf);
    }

    /** Makes the version check (43) answer this Status, Message and url from now on (data.json: 200). */
    public synchronized void setVersao(int status, String message, String url) {
        try {
            data.getJSONObject("versao").put("Status", status).put("Message", message).put("url", url);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The tracking events (40) so far, in order: botao, pagina, idUser, sId, dataHora. */
    public synchronized List<JSONObject> eventos() {
        return new ArrayList<>(eventos);
    }

    /** The stored user with this e-mail as a reply shows it (no password), or null. */
    public synchronized JSONObject usuario(String email) {
        JSONObject user = usuarios.usuario(email);
        try {
            return user == null ? null : (JSONObject) resolve(user);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The audio URLs that the data files beside data.json point at, each with how long the audio
     * served for it plays in milliseconds (what a device's decoder reads from it).
     */
    public synchronized Map<String, Integer> audios() throws IOException, JSONException {
        Map<String, Integer> audios = new TreeMap<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(pasta, "*.json")) {
            for (Path file : files) {
                Matcher audio = AUDIO.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (audio.find()) {
                    String url = audio.group();
                    audios.put(url.replace("{base}", base), duracao(url.substring(url.lastIndexOf('/') + 1)));
                }
            }
        }
        return audios;
    }

    /** How long the audio file of that name plays, in ms: its "duracao" (mm:ss) in the audio list. */
    synchronized int duracao(String name) throws JSONException {
        JSONArray itens = conteudo.getJSONObject("audios").getJSONArray("itens");
        for (int i = 0; i < itens.length(); i++) {
            JSONObject audio = itens.getJSONObject(i);
            if (audio.getString("audio").endsWith("/" + name) && audio.has("duracao")) {
                String[] mmss = audio.getString("duracao").split(":");
                return (Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1])) * 1000;
            }
        }
        return Midia.AUDIO_MS;
    }

    /** The clock that says what day and time it is (check-ins, dates in the content). */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    /* ---------- frame ---------- */

    private void exchange(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath();
            int number = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            String body = read(exchange.getRequestBody());
            Request request = new Request(number, body.isEmpty() ? new JSONObject() : new JSONObject(body),
                    exchange.getRequestHeaders().getFirst("X-Tracking"));
            synchronized (this) {
                Handler handler = handlers.get(number);
                reply = handler == null
                        ? new JSONObject().put("Status", 404).put("msg", "Requisição desconhecida: " + number)
                        : (JSONObject) resolve(handler.answer(request));
            }
        } catch (Exception e) {
            reply = new JSONObject();
            try {
                reply.put("Status", 500).put("msg", String.valueOf(e));
            } catch (JSONException ignored) {
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A copy of the value with "{base}" and the relative days of its texts filled in. */
    Object resolve(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            JSONObject copy = new JSONObject();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                copy.put(key, resolve(object.get(key)));
            }
            return copy;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            JSONArray copy = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                copy.put(resolve(array.get(i)));
            }
            return copy;
        }
        if (value instanceof String) {
            String text = ((String) value).replace("{base}", base);
            Matcher day = DIA_RELATIVO.matcher(text);
            return day.matches() ? today().plusDays(Long.parseLong(day.group(1))) + " " + day.group(2) : text;
        }
        return value;
    }

    /** The time a text like "-1d 17:55:00" stands for, in milliseconds. */
    long millis(String text) throws JSONException {
        return LocalDateTime.parse((String) resolve(text), DATA_HORA).atZone(clock.getZone()).toInstant().toEpochMilli();
    }

    LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    LocalDate today() {
        return LocalDate.now(clock);
    }

    /* ---------- 40, 43, 98 ---------- */

    /** 40: a tracking event, recorded with the user and session of its header. */
    private JSONObject evento(Request r) throws JSONException {
        JSONObject user = usuarios.current(r);
        eventos.add(new JSONObject().put("botao", r.button).put("pagina", r.page)
                .put("idUser", user == null ? 0 : user.getInt("id")).put("sId", r.session)
                .put("dataHora", now().format(DATA_HORA)));
        return ok();
    }

    /** 43: the version check opens a new session, which goes on with the user of the old one. */
    private JSONObject versionCheck(Request r) throws JSONException {
        JSONObject version = data.getJSONObject("versao");
        return new JSONObject().put("Status", version.optInt("Status", 200)).put("Message", version.getString("Message"))
                .put("url", version.getString("url"))
                .put("rv", version.getDouble("rv"))
                .put("api", version.getString("api"))
                .put("sId", usuarios.newSession(usuarios.current(r)))
                .put("regulamento", data.getJSONObject("regulamentos").getString(version.getString("regulamento")));
    }

    /** 98: the terms text of type t. */
    private JSONObject regulamento(String type) throws JSONException {
        JSONObject texts = data.getJSONObject("regulamentos");
        if (!texts.has(type)) {
            return refused("Documento não encontrado");
        }
        return ok().put("Object", new JSONObject()
                .put("version", Integer.parseInt(type))
                .put("documentacao", texts.getString(type)));
    }

    /* ---------- helpers for the areas ---------- */

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("Status", 200);
    }

    /** A request refused: Status 202 with the message the app shows. */
    static JSONObject refused(String msg) throws JSONException {
        return new JSONObject().put("Status", 202).put("msg", msg);
    }

    /** Page number page (from 1; below 1 counts as 1) of size items. */
    static JSONArray page(JSONArray items, int page, int size) throws JSONException {
        JSONArray part = new JSONArray();
        for (int i = (Math.max(page, 1) - 1) * size; i < items.length() && part.length() < size; i++) {
            part.put(items.get(i));
        }
        return part;
    }

    static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject readJson(Path file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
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
