/*
 * Part of the API server stand-in (see ApiServer): the account side of the start, the main menu and
 * the profile. Requests: 50 push opt-in, 90 session end, 93 push acknowledged (read), 161 the
 * user's notifications by page, 162 all of them read, 165 the side menu's shop banners, 168 a report
 * of an unusable server list. The notifications and banners come from conta.json; every user gets
 * the same notifications, and which ones each user has read, the opt-ins, the ended sessions and
 * the reports are kept in memory.
 */
package apiserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Conta {

    private final ApiServer server;
    private final JSONObject conta;
    /** Per user id, the idPush of the notifications read. */
    private final Map<Integer, Set<Integer>> lidas = new HashMap<>();
    /** The 93 handler registered before this one (the home banners' acknowledgement). */
    private ApiServer.Handler aviso;
    /** Per user id, the last opt-in: {apns, allow}. */
    private final Map<Integer, JSONObject> optIns = new HashMap<>();
    /** The sessions ended: {sId, endType, time, idUser}. */
    private final List<JSONObject> encerradas = new ArrayList<>();
    private final List<JSONObject> relatorios = new ArrayList<>();

    Conta(ApiServer server, Path file) throws IOException, JSONException {
        this.server = server;
        this.conta = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    void register(Map<Integer, ApiServer.Handler> handlers) {
        handlers.put(50, this::optIn);
        handlers.put(90, this::encerrar);
        aviso = handlers.get(93);
        handlers.put(93, this::lida);
        handlers.put(161, this::notificacoes);
        handlers.put(162, this::todasLidas);
        handlers.put(165, r -> ApiServer.ok().put("Object", new JSONObject().put("itens", conta.getJSONArray("bannersMenu"))));
        handlers.put(168, r -> {
            relatorios.add(new JSONObject().put("botao", r.button).put("sId", r.session)
                    .put("dataHora", server.now().format(ApiServer.DATA_HORA)));
            return ApiServer.ok().put("msg", "Relatório recebido.");
        });
    }

    /** 50 {apns, allow}: the user's choice to receive notifications (1) or not (0). */
    private JSONObject optIn(ApiServer.Request r) throws JSONException {
        JSONObject user = server.usuarios.current(r);
        if (user == null) {
            return ApiServer.refused(Usuarios.SEM_LOGIN);
        }
        int allow = r.params.optInt("allow") == 1 ? 1 : 0;
        optIns.put(user.getInt("id"), new JSONObject().put("apns", r.params.optString("apns")).put("allow", allow));
        return ApiServer.ok().put("msg", allow == 1 ? "Notificações ativadas." : "Notificações desativadas.");
    }

    /** 90 {sId, endType, time}: ends session sId (1 closed, 2 in the background, 3 logout). */
    private JSONObject encerrar(ApiServer.Request r) throws JSONException {
        int sId = ApiServer.toInt(r.params.optString("sId"));
        int idUser = server.usuarios.endSession(sId);
        if (idUser < 0) {
            return ApiServer.refused("Sessão não encontrada.");
        }
        encerradas.add(new JSONObject().put("sId", sId).put("endType", r.params.optInt("endType"))
                .put("time", r.params.optString("time")).put("idUser", idUser));
        return ApiServer.ok().put("msg", "Sessão encerrada.");
    }

    /**
     * 93 {idPush}: the user opened notification idPush; the acknowledgement registered before (the
     * home banners') is kept too.
     */
    private JSONObject lida(ApiServer.Request r) throws JSONException {
        JSONObject user = server.usuarios.current(r);
        if (user == null) {
            return ApiServer.refused(Usuarios.SEM_LOGIN);
        }
        int idPush = r.params.optInt("idPush");
        boolean conhecida = notificacao(idPush) != null;
        if (conhecida) {
            lidas(user).add(idPush);
        }
        if (aviso != null) {
            return aviso.answer(r);
        }
        return conhecida ? ApiServer.ok() : ApiServer.refused("Notificação não encontrada.");
    }

    /** 161 {page}: a page of the user's notifications, newest first, each with "lida" 0 or 1. */
    private JSONObject notificacoes(ApiServer.Request r) throws JSONException {
        JSONObject user = server.usuarios.current(r);
        if (user == null) {
            return ApiServer.refused(Usuarios.SEM_LOGIN);
        }
        JSONObject config = conta.getJSONObject("notificacoes");
        JSONArray page = ApiServer.page(config.getJSONArray("itens"), r.params.optInt("page", 1), config.getInt("porPagina"));
        JSONArray itens = new JSONArray();
        for (int i = 0; i < page.length(); i++) {
            JSONObject item = new JSONObject(page.getJSONObject(i).toString());
            itens.put(item.put("lida", lidas(user).contains(item.getInt("idPush")) ? 1 : 0));
        }
        return ApiServer.ok().put("Object", new JSONObject().put("itens", itens));
    }

    /** 162 {}: every notification read. */
    private JSONObject todasLidas(ApiServer.Request r) throws JSONException {
        JSONObject user = server.usuarios.current(r);
        if (user == null) {
            return ApiServer.refused(Usuarios.SEM_LOGIN);
        }
        JSONArray itens = conta.getJSONObject("notificacoes").getJSONArray("itens");
        for (int i = 0; i < itens.length(); i++) {
            lidas(user).add(itens.getJSONObject(i).getInt("idPush"));
        }
        return ApiServer.ok();
    }

    private Set<Integer> lidas(JSONObject user) throws JSONException {
        return lidas.computeIfAbsent(user.getInt("id"), id -> new HashSet<>());
    }

    private JSONObject notificacao(int idPush) throws JSONException {
        JSONArray itens = conta.getJSONObject("notificacoes").getJSONArray("itens");
        for (int i = 0; i < itens.length(); i++) {
            if (itens.getJSONObject(i).getInt("idPush") == idPush) {
                return itens.getJSONObject(i);
            }
        }
        return null;
    }
}
