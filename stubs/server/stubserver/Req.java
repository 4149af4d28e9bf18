package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to the stand-in server: Host, path, action, and the parameters of the query string,
 * the form body (UTF-8) and multipart text parts in one map; multipart file parts in files.
 */
public final class Req {
    /** A multipart file part. */
    public static final class Upload {
        public final String filename, type;
        public final byte[] data;

        Upload(String filename, String type, byte[] data) {
            this.filename = filename;
            this.type = type;
            this.data = data;
        }
    }

    public final String method, host, path, action;
    public final Map<String, String> params = new HashMap<String, String>();
    public final Map<String, Upload> files = new HashMap<String, Upload>();

    Req(HttpExchange ex) throws Exception {
        method = ex.getRequestMethod();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
        path = ex.getRequestURI().getPath();
        form(ex.getRequestURI().getRawQuery());
        InputStream in = ex.getRequestBody();
        byte[] body = in.readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8));
        }
        String last = path.substring(path.lastIndexOf('/') + 1);
        String a = last.equals("bbs.do") ? get("module") : last.endsWith("_api") ? get("c_service") : null;
        action = a == null || a.isEmpty() ? last : a;
    }

    private void form(String s) throws Exception {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            params.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /** Splits the body on the boundary; ISO-8859-1 keeps string indexes equal to byte indexes. */
    private void multipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("(\r\n)?--" + java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            byte[] data = part.substring(end + 4).getBytes(StandardCharsets.ISO_8859_1);
            String name = field(head, "name");
            String filename = field(head, "filename");
            if (filename != null) {
                String type = head.replaceFirst("(?is).*content-type:\\s*([^\r\n]+).*", "$1");
                files.put(name, new Upload(filename, type.equals(head) ? null : type, data));
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    private static String field(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** The parameter, or null. */
    public String get(String name) {
        return params.get(name);
    }

    /** The parameter, or def when it is absent or empty. */
    public String get(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int getInt(String name, int def) {
        try {
            return Integer.parseInt(get(name, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The logged-in user named by the uid and token parameters, or null. */
    public Users.User user() {
        return Users.get(get("uid"), get("token"));
    }
}
