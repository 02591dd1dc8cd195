package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** For tests: a group's state on the stand-in server, as JSON of its fields. */
public final class GroupSnapshot {
    public static JsonObject of(StandInServer server, String groupId) {
        // An unknown group id gives JsonNull, and getAsJsonObject throws.
        return new Gson().toJsonTree(server.groups.get(groupId)).getAsJsonObject();
    }
}
