/*
 * Wraps one API reply. Gson fills the exposed "result" object, msg and code, while the client
 * keeps its own errorCode for failures found before or during parsing. getErrorCode() lets a
 * nonzero server code override the client code by mapping it to a client category. getErrorTips
 * turns a category into display text. The payload and the paging cursor live in the nested
 * ArticleContentResult, which is null unless a content constructor, setContentResult or a "result"
 * object in the JSON supplied it.
 */
package com.brimemex.pockethelper.article.net;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brimemex.pockethelper.R;

public class ArticleResult<T> {

	/** 请求成功 */
	public static final int OK = 0;
	/** 请求成功 */
	public static final int simulatorOK = 200;
	/** 出错，但是没有返回结果 */
	public static final int ERROR_NO_RESULT = 1;
	/** 出错，无权限访问 */
	public static final int ERROR_NO_PERMISSION = 2;
	/** 网络错误 */
	public static final int ERROR_NET = -1;
	/** 出错，用户没有登录 */
	public static final int ERROR_NEED_LOGIN = 6;
	/** 需要登录 */
	private static final int API_ERROR_NEED_LOGIN = 100000;
	/** 其它错误，需要弹出 Toast 提示 */
	public static final int ERROR_OTHER_ERROR = 7;
	/** 服务器内部错误 */
	private static final int API_ERROR_PARAMETER_ERROR = 100001;
	/** API过期 */
	private static final int API_ERROR_API_OUTDATE = 100002;
	/** 未签到禁止使用该API */
	private static final int API_ERROR_SIGN_IN_FORBIDDEN = 100003;

	/** 更新数据库失败 */
	private static final int API_ERROR_UPDATE_DB_FAILED = 100007;

	/** 无效的商品ID */
	private static final int API_ERROR_INVALID_GOODS_ID = 200002;

	/* 以下和论坛API */
	/** 貌似用户密码有误 */
	private static final int BBS_API_ERROR_LOGIN_ERROR = 100101;
	/**
	 * Of the forum codes, only BBS_API_ERROR_SIGN_ERROR and BBS_API_ERROR_LOGIN_ERROR appear in
	 * getErrorCodeFromApiError's switch; every other forum code falls to ERROR_NO_RESULT.
	 */
	private static final int BBS_API_ERROR_SIGN_ERROR = 131;
	private static final int BBS_API_ERROR_DB_ERROR = 111;
	private static final int BBS_API_ERROR_NO_API_FILE = 121;
	private static final int BBS_API_ERROR_API_PARAM_ERROR = 122;
	private static final int BBS_API_ERROR_NO_API = 123;
	private static final int BBS_API_ERROR_POSTS_API_ERROR = 100201;
	private static final int BBS_API_ERROR_POST_DETAIL_ERROR = 100301;
	private static final int BBS_API_ERROR_COLLOECT_POSTS_ERROR = 100401;
	private static final int BBS_API_ERROR_MY_POSTS_ERROR = 100501;
	private static final int BBS_API_ERROR_USER_GAME_INFO_ERROR = 100601;
	private static final int BBS_API_ERROR_FID_ERROR = 100701;
	private static final int BBS_API_ERROR_COLLECT_OR_CANCEL_ERROR = 100801;
	private static final int BBS_API_ERROR_PUBLISH_POST_ERROR = 100901;
	private static final int BBS_API_ERROR_REPLY_POST_ERROR = 101001;
	
	@Expose
	@SerializedName("result")
	private ArticleContentResult<T> contentResult;

	@SuppressWarnings("unused")
	private int pageNumber;
	private int total;
	/**
	 * 客户端自己返回的接口错误码
	 */
	private int errorCode = OK;
	//描述
	@Expose
	private String msg;
	//code
	@Expose
	private int code;

	public ArticleResult() {

	}
	
	public ArticleResult (int errorCode, T result) {
		this.errorCode = errorCode;
		this.contentResult = new ArticleContentResult<T>(result);
	}

	public ArticleResult(T t) {
		this.contentResult = new ArticleContentResult<T>(t);
	}
	
