/*
 * Gson model of the "result" object in an API reply; it pairs the typed content payload with the
 * down_offset value that callers send back to fetch the next page.
 */
package com.brimemex.pockethelper.article.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 接口返回的result部分
 */
public class ArticleContentResult<T> {
	/**
	 * 偏移量 如果分页返回的结果
	 */
	@Expose
	@SerializedName("down_offset")
	public String downOffset;
	
	@Expose
	@SerializedName("content")
	public T content;
	

	public ArticleContentResult(T t) {
		content = t;
	}

	public ArticleContentResult() {
	}

	@Override
	public String toString() {
		return "ContentResult [downOffset=" + downOffset
				+ ", content=" + content + "]";
	}

}
