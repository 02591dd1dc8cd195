// Stand-in server (stubs/server): the group management API (name, avatar, nickname, notices, join
// requests, admins, owner) and the role and activity-level configs, over the groups it keeps.
// Roles: 2 owner, 1 admin, 0 member.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers handlers on the server's routes that read and change the shared Group objects in
 * place. Most handlers get their group through group(), which checks that the group exists, that
 * the caller is a member and that the caller's role is high enough, and throws MessageApi.ApiError
 * otherwise. The constructor numbers the seeded notices and requests with "n" or "r" and one
 * counter, and saveNotice continues that counter. A renamed group is announced through
 * groupChat.notice with displayType 210, and an agreed request adds the applicant and sends event
 * type 1.
 */
final class GroupApi {
    static final int NO_PERMISSION = 41005, NOTICE_GONE = 41034, REQUEST_HANDLED = 41036, EMPTY = 41037;

    /** A notice as the seed gives it (creator, content, topStatus) or as a member posted it. */
    static final class Notice {
        String noticeId;
        String creator;
        String content;
        int topStatus;
        long createTime;
        String languages;
    }

    /** A join request: the applicant, who invited them (or null) and why; status 1 pending, 4 agreed, 5 refused. */
    static final class Request {
        String applyId;
        String groupId;
        String uid;
        String inviter;
        String postscript;
        int status = 1;
    }

    private final StandInServer server;
    private int nextId;

    private GroupApi(StandInServer server) {
        this.server = server;
        for (StandInServer.Group g : server.groups.values()) {
            for (Notice n : g.notices) {
                n.noticeId = "n" + (++nextId);
                n.createTime = System.currentTimeMillis();
            }
            for (Request r : g.requests) {
                r.applyId = "r" + (++nextId);
                r.groupId = g.id;
            }
        }
    }

    static void register(StandInServer server) {
        GroupApi api = new GroupApi(server);
        server.route("/api/group/avatar/modify", api::avatar);
        server.route("/api/group/name/modify", api::name);
        server.route("/api/group/nickname/modify", api::nickname);
        server.route("/api/group/notice/list", api::notices);
        server.route("/api/group/notice/info", api::notice);
        server.route("/api/group/notice/save", api::saveNotice);
        server.route("/api/group/notice/delete", api::deleteNotice);
        server.route("/api/group/apply/list", api::requests);
        server.route("/api/group/apply/handle", api::handleRequests);
        server.route("/api/group/manager/list", api::managers);
        server.route("/api/group/manager/set", api::setManagers);
        server.route("/api/group/owner/transfer", api::transferOwner);
        server.route("/api/group/active/config", (uid, body) -> server.seed.groupActiveConfig);
        server.route("/api/role/config", (uid, body) -> server.seed.roles);
    }

    /** The group of body[key], which uid must be a member of with at least minRole. */
    private StandInServer.Group group(String uid, JsonObject body, String key, int minRole) {
        StandInServer.Group g = server.groups.get(body.get(key).getAsString());
        if (g == null) throw new MessageApi.ApiError(404, "no such group");
        if (!g.members.contains(uid)) throw new MessageApi.ApiError(MessageApi.NOT_MEMBER, "not a member of group " + g.id);
        if (g.role(uid) < minRole) throw new MessageApi.ApiError(NO_PERMISSION, "not allowed for your role in group " + g.id);
        return g;
    }

    private static String text(JsonObject body, String key) {
        String s = body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString().trim() : "";
        if (s.isEmpty()) throw new MessageApi.ApiError(EMPTY, key + " is empty");
        return s;
    }

    private JsonElement avatar(String uid, JsonObject body) {
        group(uid, body, "groupId", 1).avatar = text(body, "avatar");
        return null;
    }

    private JsonElement name(String uid, JsonObject body) {
        StandInServer.Group g = group(uid, body, "groupId", 1);
        g.name = text(body, "groupName");
        server.groupChat.notice(uid, g, 210, g.name);
        return null;
    }

    private JsonElement nickname(String uid, JsonObject body) {
        group(uid, body, "groupId", 0).nicknames.put(uid, text(body, "nickName"));
        return null;
    }

    private JsonObject notice(StandInServer.Group g, Notice n) {
        JsonObject o = new JsonObject();
        o.addProperty("noticeId", n.noticeId);
        o.addProperty("topStatus", n.topStatus);
        o.addProperty("languages", n.languages);
        o.addProperty("content", n.content);
        o.addProperty("noticeCreateNickName", g.nickname(server, n.creator));
        o.addProperty("createTime", n.createTime);
        return o;
    }

    private Notice find(StandInServer.Group g, String noticeId) {
        for (Notice n : g.notices) if (n.noticeId.equals(noticeId)) return n;
        throw new MessageApi.ApiError(NOTICE_GONE, "the notice was deleted");
    }

