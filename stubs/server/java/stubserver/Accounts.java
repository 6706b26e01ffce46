/*
 * Registers the account routes on the shared Store and hands out access keys. The guid route finds
 * a user by guid, or creates a user when none has it. The auth route matches email and password,
 * and the openid route matches a stored signature. issue() stores a fresh key in s.keys under its
 * type and the user id. The openid route removes the signature entry it matches, so each signature
 * from signature() signs in only once.
 */
package stubserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

/** Access keys (view user, account, OpenID), the signature for web sign-in, account check, warnings. */
final class Accounts {
    private Accounts() {
    }

    static ObjectNode issue(Store s, Store.User u, String type) {
        String key = StubServer.newKey();
        s.keys.put(type + ":" + u.id, key);
        return Views.obj().put("viewUserId", u.id).put("accessKey", key);
    }

    static String[] signature(Store s, Store.User u) {
        String t = Long.toString(System.currentTimeMillis() / 1000);
        String sig = StubServer.newKey();
        s.signatures.put(u.id + ":" + t + ":" + sig, u.id);
        return new String[]{Integer.toString(u.id), t, sig};
    }

    static void register(StubServer srv) {
        Store s = srv.store;

        srv.open("POST", "/apis-v2/api-access-key", r -> {
            String guid = r.str("guid");
            if (guid == null || guid.isEmpty()) {
                throw new HttpError(400, "guid is required");
            }
            Store.User u = null;
            for (Store.User x : s.users.values()) {
                if (guid.equals(x.guid)) {
                    u = x;
                }
            }
            if (u == null) {
                u = s.newUser(null, true);
                u.guid = guid;
            }
            return issue(s, u, "ViewUser");
        });

        srv.open("POST", "/apis-v2/auth", r -> {
            String email = r.str("id", "");
            String password = r.str("password", "");
            for (Store.User u : s.users.values()) {
                if (email.equals(u.email) && password.equals(u.password)) {
                    return issue(s, u, "Auth");
                }
            }
            throw new HttpError(401, "メールアドレスまたはパスワードが正しくありません");
        });

        srv.open("POST", "/apis-v2/auth/openid", r -> {
            Integer id = s.signatures.remove(r.str("pid") + ":" + r.str("t") + ":" + r.str("s"));
            if (id == null) {
                throw new HttpError(401, "ログインに失敗しました");
            }
            return issue(s, s.user(id), "Auth");
        });

        srv.on("GET", "/apis-v2/account", r -> {
            Store.User u = r.me();
            return Views.obj().put("view_user_id", u.id).put("is_anonymous", u.anonymous)
                    .put("email", u.email);
        });

        srv.on("GET", "/apis-v2/signature", r -> {
            String[] sig = signature(s, r.me());
            return Views.obj().put("pid", Integer.parseInt(sig[0])).put("t", Long.parseLong(sig[1])).put("s", sig[2]);
        });

        srv.on("GET", "/apis-v2/user/twitter-token", r -> {
            Store.User u = r.me();
            if (u.twitterToken == null) {
                throw new HttpError(404, "Twitter連携されていません");
            }
            return Views.obj().put("access_token", u.twitterToken).put("access_secret", u.twitterSecret);
        });

        // Read by the app as raw text: an empty body means "no warning".
        srv.on("GET", "/apis-v2/user/warnings", r -> {
            String[] w = s.warnings.get(r.me().id);
            if (w == null) {
                return "";
            }
            ObjectNode o = Views.obj();
            o.put("view_user_id", r.me().id);
            o.put("message", w[0]);
            o.put("url", w[1]);
            o.putObject("scores").put("count", 1);
            o.putObject("flags").put("is_read", false);
            o.put("updated_at", w[2]);
            o.put("release_at", w[2]);
            return o.toString();
        });
    }
}
