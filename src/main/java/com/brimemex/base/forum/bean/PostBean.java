/*
 * Gson model of one entry in a thread list. Each @Expose field is read from a post_-prefixed JSON
 * key, and the reply and like counts stay strings as sent.
 */
package com.brimemex.base.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 帖子列表中的一个帖子
 */
public class PostBean implements Serializable {
    @SerializedName("post_id")
    @Expose
    private String id;

    @SerializedName("post_title")
    @Expose
    private String title;

    @SerializedName("post_author")
    @Expose
    private String author;

    @SerializedName("post_reply")
    @Expose
    private String reply;

    @SerializedName("post_like")
    @Expose
    private String like;

    @SerializedName("post_summary")
    @Expose
    private String summary;

    // 最后回复时间，单位秒
    @SerializedName("post_lastpost")
    @Expose
    private long lastPostTime;

    @Expose
    private String post_authoravatar;

    /**
     * The setters for id, title, author and reply let a list entry be built or edited outside
     * Gson.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getLike() {
        return like;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * The value is in seconds, so multiply by 1000 before comparing with
     * System.currentTimeMillis().
     */
    public long getLastPostTime() {
        return lastPostTime;
    }

    public String getPost_authoravatar() {
        return post_authoravatar;
    }
}
