/*
 * Lays out the share platforms from `ShareView.getPlatFromList` as rows of items, skipping any
 * platform whose name is a key of `hiddenPlatforms`, and tags each item with its Platform.
 * `setData` and `setParent` must both be called before a tap: `onClick` pairs the tapped platform
 * with the stored data in a one-entry map and hands it to the parent's `share`.
 */
package com.tortatix.tiger.sharewarpper.common;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.tortatix.sharewrapper.R;

import java.util.HashMap;

/**
 * 分享面板的平台宫格：ShareSDK的平台去掉隐藏的，每行4个，点击后交给ShareView分享。
 */
public class ShareGridView extends LinearLayout implements View.OnClickListener {
	private static final int COLUMNS = 4;
	//快速点击时间间隔，单位ms
	private static final int MIN_CLICK_INTERVAL = 1000;
	private long lastClickTime;
	private HashMap<String, Object> data;
	private ShareView parent;

	public ShareGridView(Context context, HashMap<String, String> hiddenPlatforms) {
		super(context);
		setOrientation(VERTICAL);
		LinearLayout row = null;
		int count = 0;
		for (Platform plat : ShareView.getPlatFromList()) {
			String name = plat.getName();
			if (hiddenPlatforms.containsKey(name)) {
				continue;
			}
			// Shown items 0, 4, 8… open a new row, so `row` is never null at `addView`; e.g. the
			// fifth visible platform (count 4) starts row two.
			if (count++ % COLUMNS == 0) {
				row = new LinearLayout(context);
				row.setWeightSum(COLUMNS);
				addView(row);
			}
			View item = View.inflate(context, R.layout.share_grid_item_layout, null);
			((ImageView) item.findViewById(R.id.logo)).setImageResource(
					cn.sharesdk.framework.utils.R.getBitmapRes(context, "logo_" + name));
			int resId = cn.sharesdk.framework.utils.R.getStringRes(context, name);
			((TextView) item.findViewById(R.id.app_name)).setText(resId > 0 ? context.getString(resId) : name);
			item.setTag(plat);
			item.setOnClickListener(this);
			// Weight 1 of a weight sum of 4 gives each item a quarter of the width, even in a last
			// row with fewer items.
			row.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	/** silent总为true，不显示编辑页 */
	public void setData(HashMap<String, Object> data, boolean silent) {
		this.data = data;
	}

	public void setParent(ShareView parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		long time = System.currentTimeMillis();
		// `lastClickTime` starts at 0, so the first tap passes; a tap at 5600 ms after one
		// accepted at 5000 ms is dropped (600 < 1000).
		if (time - lastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		lastClickTime = time;
		HashMap<Platform, HashMap<String, Object>> shareData = new HashMap<Platform, HashMap<String, Object>>();
		shareData.put((Platform) v.getTag(), data);
		parent.share(shareData);
	}
}
