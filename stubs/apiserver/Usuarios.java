/*
 * Part of the API server stand-in (see ApiServer): the users, their sessions and photos, and the
 * socio (member) lookup. Requests: 1 login, 2 sign-up, 33 photo upload, 37 profile update, password
 * change and socio flag, 39 forgot password, 121 load user, 144 socio lookup, 145 socio data,
 * 164 socio API settings, 170 new user id. A user is known by the token that login and sign-up
 * hand out (in the user object) when the app sends it in the header, else by the session of the
 * header, which login and sign-up bind to the user and the version check carries on. Users start
 * from data.json "usuarios". Nobody is a member unless a test called ApiServer.addSocio.
 */
package apiserver;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Usuarios {

    static final String SEM_LOGIN = "Sessão expirada. Entre novamente na sua conta.";

    /** The text fields of a user; the profile update may change the first six. */
    private static final String[] TEXTOS = {"nome", "email", "cpf", "celular", "dn", "sexo", "img", "socioStatus"};
    private static final int EDITAVEIS = 6;

    private final ApiServer server;
    private final List<JSONObject> users = new ArrayList<>();
    /** Session id to user id; 0 while nobody signed in on it. */
    private final Map<Integer, Integer> sessions = new HashMap<>();
    /** Ids handed out by 170 and not yet taken by a sign-up. */
    private final Set<Integer> reservados = new HashSet<>();
    /** What 145 sent, per user id. */
    private final Map<Integer, JSONObject> dadosSocio = new HashMap<>();
    private final Set<String> socios = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int lastSession = 1000;
    private int lastId;
    private int fotos;

    Usuarios(ApiServer server) throws JSONException {
        this.server = server;
        JSONArray seeds = server.data.optJSONArray("usuarios");
        for (int i = 0; seeds != null && i < seeds.length(); i++) {
            JSONObject seed = seeds.getJSONObject(i);
            JSONObject user = novo(seed.getInt("id"), seed.getString("senha"));
            for (int f = 0; f < EDITAVEIS; f++) {
                user.put(TEXTOS[f], seed.optString(TEXTOS[f]));
            }
            user.put("moedas", seed.optInt("moedas"));
            users.add(user);
        }
    }

    void register(Map<Integer, ApiServer.Handler> handlers) {
        handlers.put(1, this::login);
        handlers.put(2, this::cadastro);
        handlers.put(33, this::foto);
        handlers.put(37, this::atualizar);
        handlers.put(39, this::esqueciSenha);
        handlers.put(121, this::carregar);
        handlers.put(144, this::socio);
        handlers.put(145, this::salvarSocio);
        handlers.put(164, r -> ApiServer.ok().put("Object", server.data.getJSONObject("socio")));
        handlers.put(170, this::novoId);
    }

    /** The user of the request (by token, else by session), or null. */
    JSONObject current(ApiServer.Request r) throws JSONException {
        for (JSONObject user : users) {
            if (!r.token.isEmpty() && r.token.equals(user.getString("token"))) {
                return user;
            }
        }
        Integer id = sessions.get(r.session);
        return id == null ? null : byId(id);
    }

    /** A new session, signed in as user (null: nobody). */
    int newSession(JSONObject user) throws JSONException {
        sessions.put(++lastSession, user == null ? 0 : user.getInt("id"));
        return lastSession;
    }

    /** Ends a session: the id of the user it was bound to (0: nobody), or -1 when there is none. */
    int endSession(int session) {
        Integer id = sessions.remove(session);
        return id == null ? -1 : id;
    }

    void addMoedas(JSONObject user, int moedas) throws JSONException {
        user.put("moedas", user.getInt("moedas") + moedas);
    }

    void addSocio(String cpf) {
        socios.add(digits(cpf));
    }

    JSONObject usuario(String email) {
        JSONObject user = byEmail(email);
        return user == null ? null : publico(user);
    }

    /* ---------- requests ---------- */

    /** 1 {email, senha[, idUser]}: the user and the session bound to it. */
    private JSONObject login(ApiServer.Request r) throws JSONException {
        JSONObject user = byEmail(r.params.optString("email"));
        if (user == null || !user.getString("senha").equals(r.params.optString("senha"))) {
            return ApiServer.refused("E-mail ou senha incorretos.");
        }
        return ApiServer.ok().put("Object", publico(user)).put("sId", entrar(r, user));
    }

    /** 2 {nome, email, senha, idUser}: a new user (with the id from 170 when idUser is one). */
    private JSONObject cadastro(ApiServer.Request r) throws JSONException {
        String nome = r.params.optString("nome").trim();
        String email = r.params.optString("email").trim();
        String senha = r.params.optString("senha");
        if (nome.isEmpty() || !email.contains("@") || senha.isEmpty()) {
            return ApiServer.refused("Preencha nome, e-mail e senha.");
        }
        if (byEmail(email) != null) {
            return ApiServer.refused("Este e-mail já está cadastrado.");
        }
        int reservado = ApiServer.toInt(r.params.optString("idUser"));
        JSONObject user = novo(reservados.remove(reservado) ? reservado : lastId + 1, senha)
                .put("nome", nome).put("email", email);
        users.add(user);
        return ApiServer.ok().put("Object", publico(user)).put("sId", entrar(r, user));
    }

    /** 33 {sourceFile}: the photo, a file of this machine named by its Uri, kept and served here. */
    private JSONObject foto(ApiServer.Request r) throws JSONException {
        JSONObject user = current(r);
        if (user == null) {
            return ApiServer.refused(SEM_LOGIN);
        }
        byte[] bytes = lerArquivo(r.params.optString("sourceFile"));
        String tipo = bytes == null ? null : Midia.imageType(bytes);
        if (tipo == null) {
            return ApiServer.refused("Não foi possível ler a foto enviada. Tente outra imagem.");
        }
        String name = "foto-" + user.getInt("id") + "-" + (++fotos) + "." + tipo;
        server.midia.guardar(name, bytes);
        user.put("img", "{base}content/images/" + name);
        return ApiServer.ok().put("img", user.getString("img")).put("Object", publico(user));
    }

    /**
     * 37 {the changed ones of email, nome, cpf, celular, dn, sexo, socioTorcedor} or {senha}. The
     * socio flag holds only for a member's CPF.
     */
    private JSONObject atualizar(ApiServer.Request r) throws JSONException {
        JSONObject user = current(r);
        if (user == null) {
            return ApiServer.refused(SEM_LOGIN);
        }
        JSONObject p = r.params;
        String email = p.optString("email").trim();
        if (!email.isEmpty() && !email.equalsIgnoreCase(user.getString("email"))) {
            if (!email.contains("@")) {
                return ApiServer.refused("E-mail inválido.");
            }
            if (byEmail(email) != null) {
                return ApiServer.refused("Este e-mail já está cadastrado.");
            }
        }
        if (p.has("senha") && p.optString("senha").isEmpty()) {
            return ApiServer.refused("A nova senha não pode ficar em branco.");
        }
        String cpf = p.has("cpf") ? digits(p.optString("cpf")) : user.getString("cpf");
        if (p.optInt("socioTorcedor") == 1 && !socios.contains(cpf)) {
            return ApiServer.refused("O CPF informado não é de um sócio torcedor.");
        }
        for (int f = 0; f < EDITAVEIS; f++) {
            if (p.has(TEXTOS[f])) {
                user.put(TEXTOS[f], p.optString(TEXTOS[f]).trim());
            }
        }
        user.put("cpf", cpf);
        if (p.has("senha")) {
            user.put("senha", p.getString("senha"));
        }
        if (p.has("socioTorcedor")) {
            user.put("socioTorcedor", p.optInt("socioTorcedor") == 1 ? 1 : 0);
        }
        if (!socios.contains(cpf)) {
            user.put("socioTorcedor", 0);
        }
        user.put("socioStatus", user.getInt("socioTorcedor") == 1 ? "Ativo" : "");
        return ApiServer.ok().put("Object", publico(user));
    }

    /** 39 {email}: a known e-mail gets the instructions; an unknown one is refused. */
    private JSONObject esqueciSenha(ApiServer.Request r) throws JSONException {
        JSONObject user = byEmail(r.params.optString("email"));
        if (user == null) {
            return ApiServer.refused("Não encontramos uma conta com este e-mail.");
        }
        return ApiServer.ok().put("msg", "Enviamos para " + user.getString("email")
                + " as instruções para criar uma nova senha.");
    }

    /**
     * 121 {}: the user of the request and its session. A caller it does not know gets 401 with no
     * "msg": the app then falls back to its stored user, or to the login without one.
     */
    private JSONObject carregar(ApiServer.Request r) throws JSONException {
        JSONObject user = current(r);
        if (user == null) {
            return new JSONObject().put("Status", 401);
        }
        return ApiServer.ok().put("Object", publico(user)).put("sId", r.session);
    }

    /** 144 {cpf}: the member's data, or refused for a CPF that is no member's. */
    private JSONObject socio(ApiServer.Request r) throws JSONException {
        String cpf = digits(r.params.optString("cpf"));
        if (!socios.contains(cpf)) {
            return ApiServer.refused("Não encontramos um sócio torcedor com este CPF.");
        }
        return ApiServer.ok().put("msg", "Sócio torcedor encontrado!")
                .put("dados", new JSONObject().put("cpf", cpf).put("status", "Ativo").put("isActive", 1));
    }

    /** 145 {the member's data}: kept for the user, when the user's CPF is a member's. */
    private JSONObject salvarSocio(ApiServer.Request r) throws JSONException {
        JSONObject user = current(r);
        if (user == null) {
            return ApiServer.refused(SEM_LOGIN);
        }
        if (!socios.contains(user.getString("cpf"))) {
            return ApiServer.refused("Não encontramos um sócio torcedor com este CPF.");
        }
        dadosSocio.put(user.getInt("id"), new JSONObject(r.params.toString()));
        return ApiServer.ok().put("msg", "Dados do sócio torcedor atualizados.");
    }

    /** 170 {}: a new user id, kept for the sign-up that names it. */
    private JSONObject novoId(ApiServer.Request r) throws JSONException {
        reservados.add(++lastId);
        return ApiServer.ok().put("Object", new JSONObject().put("idUser", lastId));
    }

    /* ---------- helpers ---------- */

    private JSONObject novo(int id, String senha) throws JSONException {
        lastId = Math.max(lastId, id);
        byte[] token = new byte[16];
        random.nextBytes(token);
        StringBuilder hex = new StringBuilder();
        for (byte b : token) {
            hex.append(String.format("%02x", b));
        }
        JSONObject user = new JSONObject().put("id", id);
        for (String field : TEXTOS) {
            user.put(field, "");
        }
        return user.put("socioTorcedor", 0).put("socioBeneficio", 0).put("moedas", 0)
                .put("token", hex.toString()).put("senha", senha);
    }

    /** Binds the session of the request (a new one when it has none) to the user. */
    private int entrar(ApiServer.Request r, JSONObject user) throws JSONException {
        if (!sessions.containsKey(r.session)) {
            return newSession(user);
        }
        sessions.put(r.session, user.getInt("id"));
        return r.session;
    }

    /** The user as replies show it: without the password. */
    private static JSONObject publico(JSONObject user) {
        try {
            JSONObject copy = new JSONObject(user.toString());
            copy.remove("senha");
            return copy;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject byEmail(String email) {
        for (JSONObject user : users) {
            if (user.optString("email").equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    private JSONObject byId(int id) throws JSONException {
        for (JSONObject user : users) {
            if (user.getInt("id") == id) {
                return user;
            }
        }
        return null;
    }

    private static String digits(String text) {
        return text.replaceAll("\\D", "");
    }

    /** The bytes of the file the Uri or path names, or null. */
    private static byte[] lerArquivo(String source) {
        try {
            Path path = source.startsWith("file:") ? Paths.get(new URI(source)) : Paths.get(source);
            return Files.isRegularFile(path) ? Files.readAllBytes(path) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
