/*
 * Shows a centered list dialog of strings and reports which row the user taps. Each constructor
 * fills mTextList and calls initView, which inflates the layout, binds SelectListAdapter to the
 * list and installs a click handler. A tap records the position, calls any registered
 * LibOnItemSelectedListener, then dismisses the dialog. show sizes the window before displaying
 * it, and getSelectedItemPosition returns the last tapped index.
 */
package com.brimemex.pockethelper.person;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidplus.util.LayoutUtil;
import com.brimemex.pockethelper.R;

import java.util.ArrayList;

public class SelectDialog extends Dialog {
	private Context mContext;
	/**
	 * Only the array constructor appends to this initial list; the ArrayList constructor replaces
	 * it with the caller's list object instead of copying it.
	 */
	private ArrayList<String> mTextList = new ArrayList<String>();
	/**
	 * Starts at 0 and changes only on a tap, so before any tap it reads as the first row.
	 */
	private int mSelectItemPositionIndex;
	private LibOnItemSelectedListener mOnItemSelectedListener;

	public SelectDialog(Context context, ArrayList<String> textList) {
		super(context, R.style.Dialog);
		mTextList = textList;
		mContext = context;
		initView();
	}

	public SelectDialog(Context context, String[] textList) {
		super(context, R.style.Dialog);
		mContext = context;
		for (String string : textList) {
			mTextList.add(string);
		}
		initView();
	}

	public int getSelectedItemPosition() {
		return mSelectItemPositionIndex;
	}

	public void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);

		View selectDialogView = inflater.inflate(
				R.layout.common_dialog_select, null);

		ListView selectLV = (ListView) selectDialogView
				.findViewById(R.id.select_list);
		selectLV.setAdapter(new SelectListAdapter());

		selectLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The index is stored before the listener runs, so getSelectedItemPosition already
				// returns it inside the callback; the dialog closes whether or not a listener is
				// set.
				mSelectItemPositionIndex = position;
				if (mOnItemSelectedListener != null) {
					mOnItemSelectedListener.onItemSelected(position);
				}
				dismiss();
			}
		});

		setContentView(selectDialogView);
	}

	/*
	 * 设置弹窗的大小
	 */
	@Override
	public void show() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		DisplayMetrics d = mContext.getResources().getDisplayMetrics();
		// The width is 80% of the shorter screen side, so it is the same in portrait and
		// landscape: on a 1080x1920 screen the shorter side is 1080 and the width becomes 864
		// pixels.
		lp.width = (int) (((d.widthPixels < d.heightPixels) ? d.widthPixels
				: d.heightPixels) * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The attributes are applied before super.show(), so the dialog first appears at this size
		// and position.
		dialogWindow.setAttributes(lp);

		super.show();
	}

	private class SelectListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTextList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTextList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView itemTV = null;
			// Color, size, padding and background are set only when a new TextView is created; a
			// recycled view keeps that styling and only gets new text.
			if (convertView == null) {
				itemTV = new TextView(mContext);
				itemTV.setTextColor(mContext.getResources().getColor(
						R.color.hero_common_textcolor));
				itemTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				int mainPadding = LayoutUtil.GetPixelByDIP(mContext, 15);
				itemTV.setPadding(mainPadding, mainPadding, mainPadding,
						mainPadding);
				itemTV.setBackgroundColor(mContext.getResources().getColor(
						R.color.main_black_bg));
			} else {
				itemTV = (TextView) convertView;
			}
			itemTV.setText(mTextList.get(position));
			return itemTV;
		}

	}

	public void setOnItemSelectedListener(LibOnItemSelectedListener listener) {
		this.mOnItemSelectedListener = listener;
	}

	public interface LibOnItemSelectedListener {
		public void onItemSelected(int position);
	}
}
