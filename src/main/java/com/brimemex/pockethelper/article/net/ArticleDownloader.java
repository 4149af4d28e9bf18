/*
 * Builds the request parameters for each article endpoint (categories, article lists, comments,
 * favorites) and hands them to a new ArticleDownloaderTemplate, which fetches the reply and parses
 * the JSON into an ArticleResult of the requested type. The endpoint URLs are built once, when the
 * class loads, from two base hosts. Each call passes an initial payload and a TypeToken, so Gson
 * can rebuild the generic type. If the request fails before parsing, the caller gets the initial
 * payload back. postComment is the one exception: it goes through the base DownloaderTemplate and
 * returns a Result.
 */
package com.brimemex.pockethelper.article.net;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.brimemex.base.network.Result;
import com.brimemex.pockethelper.article.bean.ActicleCategoryModel;
import com.brimemex.pockethelper.article.bean.ArticleComment;
import com.brimemex.pockethelper.article.bean.ArticleCommentResult;
import com.brimemex.pockethelper.article.bean.ArticleModel;
import com.brimemex.pockethelper.article.bean.FavoriteStatus;
import com.brimemex.pockethelper.person.bean.CollectArticleModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章相关网络Api
 */
public class ArticleDownloader {

	/**
	 * HOST_USER is not final, but the endpoint constants below were concatenated during static
	 * initialization, so reassigning HOST_USER later does not change them.
	 */
	public static final String HOST_CMS = "https://api.example/ldxy/cms_api/";
	static String HOST_USER = "https://api.example/ldxy/user_api/";

	private static final String ARTICLE_COLLECTED_CHECK = HOST_USER + "article_collect_status";
	private static final String CANCEL_ARTICLE_FAVORITE = HOST_CMS + "cancel_article_favorite";
	private static final String GET_FAVORITE_ARTICLE_LIST = HOST_USER + "favorite_article_list";
	private static final String ARTICLE_FAVORITE = HOST_USER + "article_favorite";
	public static final String COMMENT_POST = HOST_USER + "commit_comment";
	public static final String GET_COMMENT_LIST = HOST_CMS + "comment_list";
	private static final String GET_LIST_URL = HOST_CMS + "article_categories";
	private static final String GET_ARTICLE_LIST_URL = HOST_CMS + "article_list";
	private Context mContext;
	
	public static final int HAS_FAV = 1;
	public static final int HAS_NO_FAV = 0;
	
	/**
	 * TO_COLLECT and TO_CANCEL are the values to pass as the favorite argument of articleFavorite.
	 */
	public static final int TO_COLLECT = 0;
	public static final int TO_CANCEL = 1;
	

	public ArticleDownloader(Context pContext) {
		this.mContext = pContext;
	}
	
	
	/**
	 * 获取帖子式收藏信息
	 * @param article_id 文章id
	 */
	public  ArticleResult<FavoriteStatus> articleFavoriteStatus(String article_id) {

		Map<String, String> params = new HashMap<String, String>();
		
		params.put("article_id", article_id);

		// The empty FavoriteStatus reaches the caller only when the request fails before parsing;
		// a successful parse replaces the whole result.
		return new ArticleDownloaderTemplate<FavoriteStatus>(mContext)
				.getAppServerData(
						params,
						ARTICLE_COLLECTED_CHECK,
						new FavoriteStatus(),
						new TypeToken<ArticleResult<FavoriteStatus>>() {
						});
	}

	/**
	 * 获取评论列表
	 * @param articleId 文章id
	 * @param downOffset  下一页的偏移量
	 */
	public  ArticleResult<ArrayList<ArticleComment>> getCommentList(String articleId, String downOffset) {
		
		Map<String, String> params = new HashMap<String, String>();
		// down_offset is left out for the first page (null offset); passing the value of a
		// previous result's getDownOffset() fetches the next page.
		if (downOffset != null) {
			params.put("down_offset", downOffset);
		}
		// String.valueOf turns a null articleId into the text "null" rather than leaving the key
		// out.
		params.put("article_id", String.valueOf(articleId));

		return new ArticleDownloaderTemplate<ArrayList<ArticleComment>>(mContext)
				.getAppServerData(
						params,
						GET_COMMENT_LIST,
						new ArrayList<ArticleComment>(),
						new TypeToken<ArticleResult<ArrayList<ArticleComment>>>() {
						});
	}	
	

