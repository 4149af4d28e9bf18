/*
 * Shows a two-column comparison of attribute pairs in a GridView, where each row's left cell is an
 * even position and its right cell is the odd position after it. addAll appends beans, resizes the
 * grid to fit every row, then notifies. clear empties the list and notifies without resizing.
 * getView pairs each cell with its partner and compares the leading numbers of their values. On
 * the strictly larger side it appends a "+difference" line in a second color.
 */
package com.brimemex.pockethelper.zone.store.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.androidplus.util.LayoutUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.zone.store.bean.attributebox.AttributeItemBean;

import java.util.ArrayList;
import java.util.List;

public class HeroCompareAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Flat list in which entries 2k and 2k+1 form one compared row, so the order of added items
	 * decides the pairing.
	 */
	private ArrayList<AttributeItemBean> attributeItemBeans;
	/**
	 * Grid whose height this adapter sets directly in updateListViewHeight, so it must already
	 * have layout params when addAll is called.
	 */
	private GridView mGridView;

	public HeroCompareAdapter(Context context, GridView gridView) {
		// Holds the application context rather than the caller's, and builds the inflater from it.
		mContext = context.getApplicationContext();
		mInflater = LayoutInflater.from(mContext);
		attributeItemBeans = new ArrayList<AttributeItemBean>();
		mGridView = gridView;
	}

	public void addAll(List<AttributeItemBean> list) {
		attributeItemBeans.addAll(list);
		// Height is set before notifying, so the grid is laid out with room for every row.
		updateListViewHeight();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return attributeItemBeans == null ? 0
				: attributeItemBeans.size();
	}

	/**
	 * With 3 items, getItem(3) returns item 2, so the last even cell of an odd-length list is
	 * compared with itself and gets no mark.
	 */
	@Override
	public Object getItem(int position) {
		// Positions past the end fall back to the last item
		return (attributeItemBeans == null) ? null
				: attributeItemBeans.get((position >= attributeItemBeans
						.size()) ? (attributeItemBeans.size() - 1)
						: position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a holder tag is treated like a new one and inflated fresh.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.hero_compare_attribute_item, null);
			// Fills the holder's annotated fields from the ids in the inflated layout.
			ViewMappingUtil.mapView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AttributeItemBean thisItem = (AttributeItemBean) getItem(position);
		if (thisItem != null) {
			// The key label is set on every cell but stays visible only in the left column.
			holder.infoText.setText(thisItem.getKey() + ":");
		}
		// Even positions are the left cell of a row, so the partner is the next item.
		if (position % 2 == 0) {
			holder.infoText.setVisibility(View.VISIBLE);
			holder.valueText.setText(thisItem.getValues());

			// Only the text before the first "/" is compared; "120/80" against "100/90" compares
			// 120 with 100.
			String[] lVal_arr = thisItem.getValues().split("/");
			AttributeItemBean thisItemNext = (AttributeItemBean) getItem(position + 1);
			String[] rVal_arr = thisItemNext.getValues().split("/");
			// Both leading parts must be whole signed integers, otherwise the value is shown
			// unmarked.
			if (isNum(lVal_arr[0]) && isNum(rVal_arr[0])) {
				if (Integer.parseInt(lVal_arr[0]) > Integer
						.parseInt(rVal_arr[0])) {
					// With left 120 and right 100, the text becomes "120/80", a newline, then
					// "+20".
					String valueStr = holder.valueText.getText()
							.toString()
							+ "\n"
							+ "+"
							+ Integer.toString(Integer.parseInt(lVal_arr[0])
									- Integer.parseInt(rVal_arr[0]));
					Spannable spanText = new SpannableStringBuilder(valueStr);
					// The first color covers the original value and the second covers the appended
					// difference line.
					spanText.setSpan(new ForegroundColorSpan(Color
							.parseColor("#E7A74C")), 0, holder.valueText
							.getText().toString().length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					spanText.setSpan(
							new ForegroundColorSpan(Color.parseColor("#689CD2")),
							holder.valueText.getText().toString().length(),
							valueStr.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.valueText.setText(spanText);
				}
			}
		} else {
			// The right cell hides its key, so the label appears once per row.
			holder.infoText.setVisibility(View.GONE);
			holder.valueText.setText(thisItem.getValues());

			String[] rVal_arr = thisItem.getValues().split("/");
			// Odd positions are at least 1, so position - 1 is always a valid left partner.
			AttributeItemBean thisItemPre = (AttributeItemBean) getItem(position - 1);
			String[] lVal_arr = thisItemPre.getValues().split("/");
			if (isNum(lVal_arr[0]) && isNum(rVal_arr[0])) {
				// The right side is marked only when strictly greater, so equal values leave both
				// cells plain.
				if (Integer.parseInt(rVal_arr[0]) > Integer
						.parseInt(lVal_arr[0])) {
					String valueStr = holder.valueText.getText()
							.toString()
							+ "\n"
							+ "+"
							+ Integer.toString(Integer.parseInt(rVal_arr[0])
									- Integer.parseInt(lVal_arr[0]));
					Spannable spanText = new SpannableStringBuilder(valueStr);
					spanText.setSpan(new ForegroundColorSpan(Color
							.parseColor("#E7A74C")), 0, holder.valueText
							.getText().toString().length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					spanText.setSpan(
							new ForegroundColorSpan(Color.parseColor("#689CD2")),
							holder.valueText.getText().toString().length(),
							valueStr.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.valueText.setText(spanText);
				}
			}
		}
		return convertView;
	}

	/**
	 * Accepts an optional sign followed by digits only, so "12.5" or " 12" are rejected.
	 */
	public static boolean isNum(String str) {
		return str
				.matches("^[-+]?[0-9]+$");
	}

	public void clear() {

		if (attributeItemBeans != null) {
			attributeItemBeans.clear();
		}
		// The grid height is not recomputed here and keeps its last value.
		notifyDataSetChanged();
	}
	
	/**
	 * Rows are ceil(n/2), each 35dp of cell plus 6dp of spacing in pixels; 5 items give 3 rows,
	 * 3×35dp + 3×6dp = 123dp.
	 */
	private void updateListViewHeight() {
		ViewGroup.LayoutParams params = mGridView.getLayoutParams();
		if(attributeItemBeans.size() % 2 == 0) {
			params.height = attributeItemBeans.size() / 2 * LayoutUtil.GetPixelByDIP(mContext, 35) 
					+ attributeItemBeans.size() / 2 * LayoutUtil.GetPixelByDIP(mContext, 6);
		} else {
			params.height = (attributeItemBeans.size() / 2 + 1) * LayoutUtil.GetPixelByDIP(mContext, 35) 
					+ (attributeItemBeans.size() / 2 + 1) * LayoutUtil.GetPixelByDIP(mContext, 6);
		}
		Log.d("HeroCompareDebug", (attributeItemBeans.size() / 2) + " size=" + (attributeItemBeans.size() / 2 + 1) + " height=" + params.height);
		mGridView.setLayoutParams(params);
	}

	private class ViewHolder {
		@ViewMapping(id = R.id.hero_compare_info_text)
		TextView infoText;
		@ViewMapping(id = R.id.hero_compare_value_text)
		TextView valueText;
	}

}
