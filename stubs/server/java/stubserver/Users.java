package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Profiles, user search, follows and blocks. */
final class Users {
    private Users() {
    }

    static void follow(Store s, Store.User me, Store.User target) {
        if (me.id == target.id) {
            throw new HttpError(400, "自分はフォローできません");
        }
        if (target.blocks.contains(me.id)) {
            throw new HttpError(403, "このユーザーはフォローできません");
        }
        if (me.follows.add(target.id)) {
            s.notify(target.id, "followed", Store.name(me) + "さんがフォローしました", me.id, null, null, null);
        }
    }

    /** total/count, users and pager.next for a list of users. */
    static ObjectNode userList(Views v, Req r, List<Store.User> all, String countKey) {
        ObjectNode o = Views.obj();
        o.put(countKey, all.size());
        ArrayNode users = o.putArray("users");
        for (Store.User u : Views.page(all, r, 20, o)) {
            users.add(v.profile(u));
        }
        return o;
    }

    static void register(StubServer srv) {
        Store s = srv.store;

        srv.on("GET", "/apis-v2/profile", r ->
                new Views(s, r).profile(r.has("id") ? s.user(r.i("id", 0)) : r.me()));

        srv.on("POST", "/apis-v2/profile", r -> {
            Store.User u = r.me();
            if (r.has("id") && r.i("id", 0) != u.id) {
                throw new HttpError(403, "他のユーザーのプロフィールは変更できません");
            }
            if (r.str("nick_name") != null) {
                u.nick = r.str("nick_name");
                u.anonymous = false;
            }
            if (r.str("description") != null) {
                u.description = r.str("description");
            }
            if (r.bool("is_demogra_published") != null) {
                u.demograPublished = r.bool("is_demogra_published");
            }
            if (r.bool("is_twitter_published") != null) {
                u.twitterPublished = r.bool("is_twitter_published");
            }
            if (r.files.containsKey("profile_photo")) {
                u.photo = r.files.get("profile_photo");
            }
            if (r.files.containsKey("background")) {
                u.background = r.files.get("background");
            }
            return new Views(s, r).profile(u);
        });

        srv.on("GET", "/apis-v2/search/users", r -> {
            String keyword = r.str("keyword", "").toLowerCase();
            boolean posted = Boolean.TRUE.equals(r.bool("post"));
            Views v = new Views(s, r);
            List<Store.User> found = new ArrayList<>();
            for (Store.User u : s.users.values()) {
                if (u.anonymous || u.nick == null || !u.nick.toLowerCase().contains(keyword)) {
                    continue;
                }
                if (posted && s.pictures.values().stream().noneMatch(p -> p.owner == u.id && v.visible(p))) {
                    continue;
                }
                found.add(u);
            }
            String sort = r.str("sort", "");
            if (sort.contains("pop") || sort.contains("follower")) {
                found.sort(Comparator.comparingLong(u -> -s.users.values().stream().filter(x -> x.follows.contains(u.id)).count()));
            } else {
                java.util.Collections.reverse(found);
            }
            return userList(v, r, found, "count");
        });

        srv.on("POST", "/apis-v2/user/follow", r -> {
            follow(s, r.me(), s.user(r.i("view_user_id", 0)));
            return Views.obj();
        });

        srv.on("DELETE", "/apis-v2/user/follow", r -> {
            r.me().follows.remove(r.i("view_user_id", 0));
            return Views.obj();
        });

        srv.on("GET", "/apis-v2/user/follow-list", r -> {
            Store.User u = r.has("view_user_id") ? s.user(r.i("view_user_id", 0)) : r.me();
            List<Store.User> list = new ArrayList<>();
            for (int id : u.follows) {
                list.add(s.user(id));
            }
            java.util.Collections.reverse(list);
            return userList(new Views(s, r), r, list, "total");
        });

        srv.on("GET", "/apis-v2/user/follower-list", r -> {
            Store.User u = r.has("view_user_id") ? s.user(r.i("view_user_id", 0)) : r.me();
            List<Store.User> list = new ArrayList<>();
            for (Store.User x : s.users.values()) {
                if (x.follows.contains(u.id)) {
                    list.add(x);
                }
            }
            return userList(new Views(s, r), r, list, "total");
        });

        srv.on("GET", "/apis-v2/user/block/confirm", r ->
                Views.obj().put("status", r.me().blocks.contains(r.i("view_user_id", 0)) ? 1 : 0));

        srv.on("GET", "/apis-v2/user/block/list", r -> {
            ObjectNode o = Views.obj();
            o.put("count", r.me().blocks.size());
            ArrayNode a = o.putArray("blocks");
            r.me().blocks.forEach(a::add);
            return o;
        });

        srv.on("POST", "/apis-v2/user/block", r -> {
            Store.User me = r.me();
            Store.User target = s.user(r.i("view_user_id", 0));
            me.blocks.add(target.id);
            me.follows.remove(target.id);
            target.follows.remove(me.id);
            return Views.obj();
        });

        srv.on("DELETE", "/apis-v2/user/block", r -> {
            r.me().blocks.remove(r.i("view_user_id", 0));
            return Views.obj();
        });
    }
}
