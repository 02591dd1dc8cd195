// Stand-in server (stubs/server): a chat's links and scheduled delete, collecting messages and the
// user's authorities, over state kept in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class ChatApi {
    /** chat key → its links ({id, url, title, icon}). */
    private final Map<String, List<JsonObject>> links = new ConcurrentHashMap<>();
    /** chat key → days after which messages are deleted. */
    private final Map<String, Integer> scheduleDays = new ConcurrentHashMap<>();
    /** uid → the server ids of the messages they collected. */
    private final Map<String, Set<String>> collected = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(700000);
    private final StandInServer server;

    private ChatApi(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        ChatApi api = new ChatApi(server);
        server.route("/api/chat/link/list", (uid, body) -> {
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            api.links(uid, body).forEach(list::add);
            data.add("list", list);
            data.addProperty("showSetting", !list.isEmpty());
            return data;
        });
        server.route("/api/chat/link/save", (uid, body) -> api.saveLink(uid, body));
        server.route("/api/chat/link/delete", (uid, body) -> {
            String id = body.get("linkId").getAsString();
            return new JsonPrimitive(api.links(uid, body).removeIf(l -> l.get("id").getAsString().equals(id)));
        });
        server.route("/api/chat/schedule/info", (uid, body) -> {
            JsonObject data = new JsonObject();
            data.addProperty("days", api.scheduleDays.getOrDefault(api.chatKey(uid, body), 0));
            return data;
        });
        server.route("/api/chat/schedule/set", (uid, body) -> {
            int days = body.get("days").getAsInt();
            if (days != 0 && days != 1 && days != 7 && days != 30) throw new MessageApi.ApiError(400, "days is 0, 1, 7 or 30");
            api.scheduleDays.put(api.chatKey(uid, body), days);
            // The chat's other side is told with a scheduled-delete command (type 100, display type 2321).
            JsonObject command = new JsonObject();
            command.addProperty("displayType", 2321);
            command.addProperty("isNeedShow", false);
            command.addProperty("scheduleDays", String.valueOf(days));
            server.im.notice(uid, body.get("chatId").getAsString(), 100, command);
            return null;
        });
        server.route("/api/friend/apply", (uid, body) -> {
            String friend = body.get("friendUserUid").getAsString();
            if (!server.usersByUid.containsKey(friend)) throw new MessageApi.ApiError(404, "no such user");
            if (friend.equals(uid) || server.friends.getOrDefault(uid, Set.of()).contains(friend)) return new JsonPrimitive(false);
            api.applied.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(friend);
            return new JsonPrimitive(true);
        });
        server.route("/api/friend/detail", (uid, body) -> {
            StandInServer.User user = server.usersByUid.get(body.get("friendUid").getAsString());
            if (user == null) throw new MessageApi.ApiError(404, "no such user");
            JsonObject contact = new JsonObject();
            contact.addProperty("friendUserUID", user.uid);
            contact.addProperty("userName", user.account);
            contact.addProperty("nickname", user.nickname);
            contact.addProperty("avatar", "");
            contact.addProperty("disableStatus", user.banned ? 1 : 0);
            return contact;
        });
        server.route("/api/user/authority", (uid, body) -> new JsonPrimitive(!server.usersByUid.get(uid).uploadDenied));
        server.route("/api/collect/add", (uid, body) -> {
            String msgId = body.get("msgId").getAsString();
            if (server.messages.find(uid, msgId) == null) return new JsonPrimitive(false);
            api.collected.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(msgId);
            return new JsonPrimitive(true);
        });
    }

    /** uid → the users they asked to be friends with. */
    private final Map<String, Set<String>> applied = new ConcurrentHashMap<>();

    /** A group chat is its group; a one-to-one chat is the pair of users, the same from both sides. */
    private String chatKey(String uid, JsonObject body) {
        String chatId = body.get("chatId").getAsString();
        if (server.groups.containsKey(chatId)) {
            if (!server.groups.get(chatId).members.contains(uid)) throw new MessageApi.ApiError(MessageApi.NOT_MEMBER, "not a member of the group");
            return chatId;
        }
        return uid.compareTo(chatId) < 0 ? uid + "|" + chatId : chatId + "|" + uid;
    }

    private List<JsonObject> links(String uid, JsonObject body) {
        return links.computeIfAbsent(chatKey(uid, body), k -> new CopyOnWriteArrayList<>());
    }

    /** {id?, title, url}: edits the link with the id, or adds one; answers the saved link. */
    private JsonObject saveLink(String uid, JsonObject body) {
        String url = body.has("url") ? body.get("url").getAsString().trim() : "";
        if (!url.startsWith("http://") && !url.startsWith("https://")) throw new MessageApi.ApiError(400, "not a link");
        List<JsonObject> list = links(uid, body);
        String id = body.has("id") ? body.get("id").getAsString() : String.valueOf(ids.incrementAndGet());
        JsonObject link = new JsonObject();
        link.addProperty("id", id);
        link.addProperty("url", url);
        link.addProperty("title", body.has("title") ? body.get("title").getAsString() : "");
        link.addProperty("icon", "");
        list.removeIf(l -> l.get("id").getAsString().equals(id));
        list.add(link);
        return link;
    }
}
