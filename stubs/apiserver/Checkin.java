/*
 * Part of the API server stand-in (see ApiServer): the daily check-in (183 state, 184 open a card,
 * 193 whether a card waits). A series has seven cards, opened in order, one a day: the first at
 * once, each next one from 00:00 of the day after the last. Each card gives its coins (data.json
 * "checkin"), the seventh also the bonus; the day after the seventh a new series starts. Check-ins
 * are kept per user and day, and their coins go to the user's balance ("moedas"). Also 122, the
 * user's badges (data.json "badges"), each owned when the user's record meets its rule.
 */
package apiserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Checkin {

    private static final int CARDS = 7;

    private final ApiServer server;
    private final JSONObject config;
    /** Per user id, every card opened, in order: {serie, card, dia, moedas}. */
    private final Map<Integer, List<JSONObject>> abertos = new HashMap<>();

    Checkin(ApiServer server) throws JSONException {
        this.server = server;
        this.config = server.data.getJSONObject("checkin");
    }

    void register(Map<Integer, ApiServer.Handler> handlers) {
        handlers.put(183, this::estado);
        handlers.put(184, this::abrir);
        handlers.put(193, this::pendente);
        handlers.put(122, this::badges);
    }

    /** 183 {}: the series of the user, its seven cards under "items". */
    private JSONObject estado(ApiServer.Request r) throws JSONException {
        JSONObject user = server.usuarios.current(r);
        if (user == null) {
            return ApiServer.refused(Usuarios.SEM_LOGIN);
        }
        return ApiServer.ok().put("Object", new Serie(user.getInt("id")).json());
    }

    /** 184 {id}: opens card id, when it is the next one, released, and none was opened today. */
    private JSONObject abrir(ApiServer.Request r) throws JSONException {
        JSONObject user = server.usuarios.current(r);
        if (user == null) {
            return ApiServer.refused(Usuarios.SEM_LOGIN);
        }
        Serie serie = new Serie(user.getInt("id"));
        int card = r.params.optInt("id");
        if (serie.abertoHoje()) {
            return ApiServer.refused("Você já abriu o card de hoje. Volte amanhã!");
        }
        if (card >= 1 && card < serie.proximo()) {
            return ApiServer.refused("Este card já foi aberto.");
        }
        if (card != serie.proximo() || !serie.podeAbrir()) {
            return ApiServer.refused("Este card ainda não foi liberado.");
        }
        int moedas = config.getJSONArray("moedas").getInt(card - 1) + (card == CARDS ? config.getInt("bonus") : 0);
        serie.todos.add(new JSONObject().put("serie", serie.numero).put("card", card)
                .put("dia", server.today().toString()).put("moedas", moedas));
        server.usuarios.addMoedas(user, moedas);
        // the app reads the whole reply as the check-in state
        return new Serie(user.getInt("id")).json().put("Status", 200)
                .put("msg", "Você ganhou " + moedas + " moedas!")
                .put("coins", moedas).put("moedas", user.getInt("moedas"));
    }

    /** 193 {}: "checkin" 1 when the user has a card to open now, else 0. */
    private JSONObject pendente(ApiServer.Request r) throws JSONException {
        JSONObject user = server.usuarios.current(r);
        if (user == null) {
            return ApiServer.refused(Usuarios.SEM_LOGIN);
        }
        int checkin = new Serie(user.getInt("id")).podeAbrir() ? 1 : 0;
        return ApiServer.ok().put("Object", new JSONObject().put("checkin", checkin));
    }

    /**
     * 122 {page}: a page of the badges, "owned" 1 where the user's count for the badge's "regra"
     * reaches its "min" (1 when absent): "checkins" opened cards, "moedas" the balance, "socio" the
     * member flag, "foto" a photo set, "cadastro" the account itself. Past the end the list is empty.
     */
    private JSONObject badges(ApiServer.Request r) throws JSONException {
        JSONObject user = server.usuarios.current(r);
        if (user == null) {
            return ApiServer.refused(Usuarios.SEM_LOGIN);
        }
        JSONObject badges = server.data.getJSONObject("badges");
        JSONArray todos = badges.getJSONArray("itens");
        JSONArray itens = new JSONArray();
        for (int i = 0; i < todos.length(); i++) {
            JSONObject badge = new JSONObject(todos.getJSONObject(i).toString());
            String regra = (String) badge.remove("regra");
            int min = badge.has("min") ? (Integer) badge.remove("min") : 1;
            int valor;
            switch (regra) {
                case "checkins": valor = abertos.getOrDefault(user.getInt("id"), new ArrayList<>()).size(); break;
                case "moedas": valor = user.getInt("moedas"); break;
                case "socio": valor = user.getInt("socioTorcedor"); break;
                case "foto": valor = user.getString("img").isEmpty() ? 0 : 1; break;
                default: valor = 1;
            }
            itens.put(badge.put("owned", valor >= min ? 1 : 0));
        }
        return ApiServer.ok().put("Object", new JSONObject()
                .put("itens", ApiServer.page(itens, r.params.optInt("page", 1), badges.getInt("porPagina"))));
    }

    /** The user's current series as of today. */
    private class Serie {
        final List<JSONObject> todos;
        final List<JSONObject> cards = new ArrayList<>();
        final int numero;
        final LocalDate hoje = server.today();

        Serie(int user) throws JSONException {
            todos = abertos.computeIfAbsent(user, k -> new ArrayList<>());
            JSONObject ultimo = todos.isEmpty() ? null : todos.get(todos.size() - 1);
            if (ultimo == null) {
                numero = 1;
            } else if (ultimo.getInt("card") == CARDS && LocalDate.parse(ultimo.getString("dia")).isBefore(hoje)) {
                numero = ultimo.getInt("serie") + 1;
            } else {
                numero = ultimo.getInt("serie");
            }
            for (JSONObject aberto : todos) {
                if (aberto.getInt("serie") == numero) {
                    cards.add(aberto);
                }
            }
        }

        int proximo() {
            return cards.size() + 1;
        }

        boolean abertoHoje() throws JSONException {
            return !todos.isEmpty() && todos.get(todos.size() - 1).getString("dia").equals(hoje.toString());
        }

        /** The day the next card is released. */
        LocalDate libera() throws JSONException {
            return cards.isEmpty() ? hoje : LocalDate.parse(cards.get(cards.size() - 1).getString("dia")).plusDays(1);
        }

        boolean podeAbrir() throws JSONException {
            return proximo() <= CARDS && !libera().isAfter(hoje);
        }

        JSONObject json() throws JSONException {
            JSONArray moedas = config.getJSONArray("moedas");
            JSONArray items = new JSONArray();
            for (int id = 1; id <= CARDS; id++) {
                boolean owned = id < proximo();
                String dia = owned ? cards.get(id - 1).getString("dia") : libera().plusDays(id - proximo()).toString();
                items.put(new JSONObject().put("id", id).put("owned", owned).put("release", dia + " 00:00:00")
                        .put("block", id > proximo()).put("coins", moedas.getInt(id - 1)));
            }
            boolean completo = cards.size() == CARDS;
            boolean podeAbrir = podeAbrir();
            int bonus = config.getInt("bonus");
            return new JSONObject().put("id", numero)
                    .put("title", config.getString("title"))
                    .put("msg", config.getString("msg"))
                    .put("bonus", bonus)
                    .put("completed", completo ? 1 : 0)
                    .put("isComplete", completo)
                    .put("reset", completo ? hoje.plusDays(1) + " 00:00:00" : "")
                    .put("hasCardToOpen", podeAbrir)
                    .put("cardToOpen", podeAbrir ? proximo() : 0)
                    .put("cardsToOpen", podeAbrir ? 1 : 0)
                    .put("bonusText", "+" + bonus + " moedas ao completar os " + CARDS + " cards")
                    .put("cardRestantesText", (CARDS - cards.size()) + " cards restantes")
                    .put("items", items);
        }
    }
}
