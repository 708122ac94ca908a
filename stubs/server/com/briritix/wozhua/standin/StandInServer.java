// Stand-in for the app's backend, which cannot be had: one HTTP server on 127.0.0.1 serves the API
// (/login/*, /user/*, /common/*), FORUM (/api/post/*), PETAPI (/user/*, /report/submit), VIDEO
// (GET of a media URL), the Aliyun STS credential URL and OSS objects (path style, /<bucket>/<key>),
// with in-memory state. Seed boards, users and posts come from seed.json beside this file.
// It checks no sign. Pet recognition is a model that is not rebuilt: it says it cannot recognise.
// One-tap login: the phone number is the text after the last ':' of accessToken (or of token),
// e.g. accessToken "yidun:13800000000"; a number without an account answers is_new=true.
package com.briritix.wozhua.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public final class StandInServer {
    private static final String BUCKET = "niupivideo";
    private static final String STS_PATH = "/sts-server/sts.php";
    private static StandInServer instance;

    private interface Route {
        Map<String, Object> handle(Http.Request r);
    }

    private static final class Account {
        int userid;
        String phone, username, token, myToken, nickname, avatar, gender;
        boolean openMatch = true, fcm = true;
        int online;
        String deviceToken = "", device = "", fcmToken = "";
        final Set<Integer> friends = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();

        Map<String, Object> user() {
            return map("userid", userid, "username", username, "token", token, "my_token", myToken,
                    "nickname", nickname, "avatar", avatar);
        }
    }

    /** A post (parentId 0) or a comment on a post or on another comment; one id space. */
    private static final class Post {
        int id, parentId, read;
        Account author;
        String type, title, content, placeId, video, thumb, thumbW, thumbH, related, created;
        final List<Map<String, Object>> images = new ArrayList<>();
        final Set<Integer> stars = new LinkedHashSet<>();
        final Map<String, String> sent = new LinkedHashMap<>();
        boolean deleted, unread;
    }

    private final HttpServer http;
    private final String base;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<Post> posts = new ArrayList<>();
    private final Map<String, byte[]> objects = new LinkedHashMap<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final List<Map<String, Object>> boards = new ArrayList<>();
    private final Map<String, Set<Integer>> watched = new HashMap<>();
    private final Map<String, List<Post>> feeds = new HashMap<>();
    private int nextUserId = 10001;
    private int nextPostId = 101;

    /** Starts the server once (per class loader) and points the app's base-URL properties at it. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            String b = instance.base;
            System.setProperty("wozhua.api", b);
            System.setProperty("wozhua.forum", b);
            System.setProperty("wozhua.video", b);
            System.setProperty("wozhua.petapi", b);
            System.setProperty("wozhua.oss", b);
            System.setProperty("wozhua.sts", b + STS_PATH);
            System.out.println("[stand-in server] listening on " + b);
        }
        return instance;
    }

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        loadSeed();
        addRoutes();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        // Started from a daemon thread so that the server's own threads are daemons too and never
        // keep a JVM alive.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- accessors for tests ----

    public String baseUrl() {
        return base;
    }

    /** The last SMS code made for the phone and not yet used, or null. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    public synchronized Map<String, Object> account(String phone) {
        Account a = byPhone(phone);
        if (a == null) {
            return null;
        }
        Map<String, Object> m = a.user();
        m.putAll(map("phone", a.phone, "gender", a.gender, "open_match", a.openMatch, "online", a.online,
                "device_token", a.deviceToken, "device", a.device, "fcm", a.fcm, "fcm_token", a.fcmToken,
                "friends", new ArrayList<>(a.friends), "blocked", new ArrayList<>(a.blocked)));
        return m;
    }

    /** Every post and comment, oldest first, with the fields the app sent under "sent". */
    public synchronized List<Map<String, Object>> posts() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Post p : posts) {
            out.add(map("id", p.id, "parent_id", p.parentId, "author", p.author.phone, "type", p.type,
                    "title", p.title, "content", p.content, "place_id", p.placeId, "images", new ArrayList<>(p.images),
                    "video", p.video, "thumb", p.thumb, "related", p.related, "read", p.read,
                    "stars", new ArrayList<>(p.stars), "reply", replyCount(p), "deleted", p.deleted,
                    "unread", p.unread, "sent", new LinkedHashMap<>(p.sent)));
        }
        return out;
    }

    /** Stored object bytes by key ("wozhua/real/image/x.jpg", with or without the bucket or a leading '/'). */
    public synchronized byte[] object(String key) {
        String k = key.startsWith("/") ? key.substring(1) : key;
        byte[] b = objects.get(k);
        return b != null ? b : objects.get(BUCKET + "/" + k);
    }

    /** Reports of users (/report/submit, kind "user") and of posts or comments (add_report, kind "post"). */
    public synchronized List<Map<String, Object>> reports() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : reports) {
            out.add(new LinkedHashMap<>(m));
        }
        return out;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body = Http.readAll(ex.getRequestBody());
            Route route = routes.get(path);
            if (route != null && method.equals("POST")) {
                Map<String, Object> answer;
                synchronized (this) {
                    answer = route.handle(Http.parse(ex, body));
                }
                Http.send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8), false);
            } else if (path.equals(STS_PATH)) {
                Http.send(ex, 200, "application/json; charset=utf-8", gson.toJson(sts()).getBytes(StandardCharsets.UTF_8), false);
            } else if (method.equals("PUT")) {
                putObject(ex, path.substring(1), body);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                getObject(ex, path.substring(1), method.equals("HEAD"));
            } else {
                Http.send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8), false);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Http.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), false);
        }
    }

    /**
     * Any PUT outside the POST routes stores its whole body under the path without the leading
     * '/', and nothing is checked first, in this stub. Real OSS checks the request's signature and
     * security token and answers 403 when they do not match. It also compares the body with a
     * Content-MD5 header when one is sent and rejects a mismatch. This method reads no request
     * headers at all, so an upload made with stale or wrong STS credentials still succeeds here.
     */
    private void putObject(HttpExchange ex, String key, byte[] body) throws IOException {
        synchronized (this) {
            objects.put(key, body);
        }
        ossHeaders(ex, body);
        Http.send(ex, 200, null, null, false);
    }

    /**
     * A found object is always sent whole with status 200, and any Range header is ignored, in
     * this stub. Real OSS GetObject honours a byte range and answers 206 Partial Content with only
     * the asked-for bytes. A player or downloader that fetches media in pieces therefore gets the
     * full object on every request here.
     */
    private void getObject(HttpExchange ex, String key, boolean head) throws IOException {
        byte[] b;
        synchronized (this) {
            b = objects.get(key);
        }
        if (b == null) {
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message><RequestId>" + hex(12) + "</RequestId></Error>";
            Http.send(ex, 404, "application/xml", xml.getBytes(StandardCharsets.UTF_8), head);
            return;
        }
        ossHeaders(ex, b);
        Http.send(ex, 200, Http.contentTypeOf(key), b, head);
    }

    private void ossHeaders(HttpExchange ex, byte[] body) {
        String md5;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte d : MessageDigest.getInstance("MD5").digest(body)) {
                sb.append(String.format("%02X", d));
            }
            md5 = sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", hex(12));
        ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Http.crc64(body));
    }

    private Map<String, Object> sts() {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Wall-clock time through Date (under Robolectric, System.currentTimeMillis in this class is its fake clock).
        return map("StatusCode", 200, "AccessKeyId", "STS.standin" + hex(8), "AccessKeySecret", hex(16),
                "SecurityToken", hex(32), "Expiration", iso.format(new Date(new Date().getTime() + 3600 * 1000L)));
    }

    // ---- routes ----

    private void addRoutes() {
        routes.put("/login/send-code", this::sendCode);
        routes.put("/login/phone", this::phoneLogin);
        routes.put("/login/yidun", this::yidunLogin);
        routes.put("/login/newreg", this::register);
        routes.put("/common/home-image", r -> {
            for (int i = posts.size() - 1; i >= 0; i--) {
                Post p = posts.get(i);
                if (!p.deleted && p.parentId == 0 && !p.images.isEmpty()) {
                    return ok(map("image", media((String) p.images.get(0).get("key"))));
                }
            }
            return fail("no picture");
        });
        routes.put("/user/info", r -> {
            for (Account a : accounts) {
                if (a.username.equals(r.get("username"))) {
                    return ok(a.user());
                }
            }
            return fail("no such user");
        });
        routes.put("/user/update-online", r -> withUser(r, a -> a.online = r.getInt("online", 0)));
        routes.put("/user/update-token", r -> withUser(r, a -> {
            a.deviceToken = r.get("token");
            a.device = r.get("device");
        }));
        routes.put("/user/openmatch", r -> withUser(r, a -> a.openMatch = r.getInt("open", 0) == 1));
        routes.put("/user/update-nickname", r -> r.get("nickname").isEmpty() ? fail("empty nickname")
                : withUser(r, a -> a.nickname = r.get("nickname")));
        routes.put("/user/upload-avatar", this::uploadAvatar);
        routes.put("/user/upload-petphoto", this::petPhoto);
        routes.put("/user/add-friend", r -> withUser(r, a -> a.friends.add(r.getInt("friend_id", 0))));
        routes.put("/user/toblack", r -> withUser(r, a -> a.blocked.add(r.getInt("fid", 0))));
        routes.put("/user/isblack", r -> {
            Account a = byId(r.getInt("userid", 0));
            Account f = byId(r.getInt("fid", 0));
            if (a == null || f == null) {
                return fail("no such user");
            }
            return ok(map("isblack", a.blocked.contains(f.userid) || f.blocked.contains(a.userid) ? 1 : 0));
        });
        routes.put("/report/submit", this::reportUser);

        routes.put("/api/post/cat_list", this::catList);
        routes.put("/api/post/post_list", r -> postList(r, false));
        routes.put("/api/post/post_list_video", r -> postList(r, true));
        routes.put("/api/post/related_list", this::relatedList);
        routes.put("/api/post/related_list_video", this::relatedVideoList);
        routes.put("/api/post/post_recommend", this::recommend);
        routes.put("/api/post/post_detail", r -> {
            Post p = post(r.getInt("post_id", 0));
            return p == null ? code(1, "no such post") : code(0, "", listJson(p, bySession(r.get("session"))));
        });
        routes.put("/api/post/post_add", r -> addPost(r, 0));
        routes.put("/api/post/post_reply", r -> addPost(r, r.getInt("parent_id", -1)));
        routes.put("/api/post/post_delete", r -> {
            Post p = post(r.getInt("post_id", 0));
            Account me = bySession(r.get("session"));
            if (p == null || me == null || p.author != me) {
                return code(1, "only your own post can be deleted");
            }
            p.deleted = true;
            return code(0, "");
        });
        routes.put("/api/post/read_post", r -> withPost(r, (p, me) -> p.read++));
        routes.put("/api/post/post_star", r -> withPost(r, (p, me) -> p.stars.add(me.userid)));
        routes.put("/api/post/post_star_delete", r -> withPost(r, (p, me) -> p.stars.remove(me.userid)));
        routes.put("/api/post/add_report", r -> withPost(r, (p, me) -> {
            reports.add(map("kind", "post", "post_id", p.id, "userid", me.userid, "reason", r.get("reason")));
        }));
        routes.put("/api/post/post_comment", r -> comments(r, false));
        routes.put("/api/post/child_comment", r -> comments(r, true));
        routes.put("/api/post/fcm_switch", r -> withSession(r, a -> a.fcm = r.getInt("switch", 0) == 1));
        routes.put("/api/post/edit_fcm_token", r -> withSession(r, a -> a.fcmToken = r.get("fcm_token")));
        routes.put("/api/post/post_unreadnum", r -> {
            Account me = bySession(r.get("session"));
            if (me == null) {
                return code(1, "unknown session");
            }
            return code(0, "", map("number", String.valueOf(repliesTo(me, true).size())));
        });
        routes.put("/api/post/reply_my_post_list", this::replyMyPosts);
    }

    // ---- API family ----

    private Map<String, Object> sendCode(Http.Request r) {
        String phone = r.get("phone");
        if (!phone.matches("\\d{5,15}")) {
            return fail("invalid phone number");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[stand-in server] SMS code for " + phone + ": " + code);
        return ok(null);
    }

    private Map<String, Object> phoneLogin(Http.Request r) {
        String phone = r.get("phone");
        String code = codes.get(phone);
        if (code == null || !code.equals(r.get("code"))) {
            return fail("验证码错误");
        }
        codes.remove(phone);
        return loginAnswer(phone);
    }

    private Map<String, Object> yidunLogin(Http.Request r) {
        for (String t : new String[]{r.get("accessToken"), r.get("token")}) {
            String phone = t.substring(t.lastIndexOf(':') + 1);
            if (phone.matches("\\d{5,15}")) {
                return loginAnswer(phone);
            }
        }
        return fail("one-tap token not recognised");
    }

    private Map<String, Object> loginAnswer(String phone) {
        Account a = byPhone(phone);
        Map<String, Object> d = a == null ? map() : a.user();
        d.putAll(map("phone", phone, "is_new", a == null));
        return ok(d);
    }

    private Map<String, Object> register(Http.Request r) {
        String phone = r.get("phone");
        if (!phone.matches("\\d{5,15}") || r.get("nickname").isEmpty()) {
            return fail("phone and nickname are required");
        }
        Account a = byPhone(phone);
        if (a == null) {
            a = newAccount(phone);
        }
        a.nickname = r.get("nickname");
        a.gender = r.get("gender");
        a.avatar = r.get("avatar");
        a.fcmToken = r.get("fcm_token");
        return ok(a.user());
    }

    private Account newAccount(String phone) {
        Account a = new Account();
        a.userid = nextUserId++;
        a.phone = phone;
        a.username = "wz" + a.userid;
        a.token = hex(16);
        a.myToken = hex(16);
        accounts.add(a);
        return a;
    }

    private Map<String, Object> uploadAvatar(Http.Request r) {
        Account a = byId(r.getInt("userid", 0));
        Http.Upload f = r.files.get("avatar");
        if (a == null || f == null) {
            return fail("userid and avatar are required");
        }
        a.avatar = base + "/" + store("avatar/" + a.userid, f);
        return ok(map("avatar", a.avatar));
    }

    private Map<String, Object> petPhoto(Http.Request r) {
        Account me = byId(r.getInt("userid", 0));
        Http.Upload f = r.files.get("photos");
        if (me == null || f == null) {
            return fail("userid and photos are required");
        }
        store("petphoto/" + me.userid, f);
        List<Map<String, Object>> mlist = new ArrayList<>();
        for (Account a : accounts) {
            if (a.openMatch && a != me && !me.blocked.contains(a.userid) && !a.blocked.contains(me.userid)) {
                mlist.add(map("userid", a.userid, "username", a.username, "nickname", a.nickname, "avatar", a.avatar));
            }
        }
        return ok(map("name", "not recognised (no pet recognition model on this server)",
                "native_name", "无法识别（本服务器没有宠物识别模型）", "mlist", mlist));
    }

    private Map<String, Object> reportUser(Http.Request r) {
        // the chat screen's report names both sides by chat account (username), others by userid
        Account me = byId(r.getInt("userid", 0));
        if (me == null) {
            me = byUsername(r.get("userid"));
        }
        if (me == null || r.get("content").isEmpty()) {
            return fail("userid and content are required");
        }
        Http.Upload f = r.files.get("report");
        reports.add(map("kind", "user", "userid", me.userid, "touserid", r.get("touserid"), "content", r.get("content"),
                "image", f == null ? "" : store("report/" + me.userid, f)));
        return ok(null);
    }

    // ---- FORUM family ----

    private Map<String, Object> catList(Http.Request r) {
        String catId = r.get("cat_id");
        if (catId.isEmpty()) {
            return code(0, "", boards);
        }
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> group : boards) {
            for (Object child : (List<?>) group.get("childs")) {
                if (catId.equals(((Map<?, ?>) child).get("id"))) {
                    found.add(child);
                }
            }
        }
        return code(0, "", found);
    }

    private Map<String, Object> postList(Http.Request r, boolean videoOnly) {
        Account me = bySession(r.get("session"));
        boolean mine = r.get("my_send").equals("y");
        String place = r.get("place_id");
        List<Post> list = new ArrayList<>();
        for (Post p : topPosts()) {
            if ((!mine || p.author == me) && (place.isEmpty() || place.equals(p.placeId))
                    && (!videoOnly || p.type.equals("video"))) {
                list.add(p);
            }
        }
        Collections.reverse(list);
        return listAnswer(page(list, r), me);
    }

    /**
     * The feed of posts not yet watched by this session (ids it reports accumulate), those that
     * share a board or label with watched posts first, then newest first. The order is fixed at
     * page 0 so that later pages follow on.
     */
    private Map<String, Object> relatedList(Http.Request r) {
        String session = r.get("session");
        Set<Integer> seen = watch(session, r.get("ids"));
        String key = "related:" + session;
        if (r.getInt("start", 0) == 0 || !feeds.containsKey(key)) {
            feeds.put(key, rank(topPosts(), seen, -1, false));
        }
        return listAnswer(page(feeds.get(key), r), bySession(session));
    }

    private Map<String, Object> relatedVideoList(Http.Request r) {
        String session = r.get("session");
        Set<Integer> seen = watch(session, r.get("ids"));
        int seed = r.getInt("post_id", 0);
        String key = "video:" + session + ":" + seed;
        if (r.getInt("start", 0) == 0 || !feeds.containsKey(key)) {
            feeds.put(key, rank(topPosts(), seen, seed, true));
        }
        return listAnswer(page(feeds.get(key), r), bySession(session));
    }

    private Set<Integer> watch(String session, String ids) {
        Set<Integer> seen = watched.get(session);
        if (seen == null) {
            seen = new HashSet<>();
            watched.put(session, seen);
        }
        for (String id : ids.split(",")) {
            if (id.trim().matches("\\d+")) {
                seen.add(Integer.parseInt(id.trim()));
            }
        }
        return seen;
    }

    private List<Post> rank(List<Post> all, Set<Integer> seen, int seedId, boolean videoOnly) {
        Set<String> boardsSeen = new HashSet<>();
        Set<String> labelsSeen = new HashSet<>();
        for (Post p : all) {
            if (seen.contains(p.id) || p.id == seedId) {
                boardsSeen.add(p.placeId);
                labelsSeen.add(p.related);
            }
        }
        List<Post> near = new ArrayList<>();
        List<Post> rest = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            Post p = all.get(i);
            if (seen.contains(p.id) || p.id == seedId || (videoOnly && !p.type.equals("video"))) {
                continue;
            }
            boolean related = boardsSeen.contains(p.placeId) || (!p.related.isEmpty() && labelsSeen.contains(p.related));
            (related ? near : rest).add(p);
        }
        near.addAll(rest);
        return near;
    }

    /** The three top-level posts with the most likes, replies and reads, with their tile data. */
    private Map<String, Object> recommend(Http.Request r) {
        List<Post> list = topPosts();
        Collections.reverse(list);
        list.sort((a, b) -> score(b) - score(a));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Post p : list.subList(0, Math.min(3, list.size()))) {
            Map<String, Object> m = listJson(p, null);
            m.put("recommend", map("title", p.title,
                    "image", media(p.images.isEmpty() ? p.thumb : (String) p.images.get(0).get("key"))));
            out.add(m);
        }
        return code(0, "", map("list", out));
    }

    private int score(Post p) {
        return p.stars.size() * 3 + replyCount(p) * 2 + p.read;
    }

    /** post_add (parentId 0) and post_reply: stores every field sent except timestamp and sign. */
    private Map<String, Object> addPost(Http.Request r, int parentId) {
        Account me = bySession(r.get("session"));
        if (me == null) {
            return code(1, "unknown session");
        }
        Post parent = parentId == 0 ? null : post(parentId);
        if (parentId != 0 && parent == null) {
            return code(1, "no such post or comment");
        }
        String type = r.get("type");
        if (!type.equals("image") && !type.equals("video")) {
            return code(1, "type must be image or video");
        }
        Post p = new Post();
        p.id = nextPostId++;
        p.parentId = parentId;
        p.author = me;
        p.type = type;
        p.title = r.get("title");
        p.content = r.get("content");
        p.placeId = parent != null && r.get("place_id").isEmpty() ? parent.placeId : r.get("place_id");
        p.video = r.get("video");
        p.thumb = r.get("thumb");
        p.thumbW = r.get("thumb_w");
        p.thumbH = r.get("thumb_h");
        p.related = r.get("related");
        p.created = now();
        for (int i = 0; r.fields.containsKey("image_" + i); i++) {
            p.images.add(map("key", r.get("image_" + i), "width", r.getInt("width_" + i, 0),
                    "height", r.getInt("height_" + i, 0), "content", r.get("content_" + i)));
        }
        for (Map.Entry<String, String> e : r.fields.entrySet()) {
            if (!e.getKey().equals("timestamp") && !e.getKey().equals("sign")) {
                p.sent.put(e.getKey(), e.getValue());
            }
        }
        p.unread = parent != null && parent.author != me;
        posts.add(p);
        return code(0, "", parent == null ? map("id", String.valueOf(p.id))
                : map("id", String.valueOf(p.id), "reply", replyCount(parent)));
    }

    /** post_comment: the direct comments of a post; child_comment: every reply under a comment. */
    private Map<String, Object> comments(Http.Request r, boolean thread) {
        Post root = post(r.getInt("post_id", 0));
        if (root == null) {
            return code(1, "no such post or comment");
        }
        List<Post> list = page(thread ? descendants(root) : children(root), r);
        if (thread && list.isEmpty()) {
            // the thread screen reads a non-zero code as "everything is loaded"
            return code(1, "no more comments");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Post c : list) {
            Map<String, Object> m = commentJson(c);
            Post par = post(c.parentId);
            if (thread && par != null && par != root) {
                m.put("parent_comment", map("id", String.valueOf(par.id), "nickname", par.author.nickname,
                        "content", par.content, "type", par.type, "video_url", media(par.video), "thumb_url", media(par.thumb),
                        "image_list", imageList(par)));
            }
            out.add(m);
        }
        return code(0, "", out);
    }

    /** Replies by others to my posts and comments, newest first; listing them marks them read. */
    private Map<String, Object> replyMyPosts(Http.Request r) {
        Account me = bySession(r.get("session"));
        if (me == null) {
            return code(1, "unknown session");
        }
        List<Post> replies = repliesTo(me, false);
        Collections.reverse(replies);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Post reply : page(replies, r)) {
            reply.unread = false;
            Map<String, Object> m = listJson(post(reply.parentId), me);
            m.put("reply_post", map("avatar", reply.author.avatar, "nickname", reply.author.nickname, "type", reply.type,
                    "content", reply.content, "video_url", media(reply.video), "image_list", imageList(reply)));
            out.add(m);
        }
        return code(0, "", map("list", out));
    }

    private List<Post> repliesTo(Account me, boolean unreadOnly) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts) {
            Post parent = p.parentId == 0 ? null : post(p.parentId);
            if (!p.deleted && parent != null && parent.author == me && p.author != me && (p.unread || !unreadOnly)) {
                out.add(p);
            }
        }
        return out;
    }

    // ---- JSON of posts and comments ----

    private Map<String, Object> listAnswer(List<Post> list, Account viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Post p : list) {
            out.add(listJson(p, viewer));
        }
        return code(0, "", map("list", out));
    }

    private Map<String, Object> listJson(Post p, Account viewer) {
        return map("id", String.valueOf(p.id), "type", p.type, "title", p.title, "content", p.content,
                "nickname", p.author.nickname, "avatar", p.author.avatar, "created", p.created,
                "read", String.valueOf(p.read), "star", String.valueOf(p.stars.size()),
                "my_star", viewer != null && p.stars.contains(viewer.userid), "reply", replyCount(p),
                "place_id", p.placeId, "place_name", boardName(p.placeId), "parent_id", String.valueOf(p.parentId),
                "video_url", media(p.video), "thumb_url", media(p.thumb),
                "thumb_width", p.thumbW.isEmpty() ? "0" : p.thumbW, "thumb_height", p.thumbH.isEmpty() ? "0" : p.thumbH,
                "image_list", imageList(p));
    }

    private Map<String, Object> commentJson(Post c) {
        return map("id", String.valueOf(c.id), "avatar", c.author.avatar, "nickname", c.author.nickname,
                "created", c.created, "content", c.content, "reply", String.valueOf(replyCount(c)), "type", c.type,
                "video_url", media(c.video), "thumb_url", media(c.thumb), "image_list", imageList(c));
    }

    private List<Map<String, Object>> imageList(Post p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> img : p.images) {
            Map<String, Object> m = new LinkedHashMap<>(img);
            m.put("url", media((String) m.remove("key")));
            out.add(m);
        }
        return out;
    }

    /** A post's reply count is its direct comments (what post_comment pages); a comment's is its whole thread. */
    private int replyCount(Post p) {
        return p.parentId == 0 ? children(p).size() : descendants(p).size();
    }

    private List<Post> children(Post parent) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts) {
            if (!p.deleted && p.parentId == parent.id) {
                out.add(p);
            }
        }
        return out;
    }

    private List<Post> descendants(Post root) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts) {
            Post q = p.deleted ? null : p;
            while (q != null && q.parentId != 0 && q.parentId != root.id) {
                q = post(q.parentId);
            }
            if (q != null && q.parentId == root.id) {
                out.add(p);
            }
        }
        return out;
    }

    private List<Post> topPosts() {
        List<Post> out = new ArrayList<>();
        for (Post p : posts) {
            if (!p.deleted && p.parentId == 0) {
                out.add(p);
            }
        }
        return out;
    }

    /** The page "start" (0-based page index) of "limit" items. */
    private static <T> List<T> page(List<T> all, Http.Request r) {
        int limit = r.getInt("limit", 20);
        limit = limit <= 0 ? 20 : limit;
        int from = Math.max(0, r.getInt("start", 0)) * limit;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    private String boardName(String id) {
        for (Map<String, Object> group : boards) {
            for (Object child : (List<?>) group.get("childs")) {
                if (id.equals(((Map<?, ?>) child).get("id"))) {
                    return (String) ((Map<?, ?>) child).get("name");
                }
            }
        }
        return "";
    }

    /** Full URL of a stored object key ("/wozhua/..."): OSS path style under the bucket. */
    private String media(String key) {
        if (key == null || key.isEmpty() || key.startsWith("http")) {
            return key == null ? "" : key;
        }
        return base + "/" + BUCKET + (key.startsWith("/") ? key : "/" + key);
    }

    // ---- lookups and answers ----

    private interface AccountWork {
        void run(Account a);
    }

    private interface PostWork {
        void run(Post p, Account me);
    }

    private Map<String, Object> withUser(Http.Request r, AccountWork work) {
        Account a = byId(r.getInt("userid", 0));
        if (a == null) {
            return fail("no such user");
        }
        work.run(a);
        return ok(null);
    }

    private Map<String, Object> withSession(Http.Request r, AccountWork work) {
        Account a = bySession(r.get("session"));
        if (a == null) {
            return code(1, "unknown session");
        }
        work.run(a);
        return code(0, "");
    }

    private Map<String, Object> withPost(Http.Request r, PostWork work) {
        Account me = bySession(r.get("session"));
        Post p = post(r.getInt("post_id", 0));
        if (me == null || p == null) {
            return code(1, me == null ? "unknown session" : "no such post or comment");
        }
        work.run(p, me);
        return code(0, "");
    }

    private Account byPhone(String phone) {
        for (Account a : accounts) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private Account byUsername(String username) {
        for (Account a : accounts) {
            if (a.username.equals(username)) {
                return a;
            }
        }
        return null;
    }

    private Account byId(int id) {
        for (Account a : accounts) {
            if (a.userid == id) {
                return a;
            }
        }
        return null;
    }

    private Account bySession(String session) {
        for (Account a : accounts) {
            if (a.myToken.equals(session)) {
                return a;
            }
        }
        return null;
    }

    private Post post(int id) {
        for (Post p : posts) {
            if (p.id == id && !p.deleted) {
                return p;
            }
        }
        return null;
    }

    private String store(String prefix, Http.Upload f) {
        String name = f.fileName.toLowerCase();
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String key = prefix + "-" + objects.size() + ext;
        objects.put(key, f.bytes);
        return key;
    }

    /** An ordered JSON object from name, value pairs (a null value leaves the name out). */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        return map("status", true, "msg", "", "data", data);
    }

    private static Map<String, Object> fail(String msg) {
        return map("status", false, "msg", msg);
    }

    private static Map<String, Object> code(int code, String msg) {
        return code(code, msg, null);
    }

    private static Map<String, Object> code(int code, String msg, Object data) {
        return map("code", code, "msg", msg, "data", data);
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- seed ----

    private void loadSeed() throws IOException {
        JsonObject seed;
        try (InputStream in = openSeed()) {
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        for (JsonElement g : seed.getAsJsonArray("boards")) {
            List<Map<String, Object>> childs = new ArrayList<>();
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("childs")) {
                childs.add(map("id", str(c, "id"), "name", str(c, "name"),
                        "url", media(seedPicture(str(c, "icon"), 120, 120)),
                        "banner", media(seedPicture(str(c, "banner"), 720, 300)), "description", str(c, "description")));
            }
            boards.add(map("name", str(g, "name"), "childs", childs));
        }
        List<Account> users = new ArrayList<>();
        for (JsonElement u : seed.getAsJsonArray("users")) {
            Account a = newAccount(str(u, "phone"));
            a.nickname = str(u, "nickname");
            a.avatar = str(u, "avatar");
            a.gender = str(u, "gender");
            a.openMatch = u.getAsJsonObject().get("open_match").getAsBoolean();
            users.add(a);
        }
        JsonArray all = new JsonArray();
        all.addAll(seed.getAsJsonArray("posts"));
        all.addAll(seed.getAsJsonArray("comments"));
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.id = nextPostId++;
            p.parentId = o.has("parent") ? o.get("parent").getAsInt() : 0;
            p.author = users.get(o.get("user").getAsInt());
            p.type = o.has("type") ? str(o, "type") : "image";
            p.title = str(o, "title");
            p.content = str(o, "content");
            p.placeId = p.parentId != 0 ? post(p.parentId).placeId : str(o, "place_id");
            p.thumbW = str(o, "thumb_w");
            p.thumbH = str(o, "thumb_h");
            p.video = seedVideo(str(o, "video"));
            p.thumb = seedPicture(str(o, "thumb"), p.thumbW.isEmpty() ? 0 : Integer.parseInt(p.thumbW),
                    p.thumbH.isEmpty() ? 0 : Integer.parseInt(p.thumbH));
            p.related = str(o, "related");
            p.created = str(o, "created");
            p.read = o.has("read") ? o.get("read").getAsInt() : 0;
            if (o.has("images")) {
                for (JsonElement i : o.getAsJsonArray("images")) {
                    int w = i.getAsJsonObject().get("width").getAsInt();
                    int h = i.getAsJsonObject().get("height").getAsInt();
                    p.images.add(map("key", seedPicture(str(i, "key"), w, h), "width", w, "height", h,
                            "content", str(i, "content")));
                }
            }
            Post parent = post(p.parentId);
            p.unread = parent != null && parent.author != p.author;
            posts.add(p);
        }
    }

    private InputStream openSeed() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("seed.json");
        if (in != null) {
            return in;
        }
        String rel = "stubs/server/com/briritix/wozhua/standin/seed.json";
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, rel);
            if (f.isFile()) {
                return new FileInputStream(f);
            }
        }
        throw new IOException("stand-in server: " + rel + " not found from " + System.getProperty("user.dir"));
    }

    private static String str(JsonElement e, String name) {
        JsonElement v = e.getAsJsonObject().get(name);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** Draws the seed picture for a key (a colour chosen by the key) and stores it under the bucket. */
    private String seedPicture(String key, int width, int height) {
        if (!key.isEmpty() && width > 0 && height > 0) {
            int[] colours = {0xF4A259, 0x8CB369, 0x5B8E7D, 0xBC4B51, 0x6A8EAE, 0xE9C46A, 0x9D8189};
            int rgb = colours[Math.abs(key.hashCode() % colours.length)];
            objects.put(BUCKET + key, Http.png(width, height, rgb));
        }
        return key;
    }

    /** Seed videos are placeholder files (an MP4 header only); they need not be decodable. */
    private String seedVideo(String key) {
        if (!key.isEmpty()) {
            objects.put(BUCKET + key, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                    'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
        }
        return key;
    }
}
