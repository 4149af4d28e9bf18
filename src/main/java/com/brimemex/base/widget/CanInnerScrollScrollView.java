/*
 * A ScrollView that leaves touches over one registered inner view to that view instead of
 * intercepting them for its own scrolling. onInterceptTouchEvent compares each event's raw screen
 * Y with the inner view's visible bounds on screen.
 */
package com.brimemex.base.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CanInnerScrollScrollView extends ScrollView {

    private View innerScrollView;

    public CanInnerScrollScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CanInnerScrollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanInnerScrollScrollView(Context context) {
        super(context);
    }

    public void setInnerScrollView(View innerScrollView) {
        this.innerScrollView = innerScrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (innerScrollView != null) {
            Rect topInnerScrollViewRect = new Rect();
            innerScrollView.getGlobalVisibleRect(topInnerScrollViewRect);
            // Both values are screen coordinates; the bounds are strict, so an event exactly on
            // the top or bottom edge still reaches the normal interception logic.
            if (ev.getRawY() > topInnerScrollViewRect.top && ev.getRawY() < topInnerScrollViewRect.bottom) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
