package com.androidplus.net;

import com.androidplus.io.IOUtils;
import com.androidplus.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for com.androidplus.net.HttpConnection, over HttpURLConnection.
 */
public class HttpConnection {

    /** 打开连接并写出POST正文，响应由调用者读取 */
    public HttpURLConnection prepareConnection(HttpRequest r) throws IOException {
        StringBuilder body = new StringBuilder();
        if (r.params != null) {
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                String v = e.getValue() == null ? "" : e.getValue();
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(v, "UTF-8"));
            }
        }
        URL url = r.url;
        if (r.method != 1 && body.length() > 0) {
            url = new URL(url + (url.getQuery() == null ? "?" : "&") + body);
        }
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(r.connectTimeOut);
        c.setReadTimeout(r.readTimeOut);
        for (Map.Entry<String, String> h : r.headers.entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        if (r.method == 1) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = c.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
        }
        return c;
    }

    /** 响应文本，编码取自Content-Type，否则UTF-8；失败返回null */
    public String getContent(HttpRequest r) {
        try {
            HttpURLConnection c = prepareConnection(r);
            String charset = StringUtil.findString("(?<=charset=)[\\w-]+", c.getContentType());
            InputStream in = c.getInputStream();
            try {
                return IOUtils.toString(in, StringUtil.isNullOrEmpty(charset) ? "UTF-8" : charset);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** 响应字节，失败返回null */
    public byte[] getByteArray(HttpRequest r) {
        try {
            InputStream in = prepareConnection(r).getInputStream();
            try {
                return IOUtils.toByteArray(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
