// Stand-in server (stubs/server): the sticker API. The seed's stickers and sticker packages are the
// store's catalogue; each user's collected stickers and added packages are kept in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class StickerApi {
    /** uid → the ids of the stickers the user collected. */
    public final Map<String, Set<String>> collected = new ConcurrentHashMap<>();
    /** uid → the ids of the sticker packages the user added. */
    public final Map<String, Set<String>> packages = new ConcurrentHashMap<>();

    static StickerApi register(StandInServer server) {
        StickerApi api = new StickerApi();
        List<JsonObject> stickers = server.seed.stickers, mall = server.seed.stickerPackages;
        server.route("/api/stickers/search", (uid, body) -> {
            String keyword = body.has("keyword") ? body.get("keyword").getAsString() : "";
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject s : stickers) if (s.get("name").getAsString().contains(keyword)) found.add(s);
            return page(found, body);
        });
        server.route("/api/stickers/package/mall", (uid, body) -> page(mall, body));
        server.route("/api/stickers/collect/add", (uid, body) ->
                api.add(api.collected, uid, find(stickers, "stickerId", body), "This sticker is already in your stickers"));
        server.route("/api/stickers/package/used/add", (uid, body) ->
                api.add(api.packages, uid, find(mall, "packageId", body), "This sticker package is already added"));
        server.route("/api/stickers/package/used/list", (uid, body) -> {
            JsonArray list = new JsonArray();
            for (JsonObject p : mall) {
                if (api.packages.getOrDefault(uid, Set.of()).contains(p.get("packageId").getAsString())) list.add(p);
            }
            return list;
        });
        server.route("/api/stickers/package/detail", (uid, body) -> {
            String packageId = find(mall, "packageId", body);
            JsonArray list = new JsonArray();
            for (JsonObject s : stickers) {
                if (s.get("packageId").getAsString().equals(packageId)) list.add(s);
            }
            return list;
        });
        return api;
    }

    /** {list: the size items from offset}; an offset past the end gives an empty list. */
    private static JsonElement page(List<JsonObject> all, JsonObject body) {
        int offset = body.get("offset").getAsInt(), size = body.get("size").getAsInt();
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + size); i++) list.add(all.get(i));
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    private static String find(List<JsonObject> all, String key, JsonObject body) {
        String id = body.has(key) ? body.get(key).getAsString() : "";
        for (JsonObject item : all) {
            if (item.get(key).getAsString().equals(id)) return id;
        }
        throw new MessageApi.ApiError(404, "No such " + (key.equals("stickerId") ? "sticker" : "sticker package"));
    }

    private JsonElement add(Map<String, Set<String>> owned, String uid, String id, String taken) {
        if (!owned.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(id)) throw new MessageApi.ApiError(409, taken);
        return new JsonPrimitive(id);
    }
}
