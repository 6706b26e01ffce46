package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The sign-in pages of the secure host that end in the app's sign-in deep link
 * (prepics://prepics.com/sign-in?pid=..&t=..&s=..): e-mail registration and authentication, the Twitter SDK callback
 * and the LINE callback (a token of no account first gets a page asking the birthday). Each ends in a redirect the app's
 * WebView hands to UrlIntentActivity.
 */
final class Web {
    private Web() {
    }

    static StubServer.Raw redirect(Req r, String location) {
        r.exchange.getResponseHeaders().set("Location", location);
        return new StubServer.Raw(("<a href=\"" + location + "\">continue</a>").getBytes(StandardCharsets.UTF_8),
                "text/html; charset=utf-8", 302);
    }

    static StubServer.Raw signIn(Store s, Req r, Store.User u) {
        String[] sig = Accounts.signature(s, u);
        return redirect(r, "prepics://prepics.com/sign-in?pid=" + sig[0] + "&t=" + sig[1] + "&s="
                + URLEncoder.encode(sig[2], StandardCharsets.UTF_8));
    }

    /** The birthday a new member gives (yyyy-MM-dd); every account's profile holds one. */
    static String birthday(Req r) {
        String birthday = r.str("birthday", "");
        try {
            java.time.LocalDate.parse(birthday);
        } catch (java.time.format.DateTimeParseException e) {
            throw new HttpError(400, "生年月日(yyyy-MM-dd)を入力してください");
        }
        return birthday;
    }

    /** The page a token that belongs to no account answers: asks the birthday, keeping the token's fields in the form. */
    static StubServer.Raw birthdayPage(Req r, String... fields) {
        StringBuilder form = new StringBuilder("<html><body><form method=\"post\" action=\"" + r.path + "\">");
        for (String f : fields) {
            form.append("<input type=\"hidden\" name=\"").append(f).append("\" value=\"").append(r.str(f, "")).append("\">");
        }
        return new StubServer.Raw((form + "生年月日<input name=\"birthday\" placeholder=\"yyyy-MM-dd\">"
                + "<button>登録</button></form></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8", 200);
    }

    static void register(StubServer srv) {
        Store s = srv.store;

        srv.open("GET", "/register", r -> new StubServer.Raw(("<html><body><form method=\"post\" action=\"/register\">"
                + "<input name=\"email\"><input name=\"password\" type=\"password\"><input name=\"nick_name\">"
                + "<input name=\"birthday\" placeholder=\"yyyy-MM-dd\">"
                + "<button>登録</button></form></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8", 200));

        srv.open("POST", "/register", r -> {
            String email = r.str("email", "").trim();
            String password = r.str("password", "");
            if (!email.contains("@") || password.length() < 4) {
                throw new HttpError(400, "メールアドレスとパスワード(4文字以上)を入力してください");
            }
            String birthday = birthday(r);
            for (Store.User u : s.users.values()) {
                if (email.equals(u.email)) {
                    throw new HttpError(400, "このメールアドレスは登録済みです");
                }
            }
            Store.User u = s.newUser(r.str("nick_name", email.substring(0, email.indexOf('@'))), false);
            u.email = email;
            u.password = password;
            u.birthday = birthday;
            s.mailCodes.put(StubServer.newKey(), u.id);
            return signIn(s, r, u);
        });

        // The link in the authentication e-mail: confirms the address and signs its user in.
        srv.open("GET", "/register/authenticate", r -> {
            Integer id = s.mailCodes.remove(r.str("code", ""));
            if (id == null) {
                throw new HttpError(400, "認証コードが正しくありません");
            }
            return signIn(s, r, s.user(id));
        });

        // Account settings (会員設定): a link to withdrawal, for the signed user.
        srv.on("GET", "/account/update", r -> new StubServer.Raw(("<html><body><p>" + r.me().email + "</p>"
                + "<form method=\"post\" action=\"/account/withdraw\"><button>退会する</button></form></body></html>")
                .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8", 200));

        // Withdrawal: the account's e-mail, password and keys go, then the page the app logs out on.
        srv.on("POST", "/account/withdraw", r -> {
            Store.User u = r.me();
            if (u.anonymous) {
                throw new HttpError(400, "ログインしていません");
            }
            u.email = null;
            u.password = null;
            s.keys.remove("Auth:" + u.id);
            return redirect(r, "/account/withdraw?withdraw-status=finish");
        });

        srv.open("GET", "/account/withdraw", r -> new StubServer.Raw("<html><body>退会しました</body></html>"
                .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8", 200));

        // The Twitter SDK's token: signs in the user linked to it; a new token gets the birthday page, whose form registers its user.
        srv.open("POST", "/sign-in-twitter/callback-app-sdk", r -> {
            String token = r.str("accessToken", "");
            if (token.isEmpty()) {
                throw new HttpError(400, "accessToken is required");
            }
            for (Store.User u : s.users.values()) {
                if (token.equals(u.twitterToken)) {
                    return signIn(s, r, u);
                }
            }
            if (r.str("birthday") == null) {
                return birthdayPage(r, "accessToken", "authTokenSecret");
            }
            String birthday = birthday(r);
            Store.User u = s.newUser("twitter-" + Integer.toHexString(token.hashCode()), false);
            u.birthday = birthday;
            u.twitterToken = token;
            u.twitterSecret = r.str("authTokenSecret", "");
            return signIn(s, r, u);
        });

        // The LINE token: signs in its user (a new token registers one through the birthday page, as Twitter's); with
        // link-in-mode it links the token to the signed user (pid, t, s) and sends the page back to the web account page
        // the link came from.
        srv.open("POST", "/line-auth-callback-app", r -> {
            String token = r.str("accessToken", "");
            if (token.isEmpty()) {
                throw new HttpError(400, "accessToken is required");
            }
            if ("1".equals(r.str("link-in-mode"))) {
                Integer id = s.signatures.remove(r.str("pid") + ":" + r.str("t") + ":" + r.str("s"));
                if (id == null) {
                    throw new HttpError(401, "連携に失敗しました");
                }
                s.user(id).lineToken = token;
                return redirect(r, "/account/update");
            }
            for (Store.User u : s.users.values()) {
                if (token.equals(u.lineToken)) {
                    return signIn(s, r, u);
                }
            }
            if (r.str("birthday") == null) {
                return birthdayPage(r, "accessToken");
            }
            String birthday = birthday(r);
            Store.User u = s.newUser("line-" + Integer.toHexString(token.hashCode()), false);
            u.birthday = birthday;
            u.lineToken = token;
            return signIn(s, r, u);
        });
    }
}
