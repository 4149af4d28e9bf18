/*
 * Backs a grid of game cards with a LinkedList of GameGridItemBean, inflating game_grid_item rows
 * and filling them through a ViewHolder whose fields are bound by ViewMapping annotations. addAll,
 * setCards and clear change the list and then call notifyDataSetChanged so the grid redraws.
 * getView reads each item through getItem and hands its picture URL to ImageLoaderUtil with the
 * holder's ImageView.
 */
package com.brimemex.pockethelper.ui.slide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.base.util.ImageLoaderUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * 游戏item适配器
 */

public class GameGridAdapter extends BaseAdapter {

	private LinkedList<GameGridItemBean> cards;
	private Context mContext;
	private LayoutInflater mInflator;

	public GameGridAdapter(Context context) {
		super();
		// The application context is kept rather than the one passed in, so the adapter does not
		// hold on to an Activity; both the inflater and image loading use it.
		this.mContext = context.getApplicationContext();
		mInflator = LayoutInflater.from(mContext);
		cards = new LinkedList<GameGridItemBean>();

	}

	public GameGridAdapter(Context context, List<GameGridItemBean> gameGridItems) {
		this(context);
		cards.addAll(gameGridItems);

	}

	public void addAll(Collection<GameGridItemBean> gameGridItems) {
		cards.addAll(gameGridItems);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, not a copy; changing it directly does not notify the grid.
	 */
	public List<GameGridItemBean> getCards() {
		return cards;
	}

	public void setCards(List<GameGridItemBean> cards) {
		// Copies the given list, so later edits to the caller's list do not reach the adapter
		// until it is set again.
		this.cards = new LinkedList<GameGridItemBean>(cards);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cards == null ? 0 : cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards == null ? null : cards
				.get(position > cards.size() ? cards.size() - 1 : position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row is reused only if it carries a holder tag; otherwise a new row is
		// inflated, mapped once, and given its holder as the tag.
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder) convertView.getTag();

		} else {
			viewHolder = new ViewHolder();
			convertView = mInflator.inflate(R.layout.game_grid_item, null);

			ViewMappingUtil.mapView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		}

		GameGridItemBean thisItem = (GameGridItemBean) getItem(position);
		if (thisItem != null) {
			// getName() must not be null here, because it is trimmed before display.
			viewHolder.name.setText(thisItem.getName().trim());

			viewHolder.id = thisItem.getId();
			ImageLoaderUtil.displayImage(thisItem.getPic(), viewHolder.image,
					mContext);

		}
		return convertView;
	}

	public void clear() {
		cards.clear();
		notifyDataSetChanged();
	}

	private class ViewHolder {
		@ViewMapping(id = R.id.img_game_card_item)
		ImageView image;

		@ViewMapping(id = R.id.text_game_card_item)
		TextView name;

		String id;
	}

}
