package stubserver;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the forum (bbs-api.example/bbs.do?module=...): threads from
 * stubs/data/forum/threads.json; new threads, replies, likes and uploads are kept in memory.
 */
final class ForumApi {
    /** Posts a list page, floors a thread page. */
    static final int PAGE = 5;

    static final class Post {
        String pid, author, avatar, grouptitle, message;
        int authorid, likes;
        long dateline;
        List<Attach> attachments = new ArrayList<Attach>();
        Set<String> likers = new HashSet<String>();
    }

    static final class Attach {
        int aid, isimage;
        String url, filename;
    }

    static final class Topic {
        String tid, fid, subject;
        boolean top;
        List<Post> posts;
    }

    private static List<Topic> topics;
    private static final Map<String, Attach> UPLOADS = new HashMap<String, Attach>();
    private static int nextId = 9001;

    static void routes() {
        StubServer.on("bbs-api.example", "forum_list", ForumApi::list);
        StubServer.on("bbs-api.example", "view_thread_flow", ForumApi::thread);
        StubServer.on("bbs-api.example", "thumbs_up", ForumApi::like);
        StubServer.on("bbs-api.example", "forum_upload", ForumApi::upload);
        StubServer.on("bbs-api.example", "newthread", ForumApi::newThread);
        StubServer.on("bbs-api.example", "send_reply", ForumApi::reply);
    }

    private static List<Topic> topics() throws Exception {
        if (topics == null) {
            topics = Data.load("forum/threads.json", new TypeToken<List<Topic>>() {
            }.getType());
        }
        return topics;
    }

    private static Topic topic(String tid) throws Exception {
        for (Topic t : topics()) {
            if (t.tid.equals(tid)) {
                return t;
            }
        }
        return null;
    }

    /** Top posts, then the common posts of fid by last reply, newest first, paged by offset. */
    static synchronized Reply list(Req r) throws Exception {
        List<Map<String, Object>> top = new ArrayList<Map<String, Object>>();
        List<Topic> common = new ArrayList<Topic>();
        for (Topic t : topics()) {
            if (t.fid.equals(r.get("fid"))) {
                if (t.top) {
                    top.add(row(t));
                } else {
                    common.add(t);
                }
            }
        }
        common.sort((a, b) -> Long.compare(last(b).dateline, last(a).dateline));
        Data.Page<Topic> page = Data.page(common, r.get("last_id", ""), PAGE);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Topic t : page.items) {
            rows.add(row(t));
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("toplist", top);
        m.put("postlist", rows);
        m.put("total_page", (common.size() + PAGE - 1) / PAGE);
        m.put("last_id", page.more ? page.next : "");
        return Reply.ok(m);
    }

    private static Post last(Topic t) {
        return t.posts.get(t.posts.size() - 1);
    }

    private static Map<String, Object> row(Topic t) {
        Post first = t.posts.get(0);
        String text = text(first.message);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("post_id", t.tid);
        m.put("post_title", t.subject);
        m.put("post_author", first.author);
        m.put("post_reply", String.valueOf(t.posts.size() - 1));
        m.put("post_like", String.valueOf(first.likes));
        m.put("post_summary", text.length() > 40 ? text.substring(0, 40) : text);
        m.put("post_lastpost", last(t).dateline);
        m.put("post_authoravatar", first.avatar);
        return m;
    }

