/*
 * Builds a bottom-anchored sharing panel whose platform icons sit in one horizontal row inside the
 * page inherited from ShareView. initDefaultView inflates the outer panel, inserts it into flPage
 * at index 1 and hands the inner row to fillChildView. fillChildView reads the platform list from
 * ShareSDK, drops any platform whose name is a key in hiddenPlatforms, and adds one icon-and-label
 * item for each remaining platform. Each item carries its Platform as the view tag. A click wraps
 * that platform and the shared data map into a one-entry map and passes it to share, subject to a
 * one-second debounce shared by all items.
 */
package com.tortatix.tiger.sharewarpper.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.tortatix.sharewrapper.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HorizontalScrollShareView extends ShareView {
	
	//快速点击时间间隔，单位ms
	private static final int MIN_CLICK_INTERVAL = 1000;	
	//按钮上一次点击时间，初始时值为0
	private long lastClickTime;
	/**
	 * Platforms actually shown, in ShareSDK order after hidden ones are removed; fillChildView
	 * replaces the array each time it runs and leaves it non-null.
	 */
	private Platform[] platformList;

	public HorizontalScrollShareView(Context context) {
		super(context);
	}

	/**
	 * 初始化view，通过contentLayout把分享图标逐个添进layout里
	 * 
	 * @param copy
	 *            分享数据
	 */
	@Override
	protected void initDefaultView(final HashMap<String, Object> copy) {
		View view = View.inflate(mContext, R.layout.share_content_layout, null);
		FrameLayout.LayoutParams lpLl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lpLl.gravity = Gravity.BOTTOM;
		view.setLayoutParams(lpLl);
		flPage.addView(view, 1);
		LinearLayout llPage = (LinearLayout) view.findViewById(R.id.share_channal_layout);
		View childView = View.inflate(mContext, R.layout.share_horizontal_scroll_layout, null);
		llPage.addView(childView);
		LinearLayout cll = (LinearLayout) childView.findViewById(R.id.linear_scroll_layout);
		fillChildView(cll, copy);
	}

	private void fillChildView(LinearLayout cll, final HashMap<String, Object> copy) {
		platformList = ShareSDK.getPlatformList();
		// A null list from ShareSDK becomes an empty array, so the loops below run zero times and
		// the row keeps whatever the layout inflated.
		if (platformList == null) this.platformList = new Platform[0];
		for(Platform p : platformList){
			Log.d("ZipengS", "fillChildView="+p.getName());
		}
		
		// 判断是否隐藏分享列表中的某一个分享
		if (hiddenPlatforms != null && hiddenPlatforms.size() > 0) {
			// hiddenPlatforms is looked up by platform name: if ShareSDK returns QQ, Wechat and
			// SinaWeibo and Wechat is hidden, the result is the two-element array QQ, SinaWeibo in
			// that order.
			ArrayList<Platform> ps = new ArrayList<Platform>();
			for (Platform p : platformList) {
				if (!hiddenPlatforms.containsKey(p.getName())) {
					ps.add(p);
				}
			}
			this.platformList = new Platform[ps.size()];
			for (int i = 0; i < platformList.length; i++) {
				platformList[i] = ps.get(i);
			}
		}
		
		if (platformList.length > 0) {
			// Existing children are cleared only when at least one platform remains.
			cll.removeAllViews();
			for (int i = 0; i < platformList.length; i++) {
				// 拿到平台对象
				final Platform plat = platformList[i];
				View view = View.inflate(mContext, R.layout.share_grid_item_layout, null);
				// 获取平台图标
				ImageView iv = (ImageView) view.findViewById(R.id.logo);
				iv.setImageBitmap(getIcon(plat));
				// 获取平台名称
				TextView tv = (TextView) view.findViewById(R.id.app_name);
				tv.setText(getName(plat));
				
				view.setTag(plat);
				view.setOnClickListener(new View.OnClickListener() {
					// 单个图标的点击回调
					@Override
					public void onClick(View v) {
						long time = System.currentTimeMillis();
						// lastClickTime is shared by every icon and is updated only on an accepted
						// click. If a click was accepted at 5000 ms, a click at 5600 on any icon
						// is dropped, and one at 6000 passes because 1000 is not below the limit.
						if (time - lastClickTime < MIN_CLICK_INTERVAL) {
							//过滤掉快速点效果
						} else {
							lastClickTime = time;
							// The platform is read back from the tag set above rather than from
							// the loop variable.
							final Platform plat = (Platform) v.getTag();
							if (plat != null) {
								HashMap<Platform, HashMap<String, Object>> shareData = 
										new HashMap<Platform, HashMap<String, Object>>();
								shareData.put(plat, copy);
								share(shareData);
							}
						}
					}
				});
				cll.addView(view);
				Log.d("ZipengS", "platformList name="+plat.getName());
			}
		}
	}

	// 获取平台图标
	private Bitmap getIcon(Platform plat) {
		Bitmap bitmap = null;
		if (plat != null) {
			String name = plat.getName();
			if (name == null) return bitmap;
			// The icon is looked up as a bitmap resource named logo_ followed by the platform
			// name, for example logo_QQ.
			String resName = "logo_"+plat.getName();
			int resId = cn.sharesdk.framework.utils.R.getBitmapRes(getContext(), resName);
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
		}
		return bitmap;
	}

	// 获取平台名称
	private String getName(Platform plat) {
		String name = "";
		if (plat == null) return name;
		name = plat.getName();
		if (name == null) return "";
		// The platform name itself is used as the string resource name. When no id above zero is
		// found the result is null, unlike the empty string returned for a null platform or a null
		// name.
		int resId = cn.sharesdk.framework.utils.R.getStringRes(getContext(), plat.getName());
		return resId > 0 ? getContext().getString(resId) : null;
	}
}
