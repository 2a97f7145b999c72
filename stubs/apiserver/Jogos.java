/*
 * Part of the API server stand-in (see ApiServer): the games. Requests: 116 quiz categories (paged,
 * or one by id), 54 a quiz's next question, 117 an answer or a timeout, 119 a survey, 120 a survey
 * answer or skip, 142 the open guess round, 143 its guesses, 154 and 132 the athletes, 155 past
 * rounds (paged), 156 a past round's answers, 131 a line-up, 133 its save, 138 ranking groups,
 * 139 a ranking (paged). Quizzes, surveys, matches and athletes come from conteudo.json; rounds,
 * line-ups, the ranking's other fans and the settings from jogos.json. Per user it keeps the quiz
 * answers, the surveys done, the guesses and the line-ups; coins go to the user's balance. A round
 * is open while its match is among the next games, until kick-off, and past, with its result, once
 * the match is among the last games. Scores: quiz, the coins of the right answers; guesses, the
 * round's coins per right guess in the past rounds.
 */
package apiserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Jogos {

    /** A request of the games, with its user (null: nobody signed in). */
    private interface Handler {
        JSONObject answer(ApiServer.Request r, JSONObject user) throws JSONException;
    }

    private final ApiServer server;
    private final JSONObject cfg;
    private final JSONArray rodadas;
    /** The users who came to the games, by id. */
    private final Map<Integer, JSONObject> jogadores = new LinkedHashMap<>();
    /** Per user id: question id to whether the answer was right. */
    private final Map<Integer, Map<Integer, Boolean>> quiz = new HashMap<>();
    /** Per user id: the surveys answered or skipped. */
    private final Map<Integer, Set<Integer>> pesquisas = new HashMap<>();
    /** Per user id: round id to (question id to guess). */
    private final Map<Integer, Map<Integer, Map<Integer, String>>> palpites = new HashMap<>();
    /** Per user id: line-up id to {idEsquema, players: position to athlete id}. */
    private final Map<Integer, Map<Integer, JSONObject>> escalacoes = new HashMap<>();

    Jogos(ApiServer server, Path file) throws IOException, JSONException {
        this.server = server;
        cfg = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        rodadas = cfg.getJSONObject("palpites").getJSONArray("rodadas");
        JSONObject seeds = cfg.getJSONObject("palpites").getJSONObject("usuarios");
        for (Iterator<String> users = seeds.keys(); users.hasNext(); ) {
            String user = users.next();
            for (Iterator<String> rounds = seeds.getJSONObject(user).keys(); rounds.hasNext(); ) {
                String round = rounds.next();
                de(palpites, Integer.parseInt(user), new HashMap<>())
                        .put(Integer.parseInt(round), ler(seeds.getJSONObject(user).getString(round)));
            }
        }
    }

    void register(Map<Integer, ApiServer.Handler> handlers) {
        put(handlers, 116, false, this::categorias);
        put(handlers, 54, true, this::pergunta);
        put(handlers, 117, true, this::responder);
        put(handlers, 119, true, this::pesquisa);
        put(handlers, 120, true, this::responderPesquisa);
        put(handlers, 142, true, this::palpite);
        put(handlers, 143, true, this::palpitar);
        put(handlers, 154, false, (r, user) -> atletas());
        put(handlers, 132, false, (r, user) -> atletas());
        put(handlers, 155, false, this::passados);
        put(handlers, 156, false, this::passado);
        put(handlers, 131, false, this::escalacao);
        put(handlers, 133, true, this::escalar);
        put(handlers, 138, false, (r, user) -> lista(cfg.getJSONObject("ranking").getJSONArray("grupos")));
        put(handlers, 139, false, this::ranking);
    }

    /* ---------- quiz ---------- */

    /** 116 {page} or {id}: the quizzes with the user's progress; ativo while questions are left. */
    private JSONObject categorias(ApiServer.Request r, JSONObject user) throws JSONException {
        JSONArray quizzes = server.conteudo.getJSONArray("quizzes");
        JSONArray itens = new JSONArray();
        for (int i = 0; i < quizzes.length(); i++) {
            JSONObject q = quizzes.getJSONObject(i);
            if (!r.params.has("id") || q.getInt("id") == r.params.optInt("id")) {
                int total = q.getJSONArray("perguntas").length();
                int[] feitas = respondidas(user, q);
                itens.put(new JSONObject(q, new String[]{"id", "titulo", "descricao", "img"})
                        .put("quantidade", feitas[0] + "/" + total).put("progresso", feitas[1] + "/" + total)
                        .put("ativo", feitas[0] < total ? 1 : 0));
            }
        }
        return lista(r.params.has("id") ? itens
                : ApiServer.page(itens, r.params.optInt("page", 1), cfg.getJSONObject("quiz").getInt("porPagina")));
    }

    /** 54 {id}: the quiz's first question the user has not answered; Object {} when none is left. */
    private JSONObject pergunta(ApiServer.Request r, JSONObject user) throws JSONException {
        JSONObject q = porId(server.conteudo.getJSONArray("quizzes"), r.params.optInt("id"));
        if (q == null) {
            return ApiServer.refused("Este quiz não existe mais.");
        }
        JSONArray perguntas = q.getJSONArray("perguntas");
        for (int i = 0; i < perguntas.length(); i++) {
            if (!de(quiz, user.getInt("id"), new HashMap<>()).containsKey(perguntas.getJSONObject(i).getInt("id"))) {
                return ApiServer.ok().put("Object", perguntas.getJSONObject(i));
            }
        }
        return ApiServer.ok().put("Object", new JSONObject());
    }

    /**
     * 117 {idPergunta, idResposta, tempo} or {idPergunta, timeout: 1}: once per question; a right
     * answer gives its moedasVitoria, a timeout takes its moedasTimeout. "us": the new balance.
     */
    private JSONObject responder(ApiServer.Request r, JSONObject user) throws JSONException {
        int id = r.params.optInt("idPergunta");
        JSONObject pergunta = perguntaQuiz(id);
        Map<Integer, Boolean> feitas = de(quiz, user.getInt("id"), new HashMap<>());
        boolean timeout = r.params.optInt("timeout") == 1;
        JSONObject resposta = pergunta == null ? null
                : porId(pergunta.getJSONArray("respostas"), r.params.optInt("idResposta"));
        if (pergunta == null || !timeout && resposta == null) {
            return ApiServer.refused("Pergunta ou resposta inválida.");
        }
        if (feitas.containsKey(id)) {
            return ApiServer.refused("Você já respondeu esta pergunta.");
        }
        boolean certa = !timeout && resposta.getInt("correto") == 1;
        feitas.put(id, certa);
        server.usuarios.addMoedas(user, certa ? pergunta.getInt("moedasVitoria")
                : timeout ? -Math.min(pergunta.getInt("moedasTimeout"), user.getInt("moedas")) : 0);
        return ApiServer.ok().put("us", user.getInt("moedas"));
    }

    /** How many questions of the quiz the user answered, and how many right (0 for nobody). */
    int[] respondidas(JSONObject user, JSONObject q) throws JSONException {
        int[] n = {0, 0};
        for (int i = 0; user != null && i < q.getJSONArray("perguntas").length(); i++) {
            Boolean certa = de(quiz, user.getInt("id"), new HashMap<>())
                    .get(q.getJSONArray("perguntas").getJSONObject(i).getInt("id"));
            n[0] += certa == null ? 0 : 1;
            n[1] += Boolean.TRUE.equals(certa) ? 1 : 0;
        }
        return n;
    }

    /* ---------- surveys ---------- */

    /**
     * 119 {[idPergunta]}: that survey, or the first the user has not done, with its votes so far;
     * btnNovoDesafio 1 while another one waits. With none left, the closing text in "msg".
     */
    private JSONObject pesquisa(ApiServer.Request r, JSONObject user) throws JSONException {
        JSONObject config = cfg.getJSONObject("pesquisas");
        JSONArray todas = todasPesquisas();
        JSONObject escolhida = r.params.has("idPergunta") ? porId(todas, r.params.optInt("idPergunta")) : null;
        if (r.params.has("idPergunta") && escolhida == null) {
            return ApiServer.refused("Pesquisa não encontrada.");
        }
        int outras = 0;
        for (int i = 0; i < todas.length(); i++) {
            JSONObject p = todas.getJSONObject(i);
            if (!de(pesquisas, user.getInt("id"), new HashSet<>()).contains(p.getInt("id")) && p != escolhida) {
                if (escolhida == null) {
                    escolhida = p;
                } else {
                    outras++;
                }
            }
        }
        if (escolhida == null) {
            return ApiServer.ok().put("Object", new JSONObject()).put("msg", config.getString("fim"));
        }
        return ApiServer.ok().put("Object", new JSONObject(escolhida.toString())
                .put("showResults", config.getInt("showResults")).put("moedas", config.getInt("moedas"))
                .put("btnNovoDesafio", outras > 0 ? 1 : 0));
    }

    /**
     * 120 {idPergunta, idResposta | aberta}: a vote (counted in the survey's "qtd") or an open
     * answer, once per survey, for the survey coins; {idPergunta} alone skips the survey.
     */
    private JSONObject responderPesquisa(ApiServer.Request r, JSONObject user) throws JSONException {
        JSONObject p = porId(todasPesquisas(), r.params.optInt("idPergunta"));
        Set<Integer> feitas = de(pesquisas, user.getInt("id"), new HashSet<>());
        if (p == null || feitas.contains(p.getInt("id"))) {
            return ApiServer.refused(p == null ? "Pesquisa não encontrada." : "Você já respondeu esta pesquisa.");
        }
        JSONObject voto = p.has("respostas") ? porId(p.getJSONArray("respostas"), r.params.optInt("idResposta")) : null;
        boolean pulou = !r.params.has("idResposta") && !r.params.has("aberta");
        if (!pulou && (p.has("respostas") ? voto == null : r.params.optString("aberta").trim().isEmpty())) {
            return ApiServer.refused("Resposta inválida.");
        }
        feitas.add(p.getInt("id"));
        if (pulou) {
            return ApiServer.ok();
        }
        if (voto != null) {
            voto.put("qtd", voto.getInt("qtd") + 1);
        }
        server.usuarios.addMoedas(user, cfg.getJSONObject("pesquisas").getInt("moedas"));
        return ApiServer.ok().put("us", user.getInt("moedas"));
    }

    /** conteudo.json's surveys (the very objects: their votes are kept there) and the open ones. */
    private JSONArray todasPesquisas() throws JSONException {
        JSONArray todas = new JSONArray();
        for (JSONArray lista : new JSONArray[]{server.conteudo.getJSONArray("pesquisas"),
                cfg.getJSONObject("pesquisas").getJSONArray("abertas")}) {
            for (int i = 0; i < lista.length(); i++) {
                todas.put(lista.get(i));
            }
        }
        return todas;
    }

    /* ---------- guesses ---------- */

    /** 142 {}: the open round, with the user's guesses in v1/v2; "more": how many rounds are past. */
    private JSONObject palpite(ApiServer.Request r, JSONObject user) throws JSONException {
        JSONObject aberta = new JSONObject();
        int passadas = 0;
        for (int i = 0; i < rodadas.length(); i++) {
            JSONObject rodada = rodadas.getJSONObject(i);
            JSONObject jogo = jogo("proximos", rodada);
            passadas += jogo("ultimos", rodada) == null ? 0 : 1;
            if (jogo == null || aberta.has("id")) {
                continue;
            }
            Map<Integer, String> meus = palpitesDe(user).get(rodada.getInt("id"));
            JSONArray perguntas = new JSONArray();
            for (int q = 0; q < rodada.getJSONArray("perguntas").length(); q++) {
                JSONObject pergunta = rodada.getJSONArray("perguntas").getJSONObject(q);
                JSONObject item = new JSONObject(pergunta, new String[]{"id", "tipo", "pergunta"});
                String meu = meus == null ? null : meus.get(pergunta.getInt("id"));
                if (meu != null) {
                    String[] v = pergunta.getInt("tipo") == 1 ? meu.split("/")
                            : new String[]{meu, texto(pergunta, meu)};
                    item.put("v1", v[0]).put("v2", v[1]);
                }
                perguntas.put(item);
            }
            aberta = new JSONObject(jogo, new String[]{"clube1", "clube2"}).put("id", rodada.getInt("id"))
                    .put("perguntas", perguntas).put("coins", rodada.getInt("coins"))
                    .put("campeonato", jogo.getString("title")).put("rodada", jogo.getString("header"))
                    .put("dataHoraJogo", jogo.getString("dataHora")).put("expire", jogo.getString("dataHora"))
                    .put("imgClube1", jogo.getString("clubeImg1")).put("imgClube2", jogo.getString("clubeImg2"));
        }
        return ApiServer.ok().put("Object", passadas > 0 ? aberta.put("more", passadas) : aberta);
    }

    /**
     * 143 {idPalpite, palpites: "qid:g1/g2;qid:1|0;qid:athleteId;"}: a guess for every question of
     * an open round, once, before kick-off.
     */
    private JSONObject palpitar(ApiServer.Request r, JSONObject user) throws JSONException {
        JSONObject rodada = porId(rodadas, r.params.optInt("idPalpite"));
        JSONObject jogo = rodada == null ? null : jogo("proximos", rodada);
        if (jogo == null) {
            return ApiServer.refused("Palpite não encontrado.");
        }
        String inicio = (String) server.resolve(jogo.getString("dataHora"));
        if (!server.now().isBefore(LocalDateTime.parse(inicio, ApiServer.DATA_HORA))) {
            return ApiServer.refused("O prazo deste palpite terminou.");
        }
        if (palpitesDe(user).containsKey(rodada.getInt("id"))) {
            return ApiServer.refused("Você já realizou o palpite");
        }
        Map<Integer, String> meus = ler(r.params.optString("palpites"));
        JSONArray perguntas = rodada.getJSONArray("perguntas");
        for (int q = 0; q < perguntas.length(); q++) {
            int id = perguntas.getJSONObject(q).getInt("id");
            int tipo = perguntas.getJSONObject(q).getInt("tipo");
            String meu = meus.getOrDefault(id, "");
            if (!(tipo == 1 ? meu.matches("\\d{1,2}/\\d{1,2}") : tipo == 2 ? meu.matches("[01]")
                    : atleta(meu) != null)) {
                return ApiServer.refused("Responda todos os palpites");
            }
            if (tipo == 1) {
                meus.put(id, Integer.parseInt(meu.split("/")[0]) + "/" + Integer.parseInt(meu.split("/")[1]));
            }
        }
        palpitesDe(user).put(rodada.getInt("id"), meus);
        return ApiServer.ok().put("Object", new JSONObject()
                .put("documentacao", cfg.getJSONObject("palpites").getString("regras")));
    }

    /** 155 {page}: the past rounds with the match result and the user's hits and coins. */
    private JSONObject passados(ApiServer.Request r, JSONObject user) throws JSONException {
        JSONArray itens = new JSONArray();
        for (int i = 0; i < rodadas.length(); i++) {
            JSONObject jogo = jogo("ultimos", rodadas.getJSONObject(i));
            if (jogo != null) {
                int acertos = acertos(user, rodadas.getJSONObject(i));
                itens.put(new JSONObject().put("id", rodadas.getJSONObject(i).getInt("id"))
                        .put("campeonato", jogo.getString("title")).put("rodada", jogo.getString("header"))
                        .put("time1img", jogo.getString("clubeImg1")).put("time2img", jogo.getString("clubeImg2"))
                        .put("golsClube1", String.valueOf(jogo.getInt("gols1")))
                        .put("golsClube2", String.valueOf(jogo.getInt("gols2"))).put("acertos", String.valueOf(acertos))
                        .put("moedas", acertos * rodadas.getJSONObject(i).getInt("coins")));
            }
        }
        return lista(ApiServer.page(itens, r.params.optInt("page", 1),
                cfg.getJSONObject("palpites").getInt("porPagina")));
    }

    /** 156 {id}: a past round's questions, each with the user's guess, the result and a hit flag. */
    private JSONObject passado(ApiServer.Request r, JSONObject user) throws JSONException {
        JSONObject rodada = porId(rodadas, r.params.optInt("id"));
        if (rodada == null || jogo("ultimos", rodada) == null) {
            return ApiServer.refused("Palpite não encontrado.");
        }
        Map<Integer, String> meus = palpitesDe(user).getOrDefault(rodada.getInt("id"), new HashMap<>());
        JSONArray itens = new JSONArray();
        for (int q = 0; q < rodada.getJSONArray("perguntas").length(); q++) {
            JSONObject pergunta = rodada.getJSONArray("perguntas").getJSONObject(q);
            String meu = meus.get(pergunta.getInt("id"));
            String certo = resultado(rodada, pergunta);
            itens.put(new JSONObject().put("pergunta", pergunta.getString("pergunta"))
                    .put("palpite", meu == null ? null : texto(pergunta, meu)).put("resposta", texto(pergunta, certo))
                    .put("acerto", certo.equals(meu) ? 1 : 0));
        }
        return lista(itens);
    }

    /** The user's right guesses in a round, 0 until it is past (and for nobody). */
    private int acertos(JSONObject user, JSONObject rodada) throws JSONException {
        int n = 0;
        Map<Integer, String> meus = palpitesDe(user).get(rodada.getInt("id"));
        JSONArray perguntas = rodada.getJSONArray("perguntas");
        for (int i = 0; meus != null && jogo("ultimos", rodada) != null && i < perguntas.length(); i++) {
            JSONObject pergunta = perguntas.getJSONObject(i);
            n += resultado(rodada, pergunta).equals(meus.get(pergunta.getInt("id"))) ? 1 : 0;
        }
        return n;
    }

    /** The right guess of a past round's question: the score for type 1, else its "resultado". */
    private String resultado(JSONObject rodada, JSONObject pergunta) throws JSONException {
        JSONObject jogo = jogo("ultimos", rodada);
        return pergunta.getInt("tipo") == 1 ? jogo.getInt("gols1") + "/" + jogo.getInt("gols2")
                : pergunta.getString("resultado");
    }

    /** A guess as text: "2 x 1", "Sim"/"Não", or the athlete's name. */
    private String texto(JSONObject pergunta, String valor) throws JSONException {
        int tipo = pergunta.getInt("tipo");
        return tipo == 1 ? valor.replace("/", " x ") : tipo == 2 ? (valor.equals("1") ? "Sim" : "Não")
                : atleta(valor) == null ? valor : atleta(valor).getString("nome");
    }

    /** The round's match among conteudo.json's next ("proximos") or last ("ultimos") games. */
    private JSONObject jogo(String quais, JSONObject rodada) throws JSONException {
        return porId(server.conteudo.getJSONObject("jogos").getJSONArray(quais), rodada.getInt("jogo"));
    }

    private Map<Integer, Map<Integer, String>> palpitesDe(JSONObject user) throws JSONException {
        return user == null ? new HashMap<>() : de(palpites, user.getInt("id"), new HashMap<>());
    }

    /* ---------- line-up ---------- */

    /** 131 {id}: the line-up with the user's saved players (or none) and scheme, and its sponsor. */
    private JSONObject escalacao(ApiServer.Request r, JSONObject user) throws JSONException {
        JSONObject escalacao = porId(cfg.getJSONArray("escalacoes"), r.params.optInt("id"));
        if (escalacao == null) {
            return ApiServer.refused("Escalação não encontrada.");
        }
        JSONObject salva = user == null ? null
                : de(escalacoes, user.getInt("id"), new HashMap<>()).get(escalacao.getInt("id"));
        JSONArray players = new JSONArray();
        for (int pos = 1; salva != null && pos <= 11; pos++) {
            JSONObject atleta = atleta(salva.getJSONObject("players").getString(String.valueOf(pos)));
            players.put(new JSONObject(atleta, new String[]{"nome", "img"}).put("pos", pos));
        }
        return ApiServer.ok().put("Object", new JSONObject().put("players", players)
                .put("idEsquema", salva != null ? salva.getInt("idEsquema") : escalacao.getInt("esquema"))
                .put("patrocinador", escalacao.getJSONObject("patrocinador")));
    }

    /**
     * 133 {idEscalacao, idEsquema 1-17, players: "pos:athleteId;" for the positions 1-11}: eleven
     * different athletes, saved once.
     */
    private JSONObject escalar(ApiServer.Request r, JSONObject user) throws JSONException {
        JSONObject escalacao = porId(cfg.getJSONArray("escalacoes"), r.params.optInt("idEscalacao"));
        Map<Integer, JSONObject> salvas = de(escalacoes, user.getInt("id"), new HashMap<>());
        if (escalacao == null || salvas.containsKey(escalacao.getInt("id"))) {
            return ApiServer.refused(escalacao == null ? "Escalação não encontrada."
                    : "Você já enviou a sua escalação.");
        }
        int esquema = r.params.optInt("idEsquema");
        Map<Integer, String> players = ler(r.params.optString("players"));
        boolean valida = players.size() == 11 && new HashSet<>(players.values()).size() == 11
                && esquema >= 1 && esquema <= 17;
        JSONObject posicoes = new JSONObject();
        for (int pos = 1; pos <= 11; pos++) {
            valida &= atleta(players.getOrDefault(pos, "")) != null;
            posicoes.put(String.valueOf(pos), players.getOrDefault(pos, ""));
        }
        if (!valida) {
            return ApiServer.refused("Escale 11 atletas diferentes.");
        }
        salvas.put(escalacao.getInt("id"), new JSONObject().put("idEsquema", esquema).put("players", posicoes));
        return ApiServer.ok();
    }

    /**
     * The votes of the fans' line-up id (130): the given ones, then each line-up users saved
     * there (133) as {esquema, players: the athlete ids of the positions 1-11}.
     */
    JSONArray votos(int id, JSONArray dados) throws JSONException {
        JSONArray votos = new JSONArray(dados.toString());
        for (Map<Integer, JSONObject> salvas : escalacoes.values()) {
            JSONObject salva = salvas.get(id);
            if (salva == null) {
                continue;
            }
            JSONArray players = new JSONArray();
            for (int pos = 1; pos <= 11; pos++) {
                players.put(ApiServer.toInt(salva.getJSONObject("players").getString(String.valueOf(pos))));
            }
            votos.put(new JSONObject().put("esquema", salva.getInt("idEsquema")).put("players", players));
        }
        return votos;
    }

    /** 154, 132: the squad and its positions. */
    private JSONObject atletas() throws JSONException {
        JSONObject elenco = server.conteudo.getJSONObject("elenco");
        return ApiServer.ok().put("Object", new JSONObject().put("itens", elenco.getJSONArray("itens"))
                .put("pos", elenco.getJSONArray("pos")));
    }

    /** The athlete of the squad with this id (as text), or null. */
    private JSONObject atleta(String id) {
        try {
            return porId(server.conteudo.getJSONObject("elenco").getJSONArray("itens"), ApiServer.toInt(id));
        } catch (JSONException e) {
            return null;
        }
    }

    /* ---------- ranking ---------- */

    /**
     * 139 {id, page}: the group's ranking of the other fans and the users who came to the games, by
     * score (quiz, guesses, or both for a group without "pontos"), and the user's own row in "user".
     */
    private JSONObject ranking(ApiServer.Request r, JSONObject user) throws JSONException {
        JSONObject config = cfg.getJSONObject("ranking");
        JSONObject grupo = porId(config.getJSONArray("grupos"), r.params.optInt("id"));
        if (grupo == null) {
            return ApiServer.refused("Ranking não encontrado.");
        }
        List<JSONObject> linhas = new ArrayList<>();
        JSONArray torcedores = config.getJSONArray("torcedores");
        for (int i = 0; i < torcedores.length(); i++) {
            linhas.add(linha(grupo, torcedores.getJSONObject(i), torcedores.getJSONObject(i)));
        }
        for (JSONObject jogador : jogadores.values()) {
            int quizPontos = 0;
            for (Map.Entry<Integer, Boolean> resposta : de(quiz, jogador.getInt("id"), new HashMap<>()).entrySet()) {
                quizPontos += resposta.getValue() ? perguntaQuiz(resposta.getKey()).getInt("moedasVitoria") : 0;
            }
            int palpitePontos = 0;
            for (int i = 0; i < rodadas.length(); i++) {
                palpitePontos += acertos(jogador, rodadas.getJSONObject(i)) * rodadas.getJSONObject(i).getInt("coins");
            }
            linhas.add(linha(grupo, jogador, new JSONObject().put("quiz", quizPontos).put("palpites", palpitePontos)));
        }
        linhas.sort((a, b) -> a.optInt("score") != b.optInt("score") ? b.optInt("score") - a.optInt("score")
                : a.optString("nome").compareTo(b.optString("nome")));
        JSONArray itens = new JSONArray();
        JSONObject object = new JSONObject();
        for (int i = 0; i < linhas.size(); i++) {
            itens.put(linhas.get(i).put("rank", i + 1));
            if (user != null && linhas.get(i).getInt("id") == user.getInt("id")) {
                object.put("user", linhas.get(i));
            }
        }
        return ApiServer.ok().put("Object",
                object.put("itens", ApiServer.page(itens, r.params.optInt("page", 1), config.getInt("porPagina"))));
    }

    /** A fan's row: the score of the group from the fan's quiz and guess points. */
    private static JSONObject linha(JSONObject grupo, JSONObject fan, JSONObject pontos) throws JSONException {
        String campo = grupo.optString("pontos");
        return new JSONObject(fan, new String[]{"id", "nome", "img", "socioTorcedor"}).put("score",
                campo.isEmpty() ? pontos.getInt("quiz") + pontos.getInt("palpites") : pontos.getInt(campo));
    }

    /* ---------- helpers ---------- */

    /** Registers a request; one that needs a user is refused to nobody. Its user joins the players. */
    private void put(Map<Integer, ApiServer.Handler> handlers, int number, boolean login, Handler handler) {
        handlers.put(number, r -> {
            JSONObject user = server.usuarios.current(r);
            if (user != null) {
                jogadores.put(user.getInt("id"), user);
            }
            return user == null && login ? ApiServer.refused(Usuarios.SEM_LOGIN) : handler.answer(r, user);
        });
    }

    private JSONObject perguntaQuiz(int id) throws JSONException {
        JSONArray quizzes = server.conteudo.getJSONArray("quizzes");
        for (int i = 0; i < quizzes.length(); i++) {
            JSONObject pergunta = porId(quizzes.getJSONObject(i).getJSONArray("perguntas"), id);
            if (pergunta != null) {
                return pergunta;
            }
        }
        return null;
    }

    /** "k:v;k:v;" as a map. */
    private static Map<Integer, String> ler(String text) {
        Map<Integer, String> map = new HashMap<>();
        for (String part : text.split(";")) {
            int colon = part.indexOf(':');
            if (colon > 0) {
                map.put(ApiServer.toInt(part.substring(0, colon)), part.substring(colon + 1).trim());
            }
        }
        return map;
    }

    /** The user's entry of a map, made on first use. */
    private static <T> T de(Map<Integer, T> map, int user, T novo) {
        map.putIfAbsent(user, novo);
        return map.get(user);
    }

    private static JSONObject porId(JSONArray items, int id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject lista(JSONArray itens) throws JSONException {
        return ApiServer.ok().put("Object", new JSONObject().put("itens", itens));
    }
}
