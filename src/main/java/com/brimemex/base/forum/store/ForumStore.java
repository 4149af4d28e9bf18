/*
 * Wraps each forum call in a SimpleRequsetHelper whose getFromRequest issues the ForumRequest and
 * whose getData parses the reply by a TypeToken. The parsed Result then goes through check, so
 * callers always get a non-null Result whose result is non-null whenever code is 0. getCommentList
 * also reads the login state first and post-processes the list with CommentMessageGenerator.
 * uploadImage differs: it skips check, parses with JsonHelper directly, and reports failure as
 * null or as a thrown exception.
 */
package com.brimemex.base.forum.store;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.brimemex.base.R;
import com.brimemex.base.forum.CommentMessageGenerator;
import com.brimemex.base.forum.bean.PostDetail;
import com.brimemex.base.forum.bean.PostList;
import com.brimemex.base.forum.bean.ReplyDetail;
import com.brimemex.base.forum.bean.UploadImageBean;
import com.brimemex.base.forum.network.ForumRequest;
import com.brimemex.base.network.Result;
import com.brimemex.base.network.httpclient.JsonHelper;
import com.brimemex.base.user.UserManager;
import com.brimemex.base.user.info.UserInfo;
import com.brimemex.base.util.SimpleRequsetHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import org.apache.http.HttpException;

/**
 * 论坛数据：出错时返回带错误码的Result，从不返回null；code为0时getResult()不为null
 */
public class ForumStore {
    /**
     * Used by the request helpers, by UserManager and for the no-result message text.
     */
    private Context mContext;

    public ForumStore(Context context) {
        mContext = context;
    }

    public Result<PostList> getPostList(final String fid, final String lastId) {
        // The anonymous helper runs the request inside getData, and the parameters are final
        // because the anonymous class captures them.
        return check(new SimpleRequsetHelper(mContext) {
            @Override
            protected String getFromRequest() throws HttpException, IOException {
                return new ForumRequest().getPostList(fid, lastId);
            }
        }.getData(new TypeToken<Result<PostList>>() {
        }));
    }

    public Result<PostDetail> getCommentList(final String tid, final String lastId,
                                             final boolean isOnlyAuthor, final int authorId) {
        // A guest gets empty strings for uid and token rather than null, so the request always
        // receives both values.
        UserManager userManager = UserManager.getInstance(mContext);
        UserInfo user = userManager.isLogined() ? userManager.getUser() : null;
        final String uid = user == null ? "" : user.getUserId();
        final String token = user == null ? "" : user.getToken();
        Result<PostDetail> result = check(new SimpleRequsetHelper(mContext) {
            @Override
            protected String getFromRequest() throws HttpException, IOException {
                return new ForumRequest().getCommentList(tid, lastId, isOnlyAuthor, authorId, uid, token);
            }
        }.getData(new TypeToken<Result<PostDetail>>() {
        }));
        // Runs after check, so it always receives a non-null Result, including the replacement
        // no-result error.
        CommentMessageGenerator.appendAttachToMessage(result);
        return result;
    }

    public Result<Object> likeComment(final String tid, final String pid, final String uid,
                                      final String token) {
        return check(new SimpleRequsetHelper(mContext) {
            @Override
            protected String getFromRequest() throws HttpException, IOException {
                return new ForumRequest().likeComment(tid, pid, uid, token);
            }
        }.getData(new TypeToken<Result<Object>>() {
        }));
    }

    /**
     * 上传图片，返回附件id，失败时返回null
     */
    public String uploadImage(String token, String filePath) throws Exception {
        // Only the bare file name is sent as the part's filename. The content type is guessed from
        // its extension: photo.png gives image/png, and an unknown extension gives null.
        String name = new File(filePath).getName();
        String json = new ForumRequest().uploadBBSPic(name, URLConnection.guessContentTypeFromName(name),
                token, filePath);
        Result<UploadImageBean> result = JsonHelper.getResult(json, new TypeToken<Result<UploadImageBean>>() {
        });
        // A null parse, a nonzero code and a missing result all map to null. Network and I/O
        // errors propagate as exceptions instead, and a malformed reply throws from Gson.
        return result != null && result.getCode() == 0 && result.getResult() != null
                ? result.getResult().aid : null;
    }

    public Result<ReplyDetail> sendPost(final String fid, final String typeId, final String subject,
                                        final String message, final String attachAids, final String token) {
        return check(new SimpleRequsetHelper(mContext) {
            @Override
            protected String getFromRequest() throws HttpException, IOException {
                return new ForumRequest().sendPostRequest(fid, typeId, subject, message, attachAids, token);
            }
        }.getData(new TypeToken<Result<ReplyDetail>>() {
        }));
    }

    public Result<ReplyDetail> sendReply(final String tid, final String subject, final String message,
                                         final String repPid, final String attachAids, final String token) {
        return check(new SimpleRequsetHelper(mContext) {
            @Override
            protected String getFromRequest() throws HttpException, IOException {
                return new ForumRequest().sendReplyRequest(tid, subject, message, repPid, attachAids, token);
            }
        }.getData(new TypeToken<Result<ReplyDetail>>() {
        }));
    }

    /**
     * 空回复或成功却无数据时，改为“无结果”错误
     */
    private <T> Result<T> check(Result<T> result) {
        // For example, a reply holding only code 0 parses with a null result and is replaced. A
        // reply with code 5 and no result is returned unchanged, because only code 0 requires
        // data.
        if (result == null || result.getCode() == 0 && result.getResult() == null) {
            result = new Result<T>();
            result.setCode(Result.ERROR_NO_RESULT);
            // This is the same tip that Result.getErrorTips gives for ERROR_NO_RESULT.
            result.setMsg(mContext.getString(R.string.no_result_retry_tips));
        }
        return result;
    }
}
