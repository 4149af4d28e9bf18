/*
 * Shows one forum thread as HTML in a pull-to-refresh WebView and turns clicks on special links
 * inside that HTML into native actions: reply, like, next page, full-screen image or opening the
 * system browser. The thread id comes from the launch Intent, and GetCommentListTask fetches pages
 * in the background into the shared mPostDetail comment list. appendContentToThemeWebView then
 * either loads a whole first-page document or pushes later pages into the loaded page through
 * JavaScript. mPage, mOnlyAuthor and imgUrlList are reset together whenever loading starts over,
 * and the running flags keep a second load or like request from starting while one is pending.
 */
package com.brimemex.base.forum;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidplus.net.NetworkUtil;
import com.androidplus.ui.ToastManager;
import com.androidplus.util.LogUtils;
import com.androidplus.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.brimemex.base.forum.bean.CommentBean;
import com.brimemex.base.forum.bean.MyPostsBean;
import com.brimemex.base.forum.bean.PostBean;
import com.brimemex.base.forum.bean.PostDetail;
import com.brimemex.base.forum.store.ForumStore;
import com.brimemex.base.network.Result;
import com.brimemex.base.ui.BaseActivity;
import com.brimemex.base.ui.FullImageActivity;
import com.brimemex.base.user.LoginActivity;
import com.brimemex.base.user.UserManager;
import com.brimemex.base.user.info.UserInfo;
import com.brimemex.base.util.LoadingHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostDetailActivity extends BaseActivity {

	/**
	 * Extra that carries a bare thread id; onCreate lets a serialized bean under EXTRA_POST
	 * override it.
	 */
	private static final String EXTRA_POST_PID = "post_pid";
	private static final String EXTRA_POST = "post";
	/**
	 * Result extra under which finish() returns the thread's reply count to the caller.
	 */
	public static final String EXTRA_REPLYNUM = "replyNum";

	private static final int REQUEST_CODE_REPLYPOSTACTIVITY = 10;

	/**
	 * Used both as the result code this screen expects from ReplyPostActivity and as the one it
	 * returns from finish().
	 */
	public static final int RESULT_CODE_REPLY_SUCCESS = 12;

	// view
	private PullToRefreshWebView mPullToRefreshWebView;
	/**
	 * Inner view of mPullToRefreshWebView; it is assigned in onCreate only after initViews(), so
	 * it is null until then.
	 */
	private WebView mCommentWebView;
	/**
	 * Overlay WebView for one enlarged image; while it is visible, Back hides it instead of
	 * closing the screen.
	 */
	private WebView mBigImageWebView;
	private ImageView mTopBackBtn;
	private TextView mTopRightBtn;
	private TextView mTopSwitchAuthorOrAllBtn;
	private LoadingHelper mLoadingHelper;

	// data
	private String mPid;

	// 请加上IMAGE_PREFIX标记，以方便在WebViewClient类中进行判断
	public static String IMAGE_PREFIX = "kdjn://";

	/**
	 * Passed to every evaluateJavascript call; nothing assigns it, so script results are ignored.
	 */
	ValueCallback<String> resultCallback = null;

	/**
	 * Handler message that scrolls the comment WebView down one page.
	 */
	private static final int WEBVIEW_SCROLL_START = 100;
	private boolean mPullRefresh = false;

	// 帖子基本信息；展示在列表中的是mPostDetail中评论列表的数据
	private PostBean mPost = new PostBean();
	/**
	 * Holds every comment loaded so far in display order, with index 0 being the thread's opening
	 * post, plus the id used to request the next page.
	 */
	private PostDetail mPostDetail = new PostDetail();

	private boolean mOnlyAuthor = false; // 只显示楼主
	private int mPage = 1; // 当前页码
	/**
	 * Set in onPreExecute and cleared at the end of onPostExecute, both on the UI thread; callers
	 * check it so that only one comment load runs at a time.
	 */
	private boolean mIsGetCommentTaskRunning = false;
	private boolean mLikeTaskRunning = false;
	/**
	 * Counts successful replies; finish() returns a result only when it is above zero.
	 */
	private int mAddReplyNum;

	/**
	 * Image URLs from all loaded comments in page order; it is handed to FullImageActivity so the
	 * viewer can page through every image.
	 */
	private List<String> imgUrlList = new ArrayList<String>();

	/**
	 * Runs on the main thread, so the delayed scroll message can touch the WebView directly.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case WEBVIEW_SCROLL_START:
				// pageDown(true) jumps to the bottom, so newly appended content comes into view.
				mCommentWebView.pageDown(true);
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * The three launchers differ only in the extra they set; onCreate accepts either bean type
	 * under EXTRA_POST, or a plain id.
	 */
	public static Intent getLaunchIntent(Context context, MyPostsBean postBean) {
		Intent intent = new Intent(context, PostDetailActivity.class);
		intent.putExtra(EXTRA_POST, postBean);
		return intent;
	}

	public static Intent getLaunchIntent(Context context, PostBean postBean) {
		Intent intent = new Intent(context, PostDetailActivity.class);
		intent.putExtra(EXTRA_POST, postBean);
		return intent;
	}

	public static Intent getLaunchIntent(Context context, String pid) {
		Intent intent = new Intent(context, PostDetailActivity.class);
		intent.putExtra(EXTRA_POST_PID, pid);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();

		LogUtils.setDebug(true);

		// Starts from the plain id, then replaces it with the bean's id when a PostBean or
		// MyPostsBean was passed, so a bean always wins.
		mPid = getIntent().getStringExtra(EXTRA_POST_PID);
		Object post = getIntent().getSerializableExtra(EXTRA_POST);
		if (post instanceof PostBean) {
			mPid = ((PostBean) post).getId();
		} else if (post instanceof MyPostsBean) {
			mPid = ((MyPostsBean) post).tid;
		}
		mPost.setId(mPid);
		Log.d("PostDetailLog", "mPid=" + mPid + " mPostId=" + mPost.getId());
		// Must follow initViews(), which inflates the layout, and precede initView(), whose
		// loading helper and WebView settings use this reference.
		mCommentWebView = mPullToRefreshWebView.getRefreshableView();
		initView();
		setViewAction();

		// First load: page 1 with isRefresh true, so the server is asked from the start of the
		// thread.
		new GetCommentListTask(mPage, mOnlyAuthor, true).execute();
	}

	private void initViews() {
		setContentView(R.layout.forum_activity_post_detail);
		mPullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.forum_comment_webview);
		mBigImageWebView = (WebView) findViewById(R.id.forum_image_big);
		mTopBackBtn = (ImageView) findViewById(R.id.img_top_back);
		mTopSwitchAuthorOrAllBtn = (TextView) findViewById(R.id.text_top_title);
		mTopRightBtn = (TextView) findViewById(R.id.text_top_right);
	}

	private void initView() {
		mTopRightBtn.setVisibility(View.VISIBLE);
		mTopRightBtn.setText(R.string.reply);
		mTopRightBtn.setTextColor(Color.parseColor("#e7a74c"));
		mTopSwitchAuthorOrAllBtn
				.setBackgroundResource(R.drawable.postdetail_top_label_all);
		setLoading();
		setWebParams();
	}

	private void setLoading() {
		mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry from the error view; reloading from page 1 ignores any partial state, and
				// the flag check keeps a second task from starting.
				if (!mIsGetCommentTaskRunning) {
					mPage = 1;
					new GetCommentListTask(mPage, mOnlyAuthor, true).execute();
				}
			}
		});
		mLoadingHelper.onCreateView(LayoutInflater.from(this), mCommentWebView);
	}

	private void setViewAction() {
		mTopBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTopRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 友盟统计：点击“回复”按钮
				MobclickAgent.onEvent(PostDetailActivity.this,
						"action_bbs_reply");

				replyPost(0, true);
			}
		});
		// Reply stays disabled until a load succeeds; replyPost reads comment 0, which exists only
		// after a non-empty response.
		mTopRightBtn.setClickable(false);

		mTopSwitchAuthorOrAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchAuthorOrAll();
			}
		});

		mPullToRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshWebView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<WebView> refreshView) {
						// 如果没有联网，则直接作出提示，并停止刷新操作
						if (!NetworkUtil.getInstance(PostDetailActivity.this)
								.isNetworkOK()) {
							ToastManager.getInstance(PostDetailActivity.this)
									.makeToast(
											getResources().getString(
													R.string.net_error_retry_tips),
											false);
							// With no network no task starts, so the spinner must be stopped here
							// or it would keep spinning.
							if (mPullToRefreshWebView.isRefreshing()) {
								mPullToRefreshWebView.onRefreshComplete();
							}
							return;
						}
						// Tells GetCommentListTask.onPreExecute not to cover the page with the
						// full loading view while the pull spinner is showing.
						mPullRefresh = true;
						// 重头开始加载，清空相关数据源
						mPage = 1;
						// Cleared because the reload parses all images again; without this, each
						// refresh would add duplicate URLs.
						if (imgUrlList != null) {
							imgUrlList.clear();
						}
						new GetCommentListTask(mPage, mOnlyAuthor, true)
								.execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<WebView> refreshView) {
					}
				});
	}

	private void switchAuthorOrAll() {
		// 正在获取评论列表时忽略以下操作
		if (mIsGetCommentTaskRunning) {
			return;
		}

		// 评论列表若为空，则忽略以下操作（可能因增正在加载或网络数据请求失败所导致）
		if (mPostDetail.getCommentList().isEmpty()) {
			return;
		}

		mPage = 1;
		mOnlyAuthor = !mOnlyAuthor;
		if (mOnlyAuthor) {
			// 友盟统计：查看只看楼主
			MobclickAgent.onEvent(this, "action_bbs_author_only");

			mTopSwitchAuthorOrAllBtn
					.setBackgroundResource(R.drawable.postdetail_top_label_author);
		} else {
			// 友盟统计：查看全部楼层
			MobclickAgent.onEvent(this, "action_bbs_all_floor");

			mTopSwitchAuthorOrAllBtn
					.setBackgroundResource(R.drawable.postdetail_top_label_all);
		}
		// The filtered and full views hold different images, so the list is rebuilt by the page-1
		// reload that follows.
		imgUrlList.clear();
		new GetCommentListTask(mPage, mOnlyAuthor, true).execute();

	}

	@SuppressLint("NewApi")
	private void setWebParams() {
		// The image overlay gets pinch zoom and fit-to-width so a large image can be examined; the
		// on-screen zoom buttons are hidden where the API allows it.
		WebSettings webViewSettings = mBigImageWebView.getSettings();
		webViewSettings.setSupportZoom(true);
		webViewSettings.setBuiltInZoomControls(true);
		webViewSettings.setLoadWithOverviewMode(true);
		webViewSettings.setUseWideViewPort(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webViewSettings.setDisplayZoomControls(false);
		}
		mBigImageWebView.setWebViewClient(new WebViewClient() {
			// One dialog per client instance, reused across loads; the isShowing check keeps
			// repeated onPageStarted calls from showing it twice.
			private ProgressDialog dialog = new ProgressDialog(
					PostDetailActivity.this);

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				dialog.setMessage("正在加载，请稍候...");
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dialog.dismiss();
			}
		});

		WebSettings commentSettings = mCommentWebView.getSettings();
		// JavaScript is required, because later pages, like counts and the hasNext flag are all
		// delivered through script calls.
		commentSettings.setJavaScriptEnabled(true);
		commentSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		mCommentWebView.setWebViewClient(new MyWebViewClient());
		mCommentWebView.setWebChromeClient(new MyWebChromeClient());

		// 等页面finish后再读取图片
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mCommentWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			mCommentWebView.getSettings().setLoadsImagesAutomatically(false);
		}
	}

	/**
	 * replyIndex is a position in mPostDetail's comment list; 0 is the opening post, so the top
	 * Reply button passes 0 with replyOwner true. Without a login the user is sent to
	 * LoginActivity and the reply is not resumed.
	 */
	private void replyPost(int replyIndex, boolean replyOwner) {
		if (UserManager.getInstance(PostDetailActivity.this).isLogined()) {
			Log.d("PostDetailLog", "replyIndex=" + replyIndex + " repId="
					+ mPostDetail.getCommentList().get(replyIndex).getPid()
					+ " msg="
					+ mPostDetail.getCommentList().get(replyIndex).getMessage());
			Intent intent = ReplyPostActivity.getLaunchIntent(
					PostDetailActivity.this, mPost,
					mPostDetail.getCommentList().get(replyIndex), replyOwner);
			// The request code is matched in onActivityResult, which reloads the thread once a
			// reply is posted.
			startActivityForResult(intent, REQUEST_CODE_REPLYPOSTACTIVITY);
		} else {
			startActivity(new Intent(PostDetailActivity.this, LoginActivity.class));
		}
	}

	/**
	 * Renders comments that have already been appended to mPostDetail; isReply true renders only
	 * commentList.get(0) as a reply and scrolls down after 500 ms.
	 */
	private void appendContentToThemeWebView(List<CommentBean> commentList,
			boolean isReply) {
		StringBuilder commentBuilder = new StringBuilder();

		if (isReply) {
			showWebViewNextPage(HtmlGenerator.getReplyHtml(commentList.get(0),
					Integer.parseInt(mPost.getReply())),
					mPostDetail.getLastId());
			mHandler.sendEmptyMessageDelayed(WEBVIEW_SCROLL_START, 500);
		} else {
			// 将CommentList里面还未解析的HTML解析之后生成Html
			int offset = mPostDetail.getCommentList().size()
					- commentList.size();

			// On page 1, item 0 is the opening post, which getFirstPageHtml renders separately, so
			// the loop starts at 1 to avoid drawing it twice.
			for (int i = mPage == 1 ? 1 : 0; i < commentList.size(); i++) {
				commentBuilder.append(HtmlGenerator.getCommentHtml(offset + i,
						commentList.get(i)));
			}
			String commentString = commentBuilder.toString();

			Log.e("PostDetailLog", "html = " + commentString);

			// This reads mPage, not the task's page: page 1 replaces the whole document, and later
			// pages are appended through JavaScript so the existing content and scroll position
			// stay.
			if (mPage == 1) {
				String webString = HtmlGenerator.getFirstPageHtml(this, mPost,
						commentList.get(0), commentString,
						mPostDetail.getLastId());
				mCommentWebView.loadDataWithBaseURL(null, webString,
						"text/html", "UTF-8", null);
			} else if (mPage > 1) {
				showWebViewNextPage(commentString, mPostDetail.getLastId());
			}
		}
	}

	/**
	 * Injects an HTML fragment into the loaded page by setting the JS globals hasNext and data and
	 * then calling setdata(true), which the page's script must define.
	 */
	private void showWebViewNextPage(String data, String lastId) {

		// 解决Android和JS交互问题
		try {
			data = data.replaceAll("=http://",
					URLEncoder.encode("=http://", "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// data goes inside a single-quoted JS literal, so line breaks are removed, and backslashes
		// are doubled before quotes are escaped; the other order would double the backslash added
		// before each quote. Example: it's becomes it\'s.
		data = data.replace("\r", "").replace("\n", "").replace("\\", "\\\\")
				.replace("'", "\\'").replace("\b", "");

		// hasNext is true only when the server sent a non-empty lastId, meaning another page
		// exists. KitKat and later run the three statements through evaluateJavascript, and older
		// versions go through loadUrl with the javascript: scheme, in the same order.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mCommentWebView.evaluateJavascript(
					String.format("javascript:hasNext=%s", Boolean
							.toString(!TextUtils.isEmpty(lastId))),
					resultCallback);
			mCommentWebView.evaluateJavascript(String.format(
					"javascript:data='%s'", data), resultCallback);
			mCommentWebView.evaluateJavascript("javascript:setdata(true)",
					resultCallback);
		} else {
			// 给webview传递数据
			mCommentWebView.loadUrl(String.format("javascript:hasNext=%s",
					Boolean.toString(!TextUtils.isEmpty(lastId))));
			mCommentWebView.loadUrl(String
					.format("javascript:data='%s'", data));
			mCommentWebView.loadUrl("javascript:setdata(true)");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful reply reloads from page 1; images are cleared because the reload
		// parses them again.
		if ((requestCode == REQUEST_CODE_REPLYPOSTACTIVITY)
				&& (resultCode == RESULT_CODE_REPLY_SUCCESS)) {
			mPage = 1;
			imgUrlList.clear();
			mAddReplyNum++;
			new GetCommentListTask(mPage, mOnlyAuthor, true).execute();
		}
	}

	@Override
	public void onBackPressed() {
		if (mBigImageWebView.getVisibility() == View.VISIBLE) {
			mBigImageWebView.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		// Only when a reply was posted, the caller receives the thread's reply count as last
		// refreshed from the server.
		if (mAddReplyNum > 0) {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_REPLYNUM, mPost.getReply());
			setResult(RESULT_CODE_REPLY_SUCCESS, intent);
		}
		super.finish();
	}

	// 拼接成图片地址，加入队列中
	private void parserHtml(List<CommentBean> commentBeanList) {
		// Group 1 captures the value of a double-quoted src attribute, matching
		// case-insensitively. Example: <IMG alt="a" src="x.jpg"> gives x.jpg.
		String rexpImg = "<img[^>]*src=\"([^\"]*)";
		Pattern patternImg = Pattern.compile(rexpImg, Pattern.CASE_INSENSITIVE);
		Matcher mImg;

		for (CommentBean commentBean : commentBeanList) {
			mImg = patternImg.matcher(commentBean.getMessage());
			while (mImg.find()) {
				String imgUrl = mImg.group(1).toString();
				// 去除表情地址的
				if (!imgUrl.contains("static/image/")) {
					Log.d("PostDetailLog", "img src=" + imgUrl);
					imgUrlList.add(imgUrl);
				}
			}
		}
		// Adds to, never replaces, the list, so callers clear it before a page-1 reload.
		if (imgUrlList != null) {
			Log.d("PostDetailLog", "Images count=" + imgUrlList.size());
		}
	}

	// 处理js的对话框，否则js中的对话框不现实
	class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// The alert is confirmed at once, so page script continues without waiting for the
			// native dialog.
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
			b.setTitle("对话框").setMessage(message)
					.setPositiveButton("确定", null);
			b.create().show();
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
			b.setTitle("对话框")
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							});
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Turns image loading back on after the text has loaded, for devices where
			// setWebParams deferred it.
			if (!mCommentWebView.getSettings().getLoadsImagesAutomatically()) {
				mCommentWebView.getSettings().setLoadsImagesAutomatically(true);
			}

			// Ends a pull-to-refresh once the reloaded page has finished rendering.
			if (mPullToRefreshWebView.isRefreshing()) {
				mPullToRefreshWebView.onRefreshComplete();
			}

			super.onPageFinished(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		/**
		 * Always returns true, so the WebView never opens any link itself; each link is either
		 * mapped to an action or ignored.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// Decoding undoes the %-encoding done in showWebViewNextPage, and the trailing
				// slash is removed because the value after '=' is parsed below.
				url = URLDecoder.decode(url, "UTF-8");
                if (url.endsWith("/"))
                    url = url.subSequence(0, url.length() - 1).toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 表情图片不做处理
			if (url.startsWith(IMAGE_PREFIX) && url.contains("static/image/")) {
			} else {
				Log.e("PostDetailLog", "Post shouldOverrideUrlLoading url=" + url);

				// 处理网页中的图片，跳到FullImageActivity中显示
				if (url.startsWith(IMAGE_PREFIX)) {
					Log.d("PostDetailLog",
							"Go to FullImage url="
									+ url.replace(IMAGE_PREFIX, "http://"));
					startActivity(FullImageActivity.getLaunchIntent(
							PostDetailActivity.this, url.replace(IMAGE_PREFIX,
									"http://"), imgUrlList));
				}
				// 进行回复操作
				else if (url.contains("http://replyIndex=")
						|| url.contains("http://replyindex=")) {
					replyPost(Integer.parseInt(url.substring(url.indexOf('=') + 1)), false);
				}
				// 进行点赞操作
				else if (url.contains("http://likePid=")
						|| url.contains("http://likepid=")) {
					likeComment(url.substring(url.indexOf('=') + 1));
				}
				// 操作转跳至下一页
				else if (url.contains("http://type=nextPage")
						|| url.contains("http://type=nextpage")) {
					toNextPage();
				}
				//显示大图
				else if (url.contains("http://imageurl=")){
                    showBigImage(url.substring(url.indexOf('=') + 1));
				}
				// 若含有flash链接，则去除flash进行加载
				else if (url.contains("[flash]http")) {
					// Reloads the same URL with the [flash] marker removed.
					mCommentWebView.loadUrl(url.replace("[flash]", ""));
				}
				// 含有http://或https://的链接，使用系统浏览器打开
				else if (url.contains("http://") || url.contains("https://")) {
					startActionView(url);
				}
			}
			return true;
		}

		/**
		 * The analytics event is sent before the login check, so it also counts taps from users
		 * who are not logged in.
		 */
		private void likeComment(String pId) {
			// 友盟统计：点击“赞”按钮
			MobclickAgent.onEvent(PostDetailActivity.this, "action_bbs_like");

			if (UserManager.getInstance(PostDetailActivity.this).isLogined()) {
				// A tap while a like request is running is ignored.
				if (mLikeTaskRunning == false) {

					UserInfo userInfo = UserManager.getInstance(
							PostDetailActivity.this).getUser();
					new LikeCommentTask(mPost.getId(), pId,
							userInfo.getUserId(), userInfo.getToken())
							.execute();
				}
			} else {
				startActivity(new Intent(PostDetailActivity.this,
						LoginActivity.class));
			}
		}

		private void toNextPage() {
			// 正在加载时忽略
			if (mIsGetCommentTaskRunning) {
				return;
			}

			// mPage is raised before the task starts; if the load fails, onPostExecute lowers it
			// again.
			new GetCommentListTask(++mPage, mOnlyAuthor, false).execute();
		}

		private void showBigImage(String imageUrl){
			if (TextUtils.isEmpty(imageUrl))
				return;
			// Clears the previous image so it does not flash before the new one loads.
			mBigImageWebView.clearView();
			mBigImageWebView.loadDataWithBaseURL(null, HtmlGenerator.getBigImageHtml(imageUrl),
					"text/html", null, null);
			mBigImageWebView.setVisibility(View.VISIBLE);
		}

		private void startActionView(String url) {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}

	}

	private class LikeCommentTask extends
			AsyncTask<Integer, Integer, Result> {
		String tId;
		String pId;
		String uId;
		String token;
		private ProgressDialog dialog;

		public LikeCommentTask(String tId, String pId, String uId, String token) {
			this.tId = tId;
			this.pId = pId;
			this.uId = uId;
			this.token = token;
		}

		@Override
		protected void onPreExecute() {
			mLikeTaskRunning = true;
			dialog = new ProgressDialog(PostDetailActivity.this);
			dialog.setMessage("正在点赞...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Integer... params) {
			ForumStore downloader = new ForumStore(PostDetailActivity.this);
			return downloader.likeComment(tId, pId, uId, token);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// 点赞成功
			if (result.getCode() == 0) {
				// 文字及时更新
				if (pId != null && TextUtils.isDigitsOnly(pId)) {
					mCommentWebView.loadUrl("javascript:updateCommentLikeNum("
							+ pId + ")");
				}
			}
			// 点赞失败
			else if (StringUtil.isNullOrEmpty((result.getMsg()))) {
				ToastManager.getInstance(PostDetailActivity.this).makeToast(
						Result.getErrorTips(PostDetailActivity.this,
								result.getCode(), "点赞失败，请重试！"), false);
			}
			// 点赞失败，服务器有错误码说明
			else {
				ToastManager.getInstance(PostDetailActivity.this).makeToast(
						result.getMsg(), false);
			}
			// Reset after every outcome, so a failed like does not block later ones.
			mLikeTaskRunning = false;
		}
	}

	/**
	 * Loads one page of comments; isRefresh means start from the beginning and replace the list,
	 * otherwise continue from mPostDetail's lastId and append.
	 */
	private class GetCommentListTask extends
			AsyncTask<Integer, Integer, Result<PostDetail>> {

		private boolean isRefresh;
		private boolean isOnlyAuthor;
		private int page;
		private ProgressDialog dialog;

		public GetCommentListTask(int page, boolean isOnlyAuthor,
				boolean isRefresh) {
			this.page = page;
			this.isOnlyAuthor = isOnlyAuthor;
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute() {
			mIsGetCommentTaskRunning = true;
			// The full-page loading view appears only on a first load with nothing displayed and
			// not from a pull; every other load shows a progress dialog over the content.
			if (page == 1 && mPostDetail.getCommentList().isEmpty()) {
				if (mPullRefresh == false) {
					mLoadingHelper.showLoadingView();
				}
			} else {
				dialog = new ProgressDialog(PostDetailActivity.this);
				dialog.setMessage("正在获取数据，请稍候...");
				dialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected Result<PostDetail> doInBackground(Integer... params) {
			ForumStore downloader = new ForumStore(PostDetailActivity.this);

			int authorId = 0;
			if (isOnlyAuthor) {
				// Author-only mode filters by the opening post's author, which is comment 0 from
				// the earlier load; callers ensure the list is not empty.
				authorId = mPostDetail.getCommentList().get(0).getAuthorId();
			}

			// An empty lastId asks for the thread from its start.
			return downloader.getCommentList(mPid, isRefresh ? "" : mPostDetail.getLastId(), isOnlyAuthor, authorId);
		}

		@Override
		protected void onPostExecute(Result<PostDetail> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// An empty comment list counts as failure even when the code is 0.
			if (result.getCode() == 0
					&& result.getResult().getCommentList() != null
					&& result.getResult().getCommentList().size() != 0) {
				mLoadingHelper.showContentView();
				mPost.setTitle(result.getResult().getPostTitle());
				mPost.setReply(result.getResult().getReplies());
				if (result.getResult().getCommentList() != null
						&& result.getResult().getCommentList().size() >= 1) {
					CommentBean commentBean = result.getResult()
							.getCommentList().get(0);
					mPost.setAuthor(commentBean.getAuthor());
				}
				// The list is cleared only here, after success, so a failed refresh keeps the old
				// comments on screen.
				if (isRefresh) {
					mPostDetail.getCommentList().clear();
				}
				// lastId and the list are updated before rendering, because
				// appendContentToThemeWebView computes offsets from the list size and passes on
				// this lastId.
				mPostDetail.setLastId(result.getResult().getLastId());
				mPostDetail.getCommentList().addAll(
						result.getResult().getCommentList());

				parserHtml(result.getResult().getCommentList());
				appendContentToThemeWebView(result.getResult().getCommentList(),
						false);

				mTopRightBtn.setClickable(true);
			} else if (mPage > 1) {
				mPage--;

				ToastManager.getInstance(PostDetailActivity.this).makeToast(
						Result.getErrorTips(PostDetailActivity.this,
								result.getCode(), "数据加载失败"), false);
			} else if (StringUtil.isNullOrEmpty(result.getMsg())) {
				// A failed first page shows the retry view, with the server message if there is
				// one and a generic text for the code if not.
				mLoadingHelper.showRetryView(Result.getErrorTips(
						PostDetailActivity.this, result.getCode(), "数据加载失败"));
			} else {
				mLoadingHelper.showRetryView(result.getMsg());
			}
			// 加载失败时页面不会重新加载，下拉刷新不会经onPageFinished结束
			if (mLoadingHelper.isRetryViewVisible() && mPullToRefreshWebView.isRefreshing()) {
				mPullToRefreshWebView.onRefreshComplete();
			}
			// Cleared last, after all state changes, so a new load cannot start while this result
			// is still being applied.
			mIsGetCommentTaskRunning = false;
		}

	}
}
