/*
 * Builds the forum's HTTP requests and returns each raw response body as a string for the caller
 * to parse. Most methods add a module name to BBS_HOST to form the URL, rebuild the shared
 * strParams list as form fields and pass both to BaseRequest.postRequest. Image upload instead
 * hands its arguments to sendDataByHttpClientPost. Network and HTTP failures are not caught here
 * and reach the caller as thrown exceptions.
 */
package com.brimemex.base.forum.network;

import android.util.Log;

import com.androidplus.util.LogUtils;
import com.brimemex.base.network.httpclient.BaseRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ForumRequest {
    /**
     * Ends in module=, so adding a name such as forum_list gives the full address for that module.
     */
    public static final String BBS_HOST = "https://bbs-api.example/bbs.do?module=";
    public static final String PLATFORM_PARAM_KEY = "sys";
    public static final String PLATFORM_PARAM_VALUE = "android";
    public static final String APP_ID_KEY = "app_id";
    public static final String APP_ID_VALUE = "YOUR_APP_ID";
    /**
     * Every form request reuses this list. Each method clears it first so that fields from the
     * previous call do not carry over, which means one instance builds only one request at a time.
     */
    private List<NameValuePair> strParams; //字符串类型参数
    private List<NameValuePair> fileParams;//图片类型参数

    /**
     * Created once for each ForumRequest and used for every request it sends.
     */
    private BaseRequest baseRequest;

    public ForumRequest() {
        strParams = new ArrayList<>();
        fileParams = new ArrayList<>();
        baseRequest = new BaseRequest();
    }

    /**
     * 获取帖子列表
     */
    public String getPostList(String fid,  String lastId) throws HttpException, IOException {
        String POSTLIST_REQUEST_URL = BBS_HOST + "forum_list";
        strParams.clear();
        strParams.add(new BasicNameValuePair("fid", fid));
        strParams.add(new BasicNameValuePair("last_id", lastId));
        // typeid is always sent as 0, and apptype always has the same fixed value, whatever the
        // caller passes.
        strParams.add(new BasicNameValuePair("typeid", "0"));
        strParams.add(new BasicNameValuePair("apptype", "kdjn"));
        strParams.add(new BasicNameValuePair(APP_ID_KEY, APP_ID_VALUE));
        String result = baseRequest.postRequest(strParams, POSTLIST_REQUEST_URL);
        // The log lines run only after the post returns, so a thrown exception skips them; the
        // full response body is logged.
        LogUtils.e("ForumRequest", "getPostList params lastId=" + lastId + " fid="+fid);
        LogUtils.e("ForumRequest", "getPostList json:" + result);
        return result;
    }

    /**
     * 获取帖子详情
     */
    public String getCommentList(String postId, String lastId, boolean isOnlyAuthor, int authorId, String uid, String token) throws HttpException, IOException {
        String POSTDETAIL_REQUEST_URL = BBS_HOST + "view_thread_flow";
        strParams.clear();
        strParams.add(new BasicNameValuePair("tid", postId));
        strParams.add(new BasicNameValuePair("last_id", lastId));
        strParams.add(new BasicNameValuePair("apptype", "kdjn"));
        strParams.add(new BasicNameValuePair("app_id", APP_ID_VALUE));
        strParams.add(new BasicNameValuePair("uid", uid));
        strParams.add(new BasicNameValuePair("token", token));
        strParams.add(new BasicNameValuePair(PLATFORM_PARAM_KEY, PLATFORM_PARAM_VALUE));
        // authorid is added only when isOnlyAuthor is true; otherwise authorId is not sent,
        // although it still appears in the debug log below.
        if (isOnlyAuthor) {
            strParams.add(new BasicNameValuePair("authorid", Integer.toString(authorId)));
        }
        String result = baseRequest.postRequest(strParams, POSTDETAIL_REQUEST_URL);
        Log.d("ForumRequest", "getCommentList params: url=" + POSTDETAIL_REQUEST_URL + " tid =" + postId +
                " last_id =" + lastId + " isOnlyAuthor=" + isOnlyAuthor + " authorId=" + authorId);
        Log.e("ForumRequest", "getCommentList result= " + result);
        return result;

    }

    /**
     * 点赞
     */
    public String likeComment(String tId, String pId, String uId, String token)throws HttpException, IOException{
        String THUMBSUP_REQUEST_URL = BBS_HOST + "thumbs_up";
        strParams.clear();
        strParams.add(new BasicNameValuePair("tid",tId));
        strParams.add(new BasicNameValuePair("pid",pId));
        strParams.add(new BasicNameValuePair("uid",uId));
        strParams.add(new BasicNameValuePair("token",token));
        strParams.add(new BasicNameValuePair("apptype", "kdjn"));
        strParams.add(new BasicNameValuePair("app_id", APP_ID_VALUE));

        LogUtils.d("ForumRequest","likeComment params: " + tId + "," + pId + "," + uId );
        // Returns the response body directly, with nothing logged afterwards.
        return baseRequest.postRequest(strParams, THUMBSUP_REQUEST_URL);
    }

    /**
     * 上传图片
     */
    public String uploadBBSPic(String name, String type, String token, String filePath) throws Exception {
        String UPLOAD_BBS_PIC_URL = BBS_HOST+"forum_upload";
        // Does not use strParams; name, type, token and filePath are passed on unchanged, and
        // because the method declares Exception, any failure from the upload reaches the caller.
        return baseRequest.sendDataByHttpClientPost(UPLOAD_BBS_PIC_URL, name, type, token, filePath);
    }
    /**
     * 发帖
     */
    public String sendPostRequest(String fid, String typeId, String postTitle, String text,String aid,String token)throws HttpException, IOException{
        String SEND_POST_REQUEST_URL = BBS_HOST + "newthread";
        strParams.clear();
        strParams.add(new BasicNameValuePair("fid",fid));
        strParams.add(new BasicNameValuePair("typeid",typeId));
        strParams.add(new BasicNameValuePair("subject",postTitle));
        strParams.add(new BasicNameValuePair("message",text));
        // aid is sent under the key attachnew exactly as given, and the field is added even when
        // aid is null.
        strParams.add(new BasicNameValuePair("attachnew", aid));
        strParams.add(new BasicNameValuePair("token",token));
        strParams.add(new BasicNameValuePair("apptype", "kdjn"));
        strParams.add(new BasicNameValuePair(APP_ID_KEY, APP_ID_VALUE));
        return baseRequest.postRequest(strParams, SEND_POST_REQUEST_URL);
    }

    /**
     * 回复帖子
     */
    public String sendReplyRequest(String tid, String postTitle, String message, String rep_pid, String attachnew, String token)throws HttpException, IOException{
        String SEND_REPLY_REQUEST_URL = BBS_HOST+"send_reply";
        strParams.clear();
        strParams.add(new BasicNameValuePair("tid",tid));
        strParams.add(new BasicNameValuePair("subject",postTitle));
        strParams.add(new BasicNameValuePair("message",message));
        // rep_pid and attachnew are always added as given; no field in this request is
        // conditional, unlike authorid in getCommentList.
        strParams.add(new BasicNameValuePair("rep_pid", rep_pid));
        strParams.add(new BasicNameValuePair("attachnew", attachnew));
        strParams.add(new BasicNameValuePair("token",token));
        strParams.add(new BasicNameValuePair("apptype", "kdjn"));
        strParams.add(new BasicNameValuePair(APP_ID_KEY, APP_ID_VALUE));
        return baseRequest.postRequest(strParams, SEND_REPLY_REQUEST_URL);
    }
}
