// Stand-in server (stubs/server): translation. The outside translation service is replaced by a
// plain result computed from the input ("[language] text"); each user has a character allowance that
// translations use up. Also keeps each user's per-chat translation settings.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class TranslateApi {
    static final int INSUFFICIENT_CHARACTERS = 40422;
    static final int ALLOWANCE = 2000;
    static final String[][] CHANNELS = {{"google", "Google"}, {"deepl", "DeepL"}};
    static final String[][] LANGUAGES = {{"en", "English"}, {"zh", "中文"}, {"ja", "日本語"}};

    /** uid → characters translated so far. */
    static final Map<String, Integer> used = new ConcurrentHashMap<>();
    /** "uid|chatId" → the uploaded settings. */
    static final Map<String, JsonObject> configs = new ConcurrentHashMap<>();

    static void register(StandInServer server) {
        server.route("/api/translate/channels", (uid, body) -> list(CHANNELS));
        server.route("/api/translate/languages", (uid, body) -> {
            channel(body.get("channelCode").getAsString());
            return list(LANGUAGES);
        });
        server.route("/api/translate/to", TranslateApi::translate);
        server.route("/api/translate/config/upload", (uid, body) -> {
            configs.put(uid + "|" + body.get("chatId").getAsString(), body);
            return new JsonArray();
        });
    }

    private static void channel(String code) {
        for (String[] c : CHANNELS) if (c[0].equals(code)) return;
        throw new MessageApi.ApiError(404, "no translation channel " + code);
    }

    private static JsonElement list(String[][] items) {
        JsonArray list = new JsonArray();
        for (String[] item : items) {
            JsonObject o = new JsonObject();
            o.addProperty("code", item[0]);
            o.addProperty("name", item[1]);
            list.add(o);
        }
        return list;
    }

    /** {text, channelId, targetLanguage, userLanguage} → the translated text. */
    private static JsonElement translate(String uid, JsonObject body) {
        String text = body.get("text").getAsString();
        String language = body.get("targetLanguage").getAsString();
        boolean known = false;
        for (String[] l : LANGUAGES) known |= l[0].equals(language);
        if (!known) throw new MessageApi.ApiError(400, "no such language " + language);
        if (used.getOrDefault(uid, 0) + text.length() > ALLOWANCE) {
            throw new MessageApi.ApiError(INSUFFICIENT_CHARACTERS, "not enough translation characters left");
        }
        used.merge(uid, text.length(), Integer::sum);
        return new JsonPrimitive("[" + language + "] " + text);
    }
}
