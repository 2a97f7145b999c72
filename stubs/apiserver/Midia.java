/*
 * Part of the API server stand-in (see ApiServer): the media its replies point at, served by this
 * server under <base>content/: images/<name> (a photo the app uploaded, else the small placeholder
 * PNG beside this file), audios/<name> (silence as long as its "duracao", WAV), noticias/<id>.html (the page
 * of a news item), videos/<id>.html (a page for a video) and paginas/<name>.html (conteudo.json
 * "paginas"). Nothing is fetched from elsewhere.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Midia {

    /** How long an audio under audios/ plays when its data gives no "duracao". */
    static final int AUDIO_MS = 500;

    private final ApiServer server;
    private final byte[] placeholder;
    private final Map<String, byte[]> fotos = new HashMap<>();

    Midia(ApiServer server, byte[] placeholder) {
        this.server = server;
        this.placeholder = placeholder;
    }

    void guardar(String name, byte[] bytes) {
        fotos.put(name, bytes);
    }

    /** "png", "jpg", "gif" or "webp" after the bytes' signature, or null for no image. */
    static String imageType(byte[] b) {
        String head = new String(Arrays.copyOf(b, 12), StandardCharsets.ISO_8859_1);
        if (head.startsWith("\u0089PNG")) {
            return "png";
        }
        if (head.startsWith("\u00ff\u00d8")) {
            return "jpg";
        }
        if (head.startsWith("GIF8")) {
            return "gif";
        }
        return head.startsWith("RIFF") && head.endsWith("WEBP") ? "webp" : null;
    }

    void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/content/".length());
        int slash = path.indexOf('/');
        String folder = slash < 0 ? "" : path.substring(0, slash);
        String name = path.substring(slash + 1);
        String id = name.endsWith(".html") ? name.substring(0, name.length() - 5) : "";
        byte[] body = null;
        String type = "text/html; charset=utf-8";
        try {
            synchronized (server) {
                if (folder.equals("images")) {
                    body = fotos.getOrDefault(name, placeholder);
                    type = "image/" + imageType(body).replace("jpg", "jpeg");
                } else if (folder.equals("audios")) {
                    body = silencio(server.duracao(name) * 8);
                    type = "audio/wav";
                } else if (folder.equals("noticias")) {
                    JSONObject item = porId(server.conteudo.getJSONObject("noticias").getJSONArray("itens"), id);
                    body = item == null ? null : pagina(item.getString("titulo"), "<h1>" + item.getString("titulo")
                            + "</h1><img src=\"" + item.getString("img") + "\" style=\"width:100%\"/><p><b>"
                            + item.getString("desc") + "</b></p><p>" + item.getString("texto") + "</p>");
                } else if (folder.equals("videos")) {
                    JSONObject item = porId(server.conteudo.getJSONObject("videos").getJSONArray("itens"), id);
                    String titulo = item == null ? "Vídeo" : item.getString("titulo");
                    body = pagina(titulo, "<h3>" + titulo + "</h3><img src=\"{base}content/images/video-" + id
                            + ".png\" style=\"width:100%\"/>");
                } else if (folder.equals("paginas")) {
                    String html = server.conteudo.getJSONObject("paginas").optString(id, null);
                    body = html == null ? null : pagina(id, html);
                }
            }
        } catch (JSONException e) {
            body = null;
        }
        if (body == null) {
            ApiServer.send(exchange, 404, "text/plain; charset=utf-8", "Não encontrado".getBytes(StandardCharsets.UTF_8));
        } else {
            ApiServer.send(exchange, 200, type, body);
        }
    }

    private byte[] pagina(String titulo, String corpo) throws JSONException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\""
                + " content=\"width=device-width\"><title>" + titulo + "</title></head><body>" + corpo + "</body></html>";
        return ((String) server.resolve(html)).getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject porId(JSONArray items, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (String.valueOf(items.getJSONObject(i).getInt("id")).equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** A WAV file of n samples of silence, 8 kHz, 8 bits, mono. */
    private static byte[] silencio(int n) {
        ByteBuffer wav = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        while (wav.hasRemaining()) {
            wav.put((byte) 0x80);
        }
        return wav.array();
    }
}
