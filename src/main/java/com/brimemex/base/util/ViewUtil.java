/*
 * Measures a detached view so its measured size can be read before layout.
 */
package com.brimemex.base.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

    /** 测量尚未添加到界面上的view */
    public static void measureView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without params is measured as MATCH_PARENT width and WRAP_CONTENT height.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        // A positive fixed height is measured EXACTLY; a wrap or match height is measured
        // UNSPECIFIED, which gives the content's natural height.
        int heightSpec = params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }
}
