package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/** Talks (topic rooms): create, edit, join, members, blocks, lists, categories, and their comments. */
final class Talks {
    private Talks() {
    }

    static Store.Talk talk(Store s, Req r) {
        return s.talk(Long.parseLong(r.str("t")));
    }

    static Store.Talk owned(Store s, Req r) {
        Store.Talk t = talk(s, r);
        if (t.owner != r.me().id) {
            throw new HttpError(403, "トークの作成者ではありません");
        }
        return t;
    }

    static ObjectNode idOnly(Store.Talk t) {
        return Views.obj().put("talk_id", t.id);
    }

    /** Title, description, image, tags[] and categories[] from a create or edit call. */
    static void fill(Store.Talk t, Req r) {
        if (r.str("title") != null) {
            t.title = r.str("title");
        }
        if (r.str("description") != null) {
            t.description = r.str("description");
        }
        if (r.files.containsKey("image")) {
            t.image = r.files.get("image");
        }
        if (r.params.containsKey("tags[]")) {
            t.tags = Store.cleanTags(r.list("tags"));
        }
        if (r.params.containsKey("categories[]")) {
            t.categories = Store.cleanTags(r.list("categories"));
        }
        t.updatedAt = Store.now();
    }

    static boolean matches(Store.Talk t, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT).trim();
        if (k.isEmpty()) {
            return true;
        }
        boolean hit = t.title.toLowerCase(Locale.ROOT).contains(k) || t.description.toLowerCase(Locale.ROOT).contains(k);
        for (String tag : t.tags) {
            hit |= tag.toLowerCase(Locale.ROOT).contains(k);
        }
        return hit;
    }

    /** TL: count, talks and pager.next. sort_type 0 = last comment first, 1 = newest first. */
    static ObjectNode list(Store s, Req r, Predicate<Store.Talk> filter, Comparator<Store.Talk> order) {
        List<Store.Talk> all = new ArrayList<>();
        for (Store.Talk t : s.talks.values()) {
            if (!t.deleted && filter.test(t) && (r.viewer == null || !t.blocked.contains(r.viewer.id))) {
                all.add(t);
            }
        }
        if (order == null) {
            order = r.i("sort_type", 0) == 1
                    ? Comparator.comparing((Store.Talk t) -> t.createdAt).thenComparingLong(t -> t.id).reversed()
                    : Comparator.comparing((Store.Talk t) -> t.lastCommentedAt).thenComparingLong(t -> t.id).reversed();
        }
        all.sort(order);
        Views v = new Views(s, r);
        ObjectNode o = Views.obj();
        o.put("count", all.size());
        ArrayNode a = o.putArray("talks");
        for (Store.Talk t : Views.page(all, r, 20, o)) {
            a.add(v.talk(t));
        }
        return o;
    }

    static ObjectNode members(Store s, Req r, Set<Integer> ids) {
        Views v = new Views(s, r);
        List<Integer> list = new ArrayList<>(ids);
        ObjectNode o = Views.obj();
        o.put("count", list.size());
        ArrayNode a = o.putArray("members");
        for (int id : Views.page(list, r, 30, o)) {
            a.addObject().set("profile", v.profile(s.user(id)));
        }
        return o;
    }

    static Map<String, Object> category(Store s, String id) {
        for (Map<String, Object> c : s.talkCategories) {
            if (id.equals(String.valueOf(c.get("id")))) {
                return c;
            }
        }
        throw new HttpError(404, "no such category: " + id);
    }

    static Store.TalkComment comment(Store s, Req r) {
        Store.TalkComment c = s.talkComments.get(Long.parseLong(r.str("id")));
        if (c == null || c.talkId != talk(s, r).id) {
            throw new HttpError(404, "no such comment");
        }
        return c;
    }

    static void register(StubServer srv) {
        Store s = srv.store;

        srv.on("POST", "/talk-apis/talk", r -> {
            Store.User me = r.me();
            Store.Talk t = new Store.Talk();
            t.id = s.nextId();
            t.owner = me.id;
            fill(t, r);
            if (t.title.trim().isEmpty()) {
                throw new HttpError(400, "タイトルを入力してください");
            }
            t.members.add(me.id);
            s.talks.put(t.id, t);
            return idOnly(t);
        });

        srv.on("GET", "/talk-apis/talk/{t}", r -> new Views(s, r).talk(talk(s, r)));

        srv.on("POST", "/talk-apis/talk/{t}", r -> {
            Store.Talk t = owned(s, r);
            fill(t, r);
            return idOnly(t);
        });

        srv.on("DELETE", "/talk-apis/talk/{t}", r -> {
            owned(s, r).deleted = true;
            return Views.obj();
        });

        srv.on("GET", "/talk-apis/talk/{t}/setting/talk-notification", r -> {
            boolean[] n = talk(s, r).notify.getOrDefault(r.me().id, new boolean[]{true, true});
            ObjectNode o = Views.obj();
            o.putObject("setting").put("commented", n[0]).put("reply_commented", n[1]);
            return o;
        });

        srv.on("POST", "/talk-apis/talk/{t}/setting/talk-notification", r -> {
            Store.Talk t = talk(s, r);
            boolean[] n = t.notify.computeIfAbsent(r.me().id, k -> new boolean[]{true, true});
            if (r.bool("commented") != null) {
                n[0] = r.bool("commented");
            }
            if (r.bool("reply_commented") != null) {
                n[1] = r.bool("reply_commented");
            }
            return Views.obj();
        });

        srv.on("POST", "/talk-apis/talk/{t}/membership", r -> {
            Store.Talk t = talk(s, r);
            if (t.blocked.contains(r.me().id)) {
                throw new HttpError(403, "このトークには参加できません");
            }
            t.members.add(r.me().id);
            return idOnly(t);
        });

        srv.on("DELETE", "/talk-apis/talk/{t}/membership", r -> {
            Store.Talk t = talk(s, r);
            if (t.owner == r.me().id) {
                throw new HttpError(400, "作成者は退出できません");
            }
            t.members.remove(r.me().id);
            return Views.obj();
        });

        srv.on("GET", "/talk-apis/talk/{t}/member-list", r -> members(s, r, talk(s, r).members));

        srv.on("GET", "/talk-apis/talk/{t}/blocked-list", r -> members(s, r, owned(s, r).blocked));

        srv.on("POST", "/talk-apis/talk/{t}/block", r -> {
            Store.Talk t = owned(s, r);
            int id = (int) r.need("view_user_id");
            s.user(id);
            if (id == t.owner) {
                throw new HttpError(400, "作成者はブロックできません");
            }
            t.blocked.add(id);
            t.members.remove(id);
            return idOnly(t);
        });

        srv.on("DELETE", "/talk-apis/talk/{t}/block/{u}", r -> {
            Store.Talk t = owned(s, r);
            t.blocked.remove(Integer.parseInt(r.str("u")));
            return idOnly(t);
        });

        srv.on("POST", "/talk-apis/talk/{t}/report", r -> {
            talk(s, r).reportedBy.add(r.me().id);
            return Views.obj();
        });

        srv.on("POST", "/talk-apis/talk/{t}/share", r -> {
            Store.Talk t = talk(s, r);
            Store.User me = r.me();
            for (String id : r.list("view_user_ids")) {
                s.notify(s.user(Integer.parseInt(id)).id, "talk_share",
                        Store.name(me) + "さんがトーク「" + t.title + "」をシェアしました", me.id, null, null, t.id);
            }
            return idOnly(t);
        });

        srv.on("POST", "/talk-apis/talk/{t}/history", r -> {
            Store.Talk t = talk(s, r);
            r.me().viewedTalks.remove(t.id);
            r.me().viewedTalks.put(t.id, Store.now());
            return Views.obj();
        });

        srv.on("GET", "/talk-apis/account/history/view-talk-list", r -> {
            Map<Long, String> seen = r.me().viewedTalks;
            return list(s, r, t -> seen.containsKey(t.id), Comparator.comparing((Store.Talk t) -> seen.get(t.id)).reversed());
        });

        srv.on("GET", "/talk-apis/account/talk-list/joined", r -> {
            int me = r.me().id;
            return list(s, r, t -> t.members.contains(me), null);
        });

        srv.on("GET", "/talk-apis/user/{u}/talk-list/joined", r -> {
            int u = s.user(Integer.parseInt(r.str("u"))).id;
            return list(s, r, t -> t.members.contains(u) && !t.isPrivate, null);
        });

        // {sub} 0 = the whole category, else one of its sub-categories. The app names a talk's
        // categories by their sub-category names (TalkInfoCategoryEditActivity); ids match too.
        srv.on("GET", "/talk-apis/category/{c}/talk-list/{sub}", r -> {
            String c = r.str("c");
            String sub = r.str("sub");
            Map<String, Object> cat = category(s, c);
            Set<String> names = new LinkedHashSet<>();
            if (sub.equals("0")) {
                names.add(c);
                names.add(String.valueOf(cat.get("name")));
            }
            for (Object o : (List<?>) cat.get("sub_categories")) {
                Map<?, ?> m = (Map<?, ?>) o;
                if (sub.equals("0") || sub.equals(String.valueOf(m.get("id")))) {
                    names.add(String.valueOf(m.get("id")));
                    names.add(String.valueOf(m.get("name")));
                }
            }
            return list(s, r, t -> t.categories.stream().anyMatch(names::contains), null);
        });

        srv.on("GET", "/talk-apis/search/talk", r -> {
            String k = r.str("keyword", "");
            return list(s, r, t -> !t.isPrivate && matches(t, k), null);
        });

        srv.on("GET", "/talk-apis/keyword/talk-list/recommend", r -> {
            Views v = new Views(s, r);
            ObjectNode o = Views.obj();
            ArrayNode a = o.putArray("keywords");
            for (String k : r.list("keywords")) {
                ObjectNode n = a.addObject();
                n.put("keyword", k);
                ArrayNode talks = n.putArray("talks");
                for (Store.Talk t : s.talks.values()) {
                    if (!t.deleted && !t.isPrivate && matches(t, k) && talks.size() < r.i("limit", 10)) {
                        talks.add(v.talk(t));
                    }
                }
            }
            return o;
        });

        // Talks matching any keyword; with failover=1 all public talks when none match.
        srv.on("GET", "/talk-apis/talk-list/recommend", r -> {
            List<String> keys = r.list("keywords");
            Predicate<Store.Talk> hit = t -> !t.isPrivate && keys.stream().anyMatch(k -> matches(t, k));
            boolean any = s.talks.values().stream().anyMatch(t -> !t.deleted && hit.test(t));
            boolean failover = !any && Boolean.TRUE.equals(r.bool("failover"));
            return list(s, r, failover ? t -> !t.isPrivate : hit, null);
        });

        srv.on("GET", "/talk-apis/category/{c}", r -> Views.fromMap(category(s, r.str("c"))));

        srv.on("GET", "/talk-apis/category/list", r -> Views.fromMap(s.talkCategories));

        // Tags of the talks the viewer joined or viewed; the ones of joined talks highlighted.
        srv.on("GET", "/talk-apis/account/history/talk-tag-list", r -> {
            Store.User me = r.me();
            Set<String> words = new LinkedHashSet<>();
            Set<String> joined = new LinkedHashSet<>();
            for (Store.Talk t : s.talks.values()) {
                if (!t.deleted && t.members.contains(me.id)) {
                    joined.addAll(t.tags);
                    words.addAll(t.tags);
                } else if (!t.deleted && me.viewedTalks.containsKey(t.id)) {
                    words.addAll(t.tags);
                }
            }
            return Views.tags(words, joined);
        });

        // Newest first; last_id > 0 pages to comments older than it.
        srv.on("GET", "/talk-apis/talk/{t}/comment-list", r -> {
            Store.Talk t = talk(s, r);
            long lastId = r.num("last_id", 0);
            int limit = r.i("limit", 30);
            Views v = new Views(s, r);
            ObjectNode o = Views.obj();
            ArrayNode a = Views.arr();
            long sinceId = -1;
            long last = -1;
            int total = 0;
            boolean more = false;
            for (int i = t.comments.size() - 1; i >= 0; i--) {
                Store.TalkComment c = t.comments.get(i);
                if (r.viewer != null && r.viewer.blocks.contains(c.user)) {
                    continue;
                }
                total++;
                if (lastId > 0 && c.id >= lastId) {
                    continue;
                }
                if (a.size() == limit) {
                    more = true;
                    continue;
                }
                a.add(v.talkComment(c));
                sinceId = Math.max(sinceId, c.id);
                last = c.id;
            }
            // last_id is the cursor for older comments; -1 when there are none.
            if (!more) {
                last = -1;
            }
            o.put("count", total);
            o.set("comments", a);
            o.putObject("pager").put("since_id", sinceId).put("last_id", last);
            return o;
        });

        srv.on("GET", "/talk-apis/talk/{t}/comment/{id}", r -> new Views(s, r).talkComment(comment(s, r)));

        srv.on("DELETE", "/talk-apis/talk/{t}/comment/{id}", r -> {
            Store.TalkComment c = comment(s, r);
            if (c.user != r.me().id && talk(s, r).owner != r.me().id) {
                throw new HttpError(403, "削除できません");
            }
            c.deleted = true;
            c.updatedAt = Store.now();
            return Views.obj();
        });

        srv.on("POST", "/talk-apis/talk/{t}/comment", r -> {
            Store.Talk t = talk(s, r);
            if (t.blocked.contains(r.me().id)) {
                throw new HttpError(403, "このトークにはコメントできません");
            }
            String text = r.str("comment", "");
            if (text.trim().isEmpty()) {
                throw new HttpError(400, "コメントを入力してください");
            }
            Store.TalkComment c = s.newTalkComment(t, r.me().id, text, r.num("ref_id", 0), 0);
            return new Views(s, r).talkComment(c);
        });

        // An image comment: reserves a picture (posted later with POST /apis-v2/picture) and its comment.
        srv.on("POST", "/talk-apis/talk/{t}/gazo-comment-reservation", r -> {
            Store.Talk t = talk(s, r);
            Store.User me = r.me();
            if (t.blocked.contains(me.id)) {
                throw new HttpError(403, "このトークにはコメントできません");
            }
            Store.Album album = r.has("id") ? s.albumByUid(r.str("id")) : s.defaultAlbum(me.id);
            Store.Picture p = s.newPicture(me.id, album, r.str("title"), r.str("caption"), r.list("tags"));
            Store.TalkComment c = s.newTalkComment(t, me.id, r.str("caption", ""), r.num("ref_id", 0), p.gazoId);
            return Views.obj().put("gazo_id", p.gazoId).put("comment_id", c.id);
        });

        srv.on("POST", "/talk-apis/talk/{t}/comment/{id}/report", r -> {
            comment(s, r).reportedBy.add(r.me().id);
            return Views.obj();
        });
    }
}
