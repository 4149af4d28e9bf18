/*
 * Gson model of one floor of a thread, filled only through @Expose fields, with authorid and
 * likenum renamed to authorId and likeNum. The setters for avatar, message, number and likeNum let
 * callers rewrite those values after parsing.
 */
package com.brimemex.base.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 帖子中的一层楼
 */
public class CommentBean implements Serializable {
    @Expose
    private String pid;

    @Expose
    private String author;

    @SerializedName("authorid")
    @Expose
    private int authorId;

    @Expose
    private String avatar;

    @Expose
    private String grouptitle;

    // HTML
    @Expose
    private String message;

    // 单位秒
    @Expose
    private long dateline;

    /**
     * Kept as text, like likeNum, so any arithmetic needs parsing first.
     */
    @Expose
    private String number;

    @SerializedName("likenum")
    @Expose
    private String likeNum;

    /**
     * Gson leaves this null when the JSON has no attachments key, so check for null before
     * iterating.
     */
    @Expose
    private ArrayList<Attachment> attachments;

    public String getPid() {
        return pid;
    }

    public String getAuthor() {
        return author;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGrouptitle() {
        return grouptitle;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The value is in seconds, so multiply by 1000 before building a Date or comparing with
     * System.currentTimeMillis().
     */
    public long getDateline() {
        return dateline;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }
}
