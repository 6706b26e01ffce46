package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/** Pictures: upload (reservation + file), edit, delete, likes, comments, reports, searches. */
final class Pictures {
    private Pictures() {
    }

    static void like(Store s, Store.User me, Store.Picture p) {
        if (!p.likes.containsKey(me.id)) {
            p.likes.put(me.id, Store.now());
            p.likeIds.put(me.id, (int) s.nextId());
            s.event(3, me.id, p.gazoId);
            if (p.owner != me.id) {
                s.notify(p.owner, "liked", Store.name(me) + "さんがいいねしました", me.id, p.gazoId, null, null);
            }
        }
    }

    /** A picture by gazo_id, or by its picture_id text (deep links carry that). */
    static Store.Picture find(Store s, String id) {
        if (id == null) {
            throw new HttpError(400, "id is required");
        }
        if (id.matches("\\d+")) {
            return s.picture(Long.parseLong(id));
        }
        for (Store.Picture p : s.pictures.values()) {
            if (!p.deleted && p.pictureId.equals(id)) {
                return p;
            }
        }
        throw new HttpError(404, "no such picture: " + id);
    }

    static Store.Picture own(Store s, Req r, long gazoId) {
        Store.Picture p = s.picture(gazoId);
        if (p.owner != r.me().id) {
            throw new HttpError(403, "自分の画像ではありません");
        }
        return p;
    }

    /** PL: total, count, pictures and pager.next over the visible pictures, newest first unless sorted. */
    static ObjectNode list(Store s, Req r, Predicate<Store.Picture> filter, Comparator<Store.Picture> order) {
        Views v = new Views(s, r);
        List<Store.Picture> all = new ArrayList<>();
        for (Store.Picture p : s.pictures.values()) {
            if (v.visible(p) && filter.test(p) && (r.viewer == null || !r.viewer.blocks.contains(p.owner))) {
                all.add(p);
            }
        }
        java.util.Collections.reverse(all);
        if (order != null) {
            all.sort(order);
        }
        ObjectNode o = Views.obj();
        o.put("total", all.size());
        o.put("count", all.size());
        ArrayNode a = o.putArray("pictures");
        for (Store.Picture p : Views.page(all, r, 30, o)) {
            a.add(v.picture(p));
        }
        return o;
    }

