/*
 * Gson model of a collected article. article_id and post_time map to camel-case fields, and the
 * other keys match field names. There are no setters, so values come only from parsing.
 */
package com.brimemex.pockethelper.person.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 收藏的文章
 */
public class CollectArticleModel {
    @Expose
    @SerializedName("article_id")
    private String articleId;
    @Expose
    private String url;
    @Expose
    private String title;
    @Expose
    private String digest;
    @Expose
    private int type;
    /** 秒 */
    @Expose
    @SerializedName("post_time")
    private long postTime;
    @Expose
    private long comment_count;

    public String getArticleId() {
        return articleId;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDigest() {
        return digest;
    }

    public int getType() {
        return type;
    }

    /**
     * Seconds, as the field note says. Multiply by 1000 for APIs that take milliseconds.
     */
    public long getPostTime() {
        return postTime;
    }

    public long getComment_count() {
        return comment_count;
    }
}
