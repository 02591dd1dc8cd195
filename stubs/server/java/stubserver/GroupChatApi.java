// The stand-in server's group chat endpoints: group notices read and checked, members' history deleted, members
// muted, the mute state, group calls (a plain stand-in: who started which call), QR codes of groups and joining
// from them. Changes reach the members as group system messages (type 100 with a displayType) over IM TCP.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.owen.im.proto.message.ChatType;
import com.owen.im.proto.message.GroupEventMessage;
import com.owen.im.proto.message.IMChatMessage;
import com.owen.im.proto.message.IMMessage;
import com.owen.im.proto.message.IMServerMessage;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GroupChatApi {
    static final int NO_PERMISSION = 41005, NOTICE_GONE = 41034, GROUP_DISABLED = 41004, TYPE_SYSTEM = 100, TYPE_CALL = 20;

    /** Groups with everyone muted, disabled groups, groups that need an admin's consent to join. */
    public final Set<String> mutedGroups = ConcurrentHashMap.newKeySet(), disabledGroups = ConcurrentHashMap.newKeySet(),
            verifyGroups = ConcurrentHashMap.newKeySet();
    /** "groupId|uid" -> the end of the member's mute (ms), -1 for ever; "groupId|uid" -> the notice the member closed. */
    private final Map<String, Long> mutes = new ConcurrentHashMap<>();
    private final Map<String, String> noticeRead = new ConcurrentHashMap<>();
    /** groupId -> the running call's content. */
    private final Map<String, JsonObject> calls = new ConcurrentHashMap<>();
    private final StandInServer server;

    private GroupChatApi(StandInServer server) {
        this.server = server;
    }

    static GroupChatApi register(StandInServer server) {
        GroupChatApi api = new GroupChatApi(server);
        server.route("/api/group/notice/check", api::checkNotice);
        server.route("/api/group/notice/read", (uid, body) -> {
            api.noticeRead.put(api.member(uid, body).id + "|" + uid, body.get("noticeId").getAsString());
            return new JsonPrimitive(true);
        });
        server.route("/api/group/member/history/delete", api::deleteHistory);
        server.route("/api/group/member/forbid", api::forbid);
        server.route("/api/group/forbid/info", api::forbidInfo);
        server.route("/api/group/call", (uid, body) -> {
            JsonObject call = api.calls.get(api.member(uid, body).id);
            JsonObject data = new JsonObject();
            data.addProperty("isAllOver", call == null);
            data.add("content", call);
            return data;
        });
        server.route("/api/group/call/start", api::startCall);
        server.route("/api/qrcode/resolve", api::resolve);
        server.route("/api/group/join", api::join);
        return api;
    }

    /** The group of body.groupId, of which uid is a member. */
    private StandInServer.Group member(String uid, JsonObject body) {
        StandInServer.Group g = server.groups.get(body.get("groupId").getAsString());
        if (g == null) throw new MessageApi.ApiError(404, "no such group");
        if (!g.members.contains(uid)) throw new MessageApi.ApiError(MessageApi.NOT_MEMBER, "not a member of group " + g.id);
        return g;
    }

    /** The owner acts on anyone, an admin on plain members only. */
    private StandInServer.Group manager(String uid, JsonObject body) {
        StandInServer.Group g = member(uid, body);
        for (JsonElement id : body.getAsJsonArray("userIds")) {
            if (g.role(uid) == 0 || g.role(uid) == 1 && g.role(id.getAsString()) != 0) {
                throw new MessageApi.ApiError(NO_PERMISSION, "no permission");
            }
        }
        return g;
    }

    /** The group's first notice for uid {noticeId, content, readStatus (1: uid closed it)}, or null. */
    JsonObject notice(StandInServer.Group g, String uid) {
        if (g.notices.isEmpty()) return null;
        GroupApi.Notice n = g.notices.get(0);
        JsonObject notice = new JsonObject();
        notice.addProperty("noticeId", n.noticeId);
        notice.addProperty("content", n.content);
        notice.addProperty("readStatus", n.noticeId.equals(noticeRead.get(g.id + "|" + uid)) ? 1 : 0);
        return notice;
    }

    /** A system message (displayType, content) from uid to the group's members. */
    void notice(String uid, StandInServer.Group g, int displayType, String content) {
        JsonObject system = new JsonObject();
        system.addProperty("displayType", displayType);
        system.addProperty("content", content);
        send(uid, g, TYPE_SYSTEM, system);
    }

    /** Tells g's members that uid joined (event type 1) or left (2) it. */
    void event(String uid, StandInServer.Group g, int eventType) {
        IMMessage event = IMMessage.newBuilder().setDataType(IMMessage.DataType.IMServerMessage)
                .setServerMessage(IMServerMessage.newBuilder().setSMsgType(IMServerMessage.ServerMsgType.GroupEventMessage)
                        .setGroupEventMessage(GroupEventMessage.newBuilder().setEventType(eventType).setGroupId(g.id).addUids(uid)))
                .build();
        for (String member : g.members) server.im.push(member, event);
    }

    private void send(String uid, StandInServer.Group g, int type, JsonObject content) {
        server.im.deliver(server.im.stamp(uid, IMChatMessage.newBuilder().setMsgId(UUID.randomUUID().toString().replace("-", ""))
                .setTo(g.id).setCType(ChatType.GroupChat).setMsgType(type).setContent(content.toString()).build()), g.members);
    }

    /** The group notice if it still exists in any group, else code 41034. */
    private JsonElement checkNotice(String uid, JsonObject body) {
        String id = body.get("noticeId").getAsString();
        for (StandInServer.Group g : server.groups.values()) {
            for (GroupApi.Notice n : g.notices) if (n.noticeId.equals(id)) return new JsonPrimitive(true);
        }
        throw new MessageApi.ApiError(NOTICE_GONE, "the notice was deleted");
    }

    /** Deletes the members' messages in the group; the members are told (2044, the user ids). */
    private JsonElement deleteHistory(String uid, JsonObject body) {
        StandInServer.Group g = manager(uid, body);
        Set<String> senders = ConcurrentHashMap.newKeySet();
        body.getAsJsonArray("userIds").forEach(id -> senders.add(id.getAsString()));
        server.messages.deleteBySenders(g.id, senders);
        JsonObject content = new JsonObject();
        content.add("userIds", body.getAsJsonArray("userIds"));
        notice(uid, g, 2044, content.toString());
        return null;
    }

    /** Mutes members for duration seconds (-1 for ever); the members are told (207). */
    private JsonElement forbid(String uid, JsonObject body) {
        StandInServer.Group g = manager(uid, body);
        long duration = body.get("duration").getAsLong();
        for (JsonElement id : body.getAsJsonArray("userIds")) {
            mutes.put(g.id + "|" + id.getAsString(), duration == -1 ? -1 : System.currentTimeMillis() + duration * 1000);
        }
        notice(uid, g, 207, "");
        return new JsonObject();
    }

    /** {forbidWords (all muted), personalForbidWords, endTime (now), expiresTime (the mute's end, -1 for ever)}. */
    private JsonElement forbidInfo(String uid, JsonObject body) {
        StandInServer.Group g = member(uid, body);
        long now = System.currentTimeMillis();
        Long expires = mutes.get(g.id + "|" + uid);
        JsonObject data = new JsonObject();
        data.addProperty("forbidWords", mutedGroups.contains(g.id));
        data.addProperty("personalForbidWords", expires != null && (expires == -1 || expires > now));
        data.addProperty("endTime", now);
        data.addProperty("expiresTime", expires == null ? 0 : expires);
        return data;
    }

    /** The stand-in call service: uid starts a call in the group; the members get the call message (state 1). */
    private JsonElement startCall(String uid, JsonObject body) {
        StandInServer.Group g = member(uid, body);
        JsonObject call = new JsonObject(), me = new JsonObject();
        me.addProperty("id", uid);
        call.addProperty("state", 1);
        call.addProperty("chatId", g.id);
        call.add("members", new JsonArray());
        call.getAsJsonArray("members").add(me);
        call.addProperty("video", body.get("video").getAsBoolean());
        call.addProperty("inviterName", server.usersByUid.get(uid).nickname);
        calls.put(g.id, call);
        send(uid, g, TYPE_CALL, call);
        return null;
    }

    /** A group's QR code "group/{groupId}/{sharer uid}": the group's preview. */
    private JsonElement resolve(String uid, JsonObject body) {
        String[] code = body.get("content").getAsString().split("/");
        StandInServer.Group g = code.length == 3 && code[0].equals("group") ? server.groups.get(code[1]) : null;
        if (g == null) throw new MessageApi.ApiError(404, "unknown code");
        JsonObject info = new JsonObject(), data = new JsonObject();
        info.addProperty("gid", g.id);
        info.addProperty("gName", g.name);
        info.addProperty("avatar", g.avatar);
        info.addProperty("groupMemberCount", g.members.size());
        info.addProperty("isNeedVerify", verifyGroups.contains(g.id) ? 1 : 0);
        JsonArray members = new JsonArray();
        for (String m : g.members) {
            JsonObject member = new JsonObject();
            member.addProperty("userUid", m);
            member.addProperty("nickName", g.nickname(server, m));
            members.add(member);
        }
        data.add("groupInfo", info);
        data.addProperty("shareUserUid", code[2]);
        data.add("groupMemberList", members);
        return data;
    }

    /** Joins at once (the members are told: an event and a 203 notice), or leaves a join request for the admins when the group needs consent. */
    private JsonElement join(String uid, JsonObject body) {
        StandInServer.Group g = server.groups.get(body.get("groupId").getAsString());
        if (g == null) throw new MessageApi.ApiError(404, "no such group");
        if (g.members.contains(uid)) throw new MessageApi.ApiError(NO_PERMISSION, "already a member");
        if (verifyGroups.contains(g.id)) {
            GroupApi.Request request = new GroupApi.Request();
            request.applyId = UUID.randomUUID().toString();
            request.groupId = g.id;
            request.uid = uid;
            request.inviter = body.has("inviterUid") ? body.get("inviterUid").getAsString() : null;
            request.postscript = body.get("postscript").getAsString();
            g.requests.add(request);
        } else {
            g.members.add(uid);
            event(uid, g, 1);
            notice(uid, g, 203, server.usersByUid.get(uid).nickname);
        }
        return new JsonPrimitive("");
    }
}
