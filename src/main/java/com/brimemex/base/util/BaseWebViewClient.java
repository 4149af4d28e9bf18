/*
 * WebViewClient base that stops page loads while the network is down and otherwise hands each URL
 * to the subclass's urlIntercept. On SDK versions above HONEYCOMB_MR2 the check runs in
 * shouldOverrideUrlLoading, where its return value decides whether the WebView loads the URL. On
 * older versions it runs in onPageStarted, where the return value is ignored and only stopLoading
 * has effect. mIsFirstStart stays true until some page start sees a working network.
 */
package com.brimemex.base.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidplus.net.NetworkUtil;

public abstract class BaseWebViewClient extends WebViewClient {

    protected boolean mIsFirstStart = true;
    private Context mContext;

    protected BaseWebViewClient(Context ctx) {
        mContext = ctx;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mIsFirstStart) {
            if (NetworkUtil.getInstance(view.getContext()).isNetworkOK()) {
                mIsFirstStart = false;
            }
        }

        if (!isAboveHoneycombMr2()) {
            check(view, url);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView not to load the URL, so offline or intercepted URLs are
        // dropped.
        return isAboveHoneycombMr2() ? check(view, url)
                : super.shouldOverrideUrlLoading(view, url);
    }

    private boolean check(WebView view, String url) {
        boolean isStopLoading = false;
        if (!NetworkUtil.getInstance(view.getContext()).isNetworkOK()) {
            view.stopLoading();
            isStopLoading = true;
        } else {
            isStopLoading = urlIntercept(view, url);
        }
        return isStopLoading;
    }

    public abstract boolean urlIntercept(WebView view, String url);

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private boolean isAboveHoneycombMr2() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            return true;
        } else {
            return false;
        }
    }

}
