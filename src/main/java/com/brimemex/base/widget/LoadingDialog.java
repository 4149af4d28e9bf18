/*
 * A loading dialog with a fixed style and layout that a touch outside cannot cancel; close may be
 * called whether or not it is showing.
 */
package com.brimemex.base.widget;

import android.app.Dialog;
import android.content.Context;

import com.brimemex.base.R;

/**
 * 转圈加载对话框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialog);
        setContentView(R.layout.widget_loading);
        setCanceledOnTouchOutside(false);
    }

    /** 正在显示时才关闭 */
    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}
