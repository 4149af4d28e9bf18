/*
 * Fetches remote data for the article screens and turns it into strings, bytes or an Upgrade
 * object. All HTTP work goes through one HttpConnection held by each instance. Each request method
 * builds an HttpRequest from the application context, the URL and the request method, adding
 * either the common or the forum-specific parameter set before sending. The deflate-reading path
 * decodes the body itself, picking a charset from the Content-Type header or from the document
 * text, while the other paths take the content straight from HttpConnection. The two checkError
 * overloads let callers mark an ArticleResult with a network or empty-result error, before and
 * after fetching.
 */
package com.brimemex.pockethelper.article.net;

import android.content.Context;
import android.os.Build;

import com.androidplus.io.IOUtils;
import com.androidplus.net.HttpConnection;
import com.androidplus.net.HttpRequest;
import com.androidplus.net.NetworkUtil;
import com.androidplus.util.LogUtils;
import com.androidplus.util.StringUtil;
import com.brimemex.base.network.httpurlconnection.CommonUrlParam;
import com.brimemex.base.util.SystemUtil;
import com.brimemex.pockethelper.upgrade.Upgrade;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于下载外部数据的Downloader，作为外观类封装{@link HttpConnection}。
 */
public class Downloader {

    public static final String TAG = "Downloader";

    /**
     * 接口参数上下文，用于连接远程服务器
     */
    private Context mContext;

    /**
     * 底层Http连接
     */
    private HttpConnection mHttpConnection;

    /**
     * 为Downloader提供起始带Context的起始构造函数。
     * 
     * @param context
     *            上下文参数，用于组装http接口所需参数
     */
    public Downloader(Context context) {
        // Only the application context is kept, so a Downloader built from an Activity does not
        // keep that Activity reachable.
        mContext = context.getApplicationContext();
        mHttpConnection = new HttpConnection();
    }

    /**
     * Convenience overload that sends an empty header map, so no extra headers are added.
     */
    public String getJsonContentGZip(String apiUrl, Map<String, String> params, short requestMethod) {
        HashMap<String, String> header = new HashMap<String, String>();
        return getJsonContentGZip(apiUrl, params, header, requestMethod);
    }

    /**
     * 请求数据并自行解压返回内容
     */
    public String getJsonContentGZip(String url, Map<String, String> params, HashMap<String, String> headParams,
            short requestMethod) {
        // Common parameters are merged into the caller's map before the request is built; headers
        // are applied only when a map is supplied.
        HttpRequest r = HttpRequest.getRequest(mContext, url, requestMethod,
                CommonUrlParam.addCommonParams(mContext, params));
        if (headParams != null) {
            r.setHeaderParams(headParams);
        }
        return getStringFromGZip(r);
    }