    /** A page of the notices, pinned first, then newest first: {records, total}. */
    private JsonElement notices(String uid, JsonObject body) {
        StandInServer.Group g = group(uid, body, "chatId", 0);
        List<Notice> sorted = new ArrayList<>(g.notices);
        sorted.sort((a, b) -> a.topStatus != b.topStatus ? b.topStatus - a.topStatus : Long.compare(b.createTime, a.createTime));
        int size = body.get("pageSize").getAsInt(), from = (body.get("pageIndex").getAsInt() - 1) * size;
        JsonArray records = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, sorted.size()); i++) records.add(notice(g, sorted.get(i)));
        JsonObject data = new JsonObject();
        data.add("records", records);
        data.addProperty("total", sorted.size());
        return data;
    }

    private JsonElement notice(String uid, JsonObject body) {
        StandInServer.Group g = group(uid, body, "chatId", 0);
        return notice(g, find(g, body.get("noticeId").getAsString()));
    }

    /** Creates a notice, or edits the one named by a non-empty noticeId. */
    private JsonElement saveNotice(String uid, JsonObject body) {
        StandInServer.Group g = group(uid, body, "chatId", 1);
        String id = body.has("noticeId") ? body.get("noticeId").getAsString() : "";
        Notice n = id.isEmpty() ? new Notice() : find(g, id);
        n.content = text(body, "content");
        n.topStatus = body.get("topStatus").getAsInt();
        if (body.has("languages")) n.languages = body.get("languages").getAsString();
        if (id.isEmpty()) {
            n.noticeId = "n" + (++nextId);
            n.creator = uid;
            n.createTime = System.currentTimeMillis();
            g.notices.add(n);
        }
        return notice(g, n);
    }

    private JsonElement deleteNotice(String uid, JsonObject body) {
        StandInServer.Group g = group(uid, body, "chatId", 1);
        g.notices.remove(find(g, body.get("noticeId").getAsString()));
        return null;
    }

    /** Join requests of the group given, or of every group uid manages: {records, total}. */
    private JsonElement requests(String uid, JsonObject body) {
        List<StandInServer.Group> groups = new ArrayList<>();
        if (body.has("groupId")) {
            groups.add(group(uid, body, "groupId", 1));
        } else {
            for (StandInServer.Group g : server.groups.values()) if (g.role(uid) >= 1) groups.add(g);
        }
        JsonArray records = new JsonArray();
        for (StandInServer.Group g : groups) {
            for (Request r : g.requests) {
                String inviter = r.inviter == null ? r.uid : r.inviter;
                StandInServer.User user = server.usersByUid.get(r.uid);
                JsonObject o = new JsonObject();
                o.addProperty("applyId", r.applyId);
                o.addProperty("groupId", g.id);
                o.addProperty("groupName", g.name);
                o.addProperty("userUid", r.uid);
                o.addProperty("userNickName", user.nickname);
                o.addProperty("beInviteUserId", inviter);
                o.addProperty("beInviteNickname", server.usersByUid.get(inviter).nickname);
                o.addProperty("beDesc", r.postscript);
                o.addProperty("beStatus", r.status);
                o.addProperty("roleId", user.roleId);
                records.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("records", records);
        data.addProperty("total", records.size());
        return data;
    }

    /** Agrees to (status 4: the applicant joins) or refuses (5) each pending request named. */
    private JsonElement handleRequests(String uid, JsonObject body) {
        int status = body.get("status").getAsInt();
        for (JsonElement id : body.getAsJsonArray("applyIds")) {
            for (StandInServer.Group g : server.groups.values()) {
                for (Request r : g.requests) {
                    if (!r.applyId.equals(id.getAsString())) continue;
                    if (g.role(uid) < 1) throw new MessageApi.ApiError(NO_PERMISSION, "not allowed for your role in group " + g.id);
                    if (r.status != 1) throw new MessageApi.ApiError(REQUEST_HANDLED, "the request was already handled");
                    r.status = status;
                    if (status == 4 && !g.members.contains(r.uid)) {
                        g.members.add(r.uid);
                        server.groupChat.event(r.uid, g, 1);
                    }
                }
            }
        }
        return null;
    }

    /** The admins: [{uid, avatar, nickname, nicknameInGroup, role}]. */
    private JsonElement managers(String uid, JsonObject body) {
        StandInServer.Group g = group(uid, body, "groupId", 0);
        JsonArray list = new JsonArray();
        for (String admin : g.admins) {
            JsonObject o = new JsonObject();
            o.addProperty("uid", admin);
            o.addProperty("nickname", server.usersByUid.get(admin).nickname);
            o.addProperty("nicknameInGroup", g.nicknames.get(admin));
            o.addProperty("role", 1);
            list.add(o);
        }
        return list;
    }

    /** The owner makes members admins (type 1) or admins members again (type 2). */
    private JsonElement setManagers(String uid, JsonObject body) {
        StandInServer.Group g = group(uid, body, "groupId", 2);
        for (JsonElement e : body.getAsJsonArray("uids")) {
            String member = e.getAsString();
            if (!g.members.contains(member)) throw new MessageApi.ApiError(MessageApi.NOT_MEMBER, member + " is not a member of group " + g.id);
            g.admins.remove(member);
            if (body.get("type").getAsInt() == 1 && !member.equals(g.owner())) g.admins.add(member);
        }
        return null;
    }

    /** The owner hands the group to another member and becomes a member. */
    private JsonElement transferOwner(String uid, JsonObject body) {
        StandInServer.Group g = group(uid, body, "groupId", 2);
        String to = text(body, "uid");
        if (!g.members.contains(to) || to.equals(uid)) throw new MessageApi.ApiError(MessageApi.NOT_MEMBER, to + " is not another member of group " + g.id);
        g.admins.remove(to);
        g.owner = to;
        return null;
    }
}
