/*
 * Performs blocking HTTP calls and returns the reply body as text. postRequest sends a form
 * through HttpConnection. sendDataByHttpClientPost writes a multipart body by hand over
 * HttpURLConnection. Both decode the reply through read.
 */
package com.brimemex.base.network.httpclient;

import com.androidplus.io.IOUtils;
import com.androidplus.net.HttpConnection;
import com.androidplus.net.HttpRequest;
import com.androidplus.util.StringUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;

public class BaseRequest {

	/** 表单POST（UTF-8），返回回复文本 */
	public String postRequest(List<NameValuePair> params, String url) throws HttpException, IOException {
		// A LinkedHashMap keeps the pairs' order. A repeated name keeps its first position but
		// takes the last value.
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (NameValuePair p : params) {
			form.put(p.getName(), p.getValue());
		}
		return read(new HttpConnection().prepareConnection(HttpRequest.getRequest(null, url, (short) 1, form)));
	}

	/** multipart上传：文本段token，文件段file（文件名name，类型type），返回回复文本 */
	public String sendDataByHttpClientPost(String url, String name, String type, String token, String filePath) throws Exception {
		// The boundary is four dashes plus the current millisecond count, so it changes on every
		// call.
		String boundary = "----" + System.currentTimeMillis();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream os = c.getOutputStream();
		// The token part and the file part's headers go out first, then the raw file bytes, then
		// the closing boundary, and this order must match the multipart layout.
		os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token
				+ "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
				+ "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(filePath);
		try {
			// The whole file is read into memory before it is written.
			os.write(IOUtils.toByteArray(in));
		} finally {
			in.close();
		}
		os.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		os.close();
		return read(c);
	}

	private String read(HttpURLConnection c) throws IOException {
		// Takes the charset from Content-Type: application/json; charset=GBK yields GBK. Without a
		// charset, the body is decoded as UTF-8.
		String charset = StringUtil.findString("(?<=charset=)[\\w-]+", c.getContentType());
		InputStream in = c.getInputStream();
		try {
			return IOUtils.toString(in, StringUtil.isNullOrEmpty(charset) ? "UTF-8" : charset);
		} finally {
			in.close();
		}
	}
}