    /**
     * 读取Deflate压缩的响应，并按响应头或正文声明的编码转换为字符串；出错时返回空串
     */
    public String getStringFromGZip(HttpRequest r) {
        InputStream is = null;
        String result = null;
        try {
            // Opening the connection happens inside the try, so any IOException it throws ends in
            // the empty-string return rather than propagating to the caller.
            HttpURLConnection urlConnection = mHttpConnection.prepareConnection(r);

            String contentType = urlConnection.getContentType();
            is = new InflaterInputStream(urlConnection.getInputStream());
            // The header charset wins when present: for "text/html; charset=utf-8" the lookbehind
            // pattern yields "utf-8" and the stream is decoded with it directly.
            String encoding = StringUtil.findString("(?<=charset=)[\\w-]+", contentType);
            if (!StringUtil.isNullOrEmpty(encoding)) {
                result = IOUtils.toString(is, encoding);
            } else {
                // With no header charset the raw bytes are kept, because the stream can be read
                // only once and the body may need decoding a second time after a charset is found
                // inside it.
                byte[] bytes = IOUtils.toByteArray(is);
                result = new String(bytes, "UTF-8");
                if (contentType != null && contentType.contains("html")) {
                    // Example: a text/html reply whose markup has <meta charset=GBK> is first read
                    // as UTF-8. This match returns "<meta charset=GBK", the next pattern narrows
                    // it to "GBK", and the bytes are decoded again with it.
                    encoding = StringUtil.findString("<meta[^>]*?charset=[a-zA-Z0-9-]+", result);
                    if (!StringUtil.isNullOrEmpty(encoding)) {
                        encoding = StringUtil.findString("(?<=charset=)[\\w-]+", encoding);
                        if (!StringUtil.isNullOrEmpty(encoding)) {
                            result = new String(bytes, encoding);
                        }
                    }
                } else if (contentType != null && contentType.contains("xml")) {
                    // XML replies take the charset from the encoding attribute of the declaration,
                    // e.g. encoding="ISO-8859-1" gives "ISO-8859-1"; any other content type stays
                    // as the UTF-8 decode.
                    encoding = StringUtil.findString("(?<=encoding=\")[\\w-]+", result);
                    if (!StringUtil.isNullOrEmpty(encoding)) {
                        result = new String(bytes, encoding);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name, whether from the header or the document, ends here and
            // yields an empty string instead of partly decoded text.
            LogUtils.e(TAG, "UnsupportedEncodingException in getStringFromGZip: " + e.getMessage());
            return "";
        } catch (IOException e) {
            LogUtils.e(TAG, "IOException in getStringFromGZip: " + e.getMessage());
            return "";
        } finally {
            // The stream is closed on every path; a failure while closing is only logged and does
            // not change the returned value.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "IOException in getStringFromGZip: " + e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * 获取论坛api接口，用于获取论坛返回的json数据
     * 
     * @param apiUrl
     *            论坛api接口地址
     * @param params
     *            参数
     * @param requestMethod
     *            http请求方法
     * @return 指定接口返回的Json数据
     */
    public String getJsonContentFromForum(String apiUrl, Map<String, String> params, short requestMethod) {
        // Uses the forum parameter set rather than the common one.
        HttpRequest r = HttpRequest.getRequest(mContext, apiUrl, requestMethod,
                CommonUrlParam.addForumCommonParams(mContext, params));
        HashMap<String, String> host = new HashMap<String, String>();
        // The Host header is added only when the URL contains the substring "227"; otherwise an
        // empty header map is still set on the request.
        if (apiUrl.contains("227")) {// 地址含227时手动指定Host
            host.put("Host", "forum.example");
        }
        r.setHeaderParams(host);

        return mHttpConnection.getContent(r);
    }

    /**
     * 用于下载外部资源文件，目前支持图片下载
     * 
     * @param url
     *            网络资源地址
     * @return 返回的byte数组
     */
    public byte[] downloadBytes(String url) {
        // Sends no parameters, so neither common parameter set is added; the whole body comes back
        // as bytes from HttpConnection.
        HttpRequest httpRequest = HttpRequest.getRequest(mContext, url, (short) 0, null);
        return mHttpConnection.getByteArray(httpRequest);
    }

    /**
     * Pre-flight check: returns true and sets ERROR_NET only when NetworkUtil reports type -1; it
     * never looks at response data.
     */
    public boolean checkError(ArticleResult<?> r) {
        NetworkUtil networkUtil = NetworkUtil.getInstance(mContext);
        if (networkUtil.getNetworkType() == -1) {
            r.setErrorCode(ArticleResult.ERROR_NET);
            return true;
        }
        return false;
    }

    /**
     * Post-fetch check that returns true when the caller should stop. Network state is tested
     * first, so an empty body with no usable network is reported as ERROR_NET rather than
     * ERROR_NO_RESULT.
     */
    public boolean checkError(ArticleResult<?> r, String jsonData) {
        NetworkUtil networkUtil = NetworkUtil.getInstance(mContext);
        if (!networkUtil.isNetworkOK()) {
            r.setErrorCode(ArticleResult.ERROR_NET);
        } else if (StringUtil.isNullOrEmpty(jsonData)) {
            r.setErrorCode(ArticleResult.ERROR_NO_RESULT);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 根据页面参数获取JSON文本内容
     * 
     * @param apiUrl
     *            接口地址
     * @param params
     *            Post数组Key-值，为null即Post参数为空
     * @param requestMethod
     *            http请求方式
     * @return 根据请求返回的文本内容
     */
    public String getJsonContent(String apiUrl, Map<String, String> params, short requestMethod) {
        // Unlike the deflate path, the body is read by HttpConnection without this class's charset
        // handling, and an empty header map is set.
        HttpRequest r = HttpRequest.getRequest(mContext, apiUrl, requestMethod,
                CommonUrlParam.addCommonParams(mContext, params));
        HashMap<String, String> host = new HashMap<String, String>();
        r.setHeaderParams(host);
        // Both the connect and read timeouts are set to the same value, 50000; no other method in
        // this class sets timeouts.
        r.setConnectTimeOut(50000);
        r.setReadTimeOut(50000); 

        return mHttpConnection.getContent(r);
    }

    /**
     * 获取天书软件最新版本，用于版本更新。
     * 
     * @return 更新实体，解析失败时返回null
     */
    public Upgrade checkSoftUpdate() {
        // Returns null when the reply is null, has no "{", is not valid JSON, or lacks any
        // required key.
        Upgrade upgrade = null;
        HttpRequest r = HttpRequest.getRequest(mContext, getUtilVersionUrl(), (short) 0, null);
        String data = mHttpConnection.getContent(r);
        int start = data == null ? -1 : data.indexOf("{");
        if (start < 0) {
            return null;
        }
        // Anything before the first brace is dropped, so a reply such as xx{"code":5} is parsed
        // from {"code":5}.
        data = data.substring(start);

        JSONObject object = null;
        try {
            object = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A parse failure is only printed, which leaves object null and makes the method return
        // null.
        if (object != null) {
            upgrade = getUpgradeInfo(object);
        }

        return upgrade;
    }

    /**
     * 获取软件更新当前服务器版本地址
     * 
     * @return 版本获取地址
     */
    private String getUtilVersionUrl() {
        StringBuilder vsUrl = new StringBuilder(
                "https://update.example/android/ldxy/phoneversion.json");
        // The query carries the device SDK level and this app's version code, e.g.
        // ?sdk=28&version=15.
        vsUrl.append("?sdk=").append(Build.VERSION.SDK_INT).append("&version=")
                .append(SystemUtil.getVersionCode(mContext));
        return vsUrl.toString();
    }

    /**
     * 获取软件更新信息
     * 
     * @param object
     *            包含软件更新信息的json对象
     * @return 指定软件对应版本对应的更新信息实体
     */
    private Upgrade getUpgradeInfo(JSONObject object) {
        // Every key is read with a throwing getter, so one missing or mistyped key discards the
        // whole Upgrade and returns null rather than a partly filled object.
        Upgrade upgrade = null;
        try {
            upgrade = new Upgrade();
            upgrade.setApkUrl(object.getString("url"));
            upgrade.setMinVersionCode(object.getInt("minCode"));
            upgrade.setNewVersionCode(object.getInt("code"));
            upgrade.setNewVersionName(object.getString("name"));
            upgrade.setDescription(object.getString("desc"));
            upgrade.setBadVersion(object.getString("badCode"));
            upgrade.setReleaseTime(object.getLong("time"));
        } catch (JSONException e) {
            e.printStackTrace();
            upgrade = null;
        }
        return upgrade;
    }

}
