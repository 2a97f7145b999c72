/*
 * Part of the API server stand-in (see ApiServer): the home's own cards and the news and match
 * screens. Requests: 93 push acknowledged, 130 the fans' line-up, 152 a news article, 153 a played
 * match, 160 the news filters, 163 the home's shop banner, 192 the coin balance. Data from
 * inicio.json beside data.json (banners, line-up votes, match details); news and games from
 * conteudo.json. Acknowledged pushes and the banners shown are kept per user (0: nobody).
 */
package apiserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Inicio {

    private final ApiServer server;
    private final JSONObject dados;
    /** Per user id, the push ids acknowledged. */
    private final Map<Integer, Set<Integer>> lidos = new HashMap<>();
    /** Per user id, how many times each banner (by its index) was shown. */
    private final Map<Integer, int[]> exibidos = new HashMap<>();

    Inicio(ApiServer server, Path file) throws IOException, JSONException {
        this.server = server;
        this.dados = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    void register(Map<Integer, ApiServer.Handler> handlers) {
        handlers.put(93, r -> {
            lidos.computeIfAbsent(userId(r), k -> new HashSet<>()).add(r.params.optInt("idPush"));
            return ApiServer.ok();
        });
        handlers.put(130, r -> ApiServer.ok().put("Object", escalacao()));
        handlers.put(152, this::noticia);
        handlers.put(153, this::partida);
        handlers.put(160, r -> ApiServer.ok().put("Object", new JSONObject()
                .put("itens", server.conteudo.getJSONObject("noticias").getJSONArray("filtros"))));
        handlers.put(163, this::bannerLoja);
        handlers.put(192, r -> {
            JSONObject user = server.usuarios.current(r);
            return user == null ? ApiServer.refused(Usuarios.SEM_LOGIN)
                    : ApiServer.ok().put("Object", new JSONObject().put("moedas", user.getInt("moedas")));
        });
    }

    private int userId(ApiServer.Request r) throws JSONException {
        JSONObject user = server.usuarios.current(r);
        return user == null ? 0 : user.getInt("id");
    }

    /**
     * 163 {}: of the banners whose push (v) the user has not acknowledged, the one shown to the
     * user the fewest times (the first of them on a tie); Object {} when none is left.
     */
    private JSONObject bannerLoja(ApiServer.Request r) throws JSONException {
        JSONArray banners = dados.getJSONArray("bannersLoja");
        int id = userId(r);
        int[] vezes = exibidos.computeIfAbsent(id, k -> new int[banners.length()]);
        Set<Integer> lido = lidos.getOrDefault(id, new HashSet<>());
        int escolhido = -1;
        for (int i = 0; i < banners.length(); i++) {
            JSONObject banner = banners.getJSONObject(i);
            if ((!banner.has("v") || !lido.contains(banner.getInt("v"))) && (escolhido < 0 || vezes[i] < vezes[escolhido])) {
                escolhido = i;
            }
        }
        if (escolhido < 0) {
            return ApiServer.ok().put("Object", new JSONObject());
        }
        vezes[escolhido]++;
        return ApiServer.ok().put("Object", banners.getJSONObject(escolhido));
    }

    /**
     * 130 {}: the fans' line-up from the votes (inicio.json's and the line-ups users saved): the
     * formation most voted, and on each of its slots the player most voted there, with his share of
     * that formation's votes (on a tie, the one that got there first).
     */
    private JSONObject escalacao() throws JSONException {
        JSONObject escalacao = dados.getJSONObject("escalacao");
        JSONArray votos = server.jogos.votos(escalacao.getInt("id"), escalacao.getJSONArray("votos"));
        Map<Integer, Integer> esquemas = new HashMap<>();
        int esquema = 0;
        for (int i = 0; i < votos.length(); i++) {
            int e = votos.getJSONObject(i).getInt("esquema");
            esquemas.merge(e, 1, Integer::sum);
            if (esquema == 0 || esquemas.get(e) > esquemas.get(esquema)) {
                esquema = e;
            }
        }
        JSONArray players = new JSONArray();
        for (int slot = 0; slot < 11 && esquema > 0; slot++) {
            Map<Integer, Integer> contagem = new HashMap<>();
            int lider = 0;
            for (int i = 0; i < votos.length(); i++) {
                if (votos.getJSONObject(i).getInt("esquema") == esquema) {
                    int atleta = votos.getJSONObject(i).getJSONArray("players").getInt(slot);
                    contagem.merge(atleta, 1, Integer::sum);
                    if (lider == 0 || contagem.get(atleta) > contagem.get(lider)) {
                        lider = atleta;
                    }
                }
            }
            players.put(new JSONObject().put("img", "{base}content/images/atleta-" + lider + ".png")
                    .put("perc", Math.round(100f * contagem.get(lider) / esquemas.get(esquema))));
        }
        return new JSONObject().put("id", escalacao.getInt("id")).put("titulo", escalacao.getString("titulo"))
                .put("esquema", Math.max(esquema, 1)).put("players", players);
    }

    /** 152 {id}: the page of the news item and the address to share. */
    private JSONObject noticia(ApiServer.Request r) throws JSONException {
        JSONObject item = porId(server.conteudo.getJSONObject("noticias").getJSONArray("itens"), r.params.optInt("id"));
        if (item == null) {
            return ApiServer.refused("Notícia não encontrada.");
        }
        String pagina = "{base}content/noticias/" + item.getInt("id") + ".html";
        return ApiServer.ok().put("Object", new JSONObject().put("url", pagina).put("share", pagina));
    }

    /**
     * 153 {id}: a played game (conteudo.json "jogos.ultimos") with its scorers and statistics
     * (inicio.json "partidas", empty when it has none).
     */
    private JSONObject partida(ApiServer.Request r) throws JSONException {
        JSONObject jogo = porId(server.conteudo.getJSONObject("jogos").getJSONArray("ultimos"), r.params.optInt("id"));
        if (jogo == null) {
            return ApiServer.refused("Partida não encontrada.");
        }
        jogo = (JSONObject) server.resolve(jogo);
        JSONObject detalhes = dados.getJSONObject("partidas").optJSONObject(String.valueOf(jogo.getInt("id")));
        LocalDateTime quando = LocalDateTime.parse(jogo.getString("dataHora"), ApiServer.DATA_HORA);
        return ApiServer.ok().put("Object", new JSONObject()
                .put("title", jogo.getString("title") + " - " + jogo.getString("header"))
                .put("subtit", jogo.getString("estadio") + ", " + quando.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH'h'mm")))
                .put("clube1", jogo.getString("clube1")).put("clubeImg1", jogo.getString("clubeImg1"))
                .put("gols1", String.valueOf(jogo.getInt("gols1")))
                .put("clube2", jogo.getString("clube2")).put("clubeImg2", jogo.getString("clubeImg2"))
                .put("gols2", String.valueOf(jogo.getInt("gols2")))
                .put("listGols", new JSONObject()
                        .put("t1", detalhes == null ? new JSONArray() : detalhes.getJSONArray("t1"))
                        .put("t2", detalhes == null ? new JSONArray() : detalhes.getJSONArray("t2")))
                .put("stats", detalhes == null ? new JSONArray() : detalhes.getJSONArray("stats")));
    }

    private static JSONObject porId(JSONArray items, int id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }
}
