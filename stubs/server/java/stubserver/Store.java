package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's whole state, in memory. Every handler runs while holding this object's
 * lock, so the maps need no other guarding.
 */
final class Store {

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The name used in notification messages; anonymous users have none. */
    static String name(User u) {
        return u.nick == null || u.nick.isEmpty() ? "ゲスト" : u.nick;
    }

    static final class User {
        int id;
        String nick;
        String description = "";
        String twitterScreenName = "";
        String birthday = "";
        int sex;
        boolean anonymous;
        boolean demograPublished = true;
        boolean twitterPublished;
        boolean receivedMessage;
        boolean warning;
        String guid;
        String email;
        String password;
        byte[] photo;
        byte[] background;
        String twitterToken;
        String twitterSecret;
        String lineToken;
        final Set<Integer> follows = new LinkedHashSet<>();
        final Set<Integer> blocks = new LinkedHashSet<>();
        final Map<String, Boolean> settings = new LinkedHashMap<>();
        final Map<String, Boolean> newsSettings = new LinkedHashMap<>();
        final List<String> searchHistory = new ArrayList<>();
        final List<String> recentTags = new ArrayList<>();
        final List<String> pushTokens = new ArrayList<>();
        final Map<Long, String> viewedTalks = new LinkedHashMap<>();
        String timelineResetAt = "0000-00-00 00:00:00";
        String createdAt = now();
    }

    static final class Album {
        int sysId;
        String uid;
        int owner;
        String title;
        boolean deleted;
        boolean news;
        final Set<Integer> followers = new LinkedHashSet<>();
        String createdAt = now();
    }

    static final class Picture {
        long gazoId;
        String pictureId;
        int owner;
        int albumSysId;
        String title = "";
        String caption = "";
        List<String> tags = new ArrayList<>();
        String type = "png";
        byte[] image;
        int width = 1;
        int height = 1;
        boolean temporary = true;
        boolean isPublic = true;
        boolean deleted;
        int views;
        final Set<Integer> reportedBy = new HashSet<>();
        final Map<Integer, String> likes = new LinkedHashMap<>();
        final Map<Integer, Integer> likeIds = new HashMap<>();
        final List<Comment> comments = new ArrayList<>();
        final Map<String, Set<Integer>> tagReports = new HashMap<>();
        String createdAt = now();
    }

    static final class Comment {
        int id;
        int resNo;
        int refNo = -1;
        long gazoId;
        int user;
        String text;
        boolean deleted;
        final Set<Integer> reportedBy = new HashSet<>();
        String createdAt = now();
    }

    static final class Talk {
        long id;
        int owner;
        String title = "";
        String description = "";
        byte[] image;
        boolean isPrivate;
        boolean deleted;
        List<String> categories = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        final Set<Integer> members = new LinkedHashSet<>();
        final Set<Integer> blocked = new LinkedHashSet<>();
        final Set<Integer> reportedBy = new HashSet<>();
        final Map<Integer, boolean[]> notify = new HashMap<>();
        final List<TalkComment> comments = new ArrayList<>();
        String createdAt = now();
        String updatedAt = createdAt;
        String lastCommentedAt = createdAt;
    }

    static final class TalkComment {
        long id;
        long talkId;
        int user;
        String text = "";
        long refId;
        long gazoId;
        boolean deleted;
        final Set<Integer> reportedBy = new HashSet<>();
        String createdAt = now();
        String updatedAt = createdAt;
    }

    static final class Collection {
        long id;
        int owner;
        String title;
        String caption;
        boolean userCreated;
        boolean isPublic;
        final List<long[]> items = new ArrayList<>(); // {itemId, gazoId}
        final Map<Long, String> itemDates = new HashMap<>();
        String createdAt = now();
    }

    static final class Notification {
        long id;
        int to;
        String type;
        String message;
        boolean read;
        Integer user;
        Long gazoId;
        Integer albumSysId;
        Long talkId;
        String url;
        String keyword;
        String createdAt = now();
    }

    /** A timeline entry: contents_type 1 posted, 2 commented, 3 liked, by actor on a picture. */
    static final class Event {
        int type;
        int actor;
        long gazoId;
        String date = now();
    }

