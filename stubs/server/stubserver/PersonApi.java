package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the helper service (messages, feedback) and the update host (the manifest
 * stubs/data/person/phoneversion.json and the package it names). A user's messages are the notices
 * of stubs/data/person/messages.json plus the replies to the user's article comments; each is
 * delivered once. Feedback is kept in memory.
 */
final class PersonApi {
    private static final String HELPER = "helper-api.example";
    private static final Map<String, List<JsonObject>> REPLIES = new HashMap<String, List<JsonObject>>();
    private static final Map<String, Set<String>> DELIVERED = new HashMap<String, Set<String>>();
    private static final List<Map<String, String>> FEEDBACK = new ArrayList<Map<String, String>>();

    static void routes() {
        StubServer.on(HELPER, "new_msg_list", PersonApi::messages);
        StubServer.on(HELPER, "reportfeedback", PersonApi::feedback);
        StubServer.on("update.example", "*", PersonApi::update);
    }

    /** A reply to uid's comment on an article (ArticleApi): a type-2 message to uid. */
    static synchronized void replied(String uid, JsonObject comment, JsonObject article) {
        JsonObject m = new JsonObject();
        m.addProperty("msg_id", "r" + comment.get("comment_id").getAsString());
        m.addProperty("type", 2);
        for (String k : new String[]{"user_id", "user_nickname", "content"}) {
            m.add(k, comment.get(k));
        }
        m.add("pic_url", comment.get("user_pic"));
        m.add("time", comment.get("post_time"));
        m.add("news_id", article.get("article_id"));
        m.add("news_title", article.get("title"));
        m.add("news_url", article.get("url"));
        m.add("comment_count", article.get("comment_count"));
        if (!REPLIES.containsKey(uid)) {
            REPLIES.put(uid, new ArrayList<JsonObject>());
        }
        REPLIES.get(uid).add(m);
    }

    static synchronized Reply messages(Req r) throws Exception {
        Users.User u = r.user();
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (u != null) {
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonElement e : Data.load("person/messages.json").getAsJsonArray()) {
                all.add(e.getAsJsonObject());
            }
            if (REPLIES.containsKey(u.uid)) {
                all.addAll(REPLIES.get(u.uid));
            }
            if (!DELIVERED.containsKey(u.uid)) {
                DELIVERED.put(u.uid, new HashSet<String>());
            }
            for (JsonObject m : all) {
                if (DELIVERED.get(u.uid).add(m.get("msg_id").getAsString())) {
                    out.add(m);
                }
            }
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("content", out);
        return u == null ? Reply.envelope(3000, "请先登录", result) : Reply.ok(result);
    }

    /** address = the contact (QQ number), reportfeedback = the text; both needed. */
    static synchronized Reply feedback(Req r) {
        if (r.get("address", "").trim().isEmpty() || r.get("reportfeedback", "").trim().isEmpty()) {
            return Reply.error(1, "请填写联系方式和意见");
        }
        Map<String, String> f = new HashMap<String, String>();
        f.put("address", r.get("address"));
        f.put("text", r.get("reportfeedback"));
        f.put("uid", r.get("uid"));
        FEEDBACK.add(f);
        return Reply.ok("反馈成功", null);
    }

    /** The manifest (any sdk/version), or the package it names: size bytes. */
    static Reply update(Req r) throws Exception {
        JsonObject manifest = Data.load("person/phoneversion.json").getAsJsonObject();
        if (r.path.endsWith("/phoneversion.json")) {
            return Reply.json(manifest);
        }
        if (r.path.equals(new URL(manifest.get("url").getAsString()).getPath())) {
            return Reply.of(200, "application/vnd.android.package-archive", new byte[manifest.get("size").getAsInt()]);
        }
        return Reply.of(404, "text/plain; charset=UTF-8", new byte[0]);
    }
}
