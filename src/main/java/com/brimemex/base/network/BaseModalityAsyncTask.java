/*
 * Variant of BaseAsyncTask whose one-argument constructor shows a dialog that neither the back key
 * nor an outside touch can dismiss.
 */
package com.brimemex.base.network;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 执行期间显示模态加载框；单参数构造时不可取消
 */
public abstract class BaseModalityAsyncTask<P, G, R> extends BaseAsyncTask<P, G, R> {

	public BaseModalityAsyncTask(Activity activity) {
		super(activity, null, false, false, true);
	}

	/**
	 * @param cancelListener 加载框被取消时回调，任务继续
	 * @param showDialog 是否显示加载框
	 */
	public BaseModalityAsyncTask(Activity activity, DialogInterface.OnCancelListener cancelListener,
			boolean cancelable, boolean canceledOnTouchOutside, boolean showDialog) {
		// Passes every option straight through, so this form can be as cancelable as the base
		// default.
		super(activity, cancelListener, cancelable, canceledOnTouchOutside, showDialog);
	}
}