    /** A stamp or font package for the image-decoration screen; the download is built when it is added. */
    static final class DecoPackage {
        int id;
        String name;
        boolean stamp;
        byte[] thumbnail;
        byte[] download;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, String> keys = new HashMap<>(); // "ViewUser:12" / "Auth:12" -> access key
    final Map<String, Integer> signatures = new HashMap<>(); // "pid:t:s" -> user id
    final Map<String, Integer> mailCodes = new HashMap<>(); // e-mail authentication code -> user id
    final Map<Integer, Album> albums = new LinkedHashMap<>();
    final Map<Long, Picture> pictures = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<Long, Talk> talks = new LinkedHashMap<>();
    final Map<Long, TalkComment> talkComments = new LinkedHashMap<>();
    final Map<Long, Collection> collections = new LinkedHashMap<>();
    final List<Notification> notifications = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    final Map<Integer, DecoPackage> decoPackages = new LinkedHashMap<>();
    /** Editorial content the app only reads: topics, carousel, news, talk categories, ads, invite, messages. */
    final List<Map<String, Object>> topics = new ArrayList<>();
    final List<Map<String, Object>> carousel = new ArrayList<>();
    final List<Map<String, Object>> news = new ArrayList<>();
    final List<Map<String, Object>> talkCategories = new ArrayList<>();
    final List<Map<String, Object>> webAds = new ArrayList<>();
    final Map<String, Integer> adStatus = new HashMap<>();
    final Map<String, Map<String, Object>> blendAds = new HashMap<>();
    final Map<String, Object> finishDialog = new LinkedHashMap<>();
    final List<Map<String, Object>> information = new ArrayList<>();
    boolean movieAdFix;
    String inviteBanner = "";
    String inviteDescription = "";
    final Map<Integer, List<String[]>> giftCodes = new HashMap<>(); // user -> {id, code}
    final Map<Integer, Set<String>> readMessages = new HashMap<>();
    final Map<Integer, String[]> warnings = new HashMap<>(); // user -> {message, url, date}
    final Map<String, Integer> novelCounts = new HashMap<>();
    final List<Map<String, String>> inquiries = new ArrayList<>();
    final List<String[]> cleanedTokens = new ArrayList<>();
    /** Set by the tests: a non-null finish time answers every call with 503; the keys in lineV2Keys answer 412. */
    String maintenanceFinishTime;
    Set<String> lineV2Keys = new HashSet<>();

    private long nextId = 1;

    long nextId() {
        return nextId++;
    }

    User user(int id) {
        User u = users.get(id);
        if (u == null) {
            throw new HttpError(404, "no such user: " + id);
        }
        return u;
    }

    Picture picture(long gazoId) {
        Picture p = pictures.get(gazoId);
        if (p == null || p.deleted) {
            throw new HttpError(404, "no such picture: " + gazoId);
        }
        return p;
    }

    Album album(int sysId) {
        Album a = albums.get(sysId);
        if (a == null || a.deleted) {
            throw new HttpError(404, "no such album: " + sysId);
        }
        return a;
    }

    Album albumByUid(String uid) {
        for (Album a : albums.values()) {
            if (!a.deleted && a.uid.equals(uid)) {
                return a;
            }
        }
        throw new HttpError(404, "no such album: " + uid);
    }

    Talk talk(long id) {
        Talk t = talks.get(id);
        if (t == null || t.deleted) {
            throw new HttpError(404, "no such talk: " + id);
        }
        return t;
    }

    User newUser(String nick, boolean anonymous) {
        User u = new User();
        u.id = (int) nextId();
        u.nick = nick;
        u.anonymous = anonymous;
        for (String s : new String[]{"liked", "commented", "comment_replied", "followed", "album_followed",
                "album_feed_posted", "collection_recommend", "timeline_updated"}) {
            u.settings.put(s, true);
        }
        for (String s : new String[]{"daily", "comment_reply", "good_or_bad"}) {
            u.newsSettings.put(s, true);
        }
        users.put(u.id, u);
        return u;
    }

    Album newAlbum(int owner, String title) {
        Album a = new Album();
        a.sysId = (int) nextId();
        a.uid = "a" + a.sysId;
        a.owner = owner;
        a.title = title;
        albums.put(a.sysId, a);
        return a;
    }

    /** The owner's first album, made on demand, as the app's "auto create" asks for. */
    Album defaultAlbum(int owner) {
        for (Album a : albums.values()) {
            if (!a.deleted && a.owner == owner) {
                return a;
            }
        }
        return newAlbum(owner, name(users.get(owner)) + "のアルバム");
    }

