package stubserver;

import java.util.ArrayList;
import java.util.List;

/** What the stand-in server keeps of group broadcasts, for tests. */
public final class GroupSendState {
    private GroupSendState() {
    }

    public static int labels() {
        return GroupSendApi.labels.size();
    }

    /** The targets of the label, as "type:id". */
    public static List<String> targets(String labelId) {
        // Throws NullPointerException for an unknown label.
        return ids(GroupSendApi.labels.get(labelId).targets);
    }

    /** The last send task of the label: msgType, content and the failed targets ("type:id"). */
    public static Object[] lastTask(String labelId) {
        GroupSendApi.Task last = null;
        for (GroupSendApi.Task t : GroupSendApi.tasks.values()) {
            // Task ids are compared as numbers, so "10" beats "9"; null when the label has no
            // task.
            if (t.labelId.equals(labelId) && (last == null || Integer.parseInt(t.taskId) > Integer.parseInt(last.taskId))) last = t;
        }
        // The fourth element is the task id.
        return last == null ? null : new Object[]{last.msgType, last.content, ids(last.failed), last.taskId};
    }

    public static String lastLabelId() {
        int last = 0;
        // The highest label id by number; "0" when there are no labels.
        for (String id : GroupSendApi.labels.keySet()) last = Math.max(last, Integer.parseInt(id));
        return String.valueOf(last);
    }

    /** The translations ("languages" JSON) of the group's last notice, with its pin state: [languages, topStatus]. */
    public static Object[] lastNotice(StandInServer server, String groupId) {
        List<GroupApi.Notice> notices = server.groups.get(groupId).notices;
        GroupApi.Notice last = notices.get(notices.size() - 1);
        // The third element is the notice count; a group without notices throws.
        return new Object[]{last.languages, last.topStatus, notices.size()};
    }

    private static List<String> ids(List<GroupSendApi.Target> targets) {
        List<String> ids = new ArrayList<>();
        for (GroupSendApi.Target t : targets) ids.add(t.type + ":" + t.id);
        return ids;
    }
}
