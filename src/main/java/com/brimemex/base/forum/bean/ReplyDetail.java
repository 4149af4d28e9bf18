/*
 * Holds a reply response read by Gson; comment comes from the postlist key, and the other fields
 * use their own names as keys.
 */
package com.brimemex.base.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReplyDetail {

	@Expose
	public String tid;
	
	@Expose
	public String pid;
	
	@Expose
	public String threadreplies;
	
	@SerializedName("postlist")
	@Expose
	public CommentBean comment;
}
