package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Notifications and their scores, messages, notification settings, push tokens, ads, invite, inquiry. */
final class Notices {
    private Notices() {
    }

    static ObjectNode notification(Store s, Views v, Store.Notification n) {
        ObjectNode o = Views.obj();
        o.put("id", n.id);
        o.put("type", n.type);
        o.put("message", n.message);
        o.putObject("flags").put("is_read", n.read);
        o.put("created_at", n.createdAt);
        ObjectNode opt = o.putObject("options");
        Store.User u = n.user == null ? null : s.users.get(n.user);
        if (u != null) {
            opt.set("user", v.profile(u));
        } else {
            opt.putNull("user");
        }
        Store.Picture p = n.gazoId == null ? null : s.pictures.get(n.gazoId);
        if (p != null && !p.deleted) {
            opt.set("picture", v.picture(p));
        } else {
            opt.putNull("picture");
        }
        if (n.albumSysId != null) {
            opt.set("album", v.album(s.albums.get(n.albumSysId)));
        }
        if (n.talkId != null && s.talks.containsKey(n.talkId)) {
            opt.set("talk", v.talk(s.talks.get(n.talkId)));
        }
        opt.put("url", n.url == null ? "" : n.url);
        opt.put("keyword", n.keyword == null ? "" : n.keyword);
        opt.set("icon_url", v.image("/img/notice/" + n.type + ".png"));
        opt.set("news_image_url", v.image("/img/notice/news" + n.id + ".png"));
        return o;
    }

