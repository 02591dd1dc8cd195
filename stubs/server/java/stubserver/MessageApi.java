// Stand-in server (stubs/server): the message, conversation and group HTTP API (POST JSON with the
// user's "token" header; answers {code, message, data}), over the history of relayed messages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.owen.im.proto.message.ChatType;
import com.owen.im.proto.message.IMChatMessage;
import com.owen.im.proto.message.IMMessage;
import com.owen.im.proto.message.IMServerMessage;
import com.owen.im.proto.message.MsgHaveReadMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class MessageApi {
    static final int TYPE_READ_RECEIPT = 100, TYPE_IMAGE = 1, TYPE_VIDEO = 2, TYPE_FILE = 5;
    static final int NOT_FRIEND = 41002, NOT_MEMBER = 41003;

    /** One relayed message and who may no longer see it. */
    static final class Stored {
        final IMChatMessage chat;
        volatile boolean withdrawn;
        final Set<String> deletedFor = ConcurrentHashMap.newKeySet();

        Stored(IMChatMessage chat) {
            this.chat = chat;
        }
    }

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        JsonElement handle(String uid, JsonObject body);
    }

    private final StandInServer server;
    private final List<Stored> history = new CopyOnWriteArrayList<>();
    /** "uid|chat" → the time before which the user cleared the chat. */
    private final Map<String, Long> clearedAt = new ConcurrentHashMap<>();

    MessageApi(StandInServer server) {
        this.server = server;
    }

    void register(HttpServer http) {
        route(http, "/api/msg/history", this::history);
        route(http, "/api/msg/search", this::search);
        route(http, "/api/msg/withdraw", this::withdraw);
        route(http, "/api/msg/delete", this::delete);
        route(http, "/api/msg/clear", this::clear);
        route(http, "/api/msg/forward", this::forward);
        route(http, "/api/conversation/create", this::createConversation);
        route(http, "/api/conversation/delete", this::deleteConversation);
        route(http, "/api/group/members", this::members);
        route(http, "/api/group/info", this::groupInfo);
    }

    void store(IMChatMessage chat) {
        history.add(new Stored(chat));
    }

    void forget(IMChatMessage chat) {
        history.removeIf(s -> s.chat == chat);
    }

    /** Deletes the group's messages of these senders. */
    void deleteBySenders(String groupId, java.util.Set<String> senders) {
        history.removeIf(s -> s.chat.getTo().equals(groupId) && senders.contains(s.chat.getFrom()));
    }

    /** A read receipt of uid in receipt.to: each read message's sender is told. */
    void read(String uid, IMChatMessage receipt) {
        for (JsonElement id : JsonParser.parseString(receipt.getContent()).getAsJsonArray()) {
            Stored s = find(uid, receipt.getTo(), id.getAsString());
            if (s == null || s.chat.getFrom().equals(uid)) continue;
            server.im.push(s.chat.getFrom(), IMMessage.newBuilder().setDataType(IMMessage.DataType.IMServerMessage)
                    .setServerMessage(IMServerMessage.newBuilder().setSMsgType(IMServerMessage.ServerMsgType.MsgHaveReadMessage)
                            .setMsgHaveReadMessage(MsgHaveReadMessage.newBuilder().setCMsgId(s.chat.getMsgId())
                                    .setMsgId(s.chat.getSMsgId()).setFrom(uid).setTo(s.chat.getTo()).setCType(s.chat.getCType())))
                    .build());
        }
    }

    /** The chat's messages uid can see, oldest first. */
    private List<Stored> visible(String uid, String target) {
        boolean group = server.groups.containsKey(target);
        long cleared = clearedAt.getOrDefault(uid + "|" + target, 0L);
        List<Stored> list = new ArrayList<>();
        for (Stored s : history) {
            IMChatMessage c = s.chat;
            boolean in = group ? c.getCType() == ChatType.GroupChat && c.getTo().equals(target)
                    : c.getCType() == ChatType.SingleChat && (c.getFrom().equals(uid) && c.getTo().equals(target)
                    || c.getFrom().equals(target) && c.getTo().equals(uid));
            if (in && !s.withdrawn && !s.deletedFor.contains(uid) && c.getSendTime() >= cleared) list.add(s);
        }
        return list;
    }

    /** The message with this server id, if uid may see it. */
    Stored find(String uid, String sMsgId) {
        for (Stored s : history) {
            IMChatMessage c = s.chat;
            if (c.getSMsgId().equals(sMsgId)) {
                return find(uid, c.getCType() == ChatType.GroupChat || c.getFrom().equals(uid) ? c.getTo() : c.getFrom(), sMsgId);
            }
        }
        return null;
    }

    private Stored find(String uid, String target, String sMsgId) {
        for (Stored s : visible(uid, target)) {
            if (s.chat.getSMsgId().equals(sMsgId)) return s;
        }
        return null;
    }

    /** {list: the count newest before beforeTime (0: now), oldest first}. */
    private JsonElement history(String uid, JsonObject body) {
        List<Stored> all = visible(uid, body.get("targetId").getAsString());
        long before = body.get("beforeTime").getAsLong();
        List<Stored> older = new ArrayList<>();
        for (Stored s : all) if (before == 0 || s.chat.getSendTime() < before) older.add(s);
        JsonArray list = new JsonArray();
        for (Stored s : older.subList(Math.max(0, older.size() - body.get("count").getAsInt()), older.size())) list.add(json(s.chat));
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** Newest first; searchType 2 images and videos, 3 files, else all; senders filter when not empty. */
    private JsonElement search(String uid, JsonObject body) {
        String keyword = body.get("keyword").getAsString().toLowerCase(Locale.ROOT);
        Set<String> senders = ConcurrentHashMap.newKeySet();
        for (JsonElement e : body.getAsJsonArray("senders")) senders.add(e.getAsString());
        int type = body.get("searchType").getAsInt();
        int offset = body.get("offset").getAsInt(), count = body.get("count").getAsInt();
        List<Stored> all = visible(uid, body.get("targetId").getAsString());
        JsonArray found = new JsonArray();
        int skipped = 0;
        for (int i = all.size() - 1; i >= 0 && (count == 0 || found.size() < count); i--) {
            IMChatMessage c = all.get(i).chat;
            int t = c.getMsgType();
            boolean typeOk = type == 2 ? t == TYPE_IMAGE || t == TYPE_VIDEO : type == 3 ? t == TYPE_FILE : true;
            if (!typeOk || !c.getContent().toLowerCase(Locale.ROOT).contains(keyword)
                    || !senders.isEmpty() && !senders.contains(c.getFrom())) continue;
            if (skipped++ < offset) continue;
            found.add(json(c));
        }
        return found;
    }

    private JsonElement withdraw(String uid, JsonObject body) {
        String target = body.get("targetId").getAsString();
        Stored s = find(uid, target, body.get("sMsgId").getAsString());
        if (s == null) throw new ApiError(404, "no such message");
        // In a group the owner may also withdraw any message, and an admin a plain member's.
        StandInServer.Group g = server.groups.get(target);
        if (!s.chat.getFrom().equals(uid) && (g == null || g.role(uid) <= g.role(s.chat.getFrom()))) {
            throw new ApiError(403, "only the sender or a group manager above them can withdraw a message");
        }
        s.withdrawn = true;
        // The chat's other side is told with a recall notice (type 8).
        JsonObject recall = new JsonObject();
        recall.addProperty("recallMsgId", s.chat.getSMsgId());
        recall.addProperty("showRecall", true);
        recall.addProperty("backMsgType", s.chat.getMsgType());
        server.im.notice(uid, target, 8, recall);
        return null;
    }

    /** Hides the messages from uid; answers the server ids it removed. */
    private JsonElement delete(String uid, JsonObject body) {
        String target = body.get("targetId").getAsString();
        JsonArray removed = new JsonArray();
        for (JsonElement id : body.getAsJsonArray("sMsgIds")) {
            Stored s = find(uid, target, id.getAsString());
            if (s != null && s.deletedFor.add(uid)) removed.add(id.getAsString());
        }
        return removed;
    }

    /** type 1 clears a one-to-one chat for both sides. */
    private JsonElement clear(String uid, JsonObject body) {
        String target = body.get("targetId").getAsString();
        long now = System.currentTimeMillis() + 1;
        clearedAt.put(uid + "|" + target, now);
        if (body.get("type").getAsInt() == 1 && !server.groups.containsKey(target)) clearedAt.put(target + "|" + uid, now);
        return null;
    }

    /** Sends each message from uid to each target; answers {sent, refused: [{targetId, code}]}. */
    private JsonElement forward(String uid, JsonObject body) {
        JsonArray sent = new JsonArray(), refused = new JsonArray();
        for (JsonElement t : body.getAsJsonArray("targets")) {
            String target = t.getAsJsonObject().get("targetId").getAsString();
            boolean group = t.getAsJsonObject().get("isGroup").getAsBoolean();
            List<String> recipients = server.im.recipients(uid, group, target);
            if (recipients == null) {
                JsonObject r = new JsonObject();
                r.addProperty("targetId", target);
                r.addProperty("code", group ? NOT_MEMBER : NOT_FRIEND);
                refused.add(r);
                continue;
            }
            for (JsonElement m : body.getAsJsonArray("messages")) {
                IMChatMessage chat = server.im.stamp(uid, IMChatMessage.newBuilder()
                        .setMsgId(UUID.randomUUID().toString().replace("-", "")).setTo(target).setToUid(group ? "" : target)
                        .setCType(group ? ChatType.GroupChat : ChatType.SingleChat)
                        .setMsgType(m.getAsJsonObject().get("msgType").getAsInt())
                        .setContent(m.getAsJsonObject().get("content").getAsString()).build());
                server.im.deliver(chat, recipients);
                sent.add(json(chat));
            }
        }
        JsonObject data = new JsonObject();
        data.add("sent", sent);
        data.add("refused", refused);
        return data;
    }

    /** {name}: the group's name or the friend's nickname. */
    private JsonElement createConversation(String uid, JsonObject body) {
        String target = body.get("targetId").getAsString();
        boolean group = body.get("isGroup").getAsBoolean();
        if (server.im.recipients(uid, group, target) == null) {
            throw new ApiError(group ? NOT_MEMBER : NOT_FRIEND, "no chat with " + target);
        }
        JsonObject data = new JsonObject();
        data.addProperty("name", group ? server.groups.get(target).name : server.usersByUid.get(target).nickname);
        return data;
    }

    /** Clears the chat for uid; type 1 on a group also leaves it, and the members left are told (an event and a 204 notice). */
    private JsonElement deleteConversation(String uid, JsonObject body) {
        String target = body.get("targetId").getAsString();
        clearedAt.put(uid + "|" + target, System.currentTimeMillis() + 1);
        StandInServer.Group g = server.groups.get(target);
        if (body.get("type").getAsInt() == 1 && g != null && g.members.remove(uid)) {
            server.groupChat.event(uid, g, 2);
            server.groupChat.notice(uid, g, 204, server.usersByUid.get(uid).nickname);
        }
        return null;
    }

    /** {groupName, groupAvatar, memberCount, userGroupRole (2 owner, 1 admin, 0 member)}. */
    private JsonElement groupInfo(String uid, JsonObject body) {
        StandInServer.Group g = server.groups.get(body.get("groupId").getAsString());
        if (g == null) throw new ApiError(404, "no such group");
        if (!g.members.contains(uid)) throw new ApiError(NOT_MEMBER, "not a member of group " + g.id);
        if (server.groupChat.disabledGroups.contains(g.id)) throw new ApiError(GroupChatApi.GROUP_DISABLED, "group disabled");
        JsonObject data = new JsonObject();
        data.add("groupNotice", server.groupChat.notice(g, uid));
        data.addProperty("groupName", g.name);
        if (g.avatar != null) data.addProperty("groupAvatar", g.avatar);
        data.addProperty("memberCount", g.members.size());
        data.addProperty("userGroupRole", g.role(uid));
        return data;
    }

    /** The members with their roles. */
    private JsonElement members(String uid, JsonObject body) {
        StandInServer.Group g = server.groups.get(body.get("groupId").getAsString());
        if (g == null) throw new ApiError(404, "no such group");
        if (!g.members.contains(uid)) throw new ApiError(NOT_MEMBER, "not a member of group " + g.id);
        JsonArray list = new JsonArray();
        for (String member : g.members) {
            JsonObject m = new JsonObject();
            m.addProperty("groupId", g.id);
            m.addProperty("userUid", member);
            m.addProperty("userNickname", server.usersByUid.get(member).nickname);
            m.addProperty("role", g.role(member));
            m.addProperty("roleId", server.usersByUid.get(member).roleId);
            m.addProperty("nicknameInGroup", g.nicknames.get(member));
            list.add(m);
        }
        return list;
    }

    static JsonObject json(IMChatMessage c) {
        JsonObject o = new JsonObject();
        o.addProperty("msgId", c.getMsgId());
        o.addProperty("sMsgId", c.getSMsgId());
        o.addProperty("from", c.getFrom());
        o.addProperty("to", c.getTo());
        o.addProperty("cType", c.getCTypeValue());
        o.addProperty("sendTime", c.getSendTime());
        o.addProperty("msgType", c.getMsgType());
        o.addProperty("content", c.getContent());
        o.addProperty("fromNickName", c.getFromNickName());
        return o;
    }

    void route(HttpServer http, String path, Handler handler) {
        http.createContext(path, ex -> answer(ex, handler));
    }

    private void answer(HttpExchange ex, Handler handler) throws IOException {
        String uid = server.uidOfToken(ex.getRequestHeaders().getFirst("token"));
        int status = 200;
        JsonObject reply = StandInServer.error(200, "ok");
        if (uid == null) {
            status = 401;
            reply = StandInServer.error(401, "token expired or unknown");
        } else {
            try {
                JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonElement data;
                synchronized (this) {
                    data = handler.handle(uid, body);
                }
                if (data != null) reply.add("data", data);
            } catch (ApiError e) {
                status = e.code == 404 ? 404 : 403;
                reply = StandInServer.error(e.code, e.getMessage());
            } catch (RuntimeException e) {
                status = 400;
                reply = StandInServer.error(400, "Bad request: " + e);
            }
        }
        try (ex) {
            StandInServer.reply(ex, status, reply);
        }
    }
}
