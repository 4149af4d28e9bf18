/*
 * Gson model of the reply to posting a comment; it exposes only the ticket_count string, through a
 * getter.
 */
package com.brimemex.pockethelper.article.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ArticleCommentResult {
	@Expose
	@SerializedName("ticket_count")
	private String ticket_count;

	public String getTicket_count() {
		return ticket_count;
	}
	
}
