/*
 * Sends each account call as a blocking form POST to HOST_USER plus an endpoint name, through one
 * BaseRequest, and returns the raw reply text for callers to parse. Most methods go through post,
 * which turns alternating key and value arguments into ordered pairs. getMapRequest takes a
 * prepared map, and getChangeAvatar uses the multipart upload instead. Exceptions from the
 * transport propagate unchanged.
 */
package com.brimemex.base.user.network;

import com.brimemex.base.network.httpclient.BaseRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 账号相关请求，每个方法返回服务器的原始回复
 */
public class UserInfoRequest {
    /** 与 ArticleDownloader.HOST_USER 相同 */
    private static final String HOST_USER = "https://api.example/ldxy/user_api/";

    /**
     * BaseRequest has no fields, so one instance serves every call.
     */
    private BaseRequest baseRequest = new BaseRequest();

    /** 以表单 POST 到 HOST_USER + path，keyValues 为键、值交替 */
    private String post(String path, String... keyValues) throws HttpException, IOException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // keyValues must have an even length; with an odd count, the last key reads past the end
        // and throws ArrayIndexOutOfBoundsException. For example, the arguments a, 1, b, 2 give
        // the pairs a=1 and b=2, in that order.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
        }
        return baseRequest.postRequest(params, HOST_USER + path);
    }

    /** loginType: 1-用户名, 2-手机, 3-邮箱 */
    public String getLoginRequest(String username, String password, String loginType) throws HttpException, IOException {
        // The form key is login_type while the Java name is loginType. Other methods rename their
        // parameters the same way, for example idCode is sent as code.
        return post("login", "username", username, "password", password, "login_type", loginType);
    }

    public String getCheckNameRequest(String username, String timestamp) throws HttpException, IOException {
        return post("check_name", "username", username, "timestamp", timestamp);
    }

    /** type: 0-注册/绑定, 1-找回密码 */
    public String getIdCodeRequest(String type, String phone) throws HttpException, IOException {
        return post("id_code", "type", type, "phone", phone);
    }

    public String getRegisterRequest(String regType, String phone, String idCode, String username, String password,
            String email, String nickname) throws HttpException, IOException {
        // All seven pairs are sent for every regType.
        return post("register", "reg_type", regType, "phone", phone, "code", idCode, "username", username,
                "password", password, "email", email, "nickname", nickname);
    }

    public String getPassByMailRequest(String email, String timestamp) throws HttpException, IOException {
        return post("pass_by_mail", "email", email, "timestamp", timestamp);
    }

    public String getPassByPhoneRequest(String phone, String timestamp, String idCode) throws HttpException, IOException {
        return post("pass_by_phone", "phone", phone, "timestamp", timestamp, "code", idCode);
    }

    /** 手机验证通过后设置新密码 */
    public String getResetPassRequest(String phone, String password, String timestamp) throws HttpException, IOException {
        return post("reset_pass", "phone", phone, "password", password, "timestamp", timestamp);
    }

    public String getBindPhoneRequest(String userId, String token, String phone, String idCode) throws HttpException, IOException {
        // Uses uid as the form key, as my_kdjn and set_gender do.
        return post("bind_phone", "uid", userId, "token", token, "phone", phone, "code", idCode);
    }

    public String getThirdLoginRequest(String appName, String openId) throws HttpException, IOException {
        return post("third_login", "app", appName, "openid", openId);
    }

    /** bindType: 0-新用户, 1-已有用户 */
    public String getThirdBindRequest(String appName, String openId, String bindType, String username, String password,
            String icon, String gender) throws HttpException, IOException {
        return post("third_bind", "app", appName, "openid", openId, "bind_type", bindType, "username", username,
                "password", password, "icon", icon, "gender", gender);
    }

    public String getMyKdjnRequest(String userId, String token) throws HttpException, IOException {
        return post("my_kdjn", "uid", userId, "token", token);
    }

    public String getMapRequest(String path, Map<String, String> map) throws HttpException, IOException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The pairs follow the map's iteration order, so a HashMap gives no fixed order.
        for (Map.Entry<String, String> e : map.entrySet()) {
            params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        return baseRequest.postRequest(params, HOST_USER + path);
    }

    public String getSetGender(String userId, String gender, String token) throws HttpException, IOException {
        return post("set_gender", "uid", userId, "gender", gender, "token", token);
    }

    /** 上传头像文件 */
    public String getChangeAvatar(String userId, String token, String filePath) throws Exception {
        // The uid goes in the query string and the token in a form part. The file is always
        // labelled avatar.jpg and image/jpeg, whatever its real type.
        return baseRequest.sendDataByHttpClientPost(HOST_USER + "change_avatar?uid=" + userId, "avatar.jpg", "image/jpeg",
                token, filePath);
    }
}
