/*
 * A LinearLayout that inflates layout_search_bar into itself when built; passing this as the root
 * attaches the views directly, and the constructor ignores the returned view.
 */
package com.brimemex.pockethelper.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brimemex.pockethelper.R;

public class FloatSearchBar extends LinearLayout{

	private LinearLayout layout = null;
	private Context mContext;
	public FloatSearchBar(Context context) {
		super(context);
		mContext = context;
		initViews();
	}
	
	
	
	private View initViews(){
		LayoutInflater mLI = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return mLI.inflate(
				R.layout.layout_search_bar, this);
	}

}
