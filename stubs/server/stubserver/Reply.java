package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A reply of the stand-in server. JSON replies (the envelope {"code","msg","result"} and raw JSON)
 * are deflated by StubServer when the request asks for it; other replies go as they are.
 */
public final class Reply {
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final int status;
    final String type;
    final byte[] body;
    final boolean json;

    private Reply(int status, String type, byte[] body, boolean json) {
        this.status = status;
        this.type = type;
        this.body = body;
        this.json = json;
    }

    public static Reply of(int status, String type, byte[] body) {
        return new Reply(status, type, body, false);
    }

    public static Reply html(String html) {
        return of(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Any object as JSON, without the envelope. */
    public static Reply json(Object o) {
        return new Reply(200, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8), true);
    }

    /** {"code":code,"msg":msg,"result":result}. */
    public static Reply envelope(int code, String msg, Object result) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("result", result);
        return json(m);
    }

    public static Reply ok(Object result) {
        return envelope(0, "成功", result);
    }

    public static Reply ok(String msg, Object result) {
        return envelope(0, msg, result);
    }

    /** A failure the app shows by msg; result is null. */
    public static Reply error(int code, String msg) {
        return envelope(code, msg, null);
    }

    /** The article-service layout: result = {"down_offset":..., "content":...}. */
    public static Reply article(String downOffset, Object content) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("down_offset", downOffset);
        m.put("content", content);
        return ok(m);
    }
}
