// Stand-in server (stubs/server): the team endpoints, over the teams it keeps in memory. A team
// belongs to the user who made it; the people who registered with its invite code are its members.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class TeamApi {
    static final class Team {
        String teamId;
        String ownerUid;
        String teamName;
        String inviteCode;
        int isTop;
        List<Member> members = new ArrayList<>();
    }

    static final class Member {
        String userUid;
        String nickname;
        long joinTime;
    }

    /** Teams in list order: those set on top first, the newest first. */
    private final List<Team> teams = new ArrayList<>();
    private final StandInServer server;
    private int nextId = 900001;

    private TeamApi(StandInServer server) {
        this.server = server;
    }

    static TeamApi register(StandInServer server) {
        TeamApi api = new TeamApi(server);
        long now = System.currentTimeMillis();
        for (Team team : server.seed.teams) {
            team.teamId = String.valueOf(api.nextId++);
            for (Member m : team.members) {
                m.joinTime = now;
            }
            api.teams.add(team);
        }
        server.route("/api/team/homeInfo", (uid, body) -> api.counts(api.owned(str(body, "userUid")), null));
        server.route("/api/team/list", (uid, body) -> api.page(api.owned(uid), body, api::record));
        server.route("/api/team/create", api::create);
        server.route("/api/team/inviteCode/random", (uid, body) -> new JsonPrimitive(api.randomCode()));
        server.route("/api/team/info", (uid, body) -> {
            Team team = api.team(uid, body);
            return api.counts(List.of(team), team);
        });
        server.route("/api/team/update", api::update);
        server.route("/api/team/member/list", (uid, body) -> api.page(api.team(uid, body).members, body, api::member));
        server.route("/api/team/kickout", (uid, body) -> {
            Team team = api.team(uid, body);
            synchronized (api) {
                return new JsonPrimitive(team.members.removeIf(m -> m.userUid.equals(str(body, "userUid"))));
            }
        });
        return api;
    }

    /** Someone registered with the invite code: they become a member of its team. */
    public synchronized void join(String inviteCode, String userUid, String nickname, long joinTime) {
        for (Team team : teams) {
            if (team.inviteCode.equals(inviteCode)) {
                Member m = new Member();
                m.userUid = userUid;
                m.nickname = nickname;
                m.joinTime = joinTime;
                team.members.add(m);
            }
        }
    }

    private synchronized List<Team> owned(String uid) {
        List<Team> mine = new ArrayList<>();
        for (Team team : teams) {
            if (team.ownerUid.equals(uid)) mine.add(team);
        }
        return mine;
    }

    private synchronized Team team(String uid, JsonObject body) {
        for (Team team : teams) {
            if (team.teamId.equals(str(body, "teamId")) && team.ownerUid.equals(uid)) return team;
        }
        throw new MessageApi.ApiError(404, "No team " + str(body, "teamId"));
    }

    private synchronized JsonElement create(String uid, JsonObject body) {
        String code = str(body, "inviteCode");
        if (taken(code)) throw new MessageApi.ApiError(42016, "Invite code " + code + " is taken");
        Team team = new Team();
        team.teamId = String.valueOf(nextId++);
        team.ownerUid = uid;
        team.teamName = str(body, "teamName");
        team.inviteCode = code;
        team.isTop = body.get("isTop").getAsInt();
        teams.add(team.isTop == 1 ? 0 : (int) teams.stream().filter(t -> t.isTop == 1).count(), team);
        return new JsonPrimitive(team.teamId);
    }

    private synchronized JsonElement update(String uid, JsonObject body) {
        Team team = team(uid, body);
        if (str(body, "teamName") != null) team.teamName = str(body, "teamName");
        if ("1".equals(str(body, "isTop"))) {
            team.isTop = 1;
            teams.remove(team);
            teams.add(0, team);
        }
        return new JsonPrimitive(team.teamId);
    }

    private synchronized boolean taken(String code) {
        return teams.stream().anyMatch(t -> t.inviteCode.equalsIgnoreCase(code));
    }

    private String randomCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        SecureRandom random = new SecureRandom();
        StringBuilder code = new StringBuilder();
        while (code.length() < 6 || taken(code.toString())) {
            if (code.length() == 6) code.setLength(0);
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        return code.toString();
    }

    /** Invite counts over the teams' members by join day; with one team, also its details. */
    private synchronized JsonObject counts(List<Team> of, Team team) {
        LocalDate today = LocalDate.now();
        int total = 0, todayNum = 0, yesterday = 0, month = 0;
        for (Team t : of) {
            for (Member m : t.members) {
                LocalDate day = Instant.ofEpochMilli(m.joinTime).atZone(ZoneId.systemDefault()).toLocalDate();
                total++;
                if (day.equals(today)) todayNum++;
                if (day.equals(today.minusDays(1))) yesterday++;
                if (day.getYear() == today.getYear() && day.getMonth() == today.getMonth()) month++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalInviteNum", total);
        o.addProperty("todayInviteNum", todayNum);
        o.addProperty("yesterdayInviteNum", yesterday);
        o.addProperty("mouthInviteCount", month);
        if (team != null) {
            o.addProperty("teamName", team.teamName);
            o.addProperty("inviteCode", team.inviteCode);
            o.addProperty("registerHtml", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.httpPort() + "/register.html");
        }
        return o;
    }

    private JsonObject record(Team team) {
        JsonObject o = new JsonObject();
        o.addProperty("teamId", team.teamId);
        o.addProperty("teamName", team.teamName);
        o.addProperty("inviteCode", team.inviteCode);
        o.addProperty("isTop", team.isTop);
        return o;
    }

    private JsonObject member(Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("userUid", m.userUid);
        o.addProperty("nickname", m.nickname);
        return o;
    }

    /** One page of the list: {records, total}; pageNo counts from 1. */
    private synchronized <T> JsonObject page(List<T> all, JsonObject body, Function<T, JsonObject> row) {
        int size = body.get("pageSize").getAsInt();
        int from = Math.max(0, (body.get("pageNo").getAsInt() - 1) * size);
        JsonArray records = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) records.add(row.apply(all.get(i)));
        JsonObject o = new JsonObject();
        o.add("records", records);
        o.addProperty("total", all.size());
        return o;
    }

    private static String str(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
