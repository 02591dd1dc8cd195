// Stand-in server (stubs/server): the contact API over the seed's friendships and groups: the
// user's friends and groups, the forward pre-check, and recommending a friend (a card message).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.owen.im.proto.message.ChatType;
import com.owen.im.proto.message.IMChatMessage;

import java.util.List;
import java.util.Set;
import java.util.UUID;

final class ContactApi {
    /** A contact card message (this project's value); content {uid, nickname}. */
    static final int TYPE_CARD = 6;

    static void register(StandInServer server) {
        server.route("/api/contact/list", (uid, body) -> list(server, uid));
        server.route("/api/msg/forward/precheck", (uid, body) -> precheck(server, uid, body));
        server.route("/api/contact/recommend", (uid, body) -> recommend(server, uid, body));
    }

    /** {friends: [{friendUserUID, userName, nickname, disableStatus (1 banned), onlineStatus}], groups: [{groupId, groupName}]}. */
    private static JsonElement list(StandInServer server, String uid) {
        JsonArray friends = new JsonArray(), groups = new JsonArray();
        for (String friend : server.friends.getOrDefault(uid, Set.of())) {
            StandInServer.User u = server.usersByUid.get(friend);
            JsonObject f = new JsonObject();
            f.addProperty("friendUserUID", u.uid);
            f.addProperty("userName", u.account);
            f.addProperty("nickname", u.nickname);
            f.addProperty("disableStatus", u.banned ? 1 : 0);
            f.addProperty("onlineStatus", server.isOnline(u.uid) ? 1 : 0);
            friends.add(f);
        }
        for (StandInServer.Group g : server.groups.values()) {
            if (!g.members.contains(uid)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("groupId", g.id);
            o.addProperty("groupName", g.name);
            groups.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("friends", friends);
        data.add("groups", groups);
        return data;
    }

    /** The targets uid may not send to: [{dialogInfo: {peerUid, dialogType, name, avatar}, exceptionInfo: {code, message, description}}]. */
    private static JsonElement precheck(StandInServer server, String uid, JsonObject body) {
        JsonArray refused = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("bodies")) {
            JsonObject target = e.getAsJsonObject();
            boolean group = target.get("dialogType").getAsInt() == 1;
            if (server.im.recipients(uid, group, target.get("peerUid").getAsString()) != null) continue;
            JsonObject error = new JsonObject();
            error.addProperty("code", group ? MessageApi.NOT_MEMBER : MessageApi.NOT_FRIEND);
            error.addProperty("message", group ? "not a member of the group" : "not a friend");
            error.addProperty("description", error.get("message").getAsString());
            JsonObject item = new JsonObject();
            item.add("dialogInfo", target);
            item.add("exceptionInfo", error);
            refused.add(item);
        }
        return refused;
    }

    /** Sends the card of recommendId, a friend of uid, from uid to each target. */
    private static JsonElement recommend(StandInServer server, String uid, JsonObject body) {
        StandInServer.User card = server.usersByUid.get(body.get("recommendId").getAsString());
        if (card == null || !server.friends.getOrDefault(uid, Set.of()).contains(card.uid)) {
            throw new MessageApi.ApiError(MessageApi.NOT_FRIEND, "can only recommend a friend");
        }
        JsonObject content = new JsonObject();
        content.addProperty("uid", card.uid);
        content.addProperty("nickname", card.nickname);
        for (JsonElement e : body.getAsJsonArray("targets")) {
            String to = e.getAsJsonObject().get("peerUid").getAsString();
            boolean group = e.getAsJsonObject().get("isGroup").getAsBoolean();
            List<String> recipients = server.im.recipients(uid, group, to);
            if (recipients == null) throw new MessageApi.ApiError(group ? MessageApi.NOT_MEMBER : MessageApi.NOT_FRIEND, "no chat with " + to);
            server.im.deliver(server.im.stamp(uid, IMChatMessage.newBuilder()
                    .setMsgId(UUID.randomUUID().toString().replace("-", "")).setTo(to).setToUid(group ? "" : to)
                    .setCType(group ? ChatType.GroupChat : ChatType.SingleChat).setMsgType(TYPE_CARD)
                    .setContent(content.toString()).build()), recipients);
        }
        return null;
    }
}
