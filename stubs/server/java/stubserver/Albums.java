/*
 * Registers the album routes on the shared Store. find() takes sys_id when it is given, and
 * otherwise uid or id. An all-digit id that is a known sys_id wins over a uid. own() also requires
 * that the caller owns the album, and answers 403 otherwise. Deleting an album only flags it and
 * its pictures as deleted. Creating an album with is_auto_create true names it after the user when
 * the title is empty; any other create needs a uid of 3 to 32 characters that no album has yet.
 * The comments route counts every visible comment but sends at most limit (30 by default) newer
 * than since, and returns the last id sent as the next since. Follow suggestions are ranked by
 * follower count.
 */
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Albums: create, rename, delete, pictures, comments, tag suggestions, follows. */
final class Albums {
    private Albums() {
    }

    /** An album by sys_id (number) or uid. */
    static Store.Album find(Store s, Req r) {
        if (r.has("sys_id")) {
            return s.album(r.i("sys_id", 0));
        }
        String id = r.has("uid") ? r.str("uid") : r.str("id");
        if (id == null) {
            throw new HttpError(400, "sys_id or uid is required");
        }
        if (id.matches("\\d+") && s.albums.containsKey(Integer.parseInt(id))) {
            return s.album(Integer.parseInt(id));
        }
        return s.albumByUid(id);
    }

    static Store.Album own(Store s, Req r) {
        Store.Album a = find(s, r);
        if (a.owner != r.me().id) {
            throw new HttpError(403, "自分のアルバムではありません");
        }
        return a;
    }

    static ObjectNode albums(Views v, Req r, List<Store.Album> list, boolean paged) {
        ObjectNode o = Views.obj();
        o.put("total", list.size());
        ArrayNode a = o.putArray("albums");
        for (Store.Album al : paged ? Views.page(list, r, 20, o) : list) {
            a.add(v.album(al));
        }
        return o;
    }

