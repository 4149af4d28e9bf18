/*
 * Progress dialog with a circular indeterminate drawable that stays open when the area outside it
 * is touched. The one-argument constructor applies the theme_customer_progress_dialog style. The
 * static show helper creates the dialog, sets its message, shows it and returns it so the caller
 * can dismiss it later.
 */
package com.tortatix.tiger.sharewarpper.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.tortatix.sharewrapper.R;

public class ShareCustomeProgressDialog extends ProgressDialog {
	
	private Context mContext;

	public ShareCustomeProgressDialog(Context context) {
		super(context, R.style.theme_customer_progress_dialog);
		this.mContext = context;
	}

	public ShareCustomeProgressDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.ic_circle_progress));
		setCanceledOnTouchOutside(false);
	}

	public static ShareCustomeProgressDialog show(Context context, String msg) {
		ShareCustomeProgressDialog dialog = new ShareCustomeProgressDialog(context);
		dialog.setMessage(msg);
		dialog.show();
		return dialog;
	}

}