    /** The floors of tid, the starter first, of one author when authorid is given. */
    static synchronized Reply thread(Req r) throws Exception {
        Topic t = topic(r.get("tid"));
        if (t == null) {
            return Reply.error(1, "帖子不存在");
        }
        List<Map<String, Object>> floors = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < t.posts.size(); i++) {
            Post p = t.posts.get(i);
            if (!r.has("authorid") || r.get("authorid").equals(String.valueOf(p.authorid))) {
                floors.add(floor(p, i + 1));
            }
        }
        Data.Page<Map<String, Object>> page = Data.page(floors, r.get("last_id", ""), PAGE);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("subject", t.subject);
        m.put("last_id", page.more ? page.next : "");
        m.put("replies", String.valueOf(t.posts.size() - 1));
        m.put("postlist", page.items);
        return Reply.ok(m);
    }

    private static Map<String, Object> floor(Post p, int number) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("pid", p.pid);
        m.put("author", p.author);
        m.put("authorid", p.authorid);
        m.put("avatar", p.avatar);
        m.put("grouptitle", p.grouptitle);
        m.put("message", p.message);
        m.put("dateline", p.dateline);
        m.put("number", String.valueOf(number));
        m.put("likenum", String.valueOf(p.likes));
        m.put("attachments", p.attachments);
        return m;
    }

    /** One like a user a floor. */
    static synchronized Reply like(Req r) throws Exception {
        Users.User u = r.user();
        if (u == null) {
            return Reply.error(3000, "请先登录");
        }
        Topic t = topic(r.get("tid"));
        int i = t == null ? -1 : floorOf(t, r.get("pid"));
        if (i < 0) {
            return Reply.error(1, "帖子不存在");
        }
        Post p = t.posts.get(i);
        if (!p.likers.add(u.uid)) {
            return Reply.error(2, "您已经赞过了");
        }
        p.likes++;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("likenum", String.valueOf(p.likes));
        return Reply.ok("点赞成功", m);
    }

    /** The index of floor pid in t, or -1. */
    private static int floorOf(Topic t, String pid) {
        for (int i = 0; i < t.posts.size(); i++) {
            if (t.posts.get(i).pid.equals(pid)) {
                return i;
            }
        }
        return -1;
    }

    /** Keeps an uploaded file as an attachment and answers its aid. */
    static synchronized Reply upload(Req r) {
        if (Users.byToken(r.get("token")) == null) {
            return Reply.error(3000, "请先登录");
        }
        if (r.files.isEmpty()) {
            return Reply.error(1, "没有上传文件");
        }
        Req.Upload f = r.files.values().iterator().next();
        Attach a = new Attach();
        a.aid = nextId++;
        a.isimage = f.type != null && f.type.startsWith("image/") ? 1 : 0;
        a.url = "http://images.example/forum/attach_" + a.aid;
        a.filename = f.filename;
        UPLOADS.put(String.valueOf(a.aid), a);
        Images.keep(a.url, f);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("aid", String.valueOf(a.aid));
        return Reply.ok(m);
    }

    static synchronized Reply newThread(Req r) throws Exception {
        Users.User u = Users.byToken(r.get("token"));
        if (u == null) {
            return Reply.error(3000, "请先登录");
        }
        if (r.get("subject", "").trim().isEmpty() || r.get("message", "").trim().isEmpty()) {
            return Reply.error(1, "标题和内容不能为空");
        }
        Topic t = new Topic();
        t.tid = String.valueOf(nextId++);
        t.fid = r.get("fid", "");
        t.subject = r.get("subject");
        t.posts = new ArrayList<Post>();
        topics().add(t);
        return Reply.ok("发帖成功", added(t, post(u, html(r.get("message")), r.get("attachnew", ""))));
    }

    /** A reply to the thread, or to the floor rep_pid, which it quotes. */
    static synchronized Reply reply(Req r) throws Exception {
        Users.User u = Users.byToken(r.get("token"));
        if (u == null) {
            return Reply.error(3000, "请先登录");
        }
        Topic t = topic(r.get("tid"));
        if (t == null) {
            return Reply.error(1, "帖子不存在");
        }
        if (r.get("message", "").trim().isEmpty()) {
            return Reply.error(1, "回复内容不能为空");
        }
        String quote = "";
        int i = floorOf(t, r.get("rep_pid"));
        if (i >= 0) {
            Post p = t.posts.get(i);
            String text = text(p.message);
            quote = "<blockquote>回复 " + (i + 1) + "楼 " + p.author + "：" + (text.length() > 30 ? text.substring(0, 30) + "..." : text) + "</blockquote>";
        }
        return Reply.ok("回复成功", added(t, post(u, quote + html(r.get("message")), r.get("attachnew", ""))));
    }

    private static Post post(Users.User u, String message, String aids) {
        Post p = new Post();
        p.pid = String.valueOf(nextId++);
        p.authorid = Integer.parseInt(u.uid);
        p.author = u.info.getOrDefault("username", u.uid);
        p.avatar = u.info.getOrDefault("icon", "http://images.example/forum/avatar_" + u.uid + ".png");
        p.grouptitle = "新手";
        p.message = message;
        p.dateline = System.currentTimeMillis() / 1000;
        for (String aid : aids.split(",")) {
            if (UPLOADS.containsKey(aid)) {
                p.attachments.add(UPLOADS.get(aid));
            }
        }
        return p;
    }

    /** Adds p to t; the reply's floor number counts the replies, the starter being 0. */
    private static Map<String, Object> added(Topic t, Post p) {
        t.posts.add(p);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("tid", t.tid);
        m.put("pid", p.pid);
        m.put("threadreplies", String.valueOf(t.posts.size() - 1));
        m.put("postlist", floor(p, t.posts.size() - 1));
        return m;
    }

    /** A message as plain text: no tags, no attachment marks. */
    private static String text(String html) {
        return html.replaceAll("<[^>]*>|\\[attach\\]\\d+\\[/attach\\]", "");
    }

    /** The user's text as HTML: escaped, line breaks kept, emotion codes as smiley images. */
    private static String html(String text) {
        return text.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\n", "<br />")
                .replaceAll(":gutian_(\\d+):", "<img src=\"http://images.example/static/image/smiley/gutian_$1.png\" />");
    }
}
