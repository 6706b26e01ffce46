package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the stand-in server: method, path (slashes collapsed), the parameters from the
 * query and from a form or multipart body (repeated names kept in order), uploaded files, and the
 * user that its X-WSSE header names (null when the endpoint needs none).
 */
final class Req {
    final String method;
    final String path;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final Map<String, String> pathVars = new LinkedHashMap<>();
    final String baseUrl;
    final HttpExchange exchange;
    Store.User viewer;

    Req(HttpExchange ex) throws IOException {
        this.exchange = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        java.net.URI uri = ex.getRequestURI();
        // The app's OkHttp client sends some paths with a leading "//", which URI takes as an authority.
        String raw = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "")
                + (uri.getRawPath() == null ? "/" : uri.getRawPath());
        raw = raw.replaceAll("/+", "/");
        this.path = raw.length() > 1 && raw.endsWith("/") ? raw.substring(0, raw.length() - 1) : raw;
        String host = ex.getRequestHeaders().getFirst("Host");
        this.baseUrl = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null) {
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/")) {
                int b = type.indexOf("boundary=");
                if (b >= 0) {
                    parseMultipart(body, type.substring(b + 9).replace("\"", "").split(";")[0].trim());
                }
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body; parts with a filename (or binary content type) are files. */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2);
            byte[] content = java.util.Arrays.copyOfRange(body, contentStart, contentEnd);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            boolean binary = headers.toLowerCase().contains("content-type: application/octet-stream")
                    || headers.toLowerCase().contains("content-type: image/");
            if (name != null) {
                if (fileName != null || binary) {
                    files.put(name, content);
                } else {
                    add(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    boolean has(String name) {
        String v = str(name);
        return v != null && !v.isEmpty();
    }

    /** The last value sent under the name (or name[]), a path variable, or null. */
    String str(String name) {
        if (pathVars.containsKey(name)) {
            return pathVars.get(name);
        }
        List<String> v = params.get(name);
        if (v == null) {
            v = params.get(name + "[]");
        }
        return v == null || v.isEmpty() ? null : v.get(v.size() - 1);
    }

    String str(String name, String def) {
        String v = str(name);
        return v == null ? def : v;
    }

    List<String> list(String name) {
        List<String> v = params.get(name + "[]");
        if (v == null) {
            v = params.get(name);
        }
        return v == null ? new ArrayList<>() : v;
    }

    long num(String name, long def) {
        String v = str(name);
        if (v == null || v.trim().isEmpty()) {
            return def;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new HttpError(400, "bad number: " + name);
        }
    }

    int i(String name, int def) {
        return (int) num(name, def);
    }

    /** A required number; 400 when it is missing. */
    long need(String name) {
        if (!has(name)) {
            throw new HttpError(400, name + " is required");
        }
        return num(name, 0);
    }

    /** "1", "on" and "true" are set; anything else is not. */
    Boolean bool(String name) {
        String v = str(name);
        if (v == null || v.isEmpty()) {
            return null;
        }
        return v.equals("1") || v.equalsIgnoreCase("on") || v.equalsIgnoreCase("true");
    }

    Store.User me() {
        if (viewer == null) {
            throw new HttpError(401, "authorization required");
        }
        return viewer;
    }
}
