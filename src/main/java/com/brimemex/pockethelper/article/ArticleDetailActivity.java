/*
 * Shows one article passed in through the launching Intent. The page's HTML is fetched on a
 * background task, video blocks are swapped for a play button, and image tags get click handlers
 * that call a JavaScript bridge; the result is then loaded into the WebView. A top popup offers
 * share and favorite actions. The favorite state lives in articleModel's isFavo flag, which a
 * status-check task and a favorite/unfavorite task keep in step with the server, and both tasks
 * redraw the button through initCollectButtonStatus. commentNum is shared by the top "more
 * comments" label, the bottom comment popup and counts returned from the comment list. The chrome
 * client moves fullscreen video into its own container in landscape, and the back key or exit
 * button returns to the page in portrait.
 */
package com.brimemex.pockethelper.article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.androidplus.net.HttpConnection;
import com.androidplus.net.HttpRequest;
import com.androidplus.net.NetworkUtil;
import com.androidplus.os.PriorityAsyncTask;
import com.androidplus.ui.ToastManager;
import com.androidplus.util.StringUtil;
import com.brimemex.base.user.OnLoginListener;
import com.brimemex.base.user.UserManager;
import com.brimemex.base.util.LoadingHelper;
import com.brimemex.base.util.UmengUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.base.widget.LoadingDialog;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.bean.ArticleModel;
import com.brimemex.pockethelper.article.bean.FavoriteStatus;
import com.brimemex.pockethelper.article.net.ArticleDownloader;
import com.brimemex.pockethelper.article.net.ArticleResult;
import com.brimemex.pockethelper.person.OnNeedLoginHelper;
import com.umeng.analytics.MobclickAgent;
import com.tortatix.tiger.sharewarpper.common.ShareCommonBuilder;
import com.tortatix.tiger.sharewarpper.common.ShareContentCustomizeCallback;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 资讯详情界面
 */
