/*
 * Part of the API server stand-in (see ApiServer): the shop, the campaign, the sellers, the app
 * rating, the recipes and the contact chat, from loja.json. Requests: 134 shop, 136 item,
 * 137 item rules, 141 buy with coins, 113 campaign, 111 promo code, 110 prize redeem,
 * 114 redeemed prizes, 115 sellers (paged), 189 rating texts, 190 rating, 152 recipe (or a news
 * page), 76 training, 65 recipe mural, 62 and 69 recipe filters, 82 recipe costs, 61 contact chat.
 * Coins are the user's balance kept in Usuarios: a purchase takes its price (the member price,
 * valorST, for a member) and issues a coupon. Purchases, campaign coupons, redeemed prizes and
 * ratings are kept per user. The campaign terms are pages under <base>content/paginas/ (added to
 * conteudo "paginas", which Midia serves).
 */
package apiserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Loja {

    private static final String LETRAS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final ApiServer server;
    private final JSONObject loja;
    /** Per user id, the purchases: {idCupom, id, cupom, adquirido, dataExpiracao}. */
    private final Map<Integer, List<JSONObject>> compras = new HashMap<>();
    /** Per "user:campaign", the coupons collected and not yet spent. */
    private final Map<String, Integer> cupons = new HashMap<>();
    /** Per "user:campaign", the codes used. */
    private final Map<String, Set<String>> codigos = new HashMap<>();
    /** Per "user:campaign", the prize ids redeemed and how often, in order. */
    private final Map<String, Map<Integer, Integer>> resgates = new HashMap<>();
    /** Per user id, the last rating: {stars, msg}. */
    private final Map<Integer, JSONObject> avaliacoes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastCupom;
    /** The news screen's 152 handler, for the ids that are no recipe. */
    private ApiServer.Handler noticia;

    Loja(ApiServer server, Path file) throws IOException, JSONException {
        this.server = server;
        this.loja = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        JSONObject paginas = server.conteudo.optJSONObject("paginas");
        if (paginas == null) {
            server.conteudo.put("paginas", paginas = new JSONObject());
        }
        JSONArray campanhas = loja.getJSONArray("campanhas");
        for (int i = 0; i < campanhas.length(); i++) {
            paginas.put("campanha-" + campanhas.getJSONObject(i).getInt("id"), campanhas.getJSONObject(i).getString("termos"));
        }
    }

    void register(Map<Integer, ApiServer.Handler> handlers) {
        handlers.put(134, this::loja);
        handlers.put(136, this::item);
        handlers.put(137, r -> {
            JSONObject produto = porId(loja.getJSONArray("produtos"), r.params.optInt("id"));
            return produto == null ? ApiServer.refused("Produto não encontrado.") : ApiServer.ok()
                    .put("Object", new JSONObject().put("documentacao", produto.getString("regulamento")));
        });
        handlers.put(141, this::comprar);
        handlers.put(113, this::campanha);
        handlers.put(111, this::codigo);
        handlers.put(110, this::resgatar);
        handlers.put(114, this::resgatados);
        handlers.put(115, this::vendedores);
        handlers.put(189, r -> ApiServer.ok().put("Object", new JSONObject().put("itens", loja.getJSONArray("avaliacao"))));
        handlers.put(190, this::avaliar);
        noticia = handlers.get(152);
        handlers.put(152, r -> receita(r, "receitas"));
        handlers.put(76, r -> receita(r, "treinamentos"));
        handlers.put(65, this::mural);
        handlers.put(62, r -> ApiServer.ok().put("Object", loja.getJSONArray("segmentos")));
        handlers.put(69, r -> ApiServer.ok().put("Object", loja.getJSONArray("produtosReceita")));
        handlers.put(82, this::calculo);
        handlers.put(61, this::chat);
    }

    /* ---------- shop ---------- */

    /**
     * 134 {search?}: the groups and their items whose name holds the search (spaces, case and
     * accents aside), and the user's purchases as items of group 0 under "Minhas compras".
     */
    private JSONObject loja(ApiServer.Request r) throws JSONException {
        String search = simples(r.params.optString("search"));
        JSONArray produtos = loja.getJSONArray("produtos");
        JSONArray itens = new JSONArray();
        for (int i = 0; i < produtos.length(); i++) {
            if (simples(produtos.getJSONObject(i).getString("nome")).contains(search)) {
                itens.put(publico(produtos.getJSONObject(i)));
            }
        }
        JSONArray grupos = new JSONArray(loja.getJSONArray("grupos").toString());
        List<JSONObject> minhas = minhas(server.usuarios.current(r));
        for (JSONObject compra : minhas) {
            JSONObject item = publico(porId(produtos, compra.getInt("id")));
            item.remove("valor");
            item.remove("valorST");
            itens.put(item.put("idGrupo", 0).put("idCupom", compra.getInt("idCupom")).put("adquirido", compra.getString("adquirido")));
        }
        if (!minhas.isEmpty()) {
            grupos.put(new JSONObject().put("id", 0).put("titulo", loja.getString("minhasCompras")));
        }
        // the app reads both lists as JSON texts
        return ApiServer.ok().put("Object", new JSONObject().put("itens", itens.toString()).put("grupos", grupos.toString()));
    }

    /** 136 {id, idCupom?}: the item, with the coupon (and the file) when idCupom is the user's. */
    private JSONObject item(ApiServer.Request r) throws JSONException {
        JSONObject produto = porId(loja.getJSONArray("produtos"), r.params.optInt("id"));
        if (produto == null) {
            return ApiServer.refused("Produto não encontrado.");
        }
        JSONObject item = publico(produto);
        for (JSONObject compra : minhas(server.usuarios.current(r))) {
            if (compra.getInt("idCupom") == r.params.optInt("idCupom") && compra.getInt("id") == produto.getInt("id")) {
                item.put("idCupom", compra.getInt("idCupom")).put("adquirido", compra.getString("adquirido"));
                if (produto.has("arquivo")) {
                    JSONObject arquivo = produto.getJSONObject("arquivo");
                    item.put("file_name", arquivo.getString("file_name")).put("url", arquivo.getString("url"))
                            .put("file_size", arquivo.getInt("file_size"));
                } else {
                    item.put("cupom", compra.getString("cupom")).put("dataExpiracao", compra.getString("dataExpiracao"));
                }
            }
        }
        return ApiServer.ok().put("Object", item);
    }

    /**
     * 141 {id}: takes the price from the user's coins (the member price for a member; an item
     * with only a member price is for members alone) and issues a coupon valid for the item's days.
     */
    private JSONObject comprar(ApiServer.Request r) throws JSONException {
        JSONObject user = server.usuarios.current(r);
        if (user == null) {
            return ApiServer.refused(Usuarios.SEM_LOGIN);
        }
        JSONObject produto = porId(loja.getJSONArray("produtos"), r.params.optInt("id"));
        if (produto == null) {
            return ApiServer.refused("Produto não encontrado.");
        }
        boolean socio = user.getInt("socioTorcedor") == 1;
        if (!socio && !produto.has("valor")) {
            return ApiServer.refused("Este item é exclusivo para sócios torcedores.");
        }
        int preco = ApiServer.toInt(produto.optString(socio && produto.has("valorST") ? "valorST" : "valor"));
        int moedas = user.getInt("moedas");
        if (moedas < preco) {
            return ApiServer.refused("Moedas insuficientes: este item custa " + preco + " moedas e você tem " + moedas + ".");
        }
        server.usuarios.addMoedas(user, -preco);
        StringBuilder codigo = new StringBuilder("AUR-");
        for (int i = 0; i < 8; i++) {
            codigo.append(LETRAS.charAt(random.nextInt(LETRAS.length())));
        }
        JSONObject compra = new JSONObject().put("idCupom", ++lastCupom).put("id", produto.getInt("id"))
                .put("cupom", codigo.toString()).put("adquirido", server.today().toString())
                .put("dataExpiracao", server.today().plusDays(produto.getInt("validadeDias")) + " 23:59:59");
        compras.computeIfAbsent(user.getInt("id"), k -> new ArrayList<>()).add(compra);
        return ApiServer.ok().put("msg", "Compra realizada.").put("Object", new JSONObject().put("idCupom", lastCupom));
    }

    /* ---------- campaign ---------- */

    /** 113 {id}: the campaign with the user's coupons (score) and the address of its terms. */
    private JSONObject campanha(ApiServer.Request r) throws JSONException {
        JSONObject user = server.usuarios.current(r);
        JSONObject campanha = porId(loja.getJSONArray("campanhas"), r.params.optInt("id"));
        if (user == null || campanha == null) {
            return ApiServer.refused(user == null ? Usuarios.SEM_LOGIN : "Campanha não encontrada.");
        }
        return ApiServer.ok().put("Object", new JSONObject().put("url", campanha.getString("url"))
                .put("terms", "{base}content/paginas/campanha-" + campanha.getInt("id") + ".html")
                .put("score", cupons.getOrDefault(chave(user, campanha), 0))
                .put("cols", campanha.getInt("cols")).put("reset", campanha.getInt("reset"))
                .put("items", campanha.getJSONArray("items")));
    }

    /** 111 {id, code}: a code of the campaign not used by the user yet gives one coupon. */
    private JSONObject codigo(ApiServer.Request r) throws JSONException {
        JSONObject user = server.usuarios.current(r);
        JSONObject campanha = porId(loja.getJSONArray("campanhas"), r.params.optInt("id"));
        String code = r.params.optString("code").toUpperCase();
        if (user == null || campanha == null) {
            return mensagem(202, user == null ? Usuarios.SEM_LOGIN : "Campanha não encontrada.");
        }
        boolean valido = false;
        for (int i = 0; i < campanha.getJSONArray("codigos").length(); i++) {
            valido |= campanha.getJSONArray("codigos").getString(i).equals(code);
        }
        if (!valido) {
            return mensagem(202, "Código inválido. Confira o código e tente de novo.");
        }
        if (!codigos.computeIfAbsent(chave(user, campanha), k -> new HashSet<>()).add(code)) {
            return mensagem(202, "Você já usou este código.");
        }
        int score = cupons.merge(chave(user, campanha), 1, Integer::sum);
        return mensagem(200, "Código aceito! Você tem " + score + (score == 1 ? " cupom." : " cupons."));
    }

    /** 110 {id}: redeems the prize with this id, when the user has its qtd of coupons. */
    private JSONObject resgatar(ApiServer.Request r) throws JSONException {
        JSONObject user = server.usuarios.current(r);
        if (user == null) {
            return mensagem(202, Usuarios.SEM_LOGIN);
        }
        JSONArray campanhas = loja.getJSONArray("campanhas");
        for (int i = 0; i < campanhas.length(); i++) {
            JSONObject premio = porId(campanhas.getJSONObject(i).getJSONArray("items"), r.params.optInt("id"));
            if (premio != null) {
                String chave = chave(user, campanhas.getJSONObject(i));
                int score = cupons.getOrDefault(chave, 0);
                if (score < premio.getInt("qtd")) {
                    return mensagem(202, "Você tem " + score + " cupons; este prêmio pede " + premio.getInt("qtd") + ".");
                }
                // a campaign with a reset takes all the coupons, else the prize's
                cupons.put(chave, campanhas.getJSONObject(i).getInt("reset") > 0 ? 0 : score - premio.getInt("qtd"));
                resgates.computeIfAbsent(chave, k -> new LinkedHashMap<>()).merge(premio.getInt("id"), 1, Integer::sum);
                return mensagem(200, "Prêmio resgatado: " + premio.getString("title") + ".");
            }
        }
        return mensagem(202, "Prêmio não encontrado.");
    }

    /** 114 {id}: the prizes of the campaign the user redeemed, qtd how often. */
    private JSONObject resgatados(ApiServer.Request r) throws JSONException {
        JSONObject user = server.usuarios.current(r);
        JSONObject campanha = porId(loja.getJSONArray("campanhas"), r.params.optInt("id"));
        if (user == null || campanha == null) {
            return ApiServer.refused(user == null ? Usuarios.SEM_LOGIN : "Campanha não encontrada.");
        }
        JSONArray itens = new JSONArray();
        for (Map.Entry<Integer, Integer> resgate : resgates.getOrDefault(chave(user, campanha), new HashMap<>()).entrySet()) {
            JSONObject premio = porId(campanha.getJSONArray("items"), resgate.getKey());
            itens.put(new JSONObject().put("id", resgate.getKey()).put("title", premio.getString("title"))
                    .put("subtitle", premio.getString("subtitle")).put("qtd", resgate.getValue()));
        }
        return ApiServer.ok().put("Object", itens.toString());
    }

    /* ---------- sellers, rating ---------- */

    /** 115 {page, search?}: a page of the sellers whose name or distributor holds the search. */
    private JSONObject vendedores(ApiServer.Request r) throws JSONException {
        JSONObject vendedores = loja.getJSONObject("vendedores");
        String search = simples(r.params.optString("search"));
        JSONArray todos = vendedores.getJSONArray("itens");
        JSONArray achados = new JSONArray();
        for (int i = 0; i < todos.length(); i++) {
            JSONObject v = todos.getJSONObject(i);
            if (simples(v.getString("nome") + " " + v.getString("distribuidor")).contains(search)) {
                achados.put(v);
            }
        }
        return ApiServer.ok().put("Object", ApiServer.page(achados, r.params.optInt("page", 1), vendedores.getInt("porPagina")));
    }

    /** 190 {stars, msg}: the user's rating, 1 to 5 stars. */
    private JSONObject avaliar(ApiServer.Request r) throws JSONException {
        JSONObject user = server.usuarios.current(r);
        int stars = r.params.optInt("stars");
        if (user == null) {
            return ApiServer.refused(Usuarios.SEM_LOGIN);
        }
        if (stars < 1 || stars > 5) {
            return ApiServer.refused("Escolha de 1 a 5 estrelas.");
        }
        avaliacoes.put(user.getInt("id"), new JSONObject().put("stars", stars).put("msg", r.params.optString("msg")));
        return ApiServer.ok().put("msg", "Obrigado! Sua avaliação de " + stars + (stars == 1 ? " estrela" : " estrelas") + " foi registrada.");
    }

    /* ---------- recipes, chat ---------- */

    /**
     * 152 / 76 {id}: the recipe (or training) page. 152 is also how the news screen asks for a
     * news item: an id that is no recipe goes to the news handler registered before.
     */
    private JSONObject receita(ApiServer.Request r, String lista) throws JSONException {
        JSONObject receita = porId(loja.getJSONArray(lista), r.params.optInt("id"));
        if (receita == null && lista.equals("receitas") && noticia != null) {
            return noticia.answer(r);
        }
        return receita == null ? ApiServer.refused("Conteúdo não encontrado.") : ApiServer.ok().put("Object", receita);
    }

    /**
     * 65 {calc?, search?}: the recipes (only those with a calculator for calc 1) whose title or
     * description holds the search; the app may append "&calc=1" to the search.
     */
    private JSONObject mural(ApiServer.Request r) throws JSONException {
        String search = r.params.optString("search");
        boolean calc = r.params.optInt("calc") == 1 || search.endsWith("&calc=1");
        search = simples(search.replace("&calc=1", ""));
        JSONArray receitas = loja.getJSONArray("receitas");
        JSONArray itens = new JSONArray();
        for (int i = 0; i < receitas.length(); i++) {
            JSONObject receita = new JSONObject(receitas.getJSONObject(i).toString());
            if ((!calc || receita.has("calc")) && simples(receita.getString("titulo") + receita.getString("descricao")).contains(search)) {
                receita.remove("texto");
                receita.remove("video");
                itens.put(receita);
            }
        }
        return ApiServer.ok().put("Object", itens);
    }

    /** 82 {id}: the recipe's costs, each ingredient's total its price per kg times its grams. */
    private JSONObject calculo(ApiServer.Request r) throws JSONException {
        JSONObject calculo = loja.getJSONObject("calculos").optJSONObject(String.valueOf(r.params.optInt("id")));
        if (calculo == null) {
            return ApiServer.refused("Esta receita não tem calculadora.");
        }
        calculo = new JSONObject(calculo.toString());
        JSONArray categorias = calculo.getJSONArray("categorias");
        for (int c = 0; c < categorias.length(); c++) {
            JSONArray ings = categorias.getJSONObject(c).getJSONArray("ings");
            for (int i = 0; i < ings.length(); i++) {
                JSONObject ing = ings.getJSONObject(i);
                ing.put("total", ing.getDouble("prc") * ing.getDouble("qtd") / 1000);
            }
        }
        return ApiServer.ok().put("Object", calculo);
    }

    /** 61 {}: the user's contact chat. */
    private JSONObject chat(ApiServer.Request r) throws JSONException {
        return server.usuarios.current(r) == null ? ApiServer.refused(Usuarios.SEM_LOGIN)
                : ApiServer.ok().put("Object", loja.getJSONArray("chat"));
    }

    /* ---------- helpers ---------- */

    /** The user's purchases; none for nobody. */
    private List<JSONObject> minhas(JSONObject user) throws JSONException {
        return user == null ? new ArrayList<>() : compras.getOrDefault(user.getInt("id"), new ArrayList<>());
    }

    /** An item as the shop shows it: without its rules, file and validity. */
    private static JSONObject publico(JSONObject produto) throws JSONException {
        JSONObject item = new JSONObject(produto.toString());
        item.remove("regulamento");
        item.remove("arquivo");
        item.remove("validadeDias");
        return item;
    }

    private static JSONObject mensagem(int status, String message) throws JSONException {
        return new JSONObject().put("Status", status).put("Message", message).put("msg", message);
    }

    private static String chave(JSONObject user, JSONObject campanha) throws JSONException {
        return user.getInt("id") + ":" + campanha.getInt("id");
    }

    /** The text without spaces, accents and case, for searches. */
    private static String simples(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}|\\s", "").toLowerCase();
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
