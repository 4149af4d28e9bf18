/*
 * Holds one entry from the user's own posts as Gson reads it, with each public field filled from
 * the JSON key named in its annotation and every value kept as a string. It is Serializable so it
 * can be passed whole.
 */
package com.brimemex.base.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyPostsBean implements Serializable {
    @SerializedName("post_id")
    @Expose
    public String tid;

    @SerializedName("post_title")
    @Expose
    public String subject;

    @SerializedName("post_author")
    @Expose
    public String author;

    @SerializedName("post_reply")
    @Expose
    public String replies;

    @SerializedName("post_like")
    @Expose
    public String likes;

    @SerializedName("post_dateline")
    @Expose
    public String dateline;

}
