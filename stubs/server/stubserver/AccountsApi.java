package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the account service (https://api.example/ldxy/user_api/...), the SMS gateway and the
 * QQ sign-in portal (http://i.portal.example/...). Users live in {@link Users}, seeded from
 * stubs/data/accounts/users.json.
 */
public final class AccountsApi {
    private static final String API = "api.example";
    private static final String PORTAL = "i.portal.example";
    /** phone -> the last SMS code sent to it */
    private static final Map<String, String> SMS = new HashMap<String, String>();
    /** phones whose owner passed the SMS check and may set a new password */
    private static final Set<String> VERIFIED = new HashSet<String>();
    /** "app:openid" -> user */
    private static final Map<String, Users.User> THIRD = new HashMap<String, Users.User>();
    private static final Random RANDOM = new Random();

    static void routes() {
        for (JsonElement e : seed().getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Users.User u = Users.add(o.get("password").getAsString());
            u.token = o.get("token").getAsString();
            for (Map.Entry<String, JsonElement> f : o.getAsJsonObject("info").entrySet()) {
                u.info.put(f.getKey(), f.getValue().getAsString());
            }
        }
        StubServer.on(API, "login", AccountsApi::login);
        StubServer.on(API, "check_name", AccountsApi::checkName);
        StubServer.on(API, "id_code", AccountsApi::idCode);
        StubServer.on(API, "register", AccountsApi::register);
        StubServer.on(API, "pass_by_mail", AccountsApi::passByMail);
        StubServer.on(API, "pass_by_phone", AccountsApi::passByPhone);
        StubServer.on(API, "reset_pass", AccountsApi::resetPass);
        StubServer.on(API, "bind_phone", AccountsApi::bindPhone);
        StubServer.on(API, "third_login", AccountsApi::thirdLogin);
        StubServer.on(API, "third_bind", AccountsApi::thirdBind);
        StubServer.on(API, "set_gender", AccountsApi::setGender);
        StubServer.on(API, "change_avatar", AccountsApi::changeAvatar);
        StubServer.on(PORTAL, "login_qq_app", AccountsApi::qqPage);
        StubServer.on(PORTAL, "qq_submit", AccountsApi::qqSubmit);
    }

    private static JsonElement seed() {
        try {
            return Data.load("accounts/users.json");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SMS stand-in's inbox: the last code sent to phone, or null. */
    public static synchronized String sms(String phone) {
        return SMS.get(phone);
    }

    /** An empty result: the app reads Result<JsonObject>, which refuses a null result. */
    private static final Map<String, String> EMPTY = new HashMap<String, String>();

    static Reply fail(int code, String msg) {
        return Reply.envelope(code, msg, EMPTY);
    }

    /** The user as the app's UserInfo reads it. */
    static Map<String, String> json(Users.User u) {
        Map<String, String> m = new LinkedHashMap<String, String>(u.info);
        m.put("userid", u.uid);
        m.put("token", u.token);
        return m;
    }

    /** A new user with the defaults of a fresh account. */
    static Users.User newUser(String name, String password, String icon, String gender) {
        Users.User u = Users.add(password);
        u.info.put("username", name);
        u.info.put("gender", gender);
        u.info.put("icon", icon == null || icon.isEmpty() ? "http://images.example/avatar/" + u.uid + ".png" : icon);
        u.info.put("level", "1");
        u.info.put("battery", "100");
        u.info.put("current_score", "0");
        u.info.put("need_score", "100");
        u.info.put("user_group", "1");
        return u;
    }

    /** login_type 1: name, 2: phone, 3: mail. */
    static Reply login(Req r) {
        String key = "2".equals(r.get("login_type")) ? "phone" : "3".equals(r.get("login_type")) ? "email" : "username";
        Users.User u = Users.find(key, r.get("username"));
        if (u == null || !u.password.equals(r.get("password"))) {
            return fail(1001, "用户名或密码错误");
        }
        return Reply.ok("登录成功", json(u));
    }

    static Reply checkName(Req r) {
        Users.User u = Users.find("username", r.get("username"));
        if (u == null) {
            return fail(1004, "用户不存在");
        }
        Map<String, String> info = new LinkedHashMap<String, String>();
        for (String k : new String[]{"username", "email", "phone"}) {
            info.put(k, u.info.get(k));
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("info", info);
        return Reply.ok(result);
    }

    /** type 0: a free phone (register, bind), 1: a user's phone (retrieve). The code comes back. */
    static synchronized Reply idCode(Req r) {
        String phone = r.get("phone", "");
        boolean taken = Users.find("phone", phone) != null;
        if (!phone.matches("1\\d{10}")) {
            return fail(1005, "手机号格式不正确");
        }
        if ("1".equals(r.get("type")) != taken) {
            return fail(1006, taken ? "该手机已绑定账号" : "该手机未绑定账号");
        }
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        SMS.put(phone, code);
        Map<String, String> result = new HashMap<String, String>();
        result.put("code", code);
        return Reply.ok("验证码已发送", result);
    }

    private static synchronized boolean codeOk(Req r) {
        String code = SMS.get(r.get("phone"));
        return code != null && code.equals(r.get("code"));
    }

    static synchronized Reply register(Req r) {
        if (!codeOk(r)) {
            return fail(1007, "验证码错误");
        }
        String name = r.get("username", "");
        if (name.isEmpty() || Users.find("username", name) != null) {
            return fail(1002, name.isEmpty() ? "用户名不能为空" : "用户名已存在");
        }
        Users.User u = newUser(name, r.get("password"), null, "male");
        u.info.put("phone", r.get("phone"));
        SMS.remove(r.get("phone"));
        return Reply.ok("注册成功", json(u));
    }

    static Reply passByMail(Req r) {
        if (Users.find("email", r.get("email")) == null) {
            return fail(1004, "该邮箱未绑定账号");
        }
        return Reply.ok("邮件已发送", EMPTY);
    }

    static synchronized Reply passByPhone(Req r) {
        if (!codeOk(r)) {
            return fail(1007, "验证码错误");
        }
        SMS.remove(r.get("phone"));
        VERIFIED.add(r.get("phone"));
        return Reply.ok("验证成功", EMPTY);
    }

    static synchronized Reply resetPass(Req r) {
        Users.User u = Users.find("phone", r.get("phone"));
        if (u == null || !VERIFIED.remove(r.get("phone"))) {
            return fail(1008, "请先验证手机");
        }
        u.password = r.get("password");
        return Reply.ok("密码已重置", EMPTY);
    }

    static synchronized Reply bindPhone(Req r) {
        Users.User u = r.user();
        if (u == null) {
            return fail(3000, "请重新登录");
        }
        if (!codeOk(r)) {
            return fail(1007, "验证码错误");
        }
        u.info.put("phone", r.get("phone"));
        SMS.remove(r.get("phone"));
        return Reply.ok("绑定成功", json(u));
    }

    static synchronized Reply thirdLogin(Req r) {
        Users.User u = THIRD.get(r.get("app") + ":" + r.get("openid"));
        return u == null ? fail(2015, "请完善账号信息") : Reply.ok("登录成功", json(u));
    }

    /** bind_type 0: a new user, 1: an existing one (name and password). */
    static synchronized Reply thirdBind(Req r) {
        String name = r.get("username", "");
        Users.User u = Users.find("username", name);
        if ("1".equals(r.get("bind_type"))) {
            if (u == null || !u.password.equals(r.get("password"))) {
                return fail(1001, "用户名或密码错误");
            }
        } else if (u != null) {
            return fail(1002, "用户名已存在");
        } else {
            u = newUser(name, r.get("password"), r.get("icon"), r.get("gender"));
        }
        THIRD.put(r.get("app") + ":" + r.get("openid"), u);
        return Reply.ok("绑定成功", json(u));
    }

    static Reply setGender(Req r) {
        Users.User u = r.user();
        if (u == null) {
            return fail(3000, "请重新登录");
        }
        u.info.put("gender", r.get("gender"));
        return Reply.ok("修改成功", r.get("gender"));
    }

    /** The icon gets a new version each upload; the image host draws it. */
    static Reply changeAvatar(Req r) {
        Users.User u = r.user();
        Req.Upload file = r.files.get("file");
        if (u == null || file == null || file.data.length == 0) {
            return fail(u == null ? 3000 : 1009, u == null ? "请重新登录" : "没有图片");
        }
        String icon = "http://images.example/avatar/" + u.uid + ".png?v=" + System.currentTimeMillis();
        u.info.put("icon", icon);
        Images.keep(icon, file);
        Map<String, String> result = new HashMap<String, String>();
        result.put("icon", icon);
        return Reply.ok("修改成功", result);
    }

    /** The sign-in page: a plain form standing in for QQ's. */
    static Reply qqPage(Req r) {
        return Reply.html("<html><body><form action=\"/third_conn/qq_submit\" method=\"get\">"
                + "QQ号 <input name=\"openid\"><br>昵称 <input name=\"nickname\"><br>"
                + "<input type=\"submit\" value=\"登录\"></form></body></html>");
    }

    /** Redirects (meta refresh) to the qq_bind callback: the bound user, or code 2015 with the QQ profile. */
    static synchronized Reply qqSubmit(Req r) throws Exception {
        String openid = "qq_" + r.get("openid", "");
        Users.User u = THIRD.get("qq:" + openid);
        Map<String, String> q = new LinkedHashMap<String, String>();
        q.put("code", u == null ? "2015" : "0");
        if (u != null) {
            q.put("token", u.token);
        }
        q.put("openid", openid);
        q.put("msg", u == null ? "请完善账号信息" : "登录成功");
        if (u == null) {
            q.put("username", r.get("nickname", openid));
            q.put("gender", "male");
            q.put("icon", "http://images.example/avatar/" + openid + ".png");
        } else {
            for (String k : new String[]{"username", "gender", "icon"}) {
                q.put(k, u.info.get(k));
            }
            q.put("userid", u.uid);
            for (String k : new String[]{"level", "battery", "current_score", "need_score", "user_group"}) {
                q.put(k, u.info.get(k));
            }
        }
        StringBuilder url = new StringBuilder("http://i.portal.example/qq_bind?");
        for (Map.Entry<String, String> e : q.entrySet()) {
            url.append(url.charAt(url.length() - 1) == '?' ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        String to = url.toString().replace("&", "&amp;");
        return Reply.html("<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + to + "\"></head>"
                + "<body><a href=\"" + to + "\">继续</a></body></html>");
    }
}
