/*
 * Runs one request and turns the JSON reply into an ArticleResult<T>. It first builds a result
 * holding the caller's initial content. If the Downloader's check before the request or its check
 * of the reply fails, that result comes back carrying an error code. Otherwise the result is
 * replaced by the Gson parse. App-server calls fetch through getJsonContentGZip and forum calls
 * through getJsonContentFromForum, and both paths take their method code from getRequestMethod().
 */
package com.brimemex.pockethelper.article.net;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.brimemex.base.network.httpclient.JsonHelper;

import java.util.Map;

public class ArticleDownloaderTemplate<T> {
	private Downloader mDownloader;

	public ArticleDownloaderTemplate(Context context) {
		mDownloader = new Downloader(context);
	}

	/**
	 * Request-method code passed to the Downloader on both fetch paths; a subclass that overrides
	 * it changes the method for every call.
	 */
	public short getRequestMethod() {
		return 1;
	}

	public ArticleResult<T> getAppServerData(Map<String, String> parameters, String url, T initData, TypeToken<ArticleResult<T>> type) {
		ArticleResult<T> result = new ArticleResult<T>(initData);

		if (mDownloader.checkError(result)) {
			return result;
		}

		String jsonHtml = getAppServerResultString(url, parameters, mDownloader);

		if (parameters == null) {
			Log.d("接口API:", url + "\n" + jsonHtml);
		} else {
			Log.d("接口API:", url + "\n" + parameters.toString() + "\n" + jsonHtml);
		}

		if (mDownloader.checkError(result, jsonHtml)) {
			return result;
		}

		try {
			result = JsonHelper.getResult(jsonHtml, type);
		} catch (Exception e) {
			// A parse failure keeps the result built at the start, so the caller still gets
			// initData, now flagged ERROR_NO_RESULT.
			result.setErrorCode(ArticleResult.ERROR_NO_RESULT);
			e.printStackTrace();
		}

		return result;
	}

	public String getAppServerResultString(String url, Map<String, String> parameters, Downloader downloader) {
		return downloader.getJsonContentGZip(url, parameters, getRequestMethod());
	}

	public ArticleResult<T> getBbsServerData(Map<String, String> parameters, String url, T initData, TypeToken<ArticleResult<T>> type) {
		ArticleResult<T> result = new ArticleResult<T>(initData);

		if (mDownloader.checkError(result)) {
			return result;
		}

		String jsonHtml = getBbsServerResultString(url, parameters, mDownloader);

		if (parameters == null) {
			Log.d("接口API:", url + "\n" + jsonHtml);
		} else {
			Log.d("接口API:", url + "\n" + parameters.toString() + "\n" + jsonHtml);
		}

		if (mDownloader.checkError(result, jsonHtml)) {
			return result;
		}

		try {
			result = JsonHelper.getResult(jsonHtml, type);
		} catch (Exception e) {
			result.setErrorCode(ArticleResult.ERROR_NO_RESULT);
			e.printStackTrace();
		}
		return result;
	}

	public String getBbsServerResultString(String url, Map<String, String> parameters, Downloader downloader) {
		return downloader.getJsonContentFromForum(url, parameters, getRequestMethod());
	}
}