    Picture newPicture(int owner, Album album, String title, String caption, List<String> tags) {
        Picture p = new Picture();
        p.gazoId = nextId();
        p.pictureId = Long.toString(p.gazoId * 7919L, 36);
        p.owner = owner;
        p.albumSysId = album.sysId;
        p.title = title == null ? "" : title;
        p.caption = caption == null ? "" : caption;
        p.tags = cleanTags(tags);
        pictures.put(p.gazoId, p);
        User u = users.get(owner);
        for (String t : p.tags) {
            u.recentTags.remove(t);
            u.recentTags.add(0, t);
        }
        return p;
    }

    /** Marks a reserved picture as posted with its image; it then shows in lists and timelines. */
    void publish(Picture p, byte[] image, String type) {
        p.image = image;
        p.type = type;
        int[] size = Media.size(image);
        p.width = size[0];
        p.height = size[1];
        p.temporary = false;
        p.createdAt = now();
        event(1, p.owner, p.gazoId);
        for (Album a : albums.values()) {
            if (a.sysId == p.albumSysId) {
                for (int f : a.followers) {
                    notify(f, "album_feed_posted", name(users.get(p.owner)) + "さんのアルバムに新しい画像", p.owner, p.gazoId, a.sysId, null);
                }
            }
        }
    }

    static List<String> cleanTags(List<String> tags) {
        List<String> out = new ArrayList<>();
        if (tags != null) {
            for (String t : tags) {
                if (t != null && !t.trim().isEmpty() && !out.contains(t.trim())) {
                    out.add(t.trim());
                }
            }
        }
        return out;
    }

    Comment newComment(Picture p, int user, String text, int refNo) {
        Comment c = new Comment();
        c.id = (int) nextId();
        c.resNo = p.comments.size() + 1;
        c.refNo = refNo;
        c.gazoId = p.gazoId;
        c.user = user;
        c.text = text;
        p.comments.add(c);
        comments.put(c.id, c);
        event(2, user, p.gazoId);
        String nick = name(users.get(user));
        if (p.owner != user) {
            notify(p.owner, "comment", nick + "さんがコメントしました", user, p.gazoId, null, null);
        }
        if (refNo > 0) {
            for (Comment r : p.comments) {
                if (r.resNo == refNo && r.user != user) {
                    notify(r.user, "comment_replied", nick + "さんが返信しました", user, p.gazoId, null, null);
                }
            }
        }
        return c;
    }

    TalkComment newTalkComment(Talk t, int user, String text, long refId, long gazoId) {
        TalkComment c = new TalkComment();
        c.id = nextId();
        c.talkId = t.id;
        c.user = user;
        c.text = text == null ? "" : text;
        c.refId = refId;
        c.gazoId = gazoId;
        t.comments.add(c);
        talkComments.put(c.id, c);
        t.lastCommentedAt = c.createdAt;
        t.members.add(user);
        String nick = name(users.get(user));
        for (int m : t.members) {
            boolean[] n = t.notify.get(m);
            if (m != user && (n == null || n[0])) {
                notify(m, "talk_comment", nick + "さんが「" + t.title + "」にコメントしました", user, null, null, t.id);
            }
        }
        TalkComment ref = talkComments.get(refId);
        if (ref != null && ref.user != user) {
            boolean[] n = t.notify.get(ref.user);
            if (n == null || n[1]) {
                notify(ref.user, "talk_comment_replied", nick + "さんが返信しました", user, null, null, t.id);
            }
        }
        return c;
    }

    Collection defaultCollection(int owner) {
        for (Collection c : collections.values()) {
            if (c.owner == owner && !c.userCreated) {
                return c;
            }
        }
        Collection c = new Collection();
        c.id = nextId();
        c.owner = owner;
        c.title = "マイコレ";
        c.caption = null;
        collections.put(c.id, c);
        return c;
    }

    void event(int type, int actor, long gazoId) {
        Event e = new Event();
        e.type = type;
        e.actor = actor;
        e.gazoId = gazoId;
        events.add(e);
    }

    /** Adds a notification unless the recipient switched that kind off in their settings. */
    Notification notify(int to, String type, String message, Integer user, Long gazoId, Integer albumSysId, Long talkId) {
        User u = users.get(to);
        if (u == null || (user != null && u.blocks.contains(user))) {
            return null;
        }
        String setting = type.equals("comment") ? "commented" : type;
        if (Boolean.FALSE.equals(u.settings.get(setting))) {
            return null;
        }
        Notification n = new Notification();
        n.id = nextId();
        n.to = to;
        n.type = type;
        n.message = message;
        n.user = user;
        n.gazoId = gazoId;
        n.albumSysId = albumSysId;
        n.talkId = talkId;
        notifications.add(n);
        return n;
    }
}
