/*
 * Displays one image full screen. getStartIntent puts the URL in an extra. onCreate wraps it in a
 * generated HTML page, centred and zoomable, and loads that page into a WebView with JavaScript
 * on. addJsEventToImageTag gives the image tag an onclick that calls the Java bridge, and the
 * bridge finishes the activity, so tapping the image closes the viewer. The chrome client drives
 * the progress bar and text, and hides their container at 100 percent.
 */
package com.brimemex.pockethelper.article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimemex.base.util.UmengUtil;
import com.brimemex.pockethelper.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleImageDetailActivity extends Activity {
	/**
	 * The extra key written by getStartIntent and read in onCreate.
	 */
	private static final String KEY_IMG_URL = "key_imgurl";

	private ProgressBar mProgressBar;
	private TextView mProgressTextView;
	private boolean mLoaded;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_image_detail_main);

		Intent intent = getIntent();
		// Null if the activity was started without the extra. escapeHtmlAttribute turns null into
		// an empty string.
		String imgurl = intent.getStringExtra(KEY_IMG_URL);

		mProgressBar = (ProgressBar) findViewById(R.id.imageshow_progress);
		mProgressTextView = (TextView) findViewById(R.id.imageshow_progress_text);

		WebView mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The bridge name must match the name used in the onclick text inserted by
		// addJsEventToImageTag.
		mWebView.addJavascriptInterface(new ImageOnClickHelper(),
				"imageOnClickHelper");
		mWebView.setWebChromeClient(new MyWebChromeClient());

		WebSettings settings = mWebView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true); // 设置显示缩放按钮
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// API 11 and up only: the on-screen zoom buttons are hidden while pinch zoom from
			// setBuiltInZoomControls stays active.
			settings.setDisplayZoomControls(false);
		}

		// The page is passed as data with no base URL, so the only remote request is the image src
		// itself.
		mWebView.loadDataWithBaseURL(null, template(imgurl), "text/html", null,
				null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtil.onResumeActivity(this,
				"InformationImageDetailActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtil.onPauseActivity(this,
				"InformationImageDetailActivity");
	}

	@SuppressLint("JavascriptInterface")
	private class ImageOnClickHelper {
		/**
		 * Called from the page's onclick with the image's src attribute. Whatever the URL is, the
		 * activity finishes.
		 */
		@JavascriptInterface
		public void image(String url) {
			try {
				URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ArticleImageDetailActivity.this.finish();
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Log.d("NewsImageActivity", "onProgressChanged:" + newProgress);
			mProgressBar.setProgress(newProgress);
			mProgressTextView.setText(newProgress + "%");
			// Below 100 only the bar and text change; for example 45 shows "45%". At 100 the
			// container is hidden and mLoaded is set.
			if (newProgress == 100) {
				findViewById(R.id.imageshow_progress_container).setVisibility(
						View.GONE);
				mLoaded = true;
			}
		}
	}

	private String addJsEventToImageTag(String str) {
		// Matches each img tag up to "/>" or "</img>", case-insensitively. DOTALL lets a tag span
		// lines. Group 1 captures the unquoted src value.
		Pattern p = Pattern.compile(
				"<img .*?src=\"?'?([^'\"\\s]+)'?\"?.*?(/>|</img>)",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher m = p.matcher(str);
		while (m.find()) {
			String whole = m.group(0);
			String newImg = m.group(0).replace("<img ",
					"<img onclick=\"imageOnClickHelper.image(this.getAttribute('src'))\" ");
			// str is reassigned rather than changed in place, so the matcher keeps scanning the
			// original text. Each matched tag becomes "<img onclick=... " followed by its original
			// attributes.
			str = str.replace(whole, newImg);
		}
		return str;
	}

	public String template(String imgurl) {
		// 100 is only the starting capacity; the builder grows as the page text is appended.
		StringBuilder template = new StringBuilder(100);
		template.append("<html>");
		template.append("<head>");
		template.append("<style type=\"text/css\">");
		template.append("html,body{padding:0;margin:0;width:100%;height:100%;display: -webkit-box;-webkit-box-orient: horizontal;-webkit-box-pack: center;-webkit-box-align: center;}");
		template.append(".center {width: 90%;display: -webkit-box;-webkit-box-orient: horizontal;-webkit-box-pack: center;-webkit-box-align: center;}");
		template.append("</style>");
		template.append("</head>");
		template.append("<body>");
		// The URL sits inside a single-quoted attribute, so it is escaped first. For example, a'b
		// becomes a&#39;b instead of ending the attribute.
		template.append("<img class=\"center\" src='" + escapeHtmlAttribute(imgurl) + "'/>");
		template.append("</body>");
		template.append("</html>");
		// The page holds exactly one img tag, so the onclick handler is added once.
		return addJsEventToImageTag(template.toString());
	}

	/**
	 * Escapes the five characters that could end or break a quoted HTML attribute. For example,
	 * x"y&z becomes x&quot;y&amp;z. Any other character is copied unchanged.
	 */
	private static String escapeHtmlAttribute(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static Intent getStartIntent(Context context, String imageUrl) {
		// Rejects a null context and a null or empty URL up front with IllegalArgumentException,
		// so the viewer is never started without an image.
		if (context == null || imageUrl == null || "".equals(imageUrl)) {
			throw new IllegalArgumentException("context or imageUrl is null!");
		}
		Intent intent = new Intent(context, ArticleImageDetailActivity.class);
		intent.putExtra(KEY_IMG_URL, imageUrl);
		return intent;
	}
}
