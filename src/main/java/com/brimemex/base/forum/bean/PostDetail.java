/*
 * Holds a post's detail page as Gson reads it: the subject, the last_id value, the reply count and
 * the comments listed under postlist. Only the getters and setters reach the private fields.
 */
package com.brimemex.base.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PostDetail {

    @SerializedName("subject")
    @Expose
    private String postTitle;

    @SerializedName("last_id")
    @Expose
    private String lastId;

    @SerializedName("replies")
    @Expose
    private String replies;

    /**
     * Starts as an empty list, so when the JSON has no postlist key, getCommentList returns an
     * empty list instead of null.
     */
    @SerializedName("postlist")
    @Expose
    private List<CommentBean> commentList = new ArrayList<>();
    
    public PostDetail() {
        super();
    }

    public List<CommentBean> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentBean> commentList) {
        this.commentList = commentList;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public String getReplies() {
        return replies;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    @Override
    public String toString() {
        // Leaves out replies, so two objects that differ only in reply count print the same text.
        return "PostDetail{" +
                "commentList=" + commentList +
                ", postTitle='" + postTitle + '\'' +
                ", lastId='" + lastId + '\'' +
                '}';
    }
}