    static boolean matches(Store.Picture p, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return true;
        }
        for (String word : keyword.toLowerCase(Locale.ROOT).trim().split("[\\s\u3000]+")) {
            boolean hit = p.title.toLowerCase(Locale.ROOT).contains(word) || p.caption.toLowerCase(Locale.ROOT).contains(word);
            for (String t : p.tags) {
                hit |= t.toLowerCase(Locale.ROOT).contains(word);
            }
            if (!hit) {
                return false;
            }
        }
        return true;
    }

    static final Comparator<Store.Picture> BY_LIKES = Comparator.comparingInt(p -> -p.likes.size());

    static void register(StubServer srv) {
        Store s = srv.store;

        srv.on("GET", "/apis-v2/picture", r -> {
            Store.Picture p = find(s, r.has("id") ? r.str("id") : r.str("gazo_id"));
            if (p.temporary && p.owner != r.me().id) {
                throw new HttpError(404, "no such picture");
            }
            return new Views(s, r).picture(p);
        });

        // Upload phase 2 (with the file) or edit of title, caption and tags.
        srv.on("POST", "/apis-v2/picture", r -> {
            Store.Picture p = own(s, r, r.need("id"));
            if (r.has("title")) {
                p.title = r.str("title");
            }
            if (r.files.containsKey("picture")) {
                byte[] image = r.files.get("picture");
                s.publish(p, image, Media.type(image));
            } else {
                if (r.str("caption") != null) {
                    p.caption = r.str("caption");
                }
                if (!r.list("tags").isEmpty()) {
                    p.tags = Store.cleanTags(r.list("tags"));
                }
            }
            return new Views(s, r).picture(p);
        });

        srv.on("DELETE", "/apis-v2/picture", r -> {
            own(s, r, r.need("gazo_id")).deleted = true;
            return Views.obj();
        });

        srv.on("POST", "/apis-v2/album/picture/reservation", r -> {
            Store.User me = r.me();
            Store.Album album = r.has("id") ? s.albumByUid(r.str("id")) : s.defaultAlbum(me.id);
            if (album.owner != me.id) {
                throw new HttpError(403, "自分のアルバムではありません");
            }
            Store.Picture p = s.newPicture(me.id, album, r.str("title"), r.str("caption"), r.list("tags"));
            return Views.obj().put("gazo_id", p.gazoId);
        });

        srv.on("POST", "/apis-v2/picture/views/increase", r -> {
            s.picture(r.need("gazo_id")).views++;
            return Views.obj();
        });

        srv.on("POST", "/apis-v2/picture/likes", r -> {
            Store.Picture p = s.picture(r.need("gazo_id"));
            like(s, r.me(), p);
            return new Views(s, r).picture(p);
        });

        srv.on("DELETE", "/apis-v2/picture/likes", r -> {
            Store.Picture p = s.picture(r.need("gazo_id"));
            p.likes.remove(r.me().id);
            p.likeIds.remove(r.me().id);
            return new Views(s, r).picture(p);
        });

        // Likes newest first; since = the oldest like id already shown (LikesList's since), the next page is older.
        srv.on("GET", "/apis-v2/picture/likes", r -> {
            Store.Picture p = s.picture(r.need("gazo_id"));
            long since = r.num("since", 0);
            Views v = new Views(s, r);
            ObjectNode o = Views.obj();
            o.put("count", p.likes.size());
            ArrayNode a = o.putArray("likes");
            java.util.List<java.util.Map.Entry<Integer, String>> newest = new java.util.ArrayList<>(p.likes.entrySet());
            java.util.Collections.reverse(newest);
            int n = 0;
            for (java.util.Map.Entry<Integer, String> e : newest) {
                int id = p.likeIds.get(e.getKey());
                if ((since <= 0 || id < since) && n++ < r.i("limit", 30)) {
                    ObjectNode l = a.addObject();
                    l.put("id", id);
                    l.put("res_no", id);
                    l.put("created_at", e.getValue());
                    l.set("user", v.profile(s.users.get(e.getKey())));
                    o.put("since", id);
                }
            }
            return o;
        });

        srv.on("POST", "/apis-v2/picture/report", r -> {
            s.picture(r.need("id")).reportedBy.add(r.me().id);
            return Views.obj();
        });

        srv.on("POST", "/apis-v2/tag/report", r -> {
            Store.Picture p = s.picture(r.need("gazo_id"));
            String tag = r.str("tag", "");
            if (!p.tags.contains(tag)) {
                throw new HttpError(404, "no such tag");
            }
            p.tagReports.computeIfAbsent(tag, k -> new java.util.HashSet<>()).add(r.me().id);
            return Views.obj();
        });

        // Comments oldest first; since = the largest gazo_res_id already shown.
        srv.on("GET", "/apis-v2/picture/comments", r -> {
            Store.Picture p = s.picture(r.need("gazo_id"));
            long since = r.num("since", 0);
            int limit = r.i("limit", 30);
            Views v = new Views(s, r);
            ObjectNode o = Views.obj();
            ArrayNode a = Views.arr();
            int total = 0;
            for (Store.Comment c : p.comments) {
                if (c.deleted || (r.viewer != null && r.viewer.blocks.contains(c.user))) {
                    continue;
                }
                total++;
                if (c.id > since && a.size() < limit) {
                    a.add(v.comment(c, false));
                }
            }
            o.put("total", total);
            o.set("comments", a);
            return o;
        });

        srv.on("POST", "/apis-v2/picture/comments", r -> {
            Store.Picture p = s.picture(r.need("gazo_id"));
            String text = r.str("comment", "");
            if (text.trim().isEmpty()) {
                throw new HttpError(400, "コメントを入力してください");
            }
            if (s.users.get(p.owner).blocks.contains(r.me().id)) {
                throw new HttpError(403, "コメントできません");
            }
            Store.Comment c = s.newComment(p, r.me().id, text, r.i("ref_no", -1));
            return new Views(s, r).comment(c, false);
        });

        srv.on("DELETE", "/apis-v2/comment", r -> {
            Store.Picture p = s.picture(r.need("gazo_id"));
            int resNo = (int) r.need("res_no");
            for (Store.Comment c : p.comments) {
                if (c.resNo == resNo && !c.deleted) {
                    if (c.user != r.me().id && p.owner != r.me().id) {
                        throw new HttpError(403, "削除できません");
                    }
                    c.deleted = true;
                    return Views.obj();
                }
            }
            throw new HttpError(404, "no such comment");
        });

        srv.on("POST", "/apis-v2/comment/report", r -> {
            Store.Comment c = s.comments.get((int) r.need("id"));
            if (c == null) {
                throw new HttpError(404, "no such comment");
            }
            c.reportedBy.add(r.me().id);
            return Views.obj();
        });

        // Pictures the viewer commented on (flg_write) or whose own pictures got comments, latest first.
        // The viewer's own reactions: pictures they liked or commented on, newest reaction first.
        srv.on("GET", "/apis-v2/gazo/res-history", r -> {
            int me = r.me().id;
            Views v = new Views(s, r);
            Map<Store.Picture, String> reacted = new HashMap<>();
            for (Store.Picture p : s.pictures.values()) {
                String at = p.likes.get(me);
                for (Store.Comment c : p.comments) {
                    if (!c.deleted && c.user == me && (at == null || c.createdAt.compareTo(at) > 0)) {
                        at = c.createdAt;
                    }
                }
                if (v.visible(p) && at != null) {
                    reacted.put(p, at);
                }
            }
            List<Store.Picture> list = new ArrayList<>(reacted.keySet());
            list.sort(Comparator.comparing((Store.Picture p) -> reacted.get(p)).reversed());
            ObjectNode o = Views.obj();
            o.put("count", list.size());
            ArrayNode a = o.putArray("histories");
            for (Store.Picture p : Views.page(list, r, 20, o)) {
                ObjectNode h = a.addObject();
                h.set("picture", v.picture(p));
                h.put("flg_write", p.comments.stream().anyMatch(c -> !c.deleted && c.user == me));
                h.put("res", (int) p.comments.stream().filter(c -> !c.deleted).count());
                h.put("updated_at", reacted.get(p));
            }
            return o;
        });

        srv.on("GET", "/apis-v2/search/pictures", r -> {
            String keyword = r.str("keyword", "");
            if (r.viewer != null && !keyword.trim().isEmpty() && !r.has("page")) {
                r.viewer.searchHistory.remove(keyword.trim());
                r.viewer.searchHistory.add(0, keyword.trim());
            }
            String sort = r.str("sort", "");
            ObjectNode o = list(s, r, p -> matches(p, keyword),
                    sort.contains("pop") || sort.contains("like") ? BY_LIKES : null);
            o.put("text", keyword);
            return o;
        });

        srv.on("GET", "/apis-v2/user/pictures", r -> {
            int id = r.has("id") ? r.i("id", 0) : r.me().id;
            s.user(id);
            return list(s, r, p -> p.owner == id, null);
        });

        srv.on("GET", "/apis-v2/topic/pictures/popular", r -> {
            String id = r.str("id", "");
            String tag = null;
            for (java.util.Map<String, Object> t : s.topics) {
                if (id.equals(String.valueOf(t.get("id")))) {
                    tag = (String) t.get("tag_string");
                }
            }
            if (tag == null) {
                throw new HttpError(404, "no such topic: " + id);
            }
            String keyword = tag;
            return list(s, r, p -> matches(p, keyword), BY_LIKES);
        });
    }
}
