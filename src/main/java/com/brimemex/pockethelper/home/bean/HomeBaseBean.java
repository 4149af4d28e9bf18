/*
 * Holds one home-screen entry as Gson parses it from JSON. Each field is bound to the JSON key
 * named in its SerializedName annotation, and Expose marks it for Gson setups that only handle
 * exposed fields. Only getters are given, so Gson fills in the fields by reflection during
 * parsing.
 */
package com.brimemex.pockethelper.home.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HomeBaseBean {
	@SerializedName("article_id")
	@Expose
	private int article_id;
	@SerializedName("title")
	@Expose
	private String title;
	@SerializedName("digest")
	@Expose
	private String digest;
	@SerializedName("pic_url")
	@Expose
	private String pic_url;
	/**
	 * comment_count and post_time are long, so JSON numbers beyond the int range still fit.
	 */
	@SerializedName("comment_count")
	@Expose
	private long comment_count;
	@SerializedName("post_time")
	@Expose
	private long post_time;
	@SerializedName("text_color")
	@Expose
	private String text_color;
	@SerializedName("function_id")
	@Expose
	private int function_id;
	@SerializedName("show_type")
	@Expose
	private int show_type;
	@SerializedName("show_param")
	@Expose
	private String show_param;

	public int getShow_type() {
		return show_type;
	}

	public String getShow_param() {
		return show_param;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getText_color() {
		return text_color;
	}

	public int getArticle_id() {
		return article_id;
	}

	public String getTitle() {
		return title;
	}

	public int getFunction_id() {
		return function_id;
	}

	public String getDigest() {
		return digest;
	}

	public long getPost_time() {
		return post_time;
	}

	public long getComment_count() {
		return comment_count;
	}

}
