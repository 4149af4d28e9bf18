package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the article service (api.example cms_api and user_api) and the article pages
 * (news.example), from stubs/data/articles (comments.json oldest first). Comments posted and each
 * user's favourites are kept in memory; a reply reaches its addressee's messages (PersonApi).
 */
final class ArticleApi {
    private static final int NEED_LOGIN = 100000;
    private static final int BAD_PARAM = 100001;
    private static final List<JsonObject> POSTED = new ArrayList<JsonObject>();
    private static final Map<String, LinkedHashSet<String>> FAVOURITES = new HashMap<String, LinkedHashSet<String>>();

    static void routes() {
        StubServer.on("api.example", "article_categories", r -> Reply.article("", Data.load("articles/categories.json")));
        StubServer.on("api.example", "article_list", ArticleApi::list);
        StubServer.on("api.example", "comment_list", ArticleApi::commentList);
        StubServer.on("api.example", "article_collect_status", ArticleApi::collectStatus);
        StubServer.on("api.example", "article_favorite", ArticleApi::favorite);
        StubServer.on("api.example", "favorite_article_list", ArticleApi::favoriteList);
        StubServer.on("api.example", "commit_comment", ArticleApi::commitComment);
        StubServer.on("news.example", "*", ArticleApi::page);
    }

    private static List<JsonObject> articles() throws Exception {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement e : Data.load("articles/articles.json").getAsJsonArray()) {
            all.add(e.getAsJsonObject());
        }
        return all;
    }

    private static JsonObject article(String id) throws Exception {
        for (JsonObject a : articles()) {
            if (a.get("article_id").getAsString().equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** The article's comments, seeded and posted, newest first. */
    private static List<JsonObject> comments(String id) throws Exception {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : Data.load("articles/comments.json").getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        list.addAll(POSTED);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : list) {
            if (c.get("article_id").getAsString().equals(id)) {
                out.add(c);
            }
        }
        Collections.reverse(out);
        return out;
    }

    private static LinkedHashSet<String> favourites(Users.User u) {
        if (u == null) {
            return new LinkedHashSet<String>();
        }
        LinkedHashSet<String> set = FAVOURITES.get(u.uid);
        if (set == null) {
            FAVOURITES.put(u.uid, set = new LinkedHashSet<String>());
        }
        return set;
    }

    /** An article as the lists give it: without its page body, with comment count and the caller's favourite flag. */
    private static JsonObject model(JsonObject a, Users.User u) throws Exception {
        JsonObject m = a.deepCopy();
        m.remove("body");
        String id = a.get("article_id").getAsString();
        m.addProperty("comment_count", comments(id).size());
        m.addProperty("is_favo", favourites(u).contains(id) ? 1 : 0);
        return m;
    }

    private static Reply paged(List<JsonObject> all, Req r) {
        Data.Page<JsonObject> p = Data.page(all, r.get("down_offset"), r.getInt("limit", 10));
        return Reply.article(p.next, p.items);
    }

    static synchronized Reply list(Req r) throws Exception {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject a : articles()) {
            if (a.get("article_category_id").getAsString().equals(r.get("article_category_id"))) {
                out.add(model(a, r.user()));
            }
        }
        return paged(out, r);
    }

    static synchronized Reply commentList(Req r) throws Exception {
        return paged(comments(r.get("article_id", "")), r);
    }

    static synchronized Reply collectStatus(Req r) throws Exception {
        if (r.user() == null) {
            return Reply.error(NEED_LOGIN, "请先登录");
        }
        JsonObject s = new JsonObject();
        s.addProperty("status", favourites(r.user()).contains(r.get("article_id", "")));
        return Reply.article("", s);
    }

    /** favorite 0 collects, 1 cancels. */
    static synchronized Reply favorite(Req r) throws Exception {
        String id = r.get("article_id", "");
        if (r.user() == null) {
            return Reply.error(NEED_LOGIN, "请先登录");
        }
        if (article(id) == null) {
            return Reply.error(BAD_PARAM, "文章不存在");
        }
        if ("0".equals(r.get("favorite"))) {
            favourites(r.user()).add(id);
        } else {
            favourites(r.user()).remove(id);
        }
        return Reply.article("", null);
    }

    static synchronized Reply favoriteList(Req r) throws Exception {
        if (r.user() == null) {
            return Reply.error(NEED_LOGIN, "请先登录");
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String id : favourites(r.user())) {
            out.add(0, model(article(id), r.user()));
        }
        return paged(out, r);
    }

    /** A comment, or a reply whose content starts "@nickname:"; the text is 1 to 200 characters. */
    static synchronized Reply commitComment(Req r) throws Exception {
        Users.User u = r.user();
        String content = r.get("reply_content", "");
        String text = r.get("reply_user_id", "").isEmpty() ? content : content.replaceFirst("^@[^:]*:", "");
        if (u == null) {
            return Reply.error(NEED_LOGIN, "请先登录");
        }
        JsonObject a = article(r.get("article_id", ""));
        if (text.trim().isEmpty() || text.length() > 200 || a == null) {
            return Reply.error(BAD_PARAM, "评论内容须为1到200字");
        }
        JsonObject c = new JsonObject();
        c.addProperty("comment_id", "p" + (POSTED.size() + 1));
        c.addProperty("article_id", r.get("article_id"));
        c.addProperty("user_id", u.uid);
        c.addProperty("user_nickname", r.get("nickname", u.info.get("username")));
        c.addProperty("post_time", System.currentTimeMillis() / 1000);
        c.addProperty("content", content);
        c.addProperty("user_pic", u.info.get("icon"));
        POSTED.add(c);
        if (!r.get("reply_user_id", "").isEmpty()) {
            PersonApi.replied(r.get("reply_user_id"), c, model(a, null));
        }
        JsonObject result = new JsonObject();
        result.addProperty("ticket_count", "0");
        return Reply.ok("评论成功", result);
    }

    /** An article's page, /ldxy/article/<id>.html. */
    static Reply page(Req r) throws Exception {
        JsonObject a = article(r.path.replaceFirst(".*/(\\w+)\\.html$", "$1"));
        if (a == null) {
            return Reply.of(404, "text/plain; charset=UTF-8", new byte[0]);
        }
        String title = a.get("title").getAsString();
        return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + a.get("body").getAsString() + "</body></html>");
    }
}