@ViewMapping(id = R.layout.article_detail_main)
public class ArticleDetailActivity extends Activity implements
		View.OnClickListener
{
	public static final int MSG_COMMENT_WAHT = 1;
	public static final int MSG_COLLECTE_WHAT = 0;
	public static final int MSG_COLLECTED_STATUS_WHAT = 2;
	/**
	 * Supplied by onShowCustomView; onHideCustomView invokes it so the WebView learns that
	 * fullscreen playback has ended.
	 */
	private WebChromeClient.CustomViewCallback xCustomViewCallback;// 全屏播放定义callback

	/**
	 * When true, shouldOverrideUrlLoading returns false and links load in this WebView; when
	 * false, each link goes out as an ACTION_VIEW Intent instead.
	 */
	private boolean isOpenPageUrlInCurrentPage = true;
	/**
	 * Set by onConfigurationChanged: true after a switch to portrait, false after a switch to
	 * landscape.
	 */
	private Boolean islandport = false;
	/**
	 * Set together with cancelCollect by collectOrCancelTask as soon as a request starts, before
	 * the server answers; the button itself follows articleModel.getIsFavo().
	 */
	private Boolean isCollected = false;
	private Boolean cancelCollect = false;
	/**
	 * Copied from the Intent extras that getStartIntent writes; position is -1 when the extra is
	 * absent.
	 */
	private String className = null;
	private int position = -1;
	private ProgressDialog waitdialog = null;
	private boolean isFirstTimeLoader = false;

	/**
	 * Extra key under which getStartIntent stores the serializable ArticleModel and initIntentData
	 * reads it back.
	 */
	private static final String KEY_ARTICLE_MODEL = "key_article_model";

	@ViewMapping(id = R.id.top_return)
	private TextView mTopReturnBtn;

	@ViewMapping(id = R.id.top_title)
	private TextView mTopTitleTextView;

	@ViewMapping(id = R.id.informationDetailWebView)
	private WebView mWebView;

	@ViewMapping(id = R.id.bottom_comment_layout)
	private LinearLayout bottomCommontLayout;

	@ViewMapping(id = R.id.comment_text)
	private TextView commentTextView;

	/**
	 * Starts at the model's comment_count, grows by one for each comment sent from the popup, and
	 * grows by whatever count the comment list returns.
	 */
	private long commentNum;

	/**
	 * Built once by initTopPopWindow; it holds the share and favorite buttons and drops down under
	 * topMoreBtn.
	 */
	private PopupWindow mTopPopWindow;

	@ViewMapping(id = R.id.topView)
	private RelativeLayout topView;
	
	@ViewMapping(id = R.id.video_fullView)
	private FrameLayout video_fullView;// 全屏时视频加载view
	
	/**
	 * Non-null only while a fullscreen video view is attached; inCustomView and onHideCustomView
	 * test it.
	 */
	private View xCustomView;

	@ViewMapping(id = R.id.top_more_comment_btn)
	private TextView topMoreCommentBtn;

	@ViewMapping(id = R.id.top_rightBtn)
	private ImageView topMoreBtn;
	
	/**
	 * Inflated again each time fullscreen starts; its click reaches onClick under
	 * R.id.exit_full_btn.
	 */
	private LinearLayout exit_full_btn;
	
    private myWebChromeClient xwebchromeclient;
    
	private LinearLayout topCollectBtn;
	private TextView collectButton_tv;
	private LinearLayout topShareBtn;
	
	/**
	 * Created in setLoading. Its retry click reloads currentLoadingUrl, and GetHtmlTask switches
	 * it to content, empty or retry views.
	 */
	private LoadingHelper loadingHelper;

	/**
	 * Article taken from the Intent; its isFavo value decides the favorite button's state.
	 */
	ArticleModel articleModel;
	private ArticleCommentPopWindow mCommentPop;

	/**
	 * URL-decoded article address with one trailing slash removed; GetHtmlTask fetches it and the
	 * retry click reuses it.
	 */
	private String currentLoadingUrl;

	private String nickName;

	// 用来判断当前页面是否有文章ID；
	public boolean IS_ARTICLE_EXEIST = true;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		ViewMappingUtil.mapView(this, this);
		
		// initIntentData must run first, because initTopBar reads commentNum and the article ID
		// and initTopPopWindow reads isFavo. initTopPopWindow must come before initViewAction,
		// which registers topShareBtn, a view created by the popup.
		initIntentData(getIntent());
		initTopBar();
		initTopPopWindow();
		initWebView();
		initViewAction();
		setVerScreen();

		// setLoading runs just before the first load so loadInformationDetailHtml finds
		// loadingHelper and shows its loading view while GetHtmlTask runs.
		setLoading();
		loadInformationDetailHtml(mWebView, currentLoadingUrl);
	}

	private void initTopPopWindow()
	{

		// The null check turns repeat calls into no-ops, so the popup and its listeners are built
		// once.
		if (mTopPopWindow == null)
		{
			View rootView = getLayoutInflater().inflate(
					R.layout.article_top_pop, null);
			mTopPopWindow = new PopupWindow(rootView,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			if (mTopPopWindow.isShowing())
			{
				mTopPopWindow.dismiss();
			}
			mTopPopWindow.setTouchable(true);
			mTopPopWindow.setOutsideTouchable(true);
			// PopupWindow handles outside touches and the back key only when it has a background,
			// so an empty bitmap drawable is given.
			mTopPopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));

			topShareBtn = (LinearLayout) rootView
					.findViewById(R.id.top_shareBtn);
			topCollectBtn = (LinearLayout) rootView
					.findViewById(R.id.top_collectBtn);
			collectButton_tv = (TextView) rootView
					.findViewById(R.id.collectButton_tv);

			topShareBtn.setOnClickListener(this);
			topCollectBtn.setOnClickListener(this);

			// Logged-out users always see the unfavorited state, whatever the model's flag says.
			if (UserManager.getInstance(this) .isLogined())
			{
				initCollectButtonStatus(articleModel.getIsFavo());
			}
			else
			{
				initCollectButtonStatus(0);
			}
		}
	}

	// 初次加载加载
	private void loadInformationDetailHtml(WebView webView,
			String informationDetailHtmlUrl)
	{
		if (loadingHelper!=null)
		{
			loadingHelper.showLoadingView();
		}
		loadHtmlPage(informationDetailHtmlUrl);
	}

	// 获取文章代码
	private void loadHtmlPage(String pageUrl)
	{

		// Each call starts a new GetHtmlTask. Its onPostExecute fills the WebView on the main
		// thread or shows the empty or retry view.
		new GetHtmlTask(pageUrl).execute();
	}

	// 设置加载
	private void setLoading()
	{
		// The retry and empty views call back here to repeat the first load with the same URL.
		loadingHelper = new LoadingHelper(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				loadInformationDetailHtml(mWebView, currentLoadingUrl);
			}
		});

		// Attaches the helper to mWebView; GetHtmlTask later picks content, empty or retry through
		// it.
		loadingHelper.onCreateView(LayoutInflater.from(this), mWebView);
	}

	private void initViewAction()
	{
		// With no article ID there is nothing to comment on, so both comment entry points are
		// hidden; their listeners are still registered.
		if (!IS_ARTICLE_EXEIST)
		{
			topMoreCommentBtn.setVisibility(View.INVISIBLE);
			bottomCommontLayout.setVisibility(View.GONE);
			
		}

		topMoreCommentBtn.setOnClickListener(this);
		topMoreBtn.setOnClickListener(this);
		topShareBtn.setOnClickListener(this);
		bottomCommontLayout.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume()
	{
		super.onResume();
		// WebView.onResume is reached by reflection so that older platforms, where the method is
		// not public, only log NoSuchMethodException.
		try {
			mWebView.getClass().getMethod("onResume").invoke(mWebView,
					(Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		mWebView.resumeTimers();//恢复 WebView 的渲染、JavaScript 解析以及定时器

		// A landscape request made for fullscreen video is kept; any other requested orientation
		// is reset to portrait.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE )
		{
			// getRequestedOrientation() 获取当前的方向
			// 不是横屏时强制为竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		UmengUtil.onResumeActivity(this, "ArticleDetailActivity");
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause()
	{
		super.onPause();
		// Mirrors onResume: the reflected onPause pauses this WebView, and pauseTimers pauses
		// JavaScript timers for every WebView in the process until resumeTimers.
		try {
			mWebView.getClass().getMethod("onPause").invoke(mWebView,
					(Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		mWebView.pauseTimers();
		
		UmengUtil.onPauseActivity(this, "ArticleDetailActivity");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Drops any fullscreen video view still held in the container.
		if (video_fullView != null)
		{
			video_fullView.removeAllViews();
		}
		
		if (mWebView!=null)
		{
			// The WebView is detached and its clients cleared before destroy() so that no callback
			// reaches the finishing activity. mWebView is then null, which
			// GetHtmlTask.onPostExecute checks before loading.
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			parent.removeView(mWebView);
			mWebView.removeAllViews();
			mWebView.stopLoading();
			mWebView.setWebChromeClient(null);
			mWebView.setWebViewClient(null);
			mWebView.destroy();
			mWebView = null;
		}
		
		
	}
	
	@SuppressWarnings("deprecation")
	public void setVerScreen()
	{
		// 强制为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void initTopBar()
	{
		mTopTitleTextView.setText(getApplicationContext().getString(R.string.informationDetail));

		// Uses the count read from the Intent, e.g. comment_count 12 shows 更多评论(12).
		topMoreCommentBtn.setText("更多评论(" + commentNum + ")");

		mTopReturnBtn.setOnClickListener(this);
		checkColStuTask();
	}

	
	@SuppressWarnings("unused")
    public void checkColStuTask()
	{
		
		// Logged in: ask the server without a dialog. Logged out: show the more button at once and
		// force isFavo to 0.
		if (UserManager.getInstance(this) .isLogined())
		{
			// CheckCollectStatu hides topMoreBtn until the status arrives, so the popup cannot
			// open with an old favorite state.
			new CheckCollectStatu(this, false).execute();
		}
		else
		{
			topMoreBtn.setVisibility(View.VISIBLE);

			if (articleModel != null)
			{
				articleModel.setIsFavo(0);
			}
		}
	}

	private void initIntentData(Intent intent)
	{
		// With no Intent only a toast is shown, and the fields keep their defaults.
		if (intent == null)
		{
			Toast.makeText(this, R.string.dataError, Toast.LENGTH_LONG).show();
		}
		else
		{
			articleModel = (ArticleModel) intent
					.getSerializableExtra(KEY_ARTICLE_MODEL);

			// An empty article ID clears IS_ARTICLE_EXEIST, which hides comment controls in
			// initViewAction and keeps the popup's dismiss callback from showing the bottom bar.
			if (TextUtils.isEmpty(articleModel.getArticleId()))
			{
				IS_ARTICLE_EXEIST = false;
			}
			className = intent.getStringExtra("className");
			position = intent.getIntExtra("position", -1);
			commentNum = articleModel.comment_count;
			currentLoadingUrl = articleModel.url;

			try
			{
				// Decodes percent escapes (and '+' to space), then drops one trailing slash, e.g.
				// "a%20b/" becomes "a b".
				currentLoadingUrl = URLDecoder.decode(currentLoadingUrl, "UTF-8");
				if (currentLoadingUrl.endsWith("/"))
				{
					currentLoadingUrl = currentLoadingUrl.subSequence(0,
							currentLoadingUrl.length() - 1).toString();
				}

			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void initCollectButtonStatus(int isFavo)
	{
		// Any non-zero isFavo counts as favorited: the button is selected and reads 取消 (cancel);
		// zero unselects it and shows 收藏 (favorite).
		topCollectBtn.setSelected(isFavo == 0 ? false : true);
		collectButton_tv.setText(isFavo == 0 ? "收藏" : "取消");
	}

	public Activity getActivity()
	{
		// Lets anonymous inner classes reach the activity as a Context.
		return this;
	}

	@SuppressWarnings("deprecation")
    @SuppressLint("JavascriptInterface")
	private void initWebView()
	{
		// JavaScript must be on for the injected onclick handlers and the play button to run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// Page scripts see ImageOnClickHelper as imageOnClickHelper, the name used by the onclick
		// attributes that addJsEventToImageTag writes.
		mWebView.addJavascriptInterface(new ImageOnClickHelper(),
				"imageOnClickHelper");

        xwebchromeclient = new myWebChromeClient();
        mWebView.setWebChromeClient(xwebchromeclient);
		
		mWebView.setWebViewClient(new WebViewClient()
		{

			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning false lets the WebView load the link itself; true after launching
				// ACTION_VIEW tells it not to.
				if (isOpenPageUrlInCurrentPage)
				{
					return false;
				}
				else
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
					return true;
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error)
			{
				// 证书错误时取消加载
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}

		});
		mWebView.setBackgroundColor(0x02);

	}

	// 网页中图片被点击时打开图片详情
	@SuppressLint("NewApi")
    private class ImageOnClickHelper
	{

		@JavascriptInterface
		public void image(String imageSrc)
		{
			try
			{
				URLDecoder.decode(imageSrc, "utf-8");

			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			Intent intent = ArticleImageDetailActivity.getStartIntent(
					getApplicationContext(), imageSrc);
			startActivity(intent);
		}
	}

	// 解析html注入事件到图片
	private String addJsEventToImageTag(String htmlString)
	{
		// Group 1 takes the src value up to a quote or whitespace; the match ends at the first
		// "/>" or "</img>", and DOTALL lets a tag span lines. For example, <img src="a.png"/>
		// becomes <img data-image-src="a.png" onclick="..." src="a.png"/>.
		String imgTagRegex = "<img .*?src=\"?'?([^'\"\\s]+)'?\"?.*?(/>|</img>)";
		Pattern pattern = Pattern.compile(imgTagRegex, Pattern.DOTALL
				| Pattern.CASE_INSENSITIVE);

		Matcher matcher = pattern.matcher(htmlString);
		String oldStr = "";
		String newStr = "";
		while (matcher.find())
		{
			String picurl = matcher.group(1);
			oldStr = matcher.group(0);
			newStr = oldStr.replace("<img ", "<img data-image-src=\""
					+ picurl
					+ "\" onclick=\"imageOnClickHelper.image(this.getAttribute('data-image-src'))\" ");
			// replace rewrites every identical copy of the tag at once. The matcher keeps scanning
			// the unmodified input, and a later duplicate match finds nothing left to replace.
			htmlString = htmlString.replace(oldStr, newStr);

		}

		return htmlString;

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.top_return:
			// 返回按钮
			finishActivity();

			break;

		case R.id.top_rightBtn:
			// 更多按钮
			if (mTopPopWindow != null && !mTopPopWindow.isShowing())
			{
				showTopPopWindow();
			}
			break;

		case R.id.bottom_comment_layout:
		    // 底部评论按钮
			MobclickAgent.onEvent(this, "article_detail_send_comment_btn");

			// showPop reads the logged-in user's name, so it is reached only through onHasLogined.
			new OnNeedLoginHelper(this)
			{
				@Override
				public void onHasLogined()
				{
					showPop();
				}
			}.execute();
			break;

		case R.id.top_more_comment_btn:
			// 跳转到更多评论界面
			MobclickAgent.onEvent(this, "article_detail_all_comment_btn");

			// Request code 100 is matched in onActivityResult, which adds the list's returned
			// comment count.
			Intent intent = ArticleCommentListActivity.getStartIntent(this,
					articleModel.articleId, commentNum, articleModel.url);
				startActivityForResult(intent, 100);

			break;
		case R.id.top_collectBtn:
			// 收藏按钮
			MobclickAgent.onEvent(this, "article_detail_collect_btn");
			loadCollect();
			break;
		case R.id.top_shareBtn:
			// 分享按钮
			MobclickAgent.onEvent(this, "article_detail_share_btn");
			showShareView();
			break;

		// Registered in onShowCustomView, with this activity as the click listener.
		case R.id.exit_full_btn:
		    hideCustomView();
		    break;
		default:
			break;
		}

	}

	@SuppressWarnings("unused")
	public String getShareContent(String title, String shareUrl)
	{
		String content = "";
		// The title goes inside Chinese quotation marks in a fixed promotional sentence; a null or
		// empty title leaves the quotes empty.
		if(!StringUtil.isNullOrEmpty(title))
		   content="我在#口袋助手APP#看到了关于《乱斗西游》的文章——“".concat(title).concat("”！O(∩_∩)O哈哈！小伙伴们赶快来围观吧!");
		else
			content="我在#口袋助手APP#看到了关于《乱斗西游》的文章——“".concat("”！O(∩_∩)O哈哈！小伙伴们赶快来围观吧!");
		
		// The "tap here" phrase and the URL are appended only for a non-empty shareUrl.
		if(!StringUtil.isNullOrEmpty(shareUrl)){
			content = content.concat("点这里点这里：").concat(shareUrl);
		}
		Log.d("Zipeng", "content=" + content.length()+"\n"+content);
		return content;
	}

	private void clearCookie()
	{
		// createInstance must come before CookieSyncManager.getInstance, which throws if no
		// instance was created; session cookies are then removed.
		CookieSyncManager.createInstance(getActivity());
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
	}

	// 分享按钮的回调
	private void showShareView()
	{
		if (articleModel!= null)
		{
			String title = "";
			String content = "";

			ShareSDK.initSDK(getApplication());
			// A null or empty title falls back to a fixed app title.
			if(StringUtil.isNullOrEmpty(articleModel.getTitle()))
				title = "口袋乱斗西游助手";
			else 
				title = articleModel.getTitle();


			String url = articleModel.getUrl();
			String image = "http://share.example/css/images/ldxy.jpg";
			// The article's picture replaces the default share image when it is present.
			if (!StringUtil.isNullOrEmpty((articleModel.getPicUrl())))
			{
				image = articleModel.getPicUrl();
			}
			// Share text is the digest when there is one, otherwise the sentence built by
			// getShareContent from title and URL.
			if(StringUtil.isNullOrEmpty(articleModel.getDigest())){
				content = getShareContent(title, url);
			}
			else
			{
				content =articleModel.getDigest();
			}					

			// QQ分享和微信分享使用的标题
			final String shareTitle=title;
			// Final copies let the anonymous callback read the title and text chosen above.
			final String shareDigest=content;
			ShareCommonBuilder.Build build=new ShareCommonBuilder.Build(this, url, image, content, title);
			build.setCustomShareCallback(new ShareContentCustomizeCallback() {
				
				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					platform.removeAccount();
					// WeChat, WeChat Moments and QQ get the article title. Both Weibo platforms
					// get an empty image URL and the digest-or-sentence text.
					if(platform.getName().equals("WechatMoments")||platform.getName().equals(
							"Wechat")||platform.getName().equals(QQ.NAME)){
						if(StringUtil.isNullOrEmpty(shareTitle))
							paramsToShare.setTitle("口袋乱斗西游助手");
						else paramsToShare.setTitle(shareTitle);
					}						
					if(platform.getName().equals("SinaWeibo")||platform.getName().equals(TencentWeibo.NAME))
						paramsToShare.setImageUrl("");
					if(platform.getName().equals(TencentWeibo.NAME)||platform.getName().equals(SinaWeibo.NAME))
						paramsToShare.setText(shareDigest);			

				}
			}).show();
			Log.d("ZipengS", "title="+title+"\nurl="+url+"\npicUrl="+articleModel.getPicUrl()+"\ndig="+articleModel.getDigest());
		}
	}

	public void showPop()
	{
		nickName = UserManager.getInstance(this).getUser().getUserName();

		// The popup is created once and reused. Later calls reset it with updateViewAndDatas(null)
		// and show it only if it is hidden.
		if (mCommentPop == null)
		{
			mCommentPop = new ArticleCommentPopWindow(this,
					new OnDismissCallback()
					{

						@Override
						public void onDismiss(String hint, String content)
						{
							// Unsent text stays in the bottom bar as a preview; empty text
							// restores the hint.
							if (IS_ARTICLE_EXEIST)
							{
								if (bottomCommontLayout != null)
								{
										bottomCommontLayout
											.setVisibility(View.VISIBLE);
									if (!StringUtil.isNullOrEmpty(content))
									{
										commentTextView.setText(content);
									}
									else
									{
										commentTextView.setText(null);
										commentTextView.setHint(getActivity()
												.getString(
														R.string.comment_hint));
									}
								}
							}

						}

						@Override
						public void sendButtonOnclick(Object... parans)
						{
							// Each sent comment adds one to commentNum and updates the top label
							// at once, without fetching the count again.
							commentNum++;
							onUpDataCommentCountView();
							commentTextView.setText(null);
							commentTextView.setHint(getActivity().getString(
									R.string.comment_hint));

						}
					}, null, nickName, articleModel.articleId, articleModel.getUrl());
			mCommentPop.showAtLocation(topView);
		}
		else
		{
			if (mCommentPop.isShowing())
			{

				mCommentPop.updateViewAndDatas(null);


			}
			else
			{
				mCommentPop.updateViewAndDatas(null);
				mCommentPop.showAtLocation(topView);
			}
		}
	}

	private void showTopPopWindow()
	{
		if (!mTopPopWindow.isShowing())
		{
			mTopPopWindow.showAsDropDown(topMoreBtn);
		}

	}

	private void loadCollect()
	{

		// An already logged-in user toggles the favorite directly. A fresh login only rechecks the
		// status with a dialog, since isFavo was forced to 0 while logged out, and a second tap
		// then toggles.
		new OnNeedLoginHelper(this, new OnLoginListener()
		{

			@Override
			public void onSucLogin()
			{
				
				new CheckCollectStatu(ArticleDetailActivity.this, true)
						.execute();
				
			}

			@Override
			public void onFailLogin()
			{
				
			}

			@Override
			public void onCancelLogin()
			{
				
			}
		})
		{

			@Override
			public void onHasLogined()
			{
				
				collectOrCancelTask();
			}
		}.execute();

	}

	private void collectOrCancelTask()
	{
		// isFavo 0 sends favorite=0 to add; any other value sends 1 to remove. The label flips
		// only when ArticleCollectAsyncTask succeeds.
		if (articleModel.getIsFavo() == 0)
		{
			new ArticleCollectAsyncTask(this, 0)
					.execute();
			isCollected = true;
			cancelCollect = false;
		}
		else
		{
			new ArticleCollectAsyncTask(this, 1)
					.execute();
			isCollected = false;
			cancelCollect = true;
		}
	}

	private class CheckCollectStatu extends
			PriorityAsyncTask<Void, Void, ArticleResult<FavoriteStatus>>
	{
		Context mContext;
		LoadingDialog mLoadingDialog;

		/**
		 * true creates a LoadingDialog for the check; with false, mLoadingDialog stays null and
		 * both null checks skip it.
		 */
		boolean show;
		public CheckCollectStatu(Context context, boolean show)
		{
			mContext = context;
			this.show = show;
		}

		@Override
		protected void onPreExecute(Void... params)
		{
			topMoreBtn.setVisibility(View.INVISIBLE);
			if (show)
			{
				mLoadingDialog = new LoadingDialog(ArticleDetailActivity.this);
			}
			if (mLoadingDialog!=null)
			{
				mLoadingDialog.show();
			}
			super.onPreExecute(params);
		}

		@Override
		protected ArticleResult<FavoriteStatus> doInBackground(Void... params)
		{
			ArticleDownloader downloader = new ArticleDownloader(mContext);

			return downloader.articleFavoriteStatus(articleModel.getArticleId());
		}

		@Override
		protected void onPostExecute(ArticleResult<FavoriteStatus> result)
		{
			if (mLoadingDialog!=null)
			{
				mLoadingDialog.close();
			}
			super.onPostExecute(result);
			topMoreBtn.setVisibility(View.VISIBLE);

			// An invalid code or missing result is treated as not favorited, so the button falls
			// back to 收藏.
			if (result.isHasReturnValidCode()
					&& result.getResult() != null)
			{
				if (result.getResult().status)
				{
					articleModel.setIsFavo(1);
				}
				else
				{
					articleModel.setIsFavo(0);
				}
			}
			else
			{
				articleModel.setIsFavo(0);
			}
			initCollectButtonStatus(articleModel.getIsFavo());
		}

	}

	public static Intent getStartIntent(Context startContext,
			ArticleModel articleModel,int position,String className,OnDataChangedListener mOnDataChangedListener)
	{
		// Throws for a null context or model.
		if (startContext == null || articleModel == null)
		{
			throw new IllegalArgumentException("传入参数为null 或者 空字符串！");
		}
		else
		{
			Intent intentSingle = new Intent(startContext,
					ArticleDetailActivity.class);

			intentSingle.putExtra(KEY_ARTICLE_MODEL, articleModel);
			intentSingle.putExtra("position",position);
			intentSingle.putExtra("className",className);

			// The listener goes into a static field, not the Intent. The latest call's listener is
			// the one ArticleCollectAsyncTask notifies.
			ArticleDetailActivity.mOnDataChangedListener = mOnDataChangedListener;
			return intentSingle;
		}
	}

	/**
	 * 异步task，在后台加载网页代码，并在主线程显示
	 */
	private class GetHtmlTask extends
			PriorityAsyncTask<Void, Void, Boolean>
	{
		private String urlString;
		private String htmlString;

		public GetHtmlTask(String urlString)
		{
			this.urlString = urlString;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{

			// Runs off the main thread, and null or whitespace-only HTML counts as no content.
			// Video blocks are replaced before images get handlers, so img tags inside a replaced
			// block are gone by then.
			htmlString = getArticleHtml(urlString);
			Boolean hasContent = false;
			if (htmlString == null
					|| TextUtils.isEmpty(htmlString.trim()))
			{
				hasContent = false;
			}
			else
			{
				// 把视频标签替换为播放按钮
				htmlString = addJsEvent(htmlString, urlString);
				
				// 给图片添加单击事件
				htmlString = addJsEventToImageTag(htmlString);
				hasContent = true;
			}
			return hasContent;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);

			// The content view is shown first; on failure the empty or retry view replaces it.
			if (loadingHelper != null)
			{
				loadingHelper.showContentView();
			}
			if (result)
			{
				// mWebView is null once onDestroy has run, so a late result is dropped.
				if (mWebView != null && htmlString != null)
				{
					Log.e("gq", mWebView == null ? "null" : mWebView.toString());
					// With a null base URL, relative links and images in the fetched HTML do not
					// resolve against the article's address.
					mWebView.loadDataWithBaseURL(null, htmlString, "text/html",
							"UTF-8", null);
				}
			}

			else
			{
				NetworkUtil networkUtil = NetworkUtil.getInstance(ArticleDetailActivity.this);
				// If the network is up, no content means an empty article; otherwise a retry view
				// appears whose click reloads through setLoading's listener.
				if (networkUtil.isNetworkOK())
				{
					if (loadingHelper != null)
					{
						loadingHelper.showEmptyView(ArticleDetailActivity.this);
					}
				}
				else
				{
					if (loadingHelper != null)
					{
						loadingHelper.showRetryView(getResources().getString(
								R.string.net_error_retry_tips));
					}
				}
			}
		}
	}

	private class ArticleCollectAsyncTask extends
			PriorityAsyncTask<Void, Void, ArticleResult<Void>>
	{
		private Context mContext;
		private int favorite;

		public ArticleCollectAsyncTask(Context context, int favorite)
		{
			mContext = context;
			this.favorite = favorite;
			// The button is disabled in the constructor and re-enabled in onPostExecute, so a
			// second tap cannot start an overlapping request.
			topCollectBtn.setEnabled(false);
		}

		@Override
		protected ArticleResult<Void> doInBackground(Void... params)
		{
			ArticleDownloader downloader = new ArticleDownloader(mContext);
			return downloader.articleFavorite(articleModel.getArticleId(),
					favorite);
		}

		@Override
		protected void onPostExecute(ArticleResult<Void> result)
		{
			super.onPostExecute(result);
			topCollectBtn.setEnabled(true);
			// favorite 0 means add, 1 means remove. Success stores the new isFavo, redraws the
			// button, tells the static listener and shows a toast. ERROR_NET gets the
			// check-network toast, and any other failure gets the matching failed toast.
			if (favorite == 0)
			{
				if (result.isHasReturnValidCode())
				{
					articleModel.setIsFavo(1);
					initCollectButtonStatus(articleModel.getIsFavo());
					if (ArticleDetailActivity.mOnDataChangedListener != null)
					{
						ArticleDetailActivity.mOnDataChangedListener.onDataChanged(articleModel.getIsFavo());
					}
					
					ToastManager.getInstance(mContext).makeToast(
							ArticleDetailActivity.this.getString(R.string.collectSuccess),
							false);
				}
				else
				{
					if (result.getErrorCode() == ArticleResult.ERROR_NET)
					{
						ToastManager.getInstance(mContext).makeToast(
								ArticleDetailActivity.this.getString(R.string.check_network),
								false);
					}
					else
					{
						ToastManager.getInstance(mContext).makeToast(
								ArticleDetailActivity.this.getString(R.string.collectFailed),
								false);
					}
				}
			}
			else
			{
				if (result.isHasReturnValidCode())
				{
					articleModel.setIsFavo(0);
					initCollectButtonStatus(articleModel.getIsFavo());
					if (ArticleDetailActivity.mOnDataChangedListener != null)
					{
						ArticleDetailActivity.mOnDataChangedListener.onDataChanged(articleModel.getIsFavo());
					}
					ToastManager.getInstance(mContext).makeToast(
							ArticleDetailActivity.this.getString(R.string.cancelCollectSuccess),
							false);
				}
				else
				{
					if (result.getErrorCode() == ArticleResult.ERROR_NET)
					{
						ToastManager.getInstance(mContext).makeToast(
								ArticleDetailActivity.this.getString(R.string.check_network),
								false);
					}
					else
					{
						ToastManager.getInstance(mContext).makeToast(
								ArticleDetailActivity.this.getString(R.string.cancelCollectFailed),
								false);
					}
				}
			}
		}
	}

	// 获取网页代码

	private String getArticleHtml(String url)
	{
		HttpConnection httpUtil = new HttpConnection();

		// Returns null when no request can be built, which GetHtmlTask treats as no content.
		HttpRequest httpRequest = HttpRequest.getRequest(this, url,
				(short) 0);
		if (httpRequest == null)
		{
			return null;
		}
		return httpUtil.getContent(httpRequest);
	}

	// 给内容添加需要的js代码
	private String addJsEvent(String urlPageCode, String url)
	{
		// Every video block becomes this button, which opens the article URL with window.open. The
		// URL is escaped to sit in a single-quoted JS string inside a double-quoted attribute.
		String button = "<input type=\"button\" value=\"点击播放视频\" onClick=\"javaScript:window.open('"
				+ escapeJsString(url.trim()) + "');\" ></button>";
		return patternAllVideoTagAndAddButton(urlPageCode, button);
	}

	// 将字符串转义为可放入 HTML 属性中 JS 单引号字符串的形式
	private static String escapeJsString(String value)
	{
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray())
		{
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c == '&' || c < 0x20)
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// 匹配所有符合要求的Video标签，替换为button；
	// 匹配到<embed>,<object>,<video>标签
	private String patternAllVideoTagAndAddButton(String urlPageCode,
			String button)
	{
		// Without DOTALL each match stays on one line, and the greedy ".+" runs to the last
		// closing tag on that line. Two <video>…</video> pairs on one line therefore become a
		// single button, and a block split across lines is left as is.
		String VideoTagPatternsString = "(<embed.+</embed>)|(<object.+</object>)|(<video.+</video>)";

		Pattern pattern = Pattern.compile(VideoTagPatternsString);
		Matcher matcher = pattern.matcher(urlPageCode);

		return matcher.replaceAll(button);
	}

	/**
	 * 屏幕方向改变时调用
	 * @param newConfig 改变的屏幕方向的信息
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		//相应的状态保存
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			islandport = false;
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			islandport = true;
		}

	}



	/**
	 * 更新更多评论按钮上的评论数
	 */
	public void onUpDataCommentCountView()
	{
		topMoreCommentBtn.setText("更多评论("+commentNum+")");
	}

	/**
	 * 跳转到评论列表后返回
	 * @param requestCode 序号码
	 * @param resultCode 结果码
	 * @param data 从之前的Activity传过来的Intent对象
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.e("gq", "onactivityresult");
		// The returned value is added, not assigned: 5 plus a returned 2 shows 更多评论(7). Any other
		// request code or a missing extra changes nothing.
		if (requestCode == 100 && data != null && data.hasExtra("commentNum"))
		{
			commentNum = commentNum + data.getLongExtra("commentNum", 0);
			onUpDataCommentCountView();
		}
		
		
	}
	
	public boolean inCustomView() {
        return (xCustomView != null);
    }
    
    
    public void hideCustomView() {
        // onHideCustomView returns early when nothing is fullscreen, but portrait is still
        // requested here.
        xwebchromeclient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

	
    public class myWebChromeClient extends WebChromeClient{

		private View xprogressvideo;
        // 播放网络视频时全屏会被调用的方法
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
        {
        	// 横屏
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	// 隐藏状态栏
          	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	Log.e("gq", "onShowCustomView");
            mWebView.setVisibility(View.INVISIBLE);
            // 如果已有全屏视图，立即结束新的全屏请求
            if (xCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The video view and an exit bar share video_fullView. The callback is kept so
            // onHideCustomView can report the end of fullscreen.
            video_fullView.addView(view); 
      
            View exit_full = getLayoutInflater().inflate(R.layout.webview_exit_full, null); 
            exit_full_btn= (LinearLayout) exit_full.findViewById(R.id.exit_full_btn);
                     exit_full_btn.setOnClickListener(ArticleDetailActivity.this); 
       		video_fullView.addView(exit_full);  
            xCustomView = view;
            xCustomViewCallback = callback;
            video_fullView.setVisibility(View.VISIBLE);
        }
        
     // 视频播放退出全屏会被调用的
        @Override
        public void onHideCustomView() {  
        	Log.e("gq", "onHideCustomView");
            if (xCustomView == null)//不是全屏播放状态
                return;
             
            // Hide the custom view.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            xCustomView.setVisibility(View.GONE);
             
            // Remove the custom view from its container.
            video_fullView.removeView(xCustomView);
            // Clearing xCustomView before the callback makes inCustomView false and makes a
            // repeated call return early.
            xCustomView = null;
            video_fullView.setVisibility(View.GONE);
            xCustomViewCallback.onCustomViewHidden();
            mWebView.setVisibility(View.VISIBLE);
        }
    
        // 视频加载时进程loading
        @Override
        public View getVideoLoadingProgressView() {
             
            // Inflated on first request and reused for every later video.
            if (xprogressvideo == null) {
            	xprogressvideo = LayoutInflater.from(ArticleDetailActivity.this).inflate(R.layout.video_loading_progress, null);
            }
            return xprogressvideo;
        }
    }
	
	
	@Override
	public void onBackPressed() {
		
		Log.e("gq", "onBackPressed");
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		
			// Back first closes fullscreen video, then an open comment popup, and each of these
			// consumes the key. Only otherwise is the page blanked and the activity finished.
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				if (inCustomView())
				{
					hideCustomView();
				}
				else if (mCommentPop != null && mCommentPop.isShowing())
				{
					mCommentPop.dismiss();
					return true;
				}
				else
				{
					// 停止加载

					mWebView.loadUrl("about:blank");

					// finishActivity sets RESULT_OK before finish(), and super then also handles
					// the back key.
					finishActivity();
					return super.onKeyDown(keyCode, event);
				}
				return true;
			}
			else
			{
				return super.onKeyDown(keyCode, event);
			}
		
	}

	private void finishActivity()
	{
		// An empty result Intent with RESULT_OK; both the top return button and the back key
		// finish through here.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		
		finish();
	}

	/**
	 * Set by getStartIntent and called after each successful favorite change with the new isFavo.
	 */
	private static OnDataChangedListener mOnDataChangedListener;

	/**
	 * Implemented in showPop: onDismiss receives the popup's unsent text, and sendButtonOnclick
	 * runs after a comment is sent.
	 */
	public interface OnDismissCallback
	{
		void onDismiss(String hint, String content);

		void sendButtonOnclick(Object... params);
	}
	
	public interface OnDataChangedListener
	{
		/**
		 * Receives 1 after a successful favorite and 0 after a successful removal.
		 */
		void onDataChanged(int isFavo);
	}

}
