/*
 * Runs one request for Result<T> in four steps: a network check, the fetch, an empty-body check
 * and a Gson parse. Any failure becomes an error code on a Result that still carries defReturn. On
 * success the freshly parsed Result is returned instead, so defReturn survives only in error
 * results.
 */
package com.brimemex.base.network.httpurlconnection;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.brimemex.base.network.Result;
import com.brimemex.base.network.httpclient.JsonHelper;

import java.util.Map;

/**
 * 请求并解析为Result<T>；出错时返回带错误码的Result，不抛异常
 */
public class DownloaderTemplate<T> {
	private Downloader mDownloader;

	public DownloaderTemplate(Context context) {
		mDownloader = new Downloader(context);
	}

	/** 应用服务器，回复经zlib压缩 */
	public Result<T> getAppServerData(Map<String, String> params, String apiUrl, T defReturn, TypeToken<Result<T>> t) {
		Result<T> result = new Result<T>(defReturn);
		if (mDownloader.checkError(result)) {
			return result;
		}
		return parse(result, mDownloader.getJsonContentGZip(apiUrl, params, (short) 1), t);
	}

	/** 论坛路径，回复不压缩 */
	public Result<T> getBbsServerData(Map<String, String> params, String apiUrl, T defReturn, TypeToken<Result<T>> t) {
		Result<T> result = new Result<T>(defReturn);
		if (mDownloader.checkError(result)) {
			return result;
		}
		// The fetch goes through getBbsServerResultString, so a subclass overriding that public
		// method changes where BBS data comes from.
		return parse(result, getBbsServerResultString(apiUrl, params, mDownloader), t);
	}

	public String getBbsServerResultString(String apiUrl, Map<String, String> params, Downloader d) {
		return d.getJsonContentFromForum(apiUrl, params, (short) 1);
	}

	private Result<T> parse(Result<T> result, String json, TypeToken<Result<T>> t) {
		if (mDownloader.checkError(result, json)) {
			return result;
		}
		try {
			return JsonHelper.getResult(json, t);
		} catch (Exception e) {
			e.printStackTrace();
			mDownloader.fail(result, Result.ERROR_NO_RESULT);
			return result;
		}
	}
}
