/*
 * Gson model of one comment in the list that getCommentList parses; each field is read from the
 * JSON key of the same name, and post_time is read as a long.
 */
package com.brimemex.pockethelper.article.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ArticleComment {
	@Expose
	@SerializedName("comment_id")
	public String comment_id;
	@Expose
	@SerializedName("user_id")
	public String user_id;
	@Expose
	@SerializedName("user_nickname")
	public String user_nickname;
	@Expose
	@SerializedName("post_time")
	public long post_time;
	@Expose
	@SerializedName("content")
	public String content;
	@Expose
	@SerializedName("user_pic")
	public String user_pic;
}
