/*
 * Serves the image and download routes whose URLs the other handlers hand out. A user or talk
 * image with no stored bytes is generated from a seed string. A picture with no image, or a
 * deleted one, gives 404. Picture sizes l, m, s and ss map to a largest side of 640, 320, 160 and
 * 80; any other size gives 0.
 */
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/** The images behind every URL the server hands out, and the decoration stamp/font packages. */
final class Assets {
    private Assets() {
    }

    static StubServer.Raw png(byte[] data) {
        return new StubServer.Raw(data, Media.contentType(data));
    }

    static int maxSide(String size) {
        switch (size.replace(".png", "")) {
            case "l":
                return 640;
            case "m":
                return 320;
            case "s":
                return 160;
            case "ss":
                return 80;
            default:
                return 0;
        }
    }

    static ObjectNode packages(Store s, Req r, boolean stamps) {
        ObjectNode o = Views.obj();
        ArrayNode a = o.putArray(stamps ? "stamps" : "fonts");
        for (Store.DecoPackage d : s.decoPackages.values()) {
            if (d.stamp == stamps) {
                ObjectNode n = a.addObject();
                n.put("id", d.id);
                n.put("name", d.name);
                n.put("thumbnail", r.baseUrl + "/deco/" + d.id + "/thumbnail.png");
                n.put("download", r.baseUrl + "/deco/" + d.id + (stamps ? "/stamps.zip" : "/font.ttf"));
            }
        }
        return o;
    }

    static void register(StubServer srv) {
        Store s = srv.store;

        srv.open("GET", "/img/user/{id}/{kind}", r -> {
            Store.User u = s.user(Integer.parseInt(r.str("id")));
            boolean photo = r.str("kind").startsWith("photo");
            byte[] data = photo ? u.photo : u.background;
            return png(data != null ? data : Media.generate("user" + u.id + r.str("kind"), photo ? 160 : 640, photo ? 160 : 360));
        });

        srv.open("GET", "/img/picture/{id}/{size}", r -> {
            Store.Picture p = s.pictures.get(Long.parseLong(r.str("id")));
            if (p == null || p.image == null || p.deleted) {
                throw new HttpError(404, "no image");
            }
            return png(Media.thumbnail(p.image, maxSide(r.str("size"))));
        });

        srv.open("GET", "/img/talk/{id}", r -> {
            Store.Talk t = s.talk(Long.parseLong(r.str("id").replace(".png", "")));
            return png(t.image != null ? t.image : Media.generate("talk" + t.id, 240, 240));
        });

        // Editorial pictures (topic icons, carousel, news, novel, notice icons) are drawn from their path.
        for (String p : new String[]{"/img/topic/{id}/{kind}", "/img/carousel/{id}", "/img/news/{id}", "/img/novel/{id}", "/img/notice/{id}"}) {
            srv.open("GET", p, r -> png(Media.generate(r.path, 240, 160)));
        }

        srv.on("GET", "/apis-v2/decorate/stamp/list", r -> packages(s, r, true));

        srv.on("GET", "/apis-v2/decorate/font/list", r -> packages(s, r, false));

        srv.open("GET", "/deco/{id}/{file}", r -> {
            Store.DecoPackage d = s.decoPackages.get(Integer.parseInt(r.str("id")));
            if (d == null) {
                throw new HttpError(404, "no such package");
            }
            if (r.str("file").startsWith("thumbnail")) {
                return png(d.thumbnail);
            }
            return new StubServer.Raw(d.download, d.stamp ? "application/zip" : "font/ttf");
        });
    }
}
