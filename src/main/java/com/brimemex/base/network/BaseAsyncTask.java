/*
 * Ties a LoadingDialog to the life of an AsyncTask. onPreExecute, on the UI thread, creates and
 * shows the dialog unless showDialog is off or the activity is already finishing, and
 * onPostExecute closes it. Subclasses that override onPostExecute must call super, or the dialog
 * stays up.
 */
package com.brimemex.base.network;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.brimemex.base.widget.LoadingDialog;

/**
 * 执行期间在Activity上显示加载框（可取消，取消不影响任务），结束时关闭
 */
public abstract class BaseAsyncTask<P, G, R> extends AsyncTask<P, G, R> {
	private Activity mActivity;
	private DialogInterface.OnCancelListener mCancelListener;
	private boolean mCancelable;
	private boolean mCanceledOnTouchOutside;
	private boolean mShowDialog;
	private LoadingDialog mDialog;

	/**
	 * Defaults to a cancelable dialog that also closes on an outside touch, with no cancel
	 * listener.
	 */
	public BaseAsyncTask(Activity activity) {
		this(activity, null, true, true, true);
	}

	protected BaseAsyncTask(Activity activity, DialogInterface.OnCancelListener cancelListener, boolean cancelable,
			boolean canceledOnTouchOutside, boolean showDialog) {
		mActivity = activity;
		mCancelListener = cancelListener;
		mCancelable = cancelable;
		mCanceledOnTouchOutside = canceledOnTouchOutside;
		mShowDialog = showDialog;
	}

	@Override
	protected void onPreExecute() {
		if (mShowDialog && !mActivity.isFinishing()) {
			mDialog = new LoadingDialog(mActivity);
			mDialog.setCancelable(mCancelable);
			mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
			mDialog.setOnCancelListener(mCancelListener);
			mDialog.show();
		}
	}

	/** 可重复调用 */
	@Override
	protected void onPostExecute(R result) {
		if (mDialog != null) {
			mDialog.close();
			// Clearing the field makes any later call do nothing.
			mDialog = null;
		}
	}
}
