/*
 * Shows a centered dialog with a list of strings and reports which row the user taps. Both
 * constructors fill mTextList and then call initView, which builds the content view with an
 * adapter that reads that list for each row. Tapping a row stores its position, calls the optional
 * listener and closes the dialog. The width and gravity of the window are set in show, just before
 * the dialog appears.
 */
package com.brimemex.base.forum;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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

import java.util.ArrayList;

public class SelectDialog extends Dialog{
	/**
	 * The adapter reads rows from this list, so it must be filled before initView runs, as both
	 * constructors do.
	 */
	private ArrayList<String> mTextList = new ArrayList<String>();
	private Context mContext;
	private int mSelectItemPositionIndex;
	private LibOnItemSelectedListener mOnItemSelectedListener;
	
	/**
	 * Keeps the caller's list itself instead of a copy, so later changes to that list affect the
	 * rows the adapter reports.
	 */
	public SelectDialog(Context context,ArrayList<String> arrayList) {
		super(context, R.style.Dialog);
		mTextList = arrayList;
		mContext = context;
		initView();
	}
	
	/**
	 * Copies each array element into the internal list in order, so later changes to the array do
	 * not reach the dialog.
	 */
	public SelectDialog(Context context,String[] textlist) {
		super(context, R.style.Dialog);
		mContext = context;
		for(String text:textlist){
			mTextList.add(text);
		}
		initView();
	}
	
	/**
	 * Stays 0 until a row is tapped, so before any selection this returns the same value as a tap
	 * on the first row.
	 */
	public int getSelectedItemPosition(){
		return mSelectItemPositionIndex;
	}
	
	public void initView(){
		LayoutInflater inflater = LayoutInflater.from( mContext );
	    View view = inflater.inflate(R.layout.common_dialog_select, null);
	    ListView selectList  = (ListView) view.findViewById(R.id.select_list);
	    SelectListAdapter adapter = new SelectListAdapter();
	    selectList.setAdapter(adapter);
	    selectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is stored before the listener runs, so the listener can read it
				// back through getSelectedItemPosition.
				mSelectItemPositionIndex = position;
				if (mOnItemSelectedListener != null) {
					mOnItemSelectedListener.onItemSelected(position);
				}
				// Every tap closes the dialog, so only one selection is made each time it is
				// shown.
				dismiss();
			}
	    	
		});
	    setContentView(view);
	}
	
	@Override
	public void show(){
		Window window = getWindow();
	    WindowManager.LayoutParams lParams = window.getAttributes();
	    lParams.gravity = Gravity.CENTER;
	    DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
	    int width = dm.widthPixels;  
	    int height = dm.heightPixels; 
	    // Uses 80% of the smaller screen side, so on a 1080x1920 screen the dialog is 864 pixels
	    // wide in either orientation.
	    lParams.width = (int)((width < height?width:height)*0.8);
	    lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    window.setAttributes(lParams);
		// The attributes are applied before super.show so the dialog opens at this size.
		super.show();
	}
	
	private class SelectListAdapter extends BaseAdapter{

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
			TextView textView;
			// Color, size, padding and background are set only on a new view; a recycled view
			// keeps them and only gets new text.
			if(convertView == null){
				textView = new TextView(mContext);
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				int padding = LayoutUtil.GetPixelByDIP(mContext, 15);
				textView.setPadding(padding, padding, padding, padding);
				textView.setBackgroundResource(R.drawable.select_dialog_item_selector);
			}else{
				textView = (TextView) convertView;
			}
			textView.setText(mTextList.get(position));
			return textView;
		}
		
	}
	
	public void setOnItemSelectedListener(LibOnItemSelectedListener listener){
		mOnItemSelectedListener = listener;
	}
	
	public interface LibOnItemSelectedListener{
		public void onItemSelected(int position);
	}
}
