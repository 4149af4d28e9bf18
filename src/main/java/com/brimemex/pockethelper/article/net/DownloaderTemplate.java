/*
 * Template base that turns an API call into an ArticleResult of type T, using one Downloader for
 * all calls. Both data methods follow the same order: check the network, fetch the JSON string
 * through an overridable fetch method, log it, check for an empty reply, then parse it with the
 * caller's TypeToken. Subclasses can change the HTTP method or the fetch step by overriding
 * getRequestMethod and the two result-string methods.
 */
package com.brimemex.pockethelper.article.net;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.brimemex.base.network.httpclient.JsonHelper;

import java.util.Map;

/**
 * Downlaoder模板方法基类
 * 
 * @param <T>
 *            目标实体类型
 */
public class DownloaderTemplate<T> {

    private Downloader mDownloader;

    public DownloaderTemplate(Context context) {
        mDownloader = new Downloader(context);
    }

    /**
     * 获取请求的方法
     * 
     * @return 请求方法
     */
    public short getRequestMethod() {
        // The default request method is 1. It is passed to every fetch made through this template,
        // so overriding it changes both the app and the forum requests.
        return 1;
    }

    /**
     * 根据指定参数获取指定类型数据
     *
     * @param params
     *            页面参数
     * @return 返回的String文本的字符串数据
     */
    public String getAppServerResultString(String apiUrl, Map<String, String> params, Downloader downloader) {
        // Goes through the deflate-decoding path, so Downloader inflates app-server replies and
        // resolves their charset.
        return downloader.getJsonContentGZip(apiUrl, params, getRequestMethod());
    }

    /**
     * 获取具体类型的数据;
     * 
     * @param params
     *            页面参数
     * @param defReturn
     *            默认值
     * @param t
     *            数据类型
     * @return 相应泛型类型的数据
     */
    public ArticleResult<T> getAppServerData(Map<String, String> params, String apiUrl, T defReturn,
                                             TypeToken<ArticleResult<T>> t) {
        // Starts from a result wrapping defReturn, so every early return gives the caller the
        // default content together with an error code.
        ArticleResult<T> result = new ArticleResult<T>(defReturn);
        if (mDownloader.checkError(result)) {
            return result;
        }
        
        String jsonStr = getAppServerResultString(apiUrl, params, mDownloader);
        if (params == null) {
            Log.d("接口API:", apiUrl + "\n" + jsonStr);
        } else {
            Log.d("接口API:", apiUrl + "\n" + params.toString() + "\n" + jsonStr);
        }

        // Covers both a lost network and an empty string, which is also what the deflate path
        // returns on any read error.
        if (mDownloader.checkError(result, jsonStr)) {
            return result;
        }

        try {
            // On success the parsed object replaces the default one, so defReturn is not carried
            // into the result. If parsing throws, the result wrapping the default is kept and
            // marked ERROR_NO_RESULT.
            result = JsonHelper.getResult(jsonStr, t);
        } catch (Exception e) {
            result.setErrorCode(ArticleResult.ERROR_NO_RESULT);
            e.printStackTrace();
        }

        return result;
    }
    /**
     * 获取论坛api返回的json格式数据封装为对应的ArticleResult返回给调用者
     * 
     * @param apiUrl
     *            接口URL
     * @param params
     *            页面参数
     * @param defReturn
     *            默认值
     * @param t
     *            数据类型
     * @return 数据集合
     */
    public ArticleResult<T> getBbsServerData(Map<String, String> params, String apiUrl, T defReturn,
            TypeToken<ArticleResult<T>> t) {
        ArticleResult<T> result = new ArticleResult<T>(defReturn);
        if (mDownloader.checkError(result)) {
            return result;
        }

        // Same flow as getAppServerData, but the fetch goes through the forum method.
        String jsonStr = getBbsServerResultString(apiUrl, params, mDownloader);
        if (params == null) {
            Log.d("接口API:", apiUrl + "\n" + jsonStr);
        } else {
            Log.d("接口API:", apiUrl + "\n" + params.toString() + "\n" + jsonStr);
        }

        if (mDownloader.checkError(result, jsonStr)) {
            return result;
        }

        try {
            result = JsonHelper.getResult(jsonStr, t);
        } catch (Exception e) {
            result.setErrorCode(ArticleResult.ERROR_NO_RESULT);
            e.printStackTrace();
        }

        return result;
    }
    /**
     * 获取论坛api返回的json格式数据
     * 
     * @param apiUrl
     *            接口URL
     * @param params
     *            页面参数
     * @param downloader
     *            Downloader参数
     * @return json格式数据
     */
    public String getBbsServerResultString(String apiUrl, Map<String, String> params, Downloader downloader) {
        // HttpConnection reads forum replies directly, without the deflate step used for the app
        // server.
        return downloader.getJsonContentFromForum(apiUrl, params, getRequestMethod());
    }


}