	/**
	 * 发表评论
	 * @param article_id 文章id
	 * @param replay_user_id 被回复用户的id，为空时提交空字符串
	 * @param reply_content 评论内容
	 * @param reply_nickName 回复人昵称
	 * @param articleUrl 文章的链接地址
	 */
	
	public Result<ArticleCommentResult> postComment(String article_id, String replay_user_id, String reply_content, String reply_nickName, String articleUrl) {
		@SuppressWarnings("unused")
		ArticleDownloaderTemplate<ArticleCommentResult> downloaderTemplate = new ArticleDownloaderTemplate<ArticleCommentResult>(mContext);
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("article_id", article_id);
		// A null reply target is sent as an empty string, so the key is always present; the other
		// values are put in as given.
		params.put("reply_user_id", replay_user_id == null ? "" : replay_user_id);
		params.put("reply_content", reply_content);
		params.put("nickname", reply_nickName);
		params.put("article_url", articleUrl);
		
		// Goes through the base DownloaderTemplate, so the TypeToken and return type use Result
		// rather than ArticleResult, and its error codes come from that class.
		return new com.brimemex.base.network.httpurlconnection.DownloaderTemplate<ArticleCommentResult>(mContext).getAppServerData(params, COMMENT_POST, new ArticleCommentResult(), new TypeToken<Result<ArticleCommentResult>>(){});
	}
	
	/**
	 * 文章式收藏接口
	 * @param article_id 文章id
	 * @param favorite   收藏操作： 0：收藏，1：取消收藏
	 */
	public  ArticleResult<Void> articleFavorite(String article_id, int favorite) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("article_id", article_id);
		// The int is sent as its decimal text; for example TO_CANCEL becomes "1". The value is not
		// range-checked.
		params.put("favorite", ""+favorite);

		// Void carries no payload, so null is the initial content; success can only be read from
		// the error code, not from getResult().
		return new ArticleDownloaderTemplate<Void>(mContext)
				.getAppServerData(
						params,
						ARTICLE_FAVORITE,
						null,
						new TypeToken<ArticleResult<Void>>() {
						});
	}

	/**
	 * 获取自己收藏的帖子列表
	 * @param downOffset 下一页的偏移量
	 */
	public  ArticleResult<List<CollectArticleModel>> getCollectArticleList(String downOffset) {
         
		Map<String, String> params = new HashMap<String, String>();
		if (downOffset != null) {
			params.put("down_offset", downOffset);
		}
		// The page size of the favorites list is fixed at 10, whereas getArticleList takes it from
		// the caller.
		params.put("limit", 10 + "");

		return new ArticleDownloaderTemplate<List<CollectArticleModel>>(mContext)
				.getAppServerData(
						params,
						GET_FAVORITE_ARTICLE_LIST,
						new ArrayList<CollectArticleModel>(),
						new TypeToken<ArticleResult<List<CollectArticleModel>>>() {
						});
	}

	/**
	 *  获取分类列表
	 */
	public ArticleResult<ArrayList<ActicleCategoryModel>> getList() {
		Map<String, String> params = new HashMap<String, String>();
		
		// An empty map is passed rather than null, so the template logs it as {} together with the
		// URL.
		return new ArticleDownloaderTemplate<ArrayList<ActicleCategoryModel>>(mContext)
		.getAppServerData(params, GET_LIST_URL, new ArrayList<ActicleCategoryModel>(), new TypeToken<ArticleResult<ArrayList<ActicleCategoryModel>>>() {});

	}
	
	/**
	 *  获取文章列表
	 * @param tag 类型的标记
	 * @param downOffset  下一页的偏移量
	 * @param limit    返回的数据条数
	 * @param article_category_id   分类id
	 */
	public  ArticleResult<ArrayList<ArticleModel>> getArticleList(String tag, String downOffset, int limit, String article_category_id) {

		// tag and article_category_id are put in as given, even when null; only down_offset is
		// conditional.
		Map<String, String> params = new HashMap<String, String>();
		if (downOffset != null) {
			params.put("down_offset", downOffset);
		}
		params.put("limit", limit+"");
		params.put("tag", tag);
		params.put("article_category_id", article_category_id);

		return new ArticleDownloaderTemplate<ArrayList<ArticleModel>>(mContext).getAppServerData(params, GET_ARTICLE_LIST_URL, new ArrayList<ArticleModel>(),
						new TypeToken<ArticleResult<ArrayList<ArticleModel>>>() {
						});
	}

}
