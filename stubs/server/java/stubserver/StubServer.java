package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend servers (the api, secure, web, novel and legacy hosts that
 * PrcmApplication names), which can't be had. A small HTTP server on this machine that answers
 * every endpoint the app's API classes call from in-memory state: what one call posts, a later call
 * returns. Requests are signed with X-WSSE as ApiAuth.generateAuthHeader builds it and are checked
 * against the keys this server issued (401 otherwise).
 *
 * Start it with {@link #start(int)} (port 0 picks a free one) and put data in with the add and set
 * methods below; point the app at {@link #url()} with the system property prcm.server.
 */
public final class StubServer {

    /** One endpoint: returns a JsonNode (sent as JSON), a Raw body, or a String (sent as text). */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A body that is not JSON: images, zips, raw text. */
    static final class Raw {
        final byte[] body;
        final String type;
        final int status;

        Raw(byte[] body, String type) {
            this(body, type, 200);
        }

        Raw(byte[] body, String type, int status) {
            this.body = body;
            this.type = type;
            this.status = status;
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.auth = auth;
            this.handler = handler;
        }

        boolean matches(String[] path, Map<String, String> vars) {
            if (path.length != parts.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    vars.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final Pattern WSSE_FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final SecureRandom RANDOM = new SecureRandom();

    final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private java.util.concurrent.ExecutorService executor;

    private StubServer() {
        Accounts.register(this);
        Users.register(this);
        Pictures.register(this);
        Albums.register(this);
        Feeds.register(this);
        Talks.register(this);
        MyCollections.register(this);
        Notices.register(this);
        Assets.register(this);
        Web.register(this);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.executor = Executors.newFixedThreadPool(4, task -> {
            Thread t = new Thread(task, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the app's prcm.server setting, e.g. http://127.0.0.1:8080. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** An endpoint that needs a valid X-WSSE header. */
    void on(String method, String pattern, Handler h) {
        add(new Route(method, pattern, true, h));
    }

    /** Keeps routes without path variables first, so /talk-apis/category/list wins over /talk-apis/category/{c}. */
    private void add(Route route) {
        routes.add(route);
        routes.sort(java.util.Comparator.comparingInt(r -> String.join("/", r.parts).split("\\{", -1).length));
    }

    /** An endpoint that answers without a key (logins, images, the legacy suggest host). */
    void open(String method, String pattern, Handler h) {
        add(new Route(method, pattern, false, h));
    }

    static String newKey() {
        byte[] b = new byte[20];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /**
     * The user an X-WSSE header signs for, or null. PasswordDigest must be
     * Base64(hex(SHA-1(Nonce + Created + accessKey))) for the key issued to (Type, Username).
     * A key issued before the LINE v2 error was set answers 412.
     */
    Store.User verify(String header) {
        if (header == null || !header.startsWith("UsernameToken")) {
            return null;
        }
        Map<String, String> f = new HashMap<>();
        Matcher m = WSSE_FIELD.matcher(header);
        while (m.find()) {
            f.put(m.group(1), m.group(2));
        }
        String key = store.keys.get(f.get("Type") + ":" + f.get("Username"));
        if (key == null || f.get("PasswordDigest") == null) {
            return null;
        }
        try {
            byte[] sha = MessageDigest.getInstance("SHA-1").digest((f.get("Nonce") + f.get("Created") + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : sha) {
                hex.append(String.format("%02x", b & 0xff));
            }
            String digest = Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8));
            if (!digest.equals(f.get("PasswordDigest"))) {
                return null;
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        if (store.lineV2Keys.contains(key)) {
            throw new HttpError(412, "line v2");
        }
        return store.users.get(Integer.parseInt(f.get("Username")));
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Req r = new Req(ex);
            Object result;
            synchronized (store) {
                result = dispatch(r);
            }
            if (result instanceof Raw) {
                body = ((Raw) result).body;
                type = ((Raw) result).type;
                status = ((Raw) result).status;
            } else if (result instanceof String) {
                body = ((String) result).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else {
                body = new ObjectMapper().writeValueAsBytes(result == null ? Views.obj() : (JsonNode) result);
            }
        } catch (HttpError e) {
            status = e.status;
            JsonNode err = e.status == 503
                    ? Views.obj().put("maintenance_finish_time", e.getMessage())
                    : Views.obj().put("message", e.getMessage());
            body = new ObjectMapper().writeValueAsBytes(err);
        } catch (Exception | Error e) {
            e.printStackTrace();
            status = 500;
            body = new ObjectMapper().writeValueAsBytes(Views.obj().put("message", String.valueOf(e)));
        }
        if (Boolean.getBoolean("stubserver.log")) {
            System.out.println("stubserver: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object dispatch(Req r) throws Exception {
        boolean media = r.path.startsWith("/img/") || r.path.startsWith("/deco/");
        if (!media && store.maintenanceFinishTime != null) {
            throw new HttpError(503, store.maintenanceFinishTime);
        }
        String[] parts = r.path.split("/");
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> vars = new HashMap<>();
            if (!route.matches(parts, vars)) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(r.method)) {
                continue;
            }
            r.pathVars.putAll(vars);
            r.viewer = verify(r.header("X-WSSE"));
            if (route.auth && r.viewer == null) {
                throw new HttpError(401, "認証に失敗しました");
            }
            return route.handler.handle(r);
        }
        throw new HttpError(pathKnown ? 405 : 404, "not found: " + r.method + " " + r.path);
    }

    // ---- Seeding: put data in from tests or the start command -------------------------------

    /** Adds a registered user (not anonymous) and returns its view_user_id. */
    public int addUser(String nickName) {
        synchronized (store) {
            return store.newUser(nickName, false).id;
        }
    }

    /** Adds a user that can sign in with POST /apis-v2/auth (email, password). */
    public int addAccount(String email, String password, String nickName) {
        synchronized (store) {
            Store.User u = store.newUser(nickName, false);
            u.email = email;
            u.password = password;
            return u.id;
        }
    }

    /**
     * A one-time {pid, t, s} for the user, as the web sign-in pages hand over in
     * prepics://prepics.com/sign-in?pid=..&t=..&s=..; POST /apis-v2/auth/openid takes it.
     */
    public String[] openIdSignature(int userId) {
        synchronized (store) {
            return Accounts.signature(store, store.user(userId));
        }
    }

    /** The code of the authentication e-mail sent at registration to this address, or null. */
    public String mailAuthCode(String email) {
        synchronized (store) {
            for (Map.Entry<String, Integer> e : store.mailCodes.entrySet()) {
                if (email.equals(store.user(e.getValue()).email)) {
                    return e.getKey();
                }
            }
            return null;
        }
    }

    public void setProfile(int userId, String description, String birthday, int sex) {
        synchronized (store) {
            Store.User u = store.user(userId);
            u.description = description;
            u.birthday = birthday;
            u.sex = sex;
        }
    }

    public int addAlbum(int userId, String title) {
        synchronized (store) {
            store.user(userId);
            return store.newAlbum(userId, title).sysId;
        }
    }

    /** Makes the album a news album: its pictures are news, whose details open their article. */
    public void setNewsAlbum(int albumSysId) {
        synchronized (store) {
            store.album(albumSysId).news = true;
        }
    }

    /** Posts a picture (a generated PNG) into the user's first album; returns its gazo_id. */
    public long addPicture(int userId, String title, String caption, String... tags) {
        synchronized (store) {
            store.user(userId);
            Store.Picture p = store.newPicture(userId, store.defaultAlbum(userId), title, caption, List.of(tags));
            store.publish(p, Media.generate(title + p.gazoId, 480, 360), "png");
            return p.gazoId;
        }
    }

    /** Posts a picture with the given image bytes (PNG, JPEG or GIF) into an album. */
    public long addPicture(int userId, int albumSysId, byte[] image, String title, String... tags) {
        synchronized (store) {
            Store.Picture p = store.newPicture(userId, store.album(albumSysId), title, "", List.of(tags));
            store.publish(p, image, Media.type(image));
            return p.gazoId;
        }
    }

    public int addComment(long gazoId, int userId, String text) {
        synchronized (store) {
            store.user(userId);
            return store.newComment(store.picture(gazoId), userId, text, -1).id;
        }
    }

    public void like(int userId, long gazoId) {
        synchronized (store) {
            Pictures.like(store, store.user(userId), store.picture(gazoId));
        }
    }

    /** The user follows another user's album (as POST /apis-v2/album/follow does). */
    public void followAlbum(int userId, int albumSysId) {
        synchronized (store) {
            store.user(userId);
            store.album(albumSysId).followers.add(userId);
        }
    }

    public void follow(int userId, int targetUserId) {
        synchronized (store) {
            Users.follow(store, store.user(userId), store.user(targetUserId));
        }
    }

    /** Adds a list the user made, holding the pictures (the last one given listed first); returns its id. */
    public long addCollection(int userId, String title, long... gazoIds) {
        synchronized (store) {
            Store.Collection c = new Store.Collection();
            c.id = store.nextId();
            c.owner = store.user(userId).id;
            c.title = title;
            c.userCreated = true;
            store.collections.put(c.id, c);
            for (long gazoId : gazoIds) {
                MyCollections.add(store, c, store.picture(gazoId).gazoId);
            }
            return c.id;
        }
    }

    /** The user's lists as GET /apis-v2/user/collections orders them: "title [picture titles]", each list in its order. */
    public List<String> collections(int userId) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Store.Collection c : store.collections.values()) {
                if (c.owner == userId) {
                    List<String> titles = new ArrayList<>();
                    for (long[] it : c.items) {
                        titles.add(store.pictures.get(it[1]).title);
                    }
                    out.add(c.title + " " + titles);
                }
            }
            return out;
        }
    }

    /** The users (view_user_ids) the user follows, in the order followed. */
    public List<Integer> follows(int userId) {
        synchronized (store) {
            return new ArrayList<>(store.user(userId).follows);
        }
    }

    /** Adds a talk owned by the user (who becomes its first member); returns its id. */
    public long addTalk(int ownerId, String title, String description, String... tags) {
        synchronized (store) {
            store.user(ownerId);
            Store.Talk t = new Store.Talk();
            t.id = store.nextId();
            t.owner = ownerId;
            t.title = title;
            t.description = description;
            t.tags = Store.cleanTags(List.of(tags));
            t.image = Media.generate(title, 240, 240);
            t.members.add(ownerId);
            store.talks.put(t.id, t);
            return t.id;
        }
    }

    /** The user joins the talk, as POST /talk-apis/talk/{t}/membership does. */
    public void joinTalk(long talkId, int userId) {
        synchronized (store) {
            store.user(userId);
            store.talk(talkId).members.add(userId);
        }
    }

    public void setTalkCategories(long talkId, String... categoryIds) {
        synchronized (store) {
            store.talk(talkId).categories = Store.cleanTags(List.of(categoryIds));
        }
    }

    public long addTalkComment(long talkId, int userId, String text) {
        synchronized (store) {
            store.user(userId);
            return store.newTalkComment(store.talk(talkId), userId, text, 0, 0).id;
        }
    }

    /** A talk category (id, name) with optional sub-categories given as "id:name". */
    public void addTalkCategory(String id, String name, String... subCategories) {
        synchronized (store) {
            List<Object> subs = new ArrayList<>();
            for (String sub : subCategories) {
                String[] p = sub.split(":", 2);
                subs.add(Views.map("id", p[0], "name", p.length > 1 ? p[1] : p[0]));
            }
            store.talkCategories.add(Views.map("id", id, "name", name, "sub_categories", subs));
        }
    }

    /** A topic tab: its pictures are those tagged (or titled) with tagString. */
    public void addTopic(String id, String label, String tagString) {
        addTopic(id, label, tagString, "");
    }

    /** A topic tab whose banner opens url. */
    public void addTopic(String id, String label, String tagString, String url) {
        synchronized (store) {
            store.topics.add(Views.map("id", id, "label", label, "tag_string", tagString,
                    "web_view_title_label", label, "screen_name", "topic_" + id, "url", url,
                    "created_at", Store.now()));
        }
    }

    /** A carousel entry: type "search_keyword" (value = keyword) or "banner" (value = uri); position 0 top, 1 bottom. */
    public void addCarousel(int position, String type, String label, String value) {
        synchronized (store) {
            store.carousel.add(Views.map("id", (int) store.nextId(), "position", position, "type", type,
                    "label", label, "value", value));
        }
    }

    public void addNews(String title, String url, String description) {
        synchronized (store) {
            store.news.add(Views.map("id", (int) store.nextId(), "title", title, "url", url,
                    "description", description, "published_at", Store.now()));
        }
    }

    /** Sends a notification of a type that carries only a URL (info, warn, inquiry_reply, message, novel...). */
    public void addNotice(int userId, String type, String message, String url) {
        synchronized (store) {
            Store.Notification n = store.notify(userId, type, message, null, null, null, null);
            if (n != null) {
                n.url = url;
            }
        }
    }

    public int addStampPackage(String name, int stamps) {
        synchronized (store) {
            Store.DecoPackage d = new Store.DecoPackage();
            d.id = (int) store.nextId();
            d.name = name;
            d.stamp = true;
            d.thumbnail = Media.generate(name, 96, 96);
            d.download = Media.stampZip("stamp" + d.id, stamps);
            store.decoPackages.put(d.id, d);
            return d.id;
        }
    }

    /** A font package served as the given font file (e.g. a .ttf). */
    public int addFontPackage(String name, byte[] fontFile) {
        synchronized (store) {
            Store.DecoPackage d = new Store.DecoPackage();
            d.id = (int) store.nextId();
            d.name = name;
            d.thumbnail = Media.generate(name, 96, 96);
            d.download = fontFile;
            store.decoPackages.put(d.id, d);
            return d.id;
        }
    }

    /** Ad status for status, list-status, pic-detail-status, home-above-status or talk-content-status (0 SDK, 1 WEB, 3 ADDISPLAY). */
    public void setAdStatus(String kind, int status) {
        synchronized (store) {
            store.adStatus.put(kind, status);
        }
    }

    /** An in-house web ad for /pics/ad/app (all views). */
    public void addWebAd(String name, String html, String fqdn, int rate) {
        synchronized (store) {
            store.webAds.add(Views.map("name", name, "body", html, "fqdn", fqdn, "rate", rate));
        }
    }

    /** Grid blend ads for a place (e.g. "grid_blend"): ratio items between ads, the ad network name, its params. */
    public void setBlendAd(String place, int ratio, String adName, Map<String, Object> params) {
        synchronized (store) {
            store.blendAds.put(place, Views.map("blend_ratio", ratio, "ad_name", adName, "params", params));
        }
    }

    /** The finish dialog banner: uniqid, type (webview, adAdstir, adNend) and the fields that type reads. */
    public void setFinishDialog(Map<String, Object> banner) {
        synchronized (store) {
            store.finishDialog.clear();
            store.finishDialog.putAll(banner);
        }
    }

    /** An お知らせ entry for /apis-v2/information; returns its information_id. */
    public long addInformation(String title, String body, String url) {
        synchronized (store) {
            long id = store.nextId();
            store.information.add(Views.map("information_id", id, "url", url, "title", title, "body", body,
                    "created_at", Store.now()));
            return id;
        }
    }

    public void setMovieAdFix(boolean fixed) {
        synchronized (store) {
            store.movieAdFix = fixed;
        }
    }

    public void setInvitePage(String bannerUrl, String description) {
        synchronized (store) {
            store.inviteBanner = bannerUrl;
            store.inviteDescription = description;
        }
    }

    public void addGiftCode(int userId, String code) {
        synchronized (store) {
            store.giftCodes.computeIfAbsent(userId, k -> new ArrayList<>())
                    .add(new String[]{Long.toString(store.nextId()), code});
        }
    }

    public void setWarning(int userId, String message, String url) {
        synchronized (store) {
            store.user(userId).warning = true;
            store.warnings.put(userId, new String[]{message, url, Store.now()});
        }
    }

    /** The Twitter account linked on the web (sign-in-signature, then Twitter's own pages), as profiles show it. */
    public void setTwitterScreenName(int userId, String screenName) {
        synchronized (store) {
            store.user(userId).twitterScreenName = screenName;
        }
    }

    /** The sizes ("WxH", or "none") of the profile photo and background the user uploaded. */
    public List<String> profileImages(int userId) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (byte[] image : new byte[][]{store.user(userId).photo, store.user(userId).background}) {
                out.add(image == null ? "none" : Media.size(image)[0] + "x" + Media.size(image)[1]);
            }
            return out;
        }
    }

    public void setTwitterToken(int userId, String token, String secret) {
        synchronized (store) {
            Store.User u = store.user(userId);
            u.twitterToken = token;
            u.twitterSecret = secret;
        }
    }

    public void setNovelCount(String keyword, int count) {
        synchronized (store) {
            store.novelCounts.put(keyword, count);
        }
    }

    /** Non-null: every API call answers 503 with this maintenance_finish_time; null ends it. */
    public void setMaintenance(String finishTime) {
        synchronized (store) {
            store.maintenanceFinishTime = finishTime;
        }
    }

    /** true: calls signed with the keys issued so far answer 412 (the LINE v2 migration error); keys issued later pass. */
    public void setLineV2Error(boolean on) {
        synchronized (store) {
            store.lineV2Keys = on ? new HashSet<>(store.keys.values()) : new HashSet<>();
        }
    }

    /** The inquiries posted so far (category, about, text, view_user_id). */
    public List<Map<String, String>> inquiries() {
        synchronized (store) {
            return new ArrayList<>(store.inquiries);
        }
    }

    /** The push tokens the user registered, newest last. */
    public List<String> pushTokens(int userId) {
        synchronized (store) {
            return new ArrayList<>(store.user(userId).pushTokens);
        }
    }

    /** The ids of the user's notifications, newest first. */
    public List<Long> notificationIds(int userId) {
        synchronized (store) {
            List<Long> ids = new ArrayList<>();
            for (Store.Notification n : store.notifications) {
                if (n.to == userId) {
                    ids.add(0, n.id);
                }
            }
            return ids;
        }
    }

    public int unreadNotifications(int userId) {
        synchronized (store) {
            int unread = 0;
            for (Store.Notification n : store.notifications) {
                unread += n.to == userId && !n.read ? 1 : 0;
            }
            return unread;
        }
    }

    /** The user's push settings (liked, commented, followed...) or, with news, the news settings. */
    public Map<String, Boolean> notificationSettings(int userId, boolean news) {
        synchronized (store) {
            Store.User u = store.user(userId);
            return new HashMap<>(news ? u.newsSettings : u.settings);
        }
    }

    /** The view_user_id that an anonymous device guid was given, or 0. */
    public int viewUserIdForGuid(String guid) {
        synchronized (store) {
            for (Store.User u : store.users.values()) {
                if (guid.equals(u.guid)) {
                    return u.id;
                }
            }
            return 0;
        }
    }

    /** What the user reported: "picture <gazo_id>", "tag <gazo_id> <tag>" and "comment <text>". */
    public List<String> reports(int userId) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Store.Picture p : store.pictures.values()) {
                if (p.reportedBy.contains(userId)) {
                    out.add("picture " + p.gazoId);
                }
                p.tagReports.forEach((tag, by) -> {
                    if (by.contains(userId)) {
                        out.add("tag " + p.gazoId + " " + tag);
                    }
                });
                for (Store.Comment c : p.comments) {
                    if (c.reportedBy.contains(userId)) {
                        out.add("comment " + c.text);
                    }
                }
            }
            return out;
        }
    }

    /** The user's pictures as the listings show them (uploaded, not deleted): "title [tags] in album title", oldest first. */
    public List<String> pictures(int userId) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Store.Picture p : store.pictures.values()) {
                if (p.owner == userId && !p.temporary && !p.deleted) {
                    out.add(p.title + " " + p.tags + " in " + store.album(p.albumSysId).title);
                }
            }
            return out;
        }
    }
}