    static void register(StubServer srv) {
        Store s = srv.store;

        // checkExists reads only the status: 200 exists, 404 not.
        srv.on("GET", "/apis-v2/album", r -> new Views(s, r).album(find(s, r)));

        srv.on("POST", "/apis-v2/album", r -> {
            Store.Album a = own(s, r);
            if (r.str("title") != null) {
                a.title = r.str("title");
            }
            return new Views(s, r).album(a);
        });

        srv.on("DELETE", "/apis-v2/album", r -> {
            Store.Album a = own(s, r);
            a.deleted = true;
            for (Store.Picture p : s.pictures.values()) {
                if (p.albumSysId == a.sysId) {
                    p.deleted = true;
                }
            }
            return Views.obj();
        });

        srv.on("POST", "/apis-v2/album/create", r -> {
            Store.User me = r.me();
            String title = r.str("title", "");
            Store.Album a;
            if (Boolean.TRUE.equals(r.bool("is_auto_create"))) {
                a = s.newAlbum(me.id, title.isEmpty() ? Store.name(me) + "のアルバム" : title);
            } else {
                String uid = r.str("album_id", "");
                if (!uid.matches("[0-9A-Za-z_-]{3,32}")) {
                    throw new HttpError(400, "アルバムIDは3〜32文字の英数字で入力してください");
                }
                for (Store.Album x : s.albums.values()) {
                    if (x.uid.equals(uid)) {
                        throw new HttpError(400, "このアルバムIDは使われています");
                    }
                }
                a = s.newAlbum(me.id, title);
                a.uid = uid;
            }
            return Views.obj().put("sys_id", a.sysId).put("album_id", a.uid).put("title", a.title);
        });

        // Comments on the album's pictures, oldest first after since (a gazo_res_id).
        srv.on("GET", "/apis-v2/album/comments", r -> {
            Store.Album a = find(s, r);
            long since = r.num("since", 0);
            Views v = new Views(s, r);
            ObjectNode o = Views.obj();
            ArrayNode list = Views.arr();
            int count = 0;
            long last = since;
            for (Store.Comment c : s.comments.values()) {
                Store.Picture p = s.pictures.get(c.gazoId);
                if (c.deleted || p.albumSysId != a.sysId || !v.visible(p)) {
                    continue;
                }
                count++;
                if (c.id > since && list.size() < r.i("limit", 30)) {
                    list.add(v.comment(c, true));
                    last = c.id;
                }
            }
            o.put("count", count);
            o.set("comments", list);
            o.put("since", last);
            return o;
        });

        // Tags used in the album, most recent pictures first; ones used more than once highlighted.
        srv.on("GET", "/apis-v2/album/tags/suggesting", r -> {
            Store.Album a = find(s, r);
            Set<String> words = new LinkedHashSet<>();
            Set<String> seen = new LinkedHashSet<>();
            Set<String> twice = new LinkedHashSet<>();
            List<Store.Picture> pics = new ArrayList<>(s.pictures.values());
            java.util.Collections.reverse(pics);
            for (Store.Picture p : pics) {
                if (p.albumSysId == a.sysId && !p.deleted) {
                    for (String t : p.tags) {
                        if (!seen.add(t)) {
                            twice.add(t);
                        }
                        words.add(t);
                    }
                }
            }
            return Views.tags(words, twice);
        });

        srv.on("GET", "/apis-v2/album/pictures", r -> {
            Store.Album a = find(s, r);
            return Pictures.list(s, r, p -> p.albumSysId == a.sysId, null);
        });

        srv.on("GET", "/apis-v2/user/albums", r -> {
            int id = r.has("id") ? r.i("id", 0) : r.me().id;
            s.user(id);
            List<Store.Album> list = new ArrayList<>();
            for (Store.Album a : s.albums.values()) {
                if (a.owner == id && !a.deleted) {
                    list.add(a);
                }
            }
            return albums(new Views(s, r), r, list, false);
        });

        srv.on("POST", "/apis-v2/album/follow", r -> {
            Store.Album a = find(s, r);
            Store.User me = r.me();
            if (a.owner == me.id) {
                throw new HttpError(400, "自分のアルバムはフォローできません");
            }
            if (a.followers.add(me.id)) {
                s.notify(a.owner, "album_followed", Store.name(me) + "さんがアルバムをフォローしました",
                        me.id, null, a.sysId, null);
            }
            return Views.obj();
        });

        srv.on("DELETE", "/apis-v2/album/follow", r -> {
            find(s, r).followers.remove(r.me().id);
            return Views.obj();
        });

        srv.on("GET", "/apis-v2/album/follower-list", r -> {
            Store.Album a = find(s, r);
            List<Store.User> list = new ArrayList<>();
            for (int id : a.followers) {
                list.add(s.user(id));
            }
            return Users.userList(new Views(s, r), r, list, "total");
        });

        srv.on("GET", "/apis-v2/user/albums/follow-list", r -> {
            int me = r.me().id;
            List<Store.Album> list = new ArrayList<>();
            for (Store.Album a : s.albums.values()) {
                if (!a.deleted && a.followers.contains(me)) {
                    list.add(a);
                }
            }
            return albums(new Views(s, r), r, list, true);
        });

        // Albums with visible pictures that the viewer neither owns nor follows, most followed first.
        srv.on("GET", "/apis-v2/user/albums/follow-suggest", r -> {
            Store.User me = r.me();
            Views v = new Views(s, r);
            List<Store.Album> list = new ArrayList<>();
            for (Store.Album a : s.albums.values()) {
                if (!a.deleted && a.owner != me.id && !a.followers.contains(me.id) && !me.blocks.contains(a.owner)
                        && s.pictures.values().stream().anyMatch(p -> p.albumSysId == a.sysId && v.visible(p))) {
                    list.add(a);
                }
            }
            list.sort(java.util.Comparator.comparingInt(a -> -a.followers.size()));
            ObjectNode o = Views.obj();
            ArrayNode arr = o.putArray("albums");
            for (Store.Album a : list.subList(0, Math.min(list.size(), r.i("limit", 10)))) {
                arr.add(v.album(a));
            }
            return o;
        });
    }
}
