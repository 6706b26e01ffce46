/*
 * Registers the feed and search routes on the shared Store. wordCounts() tallies the tags of
 * public, non-temporary, undeleted pictures together with every user's search history. ranked()
 * sorts such a tally by count, highest first, with ties kept in insertion order because List.sort
 * is stable, and keeps at most limit words. The recommend, popular and complete routes filter or
 * trim that ranking. related() ranks the tags that share a matching picture with a keyword,
 * leaving out the keyword itself. The picture timeline lists pictures whose owner or album the
 * viewer follows, excluding the viewer's own. The activity timeline lists events by followed
 * users, newest first. Topics, carousel entries, news and novel counts come from Store lists, with
 * image URLs built from their ids. The single-topic route returns the last topic in the list and
 * answers 404 when there is none.
 */
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Timelines, search words and suggestions, topics, carousel, news and the novel search count. */
final class Feeds {
    private Feeds() {
    }

    /** Whether the viewer follows the picture's owner or its album. */
    static boolean followed(Store s, Store.User me, Store.Picture p) {
        Store.Album a = s.albums.get(p.albumSysId);
        return me.follows.contains(p.owner) || (a != null && a.followers.contains(me.id));
    }

    /** Words ranked by how often they were used: tags of visible pictures and everyone's searches. */
    static Map<String, Integer> wordCounts(Store s) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Store.Picture p : s.pictures.values()) {
            if (!p.deleted && !p.temporary && p.isPublic) {
                for (String t : p.tags) {
                    counts.merge(t, 1, Integer::sum);
                }
            }
        }
        for (Store.User u : s.users.values()) {
            for (String w : u.searchHistory) {
                counts.merge(w, 1, Integer::sum);
            }
        }
        return counts;
    }

    static List<String> ranked(Map<String, Integer> counts, int limit) {
        List<Map.Entry<String, Integer>> e = new ArrayList<>(counts.entrySet());
        e.sort((a, b) -> b.getValue() - a.getValue());
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Integer> x : e.subList(0, Math.min(limit, e.size()))) {
            out.add(x.getKey());
        }
        return out;
    }

    static ObjectNode keywords(List<String> words) {
        ObjectNode o = Views.obj();
        ArrayNode a = o.putArray("keywords");
        for (String w : words) {
            a.addObject().put("keyword", w);
        }
        return o;
    }

    /** Tags that appear on the same pictures as the keyword, most shared first. */
    static List<String> related(Store s, String keyword, int limit) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Store.Picture p : s.pictures.values()) {
            if (!p.deleted && !p.temporary && p.isPublic && Pictures.matches(p, keyword)) {
                for (String t : p.tags) {
                    if (!t.equalsIgnoreCase(keyword)) {
                        counts.merge(t, 1, Integer::sum);
                    }
                }
            }
        }
        return ranked(counts, limit);
    }

    static ObjectNode topic(Views v, Map<String, Object> t) {
        ObjectNode o = (ObjectNode) Views.fromMap(t);
        ObjectNode urls = o.putObject("urls");
        urls.set("icon_active", v.image("/img/topic/" + t.get("id") + "/icon_active.png"));
        urls.set("icon_inactive", v.image("/img/topic/" + t.get("id") + "/icon_inactive.png"));
        urls.set("banner", v.image("/img/topic/" + t.get("id") + "/banner.png"));
        return o;
    }

    static void register(StubServer srv) {
        Store s = srv.store;

        srv.on("GET", "/apis-v2/user/pictures/timeline", r -> {
            Store.User me = r.me();
            return Pictures.list(s, r, p -> p.owner != me.id && followed(s, me, p), null);
        });

        // What followed users did, newest first: 1 posted, 2 commented, 3 liked.
        srv.on("GET", "/apis-v2/user/timeline", r -> {
            Store.User me = r.me();
            Views v = new Views(s, r);
            List<Store.Event> list = new ArrayList<>();
            for (Store.Event e : s.events) {
                Store.Picture p = s.pictures.get(e.gazoId);
                if (e.actor != me.id && me.follows.contains(e.actor) && p != null && v.visible(p)) {
                    list.add(0, e);
                }
            }
            ObjectNode o = Views.obj();
            o.put("count", list.size());
            ArrayNode a = o.putArray("contents");
            for (Store.Event e : Views.page(list, r, 20, o)) {
                ObjectNode c = a.addObject();
                c.put("contents_type", e.type);
                c.putArray("pictures").add(v.picture(s.pictures.get(e.gazoId)));
                c.putArray("action_users").add(v.profile(s.users.get(e.actor)));
                c.put("action_date", e.date);
                c.put("action_count", 1);
            }
            return o;
        });

        srv.on("PUT", "/apis-v2/reset-timeline-updated-count", r -> {
            r.me().timelineResetAt = Store.now();
            return Views.obj();
        });

        srv.on("GET", "/pics/word/recommend", r -> {
            String k = r.str("keyword", "").toLowerCase(Locale.ROOT);
            Map<String, Integer> counts = wordCounts(s);
            counts.keySet().removeIf(w -> !w.toLowerCase(Locale.ROOT).startsWith(k));
            return keywords(ranked(counts, r.i("num", 20)));
        });

        srv.on("GET", "/pics-api/word/popular", r -> keywords(ranked(wordCounts(s), 20)));

        srv.on("GET", "/pics/word/related-to-words", r -> {
            List<String> k = r.list("keywords");
            return keywords(k.isEmpty() ? new ArrayList<>() : related(s, k.get(k.size() - 1), r.i("limit", 20)));
        });

        srv.on("GET", "/apis-v2/user/likes/recommend-keywords", r -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Store.Picture p : s.pictures.values()) {
                if (!p.deleted && p.likes.containsKey(r.me().id)) {
                    for (String t : p.tags) {
                        counts.merge(t, 1, Integer::sum);
                    }
                }
            }
            return keywords(ranked(counts, 20));
        });

        srv.on("GET", "/apis-v2/user/search-histories", r -> {
            List<String> h = r.me().searchHistory;
            ObjectNode o = Views.obj();
            o.set("keywords", Views.strings(h.subList(0, Math.min(h.size(), r.i("limit", 20)))));
            return o;
        });

        srv.on("GET", "/apis-v2/recommend/keywords", r ->
                Views.tags(related(s, r.str("keyword", ""), 20), new HashSet<>(r.me().searchHistory)));

        // Legacy host, no app headers: a bare array of [word, count].
        srv.open("GET", "/apis/suggest/complete.php", r -> {
            String k = r.str("keyword", "").toLowerCase(Locale.ROOT);
            Map<String, Integer> counts = wordCounts(s);
            ArrayNode a = Views.arr();
            for (String w : ranked(counts, 1000)) {
                if (!k.isEmpty() && w.toLowerCase(Locale.ROOT).startsWith(k) && a.size() < 10) {
                    a.addArray().add(w).add(counts.get(w));
                }
            }
            return a;
        });

        srv.on("GET", "/apis-v2/topic/topics", r -> {
            Views v = new Views(s, r);
            ObjectNode o = Views.obj();
            ArrayNode a = o.putArray("topics");
            for (Map<String, Object> t : s.topics) {
                a.add(topic(v, t));
            }
            return o;
        });

        // The newest topic, at the root.
        srv.on("GET", "/apis-v2/topic/topic", r -> {
            if (s.topics.isEmpty()) {
                throw new HttpError(404, "no topic");
            }
            return topic(new Views(s, r), s.topics.get(s.topics.size() - 1));
        });

        srv.on("GET", "/apis-v2/ads/carousel", r -> {
            Views v = new Views(s, r);
            int position = r.i("position", 0);
            ObjectNode o = Views.obj();
            ArrayNode a = o.putArray("contents");
            for (Map<String, Object> c : s.carousel) {
                if ((Integer) c.get("position") != position) {
                    continue;
                }
                ObjectNode n = a.addObject();
                n.put("id", (Integer) c.get("id"));
                n.put("type", (String) c.get("type"));
                ObjectNode opt = n.putObject("options");
                boolean keyword = "search_keyword".equals(c.get("type"));
                opt.put("keyword", keyword ? (String) c.get("value") : "");
                opt.put("uri", keyword ? "" : (String) c.get("value"));
                opt.put("label", (String) c.get("label"));
                opt.put("ga_event_label", "carousel_" + c.get("id"));
                opt.putObject("img").set("url", v.image("/img/carousel/" + c.get("id") + ".png"));
            }
            return o;
        });

        srv.on("GET", "/news-apis/article-list/popular", r -> {
            Views v = new Views(s, r);
            List<Map<String, Object>> list = new ArrayList<>(s.news);
            java.util.Collections.reverse(list);
            ObjectNode o = Views.obj();
            ArrayNode a = o.putArray("articles");
            for (Map<String, Object> n : Views.page(list, r, 20, o)) {
                ObjectNode x = (ObjectNode) Views.fromMap(n);
                x.put("image_url", v.image("/img/news/" + n.get("id") + ".png").get("xxhdpi").asText());
                x.put("provider_name", "stub");
                x.put("latest_comment", "");
                x.putObject("flags");
                ObjectNode sc = x.putObject("scores");
                for (String k : new String[]{"view", "good", "bad", "smileyLevel", "comment"}) {
                    sc.put(k, 0);
                }
                a.add(x);
            }
            return o;
        });

        srv.on("GET", "/api/search-count", r -> {
            String k = r.str("keyword", "");
            ObjectNode o = Views.obj();
            o.putObject("result").put("imageUrl", new Views(s, r).image("/img/novel/" + Math.abs(k.hashCode()) + ".png").get("xxhdpi").asText())
                    .put("count", s.novelCounts.getOrDefault(k, 0));
            return o;
        });
    }

}
