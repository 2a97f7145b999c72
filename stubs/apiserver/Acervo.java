/*
 * Part of the API server stand-in (see ApiServer): the details the audio, video and athlete
 * screens ask for, looked up by id in conteudo.json, with the athletes' numbers from
 * acervo.json. Requests: 158 an audio's details, 196 a video by id (key "std" only on an exclusive
 * one), 128 an athlete's profile with his numbers ("estatisticas"). The filter lists (62, 69) are
 * Loja's.
 */
package apiserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Acervo {

    private final JSONObject c;
    private final JSONObject acervo;

    Acervo(ApiServer server, String dataFile) throws IOException, JSONException {
        this.c = server.conteudo;
        this.acervo = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile).resolveSibling("acervo.json")),
                StandardCharsets.UTF_8));
    }

    void register(Map<Integer, ApiServer.Handler> handlers) {
        handlers.put(158, this::audio);
        handlers.put(196, this::video);
        handlers.put(128, this::atleta);
    }

    /** 158 {id}: the audio; Object [] with a message for an id that is not in the list. */
    private JSONObject audio(ApiServer.Request r) throws JSONException {
        JSONObject audio = porId(c.getJSONObject("audios").getJSONArray("itens"), r.params.optInt("id"));
        if (audio == null) {
            return ApiServer.ok().put("Object", new JSONArray()).put("msg", "Este áudio não está mais disponível.");
        }
        return ApiServer.ok().put("Object", audio);
    }

    /** 196 {id}: the video, with "std" only when it is exclusive to members. */
    private JSONObject video(ApiServer.Request r) throws JSONException {
        JSONObject video = porId(c.getJSONObject("videos").getJSONArray("itens"), r.params.optInt("id"));
        if (video == null) {
            return ApiServer.refused("Vídeo não encontrado.");
        }
        video = new JSONObject(video.toString());
        if (video.optInt("std") != 1) {
            video.remove("std");
        }
        return ApiServer.ok().put("Object", video);
    }

    /** 128 {id}: the athlete of the squad with his numbers of the season. */
    private JSONObject atleta(ApiServer.Request r) throws JSONException {
        JSONObject atleta = porId(c.getJSONObject("elenco").getJSONArray("itens"), r.params.optInt("id"));
        if (atleta == null) {
            return ApiServer.refused("Atleta não encontrado.");
        }
        JSONObject numeros = acervo.getJSONObject("estatisticas");
        return ApiServer.ok().put("Object", new JSONObject(atleta.toString())
                .put("estatisticas", numeros.optJSONArray(String.valueOf(atleta.getInt("id")))));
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
