// Stand-in server (stubs/server): the product's backend, replaced by one small program on loopback
// ports. It loads users, friendships and groups from a seed file and keeps all state in memory.
// Start: java stubserver.StandInServer --http PORT --tcp PORT --seed FILE
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** The seed file: users, friendships (uid pairs), groups; maxOnline and tokenTtlSeconds are optional. */
    static final class Seed {
        List<User> users = new ArrayList<>();
        List<List<String>> friendships = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<TeamApi.Team> teams = new ArrayList<>();
        int maxOnline = 1000;
        long tokenTtlSeconds = 7 * 24 * 3600;
        /** Optional: the app's role badges [{roleId, roleName, enName}] and the group activity levels. */
        com.google.gson.JsonArray roles = new com.google.gson.JsonArray();
        JsonObject groupActiveConfig;
        List<JsonObject> stickers = new ArrayList<>();
        List<JsonObject> stickerPackages = new ArrayList<>();
    }

    static final class User {
        String uid;
        String account;
        String password;
        String nickname;
        boolean banned;
        int roleId;
        boolean uploadDenied;
    }

    static final class Group {
        String id;
        String name;
        List<String> members = new ArrayList<>();
        /** Optional: the owner (else the first member), admins, avatar, notices and join requests. */
        String owner;
        String avatar;
        List<String> admins = new ArrayList<>();
        List<GroupApi.Notice> notices = new ArrayList<>();
        List<GroupApi.Request> requests = new ArrayList<>();
        Map<String, String> nicknames = new ConcurrentHashMap<>();

        String owner() {
            return owner != null ? owner : members.isEmpty() ? null : members.get(0);
        }

        /** 2 owner, 1 admin, 0 member (or not one). */
        int role(String uid) {
            return uid.equals(owner()) ? 2 : admins.contains(uid) ? 1 : 0;
        }

        String nickname(StandInServer server, String uid) {
            String nick = nicknames.get(uid);
            return nick != null ? nick : server.usersByUid.get(uid).nickname;
        }
    }

    static final class Token {
        final String uid;
        final long expiresAt;

        Token(String uid, long expiresAt) {
            this.uid = uid;
            this.expiresAt = expiresAt;
        }
    }

    final Seed seed;
    final Map<String, User> usersByUid = new LinkedHashMap<>();
    final Map<String, User> usersByAccount = new LinkedHashMap<>();
    final Map<String, Set<String>> friends = new ConcurrentHashMap<>();
    final Map<String, Group> groups = new ConcurrentHashMap<>();
    final Map<String, Token> tokens = new ConcurrentHashMap<>();
    final ImService im;
    final MessageApi messages = new MessageApi(this);
    public final StickerApi stickerApi;
    public final TeamApi teams;
    private final HttpServer http;

    private StandInServer(Seed seed, int httpPort, int tcpPort) throws IOException {
        this.seed = seed;
        for (User u : seed.users) {
            usersByUid.put(u.uid, u);
            usersByAccount.put(u.account, u);
        }
        for (List<String> pair : seed.friendships) {
            friends.computeIfAbsent(pair.get(0), k -> ConcurrentHashMap.newKeySet()).add(pair.get(1));
            friends.computeIfAbsent(pair.get(1), k -> ConcurrentHashMap.newKeySet()).add(pair.get(0));
        }
        for (Group g : seed.groups) {
            g.members = new java.util.concurrent.CopyOnWriteArrayList<>(g.members);
            groups.put(g.id, g);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        im = new ImService(this);
        int boundTcp;
        try {
            boundTcp = im.start(loopback, tcpPort);
        } catch (Exception e) {
            http.stop(0);
            throw e;
        }
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/api/user/login", this::login);
        messages.register(http);
        GroupApi.register(this);
        ContactApi.register(this);
        stickerApi = StickerApi.register(this);
        teams = TeamApi.register(this);
        ChatApi.register(this);
        NavigationApi.register(http, loopback.getHostAddress(), boundTcp);
        GroupSendApi.register(this);
        TranslateApi.register(this);
        FileApi.register(http);
        http.start();
    }

    /** Registers a JSON API endpoint (token checked; see MessageApi.Handler); call while constructing. */
    void route(String path, MessageApi.Handler handler) {
        messages.route(http, path, handler);
    }

    /** Starts the server on loopback; port 0 picks a free port. */
    public static StandInServer start(int httpPort, int tcpPort, Path seedFile) throws IOException {
        Seed seed = new Gson().fromJson(Files.readString(seedFile), Seed.class);
        return new StandInServer(seed, httpPort, tcpPort);
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
        im.stop();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int tcpPort() {
        return im.port();
    }

    /** Whether the user has a signed-in IM connection. */
    public boolean isOnline(String uid) {
        return im.isOnline(uid);
    }

    /** Relayed chat messages the user has not yet confirmed with an IMChatMessageToACK. */
    public int undelivered(String uid) {
        return im.undelivered(uid);
    }

    /** The uid a valid token stands for, or null when the token is unknown or expired. */
    String uidOfToken(String token) {
        Token t = token == null ? null : tokens.get(token);
        return t == null || t.expiresAt < System.currentTimeMillis() ? null : t.uid;
    }

    private void login(HttpExchange ex) throws IOException {
        try (ex) {
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, error(405, "use POST"));
                return;
            }
            JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String account = body.has("account") ? body.get("account").getAsString() : "";
            String password = body.has("password") ? body.get("password").getAsString() : "";
            User user = usersByAccount.get(account);
            if (user == null) {
                reply(ex, 404, error(404, "No account named '" + account + "'"));
                return;
            }
            if (!user.password.equals(password)) {
                reply(ex, 401, error(401, "Wrong password for account '" + account + "'"));
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, new Token(user.uid, System.currentTimeMillis() + seed.tokenTtlSeconds * 1000));
            JsonObject data = new JsonObject();
            data.addProperty("uid", user.uid);
            data.addProperty("token", token);
            data.addProperty("nickname", user.nickname);
            JsonObject ok = error(200, "ok");
            ok.add("data", data);
            reply(ex, 200, ok);
        } catch (RuntimeException e) {
            reply(ex, 400, error(400, "Bad request: " + e.getMessage()));
        }
    }

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opts.put(args[i], args[i + 1]);
        }
        if (!opts.containsKey("--http") || !opts.containsKey("--tcp") || !opts.containsKey("--seed")) {
            System.err.println("usage: StandInServer --http PORT --tcp PORT --seed FILE");
            System.exit(2);
        }
        StandInServer server = start(Integer.parseInt(opts.get("--http")), Integer.parseInt(opts.get("--tcp")), Paths.get(opts.get("--seed")));
        System.out.println("stand-in server: http " + server.httpPort() + ", im tcp " + server.tcpPort());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