    /** A token's hash as the server sends it in token_sha1 pushes (hex SHA-1). */
    static String sha1(String token) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(token.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static ObjectNode flags(Map<String, Boolean> m) {
        ObjectNode f = Views.obj();
        m.forEach(f::put);
        return f;
    }

    static void setFlags(Req r, Map<String, Boolean> m) {
        for (String k : m.keySet()) {
            if (r.bool(k) != null) {
                m.put(k, r.bool(k));
            }
        }
    }

    static void register(StubServer srv) {
        Store s = srv.store;

        srv.on("GET", "/apis-v2/user/notification", r -> {
            Store.User me = r.me();
            Views v = new Views(s, r);
            List<Store.Notification> mine = new ArrayList<>();
            int unread = 0;
            for (Store.Notification n : s.notifications) {
                if (n.to == me.id) {
                    mine.add(0, n);
                    unread += n.read ? 0 : 1;
                }
            }
            mine = mine.subList(0, Math.min(mine.size(), r.i("limit", 50)));
            ObjectNode o = Views.obj();
            o.putObject("scores").put("count", mine.size()).put("unread", unread);
            ArrayNode a = o.putArray("notifications");
            for (Store.Notification n : mine) {
                a.add(notification(s, v, n));
            }
            return o;
        });

        // Marks one (id) or, with mode=bulk, all of the viewer's notifications read.
        srv.on("POST", "/apis-v2/user/notification", r -> {
            Store.User me = r.me();
            boolean all = "bulk".equals(r.str("mode"));
            long id = r.num("id", 0);
            for (Store.Notification n : s.notifications) {
                if (n.to == me.id && (all || n.id == id)) {
                    n.read = true;
                }
            }
            return Views.obj();
        });

        srv.on("POST", "/apis-v2/message", r -> {
            s.readMessages.computeIfAbsent(r.me().id, k -> new java.util.HashSet<>()).add(r.str("message_id", ""));
            r.me().receivedMessage = false;
            return Views.obj();
        });

        srv.on("GET", "/apis-v2/user/setting/notificate", r -> {
            ObjectNode o = Views.obj().put("view_user_id", r.me().id);
            o.set("flags", flags(r.me().settings));
            return o;
        });

        srv.on("POST", "/apis-v2/user/setting/notificate", r -> {
            setFlags(r, r.me().settings);
            return Views.obj();
        });

        srv.on("GET", "/news-apis/user/setting/notificate", r -> {
            ObjectNode o = Views.obj().put("view_user_id", r.me().id);
            o.set("flags", flags(r.me().newsSettings));
            return o;
        });

        srv.on("POST", "/news-apis/user/setting/notificate", r -> {
            setFlags(r, r.me().newsSettings);
            return Views.obj();
        });

        srv.on("POST", "/apis-v2/user/settings/tokens/push-notification", r -> {
            String token = r.str("token", "");
            if (token.isEmpty()) {
                throw new HttpError(400, "token is required");
            }
            List<String> tokens = r.me().pushTokens;
            if (r.has("old_token")) {
                tokens.remove(r.str("old_token"));
            }
            tokens.remove(token);
            tokens.add(token);
            return Views.obj().put("push_notification_device_id", r.me().id).put("type", r.str("type", "a"));
        });

        srv.on("POST", "/apis-v2/user/settings/tokens/push-notification-cleaner", r -> {
            s.cleanedTokens.add(new String[]{r.str("push_notification_device_id", ""), r.str("invalid_token_hash", "")});
            String hash = r.str("invalid_token_hash", "");
            r.me().pushTokens.removeIf(t -> sha1(t).equalsIgnoreCase(hash));
            return Views.obj();
        });

        for (String kind : new String[]{"status", "list-status", "pic-detail-status", "home-above-status", "talk-content-status"}) {
            srv.on("GET", "/pics/ad/" + kind, r -> Views.obj().put("status", s.adStatus.getOrDefault(kind, 0)));
        }

        srv.on("GET", "/pics/ad/app", r -> {
            ObjectNode o = Views.obj();
            ArrayNode a = o.putArray("default");
            for (Map<String, Object> ad : s.webAds) {
                a.add(Views.fromMap(ad));
            }
            // The app reads count as the period between ads in milliseconds.
            o.putObject("rotation").put("type", "random").put("count", 15000);
            return o;
        });

        srv.on("GET", "/apis-v2/android/movie/ad/fix", r -> Views.obj().put("result", s.movieAdFix));

        // Grid blend ads per place: blend_ratio items between two ads (0 = none), ad_name ("" = the app's default).
        srv.on("GET", "/pics/ad/blend-status", r -> {
            Map<String, Object> b = s.blendAds.get(r.str("place", ""));
            ObjectNode o = Views.obj();
            o.put("blend_ratio", b == null ? 0 : (Integer) b.get("blend_ratio"));
            o.put("ad_name", b == null ? "" : (String) b.get("ad_name"));
            o.set("params", b == null ? Views.obj() : Views.fromMap(b.get("params")));
            return o;
        });

        // The app's finish dialog banner; {} when none is set.
        srv.on("GET", "/pics/ad/finish-dialog", r -> Views.fromMap(s.finishDialog));

        // お知らせ: newest first, after since (an information_id).
        srv.on("GET", "/apis-v2/information", r -> {
            long since = r.num("since", 0);
            ObjectNode o = Views.obj();
            ArrayNode a = o.putArray("information");
            for (int i = s.information.size() - 1; i >= 0; i--) {
                Map<String, Object> n = s.information.get(i);
                if (((Number) n.get("information_id")).longValue() > since) {
                    a.add(Views.fromMap(n));
                }
            }
            return o;
        });

        srv.on("GET", "/apis-v2/invite-page-info", r -> {
            if (s.inviteBanner.isEmpty()) {
                throw new HttpError(404, "招待キャンペーンは行っていません");
            }
            return Views.obj().put("banner", s.inviteBanner).put("description", s.inviteDescription);
        });

        srv.on("GET", "/apis-v2/invite-result-approval", r -> {
            ObjectNode o = Views.obj();
            ArrayNode a = o.putArray("lists");
            for (String[] g : s.giftCodes.getOrDefault(r.me().id, new ArrayList<>())) {
                a.addObject().put("id", Long.parseLong(g[0])).put("line_gift_code", g[1]);
            }
            return o;
        });

        // Marks a gift code as taken: it leaves the list.
        srv.on("POST", "/apis-v2/invite-result-approval", r -> {
            String id = r.str("id", "");
            s.giftCodes.getOrDefault(r.me().id, new ArrayList<>()).removeIf(g -> g[0].equals(id));
            return Views.obj();
        });

        srv.on("POST", "/apis-v2/inquiry", r -> {
            String text = r.str("text", "");
            if (text.trim().isEmpty()) {
                throw new HttpError(400, "お問い合わせ内容を入力してください");
            }
            s.inquiries.add(Map.of("category", r.str("category", ""), "about", r.str("about", ""), "text", text,
                    "view_user_id", Integer.toString(r.me().id)));
            return Views.obj();
        });
    }
}
