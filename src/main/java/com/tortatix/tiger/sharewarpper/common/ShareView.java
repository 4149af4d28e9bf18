/*
 * Wraps the ShareSDK FakeActivity into a share page: the setters collect the share fields in
 * reqMap, show() initialises the SDK and opens the page, and onCreate builds the view from a copy
 * of those fields. share and customShare work out a share type for each platform, shorten Weibo
 * text and hand the data to ShareCore with callback as listener. SDK results arrive in onComplete,
 * onError and onCancel, which post coded messages to UIHandler so that handleMessage shows toasts
 * and closes the page on the UI thread. onFinish plays the closing animation once, guarded by the
 * finishing flag.
 */
package com.tortatix.tiger.sharewarpper.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.FakeActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.androidplus.util.LayoutUtil;
import com.tortatix.sharewrapper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShareView extends FakeActivity implements View.OnClickListener,
		PlatformActionListener, Handler.Callback {

	protected Context mContext;
	/**
	 * Message codes read by handleMessage; MSG_ACTION_CCALLBACK carries a further result code in
	 * arg1 (1 success, 2 error, 3 cancel).
	 */
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;
	private static final int MSG_HIDE_DIALOG = 4;
	/**
	 * Character budget for Weibo text in getWeiboShareContent, shared with the link when one is
	 * present.
	 */
	private static final int WEIBO_DEFAULT_MAX_LENTH = 120;

	/**
	 * Set by the first onFinish call so that later calls skip the closing animation.
	 */
	private boolean finishing;
	private boolean canceled;
	private boolean disableSSO;
	private boolean silent = true;
	/**
	 * Share fields keyed by name; the views and grid only receive copies of it.
	 */
	private HashMap<String, Object> reqMap;
	/**
	 * Listener given to each platform; it defaults to this page, and replacing it means the page's
	 * own toasts and auto-close no longer run.
	 */
	private PlatformActionListener callback;
	/**
	 * Platform names are stored as both key and value and handed to ShareGridView.
	 */
	protected HashMap<String, String> hiddenPlatforms;
	private ShareCustomeProgressDialog mDia;
	private ShareContentCustomizeCallback customShareContentCallback;
	/**
	 * Background for the shadow layer, read in buildShowView, so setDefaultBgResId must be called
	 * before the page is built.
	 */
	private int defaultBgResResId = R.drawable.share_bg;

	private View showView = null;

	public ShareView(Context context) {
		mContext = context;
		reqMap = new HashMap<String, Object>();
		callback = this;
		hiddenPlatforms = new HashMap<String, String>();
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customShareContentCallback) {
		this.customShareContentCallback = customShareContentCallback;
	}

	public void show() {
		// The SDK is initialised before the page opens, as the grid and the platform list depend
		// on it.
		ShareSDK.initSDK(mContext);
		super.show(mContext, null);
	}

	public void setTitle(String title) {
		reqMap.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		reqMap.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		reqMap.put("text", text);
	}

	public String getText() {
		return reqMap.containsKey("text") ? String.valueOf(reqMap.get("text"))	: null;
	}

	public void setImagePath(String imagePath) {
		// An empty path is ignored, so any earlier value stays in the map.
		if (!TextUtils.isEmpty(imagePath)) {
			reqMap.put("imagePath", imagePath);
		}
	}

	public void setImageUrl(String imageUrl) {
		if (!TextUtils.isEmpty(imageUrl)) {
			reqMap.put("imageUrl", imageUrl);
		}
	}

	public void setUrl(String url) {
		reqMap.put("url", url);
	}

	public void setFilePath(String filePath) {
		reqMap.put("filePath", filePath);
	}

	public void setComment(String comment) {
		reqMap.put("comment", comment);
	}

	public void setSite(String site) {
		reqMap.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		reqMap.put("siteUrl", siteUrl);
	}

	public void setLatitude(float latitude) {
		reqMap.put("latitude", latitude);
	}

	public void setLongitude(float longitude) {
		reqMap.put("longitude", longitude);
	}

	/**
	 * 指定分享平台
	 */
	public void setPlatform(String platform) {
		reqMap.put("platform", platform);
	}

	/**
	 * 设置平台分享结果的监听事件
	 * 
	 * @param callback
	 *            平台分享结果的监听
	 */
	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public PlatformActionListener getCallback() {
		return callback;
	}

	/**
	 * Applied to each platform in share through SSOSetting.
	 */
	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void addHiddenPlatform(String platform) {
		hiddenPlatforms.put(platform, platform);
	}

	public void onCreate() {
		HashMap<String, Object> copy = new HashMap<String, Object>();
		copy.putAll(reqMap);
		finishing = false;
		canceled = false;
		// 初始化动画
		initAnim();
		// Animations are created before the view, as onFinish checks animDown to decide whether to
		// animate.
		activity.setContentView(buildShowView());
			
		ShareSDK.logDemoEvent(1, null);
	}

	protected View buildShowView() {
		HashMap<String, Object> copy = new HashMap<String, Object>();
		copy.putAll(reqMap);
		// The layout must hold main_layout and shadow_layout; a click on main_layout outside the
		// panel cancels through onClick.
		View mainView = View.inflate(mContext, R.layout.share_main_layout, null);
		flPage = (FrameLayout) mainView.findViewById(R.id.main_layout);
		flPage.setOnClickListener(this);
		shadow = (LinearLayout) mainView.findViewById(R.id.shadow_layout);
		Drawable da = mContext.getResources().getDrawable(defaultBgResResId);
		shadow.setBackgroundDrawable(da);
		initDefaultView(copy);
		return flPage;
	}
	
	public void setDefaultBgResId(int resId){
		defaultBgResResId = resId;
	}

	protected void initDefaultView(HashMap<String, Object> copy) {
		View view = View.inflate(mContext, R.layout.share_content_layout, null);
		// The panel is 320 dp tall, centred, and inserted at child index 1 of flPage, the index
		// that showAnim and onFinish animate.
		int panelHeight = LayoutUtil.GetPixelByDIP(mContext, 320);
		FrameLayout.LayoutParams lpLl = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, panelHeight);
		lpLl.gravity = Gravity.CENTER;
		view.setLayoutParams(lpLl);
		flPage.addView(view, 1);
		LinearLayout llPage = (LinearLayout) view.findViewById(R.id.share_channal_layout);
		// The grid gets its own copy of the share fields plus the silent flag, and a reference
		// back to this page.
		ShareGridView grid = new ShareGridView(mContext, hiddenPlatforms);
		LinearLayout.LayoutParams lpWg = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		grid.setLayoutParams(lpWg);
		llPage.addView(grid);
		grid.setData(copy, silent);
		grid.setParent(this);
		TextView shareCancelBtn = (TextView) view.findViewById(R.id.share_cancelBtn);
		shareCancelBtn.setOnClickListener(this);
		ImageView cancelImage = (ImageView) view.findViewById(R.id.edit_login_clear);
		cancelImage.setOnClickListener(this);
	}

	
	/**
	 * 显示出来的时候背景半透明+内容条目从下向上
	 */
	protected void showAnim(){
		// Clearing first stops any running animation on the same view before the new one begins.
		shadow.clearAnimation();
		shadow.startAnimation(animShow);
		flPage.getChildAt(1).clearAnimation();
		flPage.getChildAt(1).startAnimation(animUp);
		animUp.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}
	
	
	public View getShowView() {
		return showView;
	}

	public void setShowView(View view) {
		this.showView = null;
		this.showView = view;
	}

	private LinearLayout shadow;
	private Animation animUp;
	private Animation animDown;
	private Animation animShow;
	private Animation animHide;

	/**
	 * Each animation lasts 1 ms, so the slide and fade transitions appear effectively instantly
	 * while still firing their listeners.
	 */
	private void initAnim() {
		// Slides from one full own height below its place up to its resting position; animDown
		// does the reverse.
		animUp = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0);
		animUp.setDuration(1);
		animDown = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1.0f);
		animDown.setDuration(1);
		animShow = new AlphaAnimation(0, 1);
		animShow.setDuration(1);
		animHide = new AlphaAnimation(1, 0);
		animHide.setDuration(1);
	}
	
	
	/**
	 * SDK callbacks may arrive off the UI thread, so each result is posted to UIHandler with arg1
	 * as the result code and arg2 as the action.
	 */
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
		Log.e("ljq", "onComplete");
	}

	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		// For errors the Throwable travels in obj, so handleMessage can pick a toast from its
		// class name.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
		ShareSDK.logDemoEvent(4, platform);
		Log.e("ljq", "onError" + t.getMessage());
	}

	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
		Log.e("ljq", "onCancel");
	}
	
	
	/**
	 * The dialog is created once against the host activity and reused on later calls.
	 */
	public void showProgressBar() {
		if (mDia == null) {
			mDia = new ShareCustomeProgressDialog(activity);
			mDia.setMessage(mContext.getString(R.string.loading_operating));
		}
		mDia.show();
	}

	public void dissMissProgressBar() {
		// Dismissal happens only while the dialog is showing and the activity still exists.
		if (mDia != null && mDia.isShowing() && activity != null) {
			mDia.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The 50 ms delay posts a hide message so the progress dialog is closed after the page
		// pauses.
		UIHandler.sendEmptyMessageDelayed(MSG_HIDE_DIALOG, 50, this);
	}

	public boolean handleMessage(Message msg) {
		// Every message first hides the progress dialog, whatever its code.
		dissMissProgressBar();
		switch (msg.what) {
		case MSG_TOAST: {
			String text = String.valueOf(msg.obj);
			Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();

		}
			break;
		case MSG_ACTION_CCALLBACK: {
			switch (msg.arg1) {
			case 1: {
				// 成功
				dissMissProgressBar();
				if (msg.obj instanceof Platform) {
				}
				finish();
			}
				break;
			case 2: {
				// 失败
				dissMissProgressBar();
				// Without a connected network the failure is reported as a network error before
				// the exception type is checked.
				if (isNetworkOK()) {
					// Exceptions are matched by simple class name, so a missing Wechat or QQ
					// client gets its own message and any other error a generic one.
					String expName = msg.obj.getClass().getSimpleName();
					if ("WechatClientNotExistException".equals(expName)
							|| "WechatTimelineNotSupportedException".equals(expName)	|| "WechatFavoriteNotSupportedException".equals(expName)) {
						Toast.makeText(mContext, mContext.getString(R.string.wechat_client_inavailable), Toast.LENGTH_SHORT).show();
					} else if ("QQClientNotExistException".equals(expName)) {
						Toast.makeText(mContext, mContext.getString(R.string.qq_client_inavailable), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case 3: {
				// 取消
				dissMissProgressBar();
				String text = mContext.getString(R.string.share_canceled);
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
				finish();
			}
				break;
			}
		}
			break;
		case MSG_CANCEL_NOTIFY: {
			dissMissProgressBar();
			String text = mContext.getString(R.string.share_canceled);
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			finish();
		}
			break;
		case MSG_HIDE_DIALOG: {
			dissMissProgressBar();
		}
			break;
		}
		// Returning false follows the Handler.Callback contract of not marking the message as
		// consumed.
		return false;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.share_cancelBtn
				|| v.getId() == R.id.main_layout
				|| v.getId() == R.id.edit_login_clear) {
			canceled = true;
			onFinish();
		}
	}

	/**
	 * Wraps a single platform and its data into the map form that share takes.
	 */
	public void customShare(Platform plat, HashMap<String, Object> reqData) {
		HashMap<Platform, HashMap<String, Object>> shareData = new HashMap<Platform, HashMap<String, Object>>();
		shareData.put(plat, reqData);
		share(shareData);
	}

	/**
	 * 分享数据到具体的某一个平台
	 * 
	 * @param shareData
	 *            需要分享数据的各个平台和对应的数据
	 */
	public void share(HashMap<Platform, HashMap<String, Object>> shareData) {
		Iterator<Map.Entry<Platform, HashMap<String, Object>>> it = shareData.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Platform, HashMap<String, Object>> ent = it.next();
			Platform plat = ent.getKey();
			// SSO is set per platform just before sharing, from disableSSOWhenAuthorize.
			plat.SSOSetting(disableSSO);
			HashMap<String, Object> data = ent.getValue();
			// Type priority: a local image file, then a viewToShare bitmap, then imageUrl; with
			// none of these the share stays text. For example an imageUrl ending in ".gif" gives
			// SHARE_EMOJI even when url is set, while a ".png" imageUrl with a non-empty url gives
			// SHARE_WEBPAGE.
			int shareType = Platform.SHARE_TEXT;
			String imagePath = String.valueOf(data.get("imagePath"));
			if (imagePath != null && new File(imagePath).exists()) {
				shareType = Platform.SHARE_IMAGE;
				if (imagePath.endsWith(".gif")) {
					shareType = Platform.SHARE_EMOJI;
				} else if (data.get("url") != null && !TextUtils.isEmpty(data.get("url").toString())) {
					shareType = Platform.SHARE_WEBPAGE;
				}
			} else {
				// A bitmap that has been recycled is treated as absent, and no gif test applies to
				// this branch.
				Bitmap viewToShare = (Bitmap)data.get("viewToShare");
				if (viewToShare != null && !viewToShare.isRecycled()) {
					shareType = Platform.SHARE_IMAGE;
					if (data.containsKey("url")) {
						Object url = data.get("url");
						if (url != null && !TextUtils.isEmpty(url.toString())) {
							shareType = Platform.SHARE_WEBPAGE;
						}
					}
				} else {
					Object imageUrl = data.get("imageUrl");
					if (imageUrl != null && !TextUtils.isEmpty(String.valueOf(imageUrl))) {
						shareType = Platform.SHARE_IMAGE;
						if (String.valueOf(imageUrl).endsWith(".gif")) {
							shareType = Platform.SHARE_EMOJI;
						} else if (data.containsKey("url")) {
							Object url = data.get("url");
							if (url != null && !TextUtils.isEmpty(url.toString())) {
								shareType = Platform.SHARE_WEBPAGE;
							}
						}
					}
				}
			}
			// The chosen type is written into the data itself, which ShareCore receives.
			data.put("shareType", shareType);

			// The progress dialog opens once per platform and is hidden when the result message
			// arrives or the page pauses.
			showProgressBar();
			plat.setPlatformActionListener(callback);
			ShareCore shareCore = new ShareCore();
			if (customShareContentCallback != null) {
				shareCore.setShareContentCustomizeCallback(customShareContentCallback);
			}
			// Only SinaWeibo and TencentWeibo get their text rebuilt, and only when text was
			// given.
			if (data.containsKey("text")
					&& (plat.getName().equals("SinaWeibo") || plat.getName().equals("TencentWeibo"))) {
				data.put("text", getWeiboShareContent(data));
			}
			shareCore.share(plat, data);
		}
	}

	private String getWeiboShareContent(HashMap<String, Object> data) {
		// The text is "#label#", then the title followed by "----", then the cleaned digest and
		// two spaces, with a single space replacing any missing part.
		StringBuilder shareContentBuilder = new StringBuilder("#" + mContext.getString(R.string.tigerGameShareLabel) + "#");
		shareContentBuilder
				.append((data.get("title") == null ? " " : data.get("title") + "----"))
				.append((data.get("digest") == null ? " " : splitAndFilterString("" + data.get("digest")) + "  "));
		int maxLength = WEIBO_DEFAULT_MAX_LENTH;
		Log.d("shareContent", "WEIBO_Default_max_length=" + maxLength);
		if (data.get("url") != null) {
			// The link's length comes off the budget. For example a 30-character url leaves 90; a
			// 100-character body is cut to 90, then "..." and the url are appended, giving 123
			// characters.
			maxLength = maxLength - (data.get("url") + "").length();
			Log.d("shareContent", "maxLength=" + maxLength + "/  shareCOntentBuilder.length()=" + shareContentBuilder.length());

			if (shareContentBuilder.length() > maxLength) {
				return shareContentBuilder.substring(0, maxLength) + "..." + data.get("url");
			} else {
				return shareContentBuilder.append(data.get("url")).toString();
			}
		} else {
			// Without a url the body is simply cut to 120 characters, with no ellipsis.
			if (shareContentBuilder.length() > maxLength) {
				return shareContentBuilder.substring(0, maxLength);
			} else {
				return shareContentBuilder.toString();
			}
		}
	}

	/**
	 * Blank or null input gives an empty string.
	 */
	public static String splitAndFilterString(String input) {
		if (input == null || input.trim().equals("")) {
			return "";
		}
		// 去掉所有html元素,
		return input.replaceAll("\\&[a-zA-Z]{1,10};", "").replaceAll("<[^>]*>", "").replaceAll("[(/>)<]", "");
	}

	public static ArrayList<Platform> getPlatFromList(){
		Platform[] platforms = ShareSDK.getPlatformList();
		// A null list from the SDK becomes an empty list, so callers never get null.
		if(platforms==null) platforms= new Platform[0];
		// Copying into a new ArrayList gives callers a list they can resize.
		return new ArrayList<Platform>(Arrays.asList(platforms));
	}
	
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		// Back is always consumed and closes the page as a cancel, like the cancel buttons.
		case KeyEvent.KEYCODE_BACK: {
			canceled = true;
			onFinish();
		}
			break;
		default:
			ret = super.onKeyEvent(keyCode, event);
			break;
		}

		return ret;
	}

	/** 结束时调用 */
	public boolean onFinish() {
		// Returning super.onFinish on every path leaves the base class to decide whether closing
		// goes ahead.
		dissMissProgressBar();
		if (finishing) {
			return super.onFinish();
		}

		// animDown is null only if onCreate never ran, so the page closes at once with no
		// animation.
		if (animDown == null) {
			finishing = true;
			super.finish();
			return super.onFinish();
		}

		if (canceled) {
			// Only user cancels through back or the cancel views are logged, not closes after a
			// finished share.
			ShareSDK.logDemoEvent(2, null);
		}

		finishing = true;
		// The listener is attached before the animation starts so that its end handler is in place
		// when it fires.
		animDown.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				Log.e("animDown", "animDown");
				if (flPage != null) {
					flPage.setBackgroundDrawable(null);
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// The page is hidden and closed only after the slide-down ends. This
			// relies on flPage still being present.
			public void onAnimationEnd(Animation animation) {
				if (flPage != null) {
					flPage.setVisibility(View.GONE);
					ShareView.super.finish();
				}
			}
		});

		if (flPage != null) {
			// The first child fades out while the panel at index 1 slides down.
			flPage.getChildAt(0).clearAnimation();
			flPage.getChildAt(0).startAnimation(animHide);
			flPage.getChildAt(1).clearAnimation();
			flPage.getChildAt(1).startAnimation(animDown);
		}
		return super.onFinish();
	}

	protected FrameLayout flPage;


	// -1：当前网络不可用 0：移动网络 1：WIFI 9：以太网
	public int getNetworkType() {

		// Wi-Fi is checked first, then mobile, then Ethernet, so the first connected type in that
		// order wins.
		ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo ethNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		if (wifi != null && wifi.isConnected()) {
			return ConnectivityManager.TYPE_WIFI;
		} else if (mobile != null && mobile.isConnected()) {
			return ConnectivityManager.TYPE_MOBILE;
		} else if (ethNet != null && ethNet.isConnected()) {
			return ConnectivityManager.TYPE_ETHERNET;
		}

		return -1;
	}

	/**
	 * Any connected type counts as usable; only -1 gives false.
	 */
	public boolean isNetworkOK() {
		if (getNetworkType() == -1) {
			return false;
		} else {
			return true;
		}
	}
}
