/*
 * Article category read by Gson from article_category_id and name; it is Serializable, which
 * ArticleModel needs because it holds one in a field.
 */
package com.brimemex.pockethelper.article.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 文章分类
 */
public class ActicleCategoryModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	@SerializedName("article_category_id")
	private String article_category_id;
	@Expose
	@SerializedName("name")
	private String name;

	public String getArticle_category_id() {
		return article_category_id;
	}

	public String getName() {
		return name;
	}
}
