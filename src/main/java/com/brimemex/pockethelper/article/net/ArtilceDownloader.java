/*
 * Handles the HTTP side of API calls. It merges common parameters into the form data, builds an
 * HttpRequest and reads the reply through one shared HttpConnection, returning the body as a
 * string. The inflating path returns "" on failure. It inflates the stream and chooses a charset:
 * first from the Content-Type header, then from an HTML meta tag or XML declaration, else UTF-8.
 * The two checkError overloads test connectivity before a request and the body after it. They
 * record ERROR_NET or ERROR_NO_RESULT on an ArticleResult and return true when the caller should
 * stop.
 */
package com.brimemex.pockethelper.article.net;

import android.content.Context;

import com.androidplus.io.IOUtils;
import com.androidplus.net.HttpConnection;
import com.androidplus.net.HttpRequest;
import com.androidplus.net.NetworkUtil;
import com.androidplus.util.LogUtils;
import com.androidplus.util.StringUtil;
import com.brimemex.base.network.httpurlconnection.CommonUrlParam;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.InflaterInputStream;

public class ArtilceDownloader {
	public static final String TAG = "Downloader";
	private Context mContext;
	private HttpConnection mHttpConnection;

	public ArtilceDownloader(Context context) {
		// Stores the application context rather than the one passed in, so holding this object
		// does not keep the caller's context alive.
		this.mContext = context.getApplicationContext();
		mHttpConnection = new HttpConnection();
	}

	/**
	 * 请求数据时添加了公共参数，同时把返回的压缩数据解析成字符串
	 */
	public String getJsonContentGZip(String url,
			Map<String, String> formParams, short requestMethod) {
		// Delegates with an empty header map, so no extra headers are set.
		HashMap<String, String> headerParams = new HashMap<String, String>();
		return getJsonContentGZip(url, formParams, headerParams, requestMethod);
	}
	
	public String getJsonContentGZip(String url,
			Map<String, String> formParams, HashMap<String, String> headerParams, short requestMethod) {
		HttpRequest request = HttpRequest.getRequest(mContext, url, requestMethod,
				CommonUrlParam.addCommonParams(mContext, formParams));
		if (headerParams != null) {
			request.setHeaderParams(headerParams);
		}
		return getStringFromGZip(request);
	}
	
	public String getStringFromGZip(HttpRequest request) {
		InputStream inputStream = null;
		HttpURLConnection conn;
		try {
			conn = mHttpConnection.prepareConnection(request);
			String contentType=conn.getContentType();
			// InflaterInputStream expects zlib (deflate) data; a body that fails to inflate raises
			// an IOException, which is caught below and turned into "".
			inputStream = new InflaterInputStream(conn.getInputStream());
			try {
				// The lookbehind regex takes the token after charset=; for example
				// "application/json; charset=utf-8" gives "utf-8". If a charset is found, the
				// whole stream is decoded with it and nothing else is checked.
				String charset=StringUtil.findString("(?<=charset=)[\\w-]+", contentType);
				if (!StringUtil.isNullOrEmpty(charset)) {					
					return IOUtils.toString(inputStream, charset);					
				}
				// Without a header charset, the body is buffered as bytes, so it can be read as
				// UTF-8 first and decoded again if the document declares another charset.
				byte[] body = IOUtils.toByteArray(inputStream);
				String htmlFromUTF8= new String(body, "UTF-8");
				if (contentType != null && contentType.contains("html")) {
					// 抽出字符集编码
					String encoding = StringUtil.findString("<meta[^>]*?charset=[a-zA-Z0-9-]+", htmlFromUTF8);
					if (!StringUtil.isNullOrEmpty(encoding)) {
						//抽出字符集
						String charset1 = StringUtil.findString("(?<=charset=)[\\w-]+", encoding);
						if (!StringUtil.isNullOrEmpty(charset1)) {
							// 按文档声明的字符集重新解码原始字节
							return new String(body, charset1);
						}
					}
				}
				else if (contentType != null && contentType.contains("xml")) {
					// 抽出xml字符集编码
					String xmlEncoding = StringUtil.findString("(?<=encoding=\")[\\w-]+", htmlFromUTF8);
					if (!StringUtil.isNullOrEmpty(xmlEncoding)) {
						return new String(body, xmlEncoding);
					}
				}
				// UTF-8 is the fallback when no charset is declared anywhere, or when the content
				// type is neither HTML nor XML.
				return htmlFromUTF8;
			} catch (UnsupportedEncodingException e) {
				LogUtils.e(TAG, "UnsupportedEncodingException in getStringFromGZip: " + e.getMessage());
				return "";
			}
		} catch (UnsupportedEncodingException e) {
			LogUtils.e(TAG, "UnsupportedEncodingException in getStringFromGZip: " + e.getMessage());
			return "";
		} catch (IOException e) {
			LogUtils.e(TAG,"IOException in getStringFromGZip: " + e.getMessage());
			return "";
		} finally {
			// The inflating stream is closed on every exit, including the early returns inside the
			// try.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					LogUtils.e(TAG,"IOException in getStringFromGZip: " + e.getMessage());
				}
			}
		}
	}
	public String getJsonContentFromForum(String url,
			Map<String, String> formParams, short requestMethod){
		HttpRequest request =  HttpRequest.getRequest(mContext, url,
				requestMethod, CommonUrlParam.addForumCommonParams(mContext, formParams));
		final HashMap<String, String> headerParams = new HashMap<String, String>();
		// Only URLs containing "227" get an explicit Host header; for all others an empty header
		// map is set.
		if (url.contains("227")) {
			headerParams.put("Host", "bbs.example");
		}
			
		request.setHeaderParams(headerParams);
		return mHttpConnection.getContent(request);
	}
	public byte[] downloadBytes(String fileUrl) {
		HttpRequest request = HttpRequest.getRequest(mContext, fileUrl,
				(short) 0, null);
		return mHttpConnection.getByteArray(request);
	}
	
	public boolean checkError(ArticleResult<?> result) {
		// Check before the request: a network type of -1 records ERROR_NET, and the true result
		// tells the caller to return the result as it stands.
		if (NetworkUtil.getInstance(mContext).getNetworkType() == -1) {
			result.setErrorCode(ArticleResult.ERROR_NET);
			return true;
		}
		return false;
	}

	public boolean checkError(ArticleResult<?> result, String jsonHtml) {
		// Connectivity is tested first, so a lost network reports ERROR_NET even when a body
		// arrived. Otherwise a null or empty body records ERROR_NO_RESULT, which covers the ""
		// that getStringFromGZip returns on failure.
		if (!NetworkUtil.getInstance(mContext).isNetworkOK()) {
			result.setErrorCode(ArticleResult.ERROR_NET);
			return true;
		} else {
			if (StringUtil.isNullOrEmpty(jsonHtml)) {
				result.setErrorCode(ArticleResult.ERROR_NO_RESULT);
				return true;
			}
		}
		return false;
	}

	public String getJsonContent(String url,
			Map<String, String> formParams, short requestMethod) {
		HttpRequest request =  HttpRequest.getRequest(mContext, url,
				requestMethod, CommonUrlParam.addCommonParams(mContext, formParams));
		final HashMap<String, String> headerParams = new HashMap<String, String>();
		request.setHeaderParams(headerParams);
		// This is the only path that sets connect and read timeouts, both to 50000; the other
		// methods keep HttpRequest's own settings.
		request.setConnectTimeOut(50000);
		request.setReadTimeOut(50000);
		return mHttpConnection.getContent(request);
	}

}
