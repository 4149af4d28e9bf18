package com.androidplus.net;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for com.androidplus.net.HttpRequest: URL, method ((short)0 GET, (short)1 POST with a
 * UTF-8 form body), form params, headers and timeouts; sent by {@link HttpConnection}.
 */
public class HttpRequest {
    URL url;
    short method;
    Map<String, String> params;
    HashMap<String, String> headers = new HashMap<String, String>();
    int connectTimeOut = 15000;
    int readTimeOut = 20000;

    /** 无法使用的URL返回null */
    public static HttpRequest getRequest(Context ctx, String url, short method) {
        return getRequest(ctx, url, method, null);
    }

    public static HttpRequest getRequest(Context ctx, String url, short method, Map<String, String> params) {
        HttpRequest r = new HttpRequest();
        try {
            r.url = new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
        r.method = method;
        r.params = params;
        return r;
    }

    public void setHeaderParams(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setConnectTimeOut(int ms) {
        connectTimeOut = ms;
    }

    public void setReadTimeOut(int ms) {
        readTimeOut = ms;
    }
}
