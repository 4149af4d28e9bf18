/*
 * One article in a list, filled by Gson from the JSON keys named in @SerializedName; the fields
 * are public and also have accessors, and because it is Serializable the whole object can be
 * serialized.
 */
package com.brimemex.pockethelper.article.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 文章
 */
public class ArticleModel implements Serializable {
	/**
	 * A fixed version id, so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	@Expose
	@SerializedName("article_id")
	public String articleId;
	@Expose
	@SerializedName("title")
	public String title;
	@Expose
	@SerializedName("digest")
	public String digest;
	@Expose
	@SerializedName("url")
	public String url;
	@Expose
	@SerializedName("pic_url")
	public String picUrl;
	/** 发布时间，单位秒 */
	@Expose
	@SerializedName("post_time")
	public long postTime;
	@Expose
	@SerializedName("comment_count")
	public long comment_count;
	/** 0：未收藏，其他：已收藏 */
	@Expose
	@SerializedName("is_favo")
	public int isFavo;
	@Expose
	@SerializedName("type")
	public int type;

	private ActicleCategoryModel currentActicleCategoryModel;

	/** 有图片时用带图的列表项 */
	public boolean isWithImageType() {
		// A null or empty picUrl selects the text-only item.
		return !TextUtils.isEmpty(picUrl);
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPostTime(long postTime) {
		this.postTime = postTime;
	}

	public void setComment_count(long comment_count) {
		this.comment_count = comment_count;
	}

	public int getIsFavo() {
		return isFavo;
	}

	public void setIsFavo(int isFavo) {
		this.isFavo = isFavo;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCurrentActicleCategoryModel(ActicleCategoryModel currentActicleCategoryModel) {
		this.currentActicleCategoryModel = currentActicleCategoryModel;
	}
}
