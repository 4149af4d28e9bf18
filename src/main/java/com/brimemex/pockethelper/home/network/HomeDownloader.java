/*
 * Fetches the home screen content from the app server. It passes the endpoint, an empty parameter
 * map and a Gson type token to DownloaderTemplate, which returns the parsed Result wrapping a
 * HomeDataResult.
 */
package com.brimemex.pockethelper.home.network;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.brimemex.base.network.Result;
import com.brimemex.base.network.httpurlconnection.Downloader;
import com.brimemex.base.network.httpurlconnection.DownloaderTemplate;
import com.brimemex.pockethelper.home.bean.HomeDataResult;

import java.util.HashMap;

public class HomeDownloader {
	public static final String GET_HOME_CONTENT = "http://cms.example/ldxy/cms_api/home_content";

	private Context mContext;
	private Downloader mDownloader;

	public HomeDownloader(Context context) {
		this.mContext = context;
		this.mDownloader = new Downloader(mContext);
	}

	public Result<HomeDataResult> getHomeContent() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The anonymous TypeToken subclass keeps the generic type Result<HomeDataResult> at
		// runtime, which Gson needs to parse the nested generic.
		return new DownloaderTemplate<HomeDataResult>(mContext)
				.getAppServerData(params, GET_HOME_CONTENT,
						new HomeDataResult(),
						new TypeToken<Result<HomeDataResult>>() {
						});
	}
}
