package com.brimemex.base.network;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.brimemex.base.R;

/**
 * 接口返回 {"code":int,"msg":String,"result":T}，另有客户端自己的错误码errorCode（不来自json）
 */
public class Result<T> {
	/** 网络不可用 */
	public static final int ERROR_NET = 1;
	/** 没有结果或解析失败 */
	public static final int ERROR_NO_RESULT = 1003;
	/** 需要登录 */
	public static final int ERROR_NEED_LOGIN = 3000;

	@Expose
	private int code;
	@Expose
	private String msg;
	@Expose
	private T result;
	private int errorCode;

	public Result() {
	}

	public Result(T result) {
		this.result = result;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/** 没有客户端错误且服务器code为0 */
	public boolean isHasReturnValidCode() {
		return errorCode == 0 && code == 0;
	}

	/** 根据错误码获取提示，其它错误码返回message */
	public static String getErrorTips(Context context, int errorCode, String message) {
		switch (errorCode) {
		case ERROR_NET:
			return context.getString(R.string.net_error_retry_tips);
		case ERROR_NO_RESULT:
			return context.getString(R.string.no_result_retry_tips);
		case ERROR_NEED_LOGIN:
			return context.getString(R.string.reLogin_retry_tips);
		default:
			return message;
		}
	}
}
