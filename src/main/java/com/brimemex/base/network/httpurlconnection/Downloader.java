/*
 * Adds error checks to the article module's Downloader that record each failure in a Result. No
 * network gives ERROR_NET and an empty body gives ERROR_NO_RESULT. A true return tells the caller
 * to stop.
 */
package com.brimemex.base.network.httpurlconnection;

import android.content.Context;

import com.androidplus.net.NetworkUtil;
import com.androidplus.util.StringUtil;
import com.brimemex.base.network.Result;

/**
 * 传输沿用文章模块的Downloader，错误检查用{@link Result}的错误码
 */
public class Downloader extends com.brimemex.pockethelper.article.net.Downloader {
	private Context mContext;

	public Downloader(Context context) {
		super(context);
		// Keeps the application Context, so holding a Downloader does not hold an Activity.
		mContext = context.getApplicationContext();
	}

	/** 无网络时设置ERROR_NET并返回true */
	public boolean checkError(Result<?> r) {
		if (NetworkUtil.getInstance(mContext).isNetworkOK()) {
			return false;
		}
		fail(r, Result.ERROR_NET);
		return true;
	}

	/** 无网络或json为空时设置错误码并返回true */
	public boolean checkError(Result<?> r, String json) {
		// The network is checked first, so an offline call reports ERROR_NET even when json is
		// empty.
		if (checkError(r)) {
			return true;
		}
		if (!StringUtil.isNullOrEmpty(json)) {
			return false;
		}
		fail(r, Result.ERROR_NO_RESULT);
		return true;
	}

	/** 错误码同时写入code和提示msg，只看code的调用者也能看到 */
	void fail(Result<?> r, int error) {
		r.setErrorCode(error);
		r.setCode(error);
		r.setMsg(Result.getErrorTips(mContext, error, null));
	}
}
