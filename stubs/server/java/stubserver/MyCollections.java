package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

/** My-collection lists: the default one (id -1 in requests) and the ones users create; their pictures. */
final class MyCollections {
    private MyCollections() {
    }

    static Store.Collection find(Store s, Req r, String param) {
        long id = r.num(param, -1);
        Store.User me = r.me();
        if (id == -1) {
            return s.defaultCollection(me.id);
        }
        Store.Collection c = s.collections.get(id);
        if (c == null) {
            throw new HttpError(404, "no such collection: " + id);
        }
        return c;
    }

    static Store.Collection own(Store s, Req r, String param) {
        Store.Collection c = find(s, r, param);
        if (c.owner != r.me().id) {
            throw new HttpError(403, "自分のコレクションではありません");
        }
        return c;
    }

    static void add(Store s, Store.Collection c, long gazoId) {
        for (long[] it : c.items) {
            if (it[1] == gazoId) {
                return;
            }
        }
        long itemId = s.nextId();
        c.items.add(0, new long[]{itemId, gazoId});
        c.itemDates.put(itemId, Store.now());
    }

    static List<Long> itemIds(Req r) {
        List<Long> ids = new ArrayList<>();
        for (String x : r.str("collection_item_id", "").split(",")) {
            if (!x.trim().isEmpty()) {
                ids.add(Long.parseLong(x.trim()));
            }
        }
        return ids;
    }

    static void register(StubServer srv) {
        Store s = srv.store;

        srv.on("GET", "/apis-v2/user/collections", r -> {
            int user = r.has("user_id") ? r.i("user_id", 0) : r.me().id;
            s.user(user);
            if (user == r.me().id) {
                s.defaultCollection(user);
            }
            Views v = new Views(s, r);
            ObjectNode o = Views.obj();
            ArrayNode a = o.putArray("collections");
            for (Store.Collection c : s.collections.values()) {
                if (c.owner != user || (user != r.me().id && !c.isPublic)) {
                    continue;
                }
                ObjectNode n = a.addObject();
                n.put("id", c.userCreated ? c.id : -1);
                n.put("title", c.title);
                n.put("caption", c.caption);
                ObjectNode f = n.putObject("flags");
                f.put("is_owner", c.owner == r.me().id);
                f.put("is_linked", false);
                f.put("is_user_created", c.userCreated);
                f.put("is_public", c.isPublic);
                n.putObject("scores").put("pictures", (int) c.items.stream().filter(it -> v.visible(s.pictures.get(it[1]))).count());
                n.put("created_at", c.createdAt);
            }
            o.put("count", a.size());
            return o;
        });

        srv.on("POST", "/apis-v2/collection", r -> {
            String title = r.str("title", "").trim();
            if (title.isEmpty()) {
                throw new HttpError(400, "タイトルを入力してください");
            }
            Store.Collection c = new Store.Collection();
            c.id = s.nextId();
            c.owner = r.me().id;
            c.title = title;
            c.caption = r.str("caption");
            c.userCreated = true;
            s.collections.put(c.id, c);
            return Views.obj().put("id", c.id);
        });

        srv.on("PUT", "/apis-v2/collection", r -> {
            Store.Collection c = own(s, r, "collection_id");
            if (r.has("title")) {
                c.title = r.str("title");
            }
            if (r.str("caption") != null) {
                c.caption = r.str("caption");
            }
            return Views.obj();
        });

        srv.on("DELETE", "/apis-v2/collection", r -> {
            Store.Collection c = own(s, r, "collection_id");
            if (!c.userCreated) {
                throw new HttpError(400, "このコレクションは削除できません");
            }
            s.collections.remove(c.id);
            return Views.obj();
        });

        srv.on("GET", "/apis-v2/collection/pictures", r -> {
            Store.Collection c = find(s, r, "collection_id");
            Views v = new Views(s, r);
            List<long[]> items = new ArrayList<>();
            for (long[] it : c.items) {
                if (v.visible(s.pictures.get(it[1]))) {
                    items.add(it);
                }
            }
            ObjectNode o = Views.obj();
            o.put("count", items.size());
            ArrayNode a = o.putArray("items");
            for (long[] it : Views.page(items, r, 30, o)) {
                ObjectNode n = a.addObject();
                n.put("id", it[0]);
                n.set("picture", v.picture(s.pictures.get(it[1])));
                n.put("created_at", c.itemDates.get(it[0]));
            }
            return o;
        });

        // Removes the picture from all of the viewer's collections.
        srv.on("DELETE", "/apis-v2/collection/pictures", r -> {
            long gazoId = r.need("gazo_id");
            for (Store.Collection c : s.collections.values()) {
                if (c.owner == r.me().id) {
                    c.items.removeIf(it -> it[1] == gazoId);
                }
            }
            return Views.obj();
        });

        srv.on("POST", "/apis-v2/collection/picture", r -> {
            Store.Collection c = own(s, r, "collection_id");
            add(s, c, s.picture(r.need("gazo_id")).gazoId);
            return Views.obj();
        });

        // mode=copy or move the items (ids from any of the viewer's collections) into collection_id.
        srv.on("PUT", "/apis-v2/collection/picture", r -> {
            Store.Collection target = own(s, r, "collection_id");
            boolean move = "move".equals(r.str("mode"));
            List<Long> ids = itemIds(r);
            List<Long> gazoIds = new ArrayList<>();
            for (Store.Collection c : s.collections.values()) {
                if (c.owner == r.me().id && c != target) {
                    for (long[] it : c.items) {
                        if (ids.contains(it[0])) {
                            gazoIds.add(it[1]);
                        }
                    }
                    if (move) {
                        c.items.removeIf(it -> ids.contains(it[0]));
                    }
                }
            }
            for (long gazoId : gazoIds) {
                add(s, target, gazoId);
            }
            return Views.obj();
        });

        srv.on("DELETE", "/apis-v2/collection/picture", r -> {
            Store.Collection c = own(s, r, "collection_id");
            List<Long> ids = itemIds(r);
            c.items.removeIf(it -> ids.contains(it[0]));
            return Views.obj();
        });
    }
}
