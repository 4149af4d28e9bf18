/*
 * Gson model of an article's favorite state, read from the boolean "status" key.
 */
package com.brimemex.pockethelper.article.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FavoriteStatus {

	/**
	 * true:已经收藏
	 * false:没有收藏
	 */
	@Expose
	@SerializedName("status")
	public boolean status;
}
