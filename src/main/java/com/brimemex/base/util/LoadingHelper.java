/*
 * Swaps a content view with a loading panel and a retry panel placed in the same parent.
 * onCreateView must run after the content view is attached to a parent and before any show method,
 * since it inflates both panels and fills every field those methods use. Each show method makes
 * exactly one of the three views visible. The retry image gets the click listener passed to the
 * constructor.
 */
package com.brimemex.base.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimemex.base.R;
import com.brimemex.base.network.Result;

public class LoadingHelper {
    
    public enum LOADING_STATE {
    	PARSE_FAIL,SUCCESS,NETWORK_ERROR,NO_RESULT,LOADING
    }

    private LinearLayout mLoadingLayout;
    private LinearLayout mRetryLayout;
    private ImageView mRetryImg;
    private TextView mRetryTextView;

    private View mContentView;
    private OnClickListener mRetryClick;

    public LoadingHelper(OnClickListener retryClick) {
        mRetryClick = retryClick;
    }

    public void onCreateView(LayoutInflater inflater, View content) {
        // getParent returns null for a detached view, so the next line would throw if content is
        // not yet in a layout.
        ViewGroup container = (ViewGroup) content.getParent();
        int index = container.indexOfChild(content);
        addViews(inflater, container, index);
    }

    private void addViews(LayoutInflater inflater, ViewGroup container, int index) {
        // Reads the child at the same index, so this is the content view that was passed in; it
        // starts hidden.
        mContentView = container.getChildAt(index);
        mContentView.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Inflated with no root; the MATCH_PARENT params are applied at addView instead.
        View parent = inflater.inflate(R.layout.common_loading_layout, null, false);
        mLoadingLayout = (LinearLayout) parent.findViewById(R.id.common_loading_layout);
        // Inserting at the content's index pushes the content one slot later; the retry panel
        // inserted next at the same index lands first. For example, content at 2 ends as retry 2,
        // loading 3, content 4.
        container.addView(parent, index, params);

        parent = inflater.inflate(R.layout.common_retry_layout, null, false);
        mRetryLayout = (LinearLayout) parent.findViewById(R.id.common_retry_layout);
        mRetryTextView = (TextView) mRetryLayout.findViewById(R.id.common_retry_tv);
        mRetryImg = (ImageView) mRetryLayout.findViewById(R.id.common_retry_img);
        container.addView(parent, index, params);

        // The retry panel starts hidden; the loading panel keeps whatever visibility its layout
        // declares.
        mRetryLayout.setVisibility(View.GONE);
        mRetryImg.setOnClickListener(mRetryClick);

    }

    public boolean isRetryViewVisible() {
        return mRetryLayout.getVisibility() == View.VISIBLE;
    }

    public void showContentView() {
        mContentView.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.GONE);
    }

    public void showLoadingView() {
        mContentView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mRetryLayout.setVisibility(View.GONE);
    }

    public void showRetryView() {
        mRetryTextView.setText(R.string.task_retry);
        mContentView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.VISIBLE);
    }

    public void showRetryView(String errorTips) {
        mRetryTextView.setText(errorTips);
        mContentView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.VISIBLE);
    }

    public void showRetryView(int errorTips) {
        mRetryTextView.setText(errorTips);
        mContentView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.VISIBLE);
    }
    public void showEmptyView(Context context) {
        // An empty result reuses the retry panel with the empty-result text, so tapping the image
        // still triggers the retry listener.
        showRetryView(context.getString(R.string.result_empty));
    }
    
    public void showRetryView(Context context,int errorCode) {
        // Result.getErrorTips maps the code to a message, with the default retry text as its last
        // argument.
        showRetryView(Result.getErrorTips(context, errorCode, context.getString(R.string.result_error_default_retry_tips)));
    }
}
