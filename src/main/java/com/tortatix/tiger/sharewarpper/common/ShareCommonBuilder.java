/*
 * Collects share content and options into a Params object through the chained Build class, then
 * shows a ShareView filled from them. Build.show creates a new ShareCommonBuilder around the
 * Params and context and calls showShareView. showShareView picks the caller's ShareView or a
 * default one, copies each non-empty setting across and calls show on it. Through isEmpty, null,
 * the empty string and the text null in any letter case are all treated as absent.
 */
package com.tortatix.tiger.sharewarpper.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.PlatformActionListener;

import com.tortatix.sharewrapper.R;

import java.util.ArrayList;

public class ShareCommonBuilder {
	public static final String QQ = "QQ";
	public static final String QZONE = "QZone";
	public static final String WEIXIN = "Wechat";
	public static final String WEIXIN_FRIENDS = "WechatMoments";
	public static final String SINAWEIBO = "SinaWeibo";
	public static final String TENCENTWEIBO = "TencentWeibo";

	/**
	 * Plain holder filled by Build; showShareView reads the text fields, coordinates, both
	 * callbacks and hiddenPlatformList from it.
	 */
	public static class Params {
		public String title;// 分享的标题内容
		public String digest;// 分享的摘要内容
		public String image;// 分享的图片地址
		public String url;// 分享内容点击打开显示的链接
		public String titleUrl;// 分享标题点击打开显示的链接
		public String comment;//我对这条分享的评论
		public String site;//分享此内容的网站名称
		public String siteUrl;//分享此内容的网站地址
		
		public ShareContentCustomizeCallback customizeCallback;// 自定义分享类型的callback
		public PlatformActionListener callback;// 分享状态的callback
		public ShareView customShare;
		public View parent;
		public String notificationString;// 分享之后通过通知栏显示的提示信息
		public int resNotificationIcon;// 分享之后通过通知栏显示的消息图标
		public ArrayList<String> 	hiddenPlatformList;// 需要移除的平台列表
		
		/*默认ShareView*/
		public int defaulLinePerPage;
		public int defaultColumnPerLine;
		public int defaultResBg;
		
		public float latitude;//纬度
		public float longitude;//经度
	}
	
	private Context mContext;
	private Params params;
	
	/**
	 * Build.create passes its own Params instance here, so the Build and this object read the same
	 * fields.
	 */
	protected ShareCommonBuilder(Params p, Context context) {
		mContext = context;
		this.params = p;
	}
	
	private void showShareView() {
		// A caller-supplied ShareView takes precedence, otherwise a default ShareView is created.
		// With null params, nothing is configured or shown.
		ShareView customShare = params != null ? (params.customShare != null ? params.customShare
				: new ShareView(mContext))
				: new ShareView(mContext);
		if (params != null) {
			// An empty title falls back to the tigerGameShareLabel string resource.
			if (isEmpty(params.title)) {
				customShare.setTitle(mContext.getString(R.string.tigerGameShareLabel));
			} else {
				customShare.setTitle(params.title);
			}
			if (isEmpty(params.digest)) {
				customShare.setText(params.digest);
			} else {
				customShare.setText(params.digest);
			}
			if (!isEmpty(params.image)) {
				customShare.setImageUrl(params.image);
			}
			if (!isEmpty(params.url)) {
				// The one url feeds both the link and the title link of the view.
				customShare.setUrl(params.url);
                customShare.setTitleUrl(params.url);
			}
			if (!isEmpty(params.comment)) {
				customShare.setComment(params.comment);
			}
			if (!isEmpty(params.site)) {
				customShare.setSite(params.site);
			}
			if (!isEmpty(params.siteUrl)) {
				customShare.setSiteUrl(params.siteUrl);
			}
			
			// Coordinates are passed on only when nonzero, so a latitude or longitude of exactly 0
			// never reaches the view.
			if (params.latitude != 0) {
				customShare.setLatitude(params.latitude);
			}
			if (params.longitude != 0) {
				customShare.setLongitude(params.longitude);
			}
			
			if (params.customizeCallback != null) {
				customShare.setShareContentCustomizeCallback(params.customizeCallback);
			}
			if (params.callback != null) {
				customShare.setCallback(params.callback);
			}
			
			// Each name is passed to addHiddenPlatform in list order.
			if (params.hiddenPlatformList != null && params.hiddenPlatformList.size() > 0) {
				for (int i = 0; i < params.hiddenPlatformList.size(); i++) {
					Log.d("ZipengS", "hide="+params.hiddenPlatformList.get(i));
					customShare.addHiddenPlatform(params.hiddenPlatformList.get(i));
				}
			}
			// show is called last so the view already holds every setting above.
			customShare.show();
		}
	}
	
