/*
 * Part of the API server stand-in (see ApiServer): the club's content, from conteudo.json, with the
 * paging and filters the params ask for. Requests: 118 survey results (home), 123 stories,
 * 124 news (home carousel or a page, by filter), 125 last games, 126 next games, 127 squad,
 * 135 quiz of the home, 148 tweets (and a tweet media's HTML), 157 audio list (paged),
 * 159 audio of the home, 194 videos with their categories, 195 videos of a category (paged).
 */
package apiserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Conteudo {

    private final ApiServer server;
    private final JSONObject c;

    Conteudo(ApiServer server) {
        this.server = server;
        this.c = server.conteudo;
    }

    void register(Map<Integer, ApiServer.Handler> handlers) {
        handlers.put(118, r -> lista("itens", c.getJSONArray("pesquisas")));
        handlers.put(123, r -> lista("itens", c.getJSONArray("stories")));
        handlers.put(124, this::noticias);
        handlers.put(125, r -> lista("itens", c.getJSONObject("jogos").getJSONArray("ultimos")));
        handlers.put(126, this::proximosJogos);
        handlers.put(127, r -> ApiServer.ok().put("Object", new JSONObject()
                .put("itens", c.getJSONObject("elenco").getJSONArray("itens"))
                .put("pos", c.getJSONObject("elenco").getJSONArray("pos"))));
        handlers.put(135, this::quiz);
        handlers.put(148, this::tweets);
        handlers.put(157, r -> lista("itens", ApiServer.page(audios(), r.params.optInt("page", 1),
                c.getJSONObject("audios").getInt("porPagina"))));
        handlers.put(159, r -> audios().length() == 0 ? ApiServer.refused("Nenhum áudio disponível.")
                : ApiServer.ok().put("Object", audios().get(0)));
        handlers.put(194, this::videos);
        handlers.put(195, this::videosCategoria);
    }

    /** 124 {home} or {page[, filter]}: the home carousel ending in "see all", or a page of news. */
    private JSONObject noticias(ApiServer.Request r) throws JSONException {
        JSONObject noticias = c.getJSONObject("noticias");
        JSONArray itens = new JSONArray();
        String filter = r.params.optString("filter");
        String cat = titulo(noticias.getJSONArray("filtros"), filter);
        for (int i = 0; i < noticias.getJSONArray("itens").length(); i++) {
            JSONObject item = new JSONObject(noticias.getJSONArray("itens").getJSONObject(i).toString());
            item.remove("texto");
            item.put("share", "{base}content/noticias/" + item.getInt("id") + ".html");
            if (filter.isEmpty() || item.getString("cat").equals(cat)) {
                itens.put(item);
            }
        }
        if (r.params.optInt("home") > 0 && !r.params.has("page")) {
            JSONArray home = ApiServer.page(itens, 1, noticias.getInt("home"));
            home.put(new JSONObject().put("id", 0).put("hasLast", true).put("titulo", noticias.getString("verTodas")));
            return lista("itens", home);
        }
        return lista("itens", ApiServer.page(itens, r.params.optInt("page", 1), noticias.getInt("porPagina")));
    }

    /** 126 {home}: the next games (the first few for the home), and whether their dates are hidden. */
    private JSONObject proximosJogos(ApiServer.Request r) throws JSONException {
        JSONObject jogos = c.getJSONObject("jogos");
        JSONArray itens = jogos.getJSONArray("proximos");
        if (r.params.optInt("home") > 0) {
            itens = ApiServer.page(itens, 1, jogos.getInt("home"));
        }
        return ApiServer.ok().put("Object", new JSONObject().put("itens", itens).put("hide", jogos.getInt("hide")));
    }

    /**
     * 135 {}: the first quiz that still has questions for the user, without its questions,
     * "quantidade" "<answered>/<questions>" (the user's answers are kept by Jogos); Object [] when
     * none is left.
     */
    private JSONObject quiz(ApiServer.Request r) throws JSONException {
        JSONArray quizzes = c.getJSONArray("quizzes");
        for (int i = 0; i < quizzes.length(); i++) {
            int perguntas = quizzes.getJSONObject(i).getJSONArray("perguntas").length();
            int feitas = server.jogos.respondidas(server.usuarios.current(r), quizzes.getJSONObject(i))[0];
            if (feitas < perguntas) {
                JSONObject quiz = new JSONObject(quizzes.getJSONObject(i).toString());
                quiz.remove("perguntas");
                return ApiServer.ok().put("Object", quiz.put("quantidade", feitas + "/" + perguntas));
            }
        }
        return ApiServer.ok().put("Object", new JSONArray());
    }

    /**
     * 148 {home: how many} the latest tweets under "items", their "date" in milliseconds; {url, id}
     * the HTML of a tweet's media.
     */
    private JSONObject tweets(ApiServer.Request r) throws JSONException {
        if (r.params.has("url")) {
            return ApiServer.ok().put("Object", new JSONObject().put("id", r.params.optString("id"))
                    .put("html", "<img src=\"" + r.params.optString("url") + "\" style=\"width:100%\"/>"));
        }
        JSONArray tweets = new JSONArray();
        for (int i = 0; i < c.getJSONArray("tweets").length(); i++) {
            JSONObject tweet = new JSONObject(c.getJSONArray("tweets").getJSONObject(i).toString());
            tweets.put(tweet.put("date", server.millis(tweet.getString("date"))));
        }
        int home = r.params.optInt("home");
        return lista("items", home > 0 ? ApiServer.page(tweets, 1, home) : tweets);
    }

    /** 194 {}: the video categories and the latest videos; Object [] when there is none. */
    private JSONObject videos(ApiServer.Request r) throws JSONException {
        JSONObject videos = c.getJSONObject("videos");
        JSONArray itens = ApiServer.page(videosDe(0), 1, videos.getInt("home"));
        if (itens.length() == 0) {
            return ApiServer.ok().put("Object", new JSONArray());
        }
        return ApiServer.ok().put("Object", new JSONObject()
                .put("categories", videos.getJSONArray("categorias")).put("itens", itens));
    }

    /**
     * 195 {page, cat}: a page of the category's videos with limit and margin in Object; Object []
     * past the end.
     */
    private JSONObject videosCategoria(ApiServer.Request r) throws JSONException {
        JSONObject videos = c.getJSONObject("videos");
        int porPagina = videos.getInt("porPagina");
        JSONArray itens = ApiServer.page(videosDe(ApiServer.toInt(r.params.optString("cat"))),
                ApiServer.toInt(r.params.optString("page")), porPagina);
        if (itens.length() == 0) {
            return ApiServer.ok().put("Object", new JSONArray());
        }
        int margem = videos.getInt("margem");
        return ApiServer.ok().put("Object", new JSONObject()
                .put("itens", itens).put("limit", porPagina).put("margin", margem));
    }

    /* ---------- helpers ---------- */

    private static JSONObject lista(String key, JSONArray itens) throws JSONException {
        return ApiServer.ok().put("Object", new JSONObject().put(key, itens));
    }

    private JSONArray audios() throws JSONException {
        return c.getJSONObject("audios").getJSONArray("itens");
    }

    /** The videos of category cat (0: all), each with its category's title as "categoria". */
    private JSONArray videosDe(int cat) throws JSONException {
        JSONObject videos = c.getJSONObject("videos");
        JSONArray itens = new JSONArray();
        for (int i = 0; i < videos.getJSONArray("itens").length(); i++) {
            JSONObject video = new JSONObject(videos.getJSONArray("itens").getJSONObject(i).toString());
            if (cat == 0 || video.getInt("cat") == cat) {
                itens.put(video.put("categoria", titulo(videos.getJSONArray("categorias"), video.getString("cat"))));
            }
        }
        return itens;
    }

    /** The title of the entry with this id, or null. */
    private static String titulo(JSONArray entries, String id) throws JSONException {
        for (int i = 0; i < entries.length(); i++) {
            if (String.valueOf(entries.getJSONObject(i).getInt("id")).equals(id)) {
                return entries.getJSONObject(i).getString("titulo");
            }
        }
        return null;
    }
}
