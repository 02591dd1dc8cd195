// Stand-in server (stubs/server): group broadcast (labels of chosen friends and groups, send tasks
// that relay one message to each target and remember the targets it could not reach), the upload
// permission of a user, and file uploads.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.owen.im.proto.message.ChatType;
import com.owen.im.proto.message.IMChatMessage;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps labels, tasks and uploaded files in static maps, so every server instance in the process
 * shares them, and one counter numbers both labels and tasks. send looks up the caller's own label
 * and asks im.recipients about each target: a null answer records the target as failed, and any
 * other answer stamps and delivers the message to those users. targets pages through a label's
 * targets, or through a task's failed ones when the task belongs to that label. upload stores the
 * decoded bytes under a generated path and returns that path as the url.
 */
final class GroupSendApi {
    /** A target of a label: kind 0 = user uid, 1 = group id. */
    static final class Target {
        final int type;
        final String id;

        Target(int type, String id) {
            this.type = type;
            this.id = id;
        }
    }

    static final class Label {
        String labelId, owner, label;
        final List<Target> targets = new ArrayList<>();
    }

    static final class Task {
        String taskId, labelId;
        int msgType;
        String content;
        final List<Target> failed = new ArrayList<>();
    }

    static final Map<String, Label> labels = new ConcurrentHashMap<>();
    static final Map<String, Task> tasks = new ConcurrentHashMap<>();
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger();

    static void register(StandInServer server) {
        server.route("/api/user/roleAuthority", (uid, body) -> authority(server, body.get("userUid").getAsString()));
        server.route("/api/oss/upload", GroupSendApi::upload);
        server.route("/api/groupSend/label/create", (uid, body) -> createLabel(uid, body));
        server.route("/api/groupSend/message/send", (uid, body) -> send(server, uid, body));
        server.route("/api/groupSend/members", (uid, body) -> targets(uid, body, false));
        server.route("/api/groupSend/errorMembers", (uid, body) -> targets(uid, body, true));
    }

    /** {upFile: {value}, upImageVideoFile: {value}}: "true" unless the seed denies the user uploads. */
    private static JsonElement authority(StandInServer server, String userUid) {
        StandInServer.User user = server.usersByUid.get(userUid);
        if (user == null) throw new MessageApi.ApiError(404, "no such user");
        JsonObject data = new JsonObject();
        for (String name : new String[]{"upFile", "upImageVideoFile"}) {
            JsonObject permission = new JsonObject();
            permission.addProperty("value", String.valueOf(!user.uploadDenied));
            data.add(name, permission);
        }
        return data;
    }

    /** {name, type, data: base64} → {url} of the stored file. */
    private static JsonElement upload(String uid, JsonObject body) {
        String id = UUID.randomUUID().toString().replace("-", "");
        String path = "/api/oss/file/" + id + "/" + body.get("name").getAsString();
        files.put(path, Base64.getDecoder().decode(body.get("data").getAsString()));
        JsonObject data = new JsonObject();
        data.addProperty("url", path);
        return data;
    }

    /** {label, userUid, userUidList, groupUidList} → the new label's id. */
    private static JsonElement createLabel(String uid, JsonObject body) {
        Label label = new Label();
        label.labelId = String.valueOf(ids.incrementAndGet());
        label.owner = uid;
        label.label = body.has("label") ? body.get("label").getAsString() : "";
        for (JsonElement id : body.getAsJsonArray("userUidList")) label.targets.add(new Target(0, id.getAsString()));
        for (JsonElement id : body.getAsJsonArray("groupUidList")) label.targets.add(new Target(1, id.getAsString()));
        if (label.targets.isEmpty()) throw new MessageApi.ApiError(400, "a label needs a friend or a group");
        labels.put(label.labelId, label);
        return new JsonPrimitive(label.labelId);
    }

    /**
     * {labelId, userUid, msgType (0 text, 1 image, 2 video, 5 file), content} → the task id. The
     * message goes to each target as a chat message; a target uid may not send to is kept as failed.
     */
    private static JsonElement send(StandInServer server, String uid, JsonObject body) {
        Label label = labels.get(body.get("labelId").getAsString());
        if (label == null || !label.owner.equals(uid)) throw new MessageApi.ApiError(404, "no such label");
        Task task = new Task();
        task.taskId = String.valueOf(ids.incrementAndGet());
        task.labelId = label.labelId;
        task.msgType = body.get("msgType").getAsInt();
        task.content = body.get("content").getAsString();
        for (Target target : label.targets) {
            List<String> recipients = server.im.recipients(uid, target.type == 1, target.id);
            if (recipients == null) {
                task.failed.add(target);
                continue;
            }
            server.im.deliver(server.im.stamp(uid, IMChatMessage.newBuilder()
                    .setMsgId(UUID.randomUUID().toString().replace("-", "")).setTo(target.id)
                    .setToUid(target.type == 1 ? "" : target.id)
                    .setCType(target.type == 1 ? ChatType.GroupChat : ChatType.SingleChat)
                    .setMsgType(task.msgType)
                    .setContent(task.content).build()), recipients);
        }
        tasks.put(task.taskId, task);
        return new JsonPrimitive(task.taskId);
    }

    /** {page (from 1), pageSize, labelId, taskId} → {records: [{type, id}]}: the label's targets, or the task's failed ones. */
    private static JsonElement targets(String uid, JsonObject body, boolean failedOnly) {
        Label label = labels.get(body.get("labelId").getAsString());
        if (label == null || !label.owner.equals(uid)) throw new MessageApi.ApiError(404, "no such label");
        List<Target> all = label.targets;
        if (failedOnly) {
            Task task = tasks.get(body.get("taskId").getAsString());
            if (task == null || !task.labelId.equals(label.labelId)) throw new MessageApi.ApiError(404, "no such task");
            all = task.failed;
        }
        int size = body.get("pageSize").getAsInt();
        int from = (body.get("page").getAsInt() - 1) * size;
        JsonArray records = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, all.size()); i++) {
            JsonObject record = new JsonObject();
            record.addProperty("type", all.get(i).type);
            record.addProperty("id", all.get(i).id);
            records.add(record);
        }
        JsonObject data = new JsonObject();
        data.add("records", records);
        return data;
    }
}