	/** 获取Parms对象的build */
	public static class Build {
		private final Params p;
		private Context mContext;
		
		/**
		 * Arguments come in the order url, image, digest, title, unlike the field order in Params.
		 * Each setter below returns this so calls can be chained before show.
		 */
		public Build(Context context, String url, String image, String digest, String title) {
			mContext = context;
			p = new Params();
			p.title = title;
			p.image = image;
			p.url = url;
            p.digest = digest;
		}
		
		/** 使用自定义界面进行分享，非默认 */
		public Build setCustomShare(ShareView shareView) {
			p.customShare = shareView;
			return this;
		}
		
		/** 设置我对这条分享的评论 */
		public Build setComment(String comment) {
			p.comment = comment;
			return this;
		}
		
		/** 设置分享此内容的网站名称 */
		public Build setSite(String site) {
			p.site = site;
			return this;
		}
		
		/** 设置分享此内容的网站地址 */
		public Build setSiteUrl(String siteUrl) {
			p.siteUrl = siteUrl;
			return this;
		}
		
		/** 设置需要隐藏的布局项 */
		public Build setHiddenPlantformList(ArrayList<String> hiddenPlatformList) {
			p.hiddenPlatformList = hiddenPlatformList;
			return this;
		}
		
		/** 设置默认分享页面的默认行数 */
		public Build setDefaultLinePerPage(int defaulLinePerPage) {
			p.defaulLinePerPage = defaulLinePerPage;
			return this;
		}
		
		/** 设置默认分享页面的默认列数 */
		public Build setDefaultColumnPerLine(int defaultColumnPerLine) {
			p.defaultColumnPerLine = defaultColumnPerLine;
			return this;
		}
		
		/**
		 * 设置默认分享页面的背景图标
		 * 
		 * @param defaultResBg
		 *            背景资源id
		 */
		public Build setDefaultViewBgRes(int defaultResBg) {
			p.defaultResBg = defaultResBg;
			return this;
		}
		
		/** 设置分享内容修改回调，用于对不同的分享平台指定不同分享内容 */
		public Build setCustomShareCallback(ShareContentCustomizeCallback customizeCallback) {
			p.customizeCallback = customizeCallback;
			return this;
		}
		
		/** 设置分享组件的状态监听器 */
		public Build setPlatformActionListener(PlatformActionListener callback) {
			p.callback = callback;
			return this;
		}
		
		/** 弹出分享view */
		public ShareCommonBuilder show() {
			// Each call creates a new ShareCommonBuilder around the same Params, so settings
			// changed between two show calls carry into the second one.
			ShareCommonBuilder share = create();
			share.showShareView();
			return share;
		}
		
		/** 创建分享的对象，暂不对外公开 */
		private ShareCommonBuilder create() {
			return new ShareCommonBuilder(p, mContext);
		}
	}
	
	/** 判断是否为空或者是否是字符串“null” */
	@SuppressLint("DefaultLocale")
	public static boolean isEmpty(String str) {
		// Upper-casing makes null, NULL and Null all count as empty, while a string of spaces does
		// not.
		if (str == null || str.equals("") || str.toUpperCase().equals("NULL")) {
			return true;
		}
		return false;
	}
}
