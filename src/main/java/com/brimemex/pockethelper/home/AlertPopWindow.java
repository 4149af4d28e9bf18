/*
 * Builds a centered popup that shows a fixed title and content text, inflated and wired once in
 * the constructor. Callers show it against a parent view, check isShowing and dismiss it. After a
 * dismissal the popup is dropped, so later show calls do nothing and isShowing reports false.
 */
package com.brimemex.pockethelper.home;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;

public class AlertPopWindow {

    private Context mContext;

    public PopupWindow mPopupWindow;


    private String title;

    private String content;

    @ViewMapping(id = R.id.alert_title)
    private TextView titleView;

    @ViewMapping(id = R.id.alert_content)
    private TextView contentView;

    public AlertPopWindow(Context context, String title, String content) {
        this.mContext = context;
        this.title = title;
        this.content = content;
        initViews();
    }

    private void initViews() {
        View rootView = View.inflate(mContext, R.layout.home_alert_pop, null);
        // Fills the @ViewMapping fields from the inflated layout. titleView and contentView are
        // set below, so this must run first.
        ViewMappingUtil.mapView(this, rootView);

        mPopupWindow = new PopupWindow(rootView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        mPopupWindow.setContentView(rootView);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        // On many Android versions a popup only reacts to outside touches when it has a
        // background.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        titleView.setText(title);
        contentView.setText(content);
    }


    public void showAtLocation(View parentView) {
        if (mPopupWindow != null)
            try {
                // Any error while showing is swallowed, so the call then simply shows nothing.
                mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
            } catch (Exception e) {
            }
    }

    public boolean isShowing() {
        return mPopupWindow == null ? false : mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            // The window is discarded, so this instance cannot be shown again; create a new
            // AlertPopWindow instead.
            mPopupWindow = null;
        }
    }

}