	public String getMsg() {
		return msg;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public int getCode() {
		return code;
	}
	
	public void setCode(int code) {
		this.code = code;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * On each call, a nonzero server code overwrites any errorCode the client set. For example,
	 * code 100000 gives ERROR_NEED_LOGIN (6). Code 200 is not in the switch, so it gives
	 * ERROR_NO_RESULT, even though isHasReturnValidCodeSimulator counts 200 as success.
	 */
	public int getErrorCode() {
		if (code!=0) {
			errorCode = getErrorCodeFromApiError(code);
		}
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public void setContentResult(ArticleContentResult<T> contentResult) {
		this.contentResult = contentResult;
	}

	/**
	 * Reads contentResult directly, so this throws NullPointerException when no "result" object
	 * was parsed or set; unlike getDownOffset, it has no null check.
	 */
	public T getResult() {
		return contentResult.content;
	}

	public void setResult(T result) {
		this.contentResult.content = result;
	}
	public ArticleContentResult<T> getContentResult() {
		return contentResult;
	}

	/**
	 * Returns "" when contentResult is absent, but still returns null when the object exists
	 * without a down_offset value.
	 */
	public String getDownOffset() {
		return contentResult != null?  contentResult.downOffset : "";
	}

	public void setDownOffset(String downOffset) {
		if (contentResult == null) {
			throw new IllegalStateException(
					"conteResult is null ,so you can't set downOffset to it !!");
		}
		contentResult.downOffset = downOffset;
	}


	/**
	 * Maps a server code to a client category; any code not listed, including codes the server
	 * never sends, becomes ERROR_NO_RESULT.
	 */
	private int getErrorCodeFromApiError(int error_code) {
		
		int result = ERROR_NO_RESULT;
		switch (error_code) {
		case BBS_API_ERROR_SIGN_ERROR:
		case BBS_API_ERROR_LOGIN_ERROR:
		case API_ERROR_NEED_LOGIN:
			// 需要登录
			result = ERROR_NEED_LOGIN;
			break;
		// These five cases fall through to a single assignment, so they all map to
		// ERROR_OTHER_ERROR.
		case API_ERROR_PARAMETER_ERROR:
			// 服务器致命错误
		case API_ERROR_API_OUTDATE:
			// API过期
		case API_ERROR_SIGN_IN_FORBIDDEN:
			// 未签到禁止使用该API
		case API_ERROR_INVALID_GOODS_ID:
			// 无效的商品ID
		case API_ERROR_UPDATE_DB_FAILED:
			// 更新数据库失败
			result = ERROR_OTHER_ERROR;
			// 需要客户自己提示的错误,但业务逻辑无需处理
			break;
		default:
		
			result = ERROR_NO_RESULT;
		}
		return result;
	}

	/**
	 * True only when the server code is 0 and no client-side error was recorded, because a nonzero
	 * code would replace errorCode.
	 */
	public boolean isHasReturnValidCode() {
		return (getErrorCode() == OK);
	}
	
	public boolean isHasReturnValidCodeSimulator() {
		return (getCode() == simulatorOK);
	}

	/**
	 * 根据错误码，获取错误提示
	 */
	public static String getErrorTips(Context context, int errorCode,
			String message) {
		// Starts from the server message and replaces it with a string resource only for ERROR_NET
		// and ERROR_NEED_LOGIN; for every other code, including unknown ones, message comes back
		// as given, even if null.
		String dest = message;

		switch (errorCode) {
		case ERROR_NO_RESULT:
			break;
		case ERROR_NO_PERMISSION:
			break;
		case ERROR_NET:
			dest = context.getString(R.string.net_error_retry_tips);
			break;
		case ERROR_OTHER_ERROR:
			break;
		case ERROR_NEED_LOGIN:
			dest = context.getString(R.string.reLogin_retry_tips);
			break;
		default:
			
			break;
		}

		return dest;
	}
	
	public void setTotal(int total){
		this.total = total;
	}
	
	public int getTotal(){
		return this.total;
	}
}
