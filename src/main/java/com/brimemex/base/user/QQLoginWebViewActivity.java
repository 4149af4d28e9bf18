/*
 * Runs the QQ third-party login inside a WebView and turns the portal's final redirect into a
 * signed-in user. onCreate builds the views, installs the WebViewClient and LoadingHelper, and
 * only then loads the login page. The client's shouldOverrideUrlLoading catches the qq_bind
 * callback URL and parses its query pairs into the activity's fields. It then sends control to
 * qqLoginSuccess, which stores a UserInfo and starts ValidateUserAsyncTask, or to goToThirdBind,
 * which opens registration. Those fields are the only channel between the parsing step and the two
 * follow-up methods.
 */
package com.brimemex.base.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidplus.ui.ToastManager;
import com.androidplus.util.StringUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brimemex.base.R;
import com.brimemex.base.app.AppManager;
import com.brimemex.base.network.BaseAsyncTask;
import com.brimemex.base.ui.BaseActivity;
import com.brimemex.base.user.info.UserInfo;
import com.brimemex.base.user.network.UserInfoRequest;
import com.brimemex.base.util.BaseWebViewClient;
import com.brimemex.base.util.LoadingHelper;
import com.brimemex.base.util.SimpleRequsetHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.HttpException;

/**
 * @Title:手机QQ登录方式
 * @description:手机QQ登录
 */
public class QQLoginWebViewActivity extends BaseActivity implements LoginSucceedInterface{
    public static String TAG = "QQLoginDebug";
    private WebView mWebView;

    /**
     * QQ登录结果
     */
    private String loginCode;
    /**
     * Filled only from the callback URL's query pairs. A pair missing from a later callback keeps
     * the value from an earlier one, because the fields are never cleared.
     */
    private String qqToken;
    private String openid;
    private String msg;
    /**
     * QQ登录成功，获取到的用户信息
     */
    private String user_name;
    private String user_id;
    private String user_gender;
    private String user_icon;
    private String user_level;
    private String user_battery;
    // 用户当前经验值
    private String user_current_score;
    // 下一等级需要的经验值
    private String user_need_score;
    // 用户等级
    private String user_group;

    //绑定信息
    private String appname = "qq";

    /**
     * Compared with the code pair of the callback. "0" leads to qqLoginSuccess and QQ_LOGIN_BIND
     * leads to goToThirdBind; any other code is only reported as a failed-login event.
     */
    public static final String QQ_LOGIN_SUCESS = "0";
    /**
     * 该qq尚未和第三方账号绑定
     */
    public static final String QQ_LOGIN_BIND = "2015";

    /**
     *
     * @param mContext
     * @param title 从上一页面获取Title
     * @return
     */
    public static Intent getLaunchIntent(Context mContext, String title){
        // The title extra set here is read back in initViews as the header text.
        Intent intent = new Intent();
        intent.setClass(mContext, QQLoginWebViewActivity.class);
        intent.putExtra("title",title);
        return intent;
    }
    //QQ第三方登陆地址
    private static final String QQ_THIRD_LOGIN_URL = "https://i.portal.example/third_conn/login_qq_app?version_id=1_1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Loaded after initViews, so the WebViewClient and mLoadingHelper already exist when the
        // first page callbacks arrive.
        mWebView.loadUrl(QQ_THIRD_LOGIN_URL);
    }
    private ImageView mTopRightImg;
    private ImageView mTopBackImg;
    private TextView mTopRightText;
    private TextView mTopTitleText;
    private void initViews() {
        setContentView(R.layout.user_activity_qq_login_webview);
        mWebView = (WebView)findViewById(R.id.webview_common);
        mTopRightText = (TextView)findViewById(R.id.text_top_right);
        mTopRightImg = (ImageView)findViewById(R.id.img_top_right);
        mTopBackImg = (ImageView)findViewById(R.id.img_top_back);
        mTopTitleText = (TextView)findViewById(R.id.text_top_title);
        mTopTitleText.setText(getIntent().getStringExtra("title"));
        mTopRightImg.setVisibility(View.GONE);
        mTopRightText.setVisibility(View.GONE);

        mTopBackImg.setOnClickListener (new View.OnClickListener (){
            @Override
            public void onClick(View v) {
                QQLoginWebViewActivity.this.finish ();
            }
        });
        mTopBackImg.setVisibility (View.GONE);

        initWebView();
        setLoading();
    }
    /**
     * 初始化WebView
     */
    private void initWebView() {
        setWebViewZoom();
        // JavaScript is turned on so the login page's scripts can run and carry out the redirects
        // this client watches for.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setWebViewClient(mWebViewClient);
    }

    /**
     * 设置webView的缩放级别
     */
    @SuppressLint("NewApi")
    private void setWebViewZoom() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // setDisplayZoomControls exists only from API 11. On those versions pinch zoom stays on
        // and the on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= 11){
            webSettings.setDisplayZoomControls(false);
        }
    }

    /**
     * Maps the screen's densityDpi to a zoom density. For example, 240 dpi (DENSITY_HIGH) gives
     * FAR, 120 dpi gives CLOSE, and an unlisted value such as 480 falls to the MEDIUM default.
     */
    public static WebSettings.ZoomDensity getZoomDensity(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int density = dm.densityDpi;
        WebSettings.ZoomDensity mDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                mDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                mDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                mDensity = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                mDensity = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_TV:
                mDensity = WebSettings.ZoomDensity.FAR;
                break;
            default:
                mDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
        }
        return mDensity;
    }

    private LoadingHelper mLoadingHelper;
    private void setLoading() {
        // The retry action reloads the start URL, which restarts the whole login flow rather than
        // the page that failed.
        mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl(QQ_THIRD_LOGIN_URL);
            }
        });
        // Gives the WebView to the helper. The page callbacks below then switch it between its
        // loading, content and retry views.
        mLoadingHelper.onCreateView(LayoutInflater.from(this), mWebView);
    }

    private WebViewClient mWebViewClient = new BaseWebViewClient(this) {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading url=" + url);
            // The raw URL is kept so the prefix test can be made on both the encoded and the
            // decoded form.
            final String requestUrl = url;
            try {
                // The URL is decoded once before parsing, and a trailing slash is cut so the last
                // value does not end with '/'. For example, ".../qq_bind?code=0&msg=ok/" ends up
                // with msg "ok".
                url = URLDecoder.decode(url, "UTF-8");
                if(url.endsWith("/")) {
                    url = url.subSequence(0, url.length() - 1).toString();
                }
                // The callback is recognised only when both the raw and the decoded URL start with
                // this http prefix. Any other URL, including the https login page, goes to the
                // base client.
                if (requestUrl.startsWith("http://i.portal.example/qq_bind?")
                        && url.startsWith("http://i.portal.example/qq_bind?")) {
                    // Because the split happens after decoding, an encoded '&' inside a value also
                    // acts as a pair separator here.
                    String[] split = url.split("&");
                    for (int i = 0; i < split.length; i++) {
                        if (split[i].contains("code=")) {
                            loginCode = split[i].substring(split[i].indexOf("=") + 1);
                        } else if (split[i].contains("token=")) {
                            qqToken = split[i].substring(split[i].indexOf("=") + 1);
                        } else if (split[i].contains("openid=")) {
                            openid = split[i].substring(split[i].indexOf("=") + 1);
                        } else if (split[i].contains("msg=")) {
                            msg = split[i].substring(split[i].indexOf("=") + 1);
                        } else if (split[i].contains("username=")) {
                            user_name = split[i].substring(split[i].indexOf("=") + 1);
                        } else if (split[i].contains("gender=")) {
                            user_gender = split[i].substring(split[i].indexOf("=") + 1);
                        } else if (split[i].contains("icon=")) {
                            String icon = split[i].substring(split[i].indexOf("=") + 1);
                            // The icon value alone is decoded a second time, on top of the decode
                            // of the whole URL.
                            user_icon = URLDecoder.decode(icon, "UTF-8");
                        } else if (split[i].contains("userid=")) {
                            user_id = split[i].substring(split[i].indexOf("=") + 1);
                        } else if (split[i].contains("level=")) {
                            user_level = split[i].substring(split[i].indexOf("=") + 1);
                        } else if (split[i].contains("battery=")) {
                            user_battery = split[i].substring(split[i].indexOf("=") + 1);
                        } else if (split[i].contains("current_score=")) {
                            user_current_score = split[i].substring(split[i].indexOf("=") + 1);
                        } else if (split[i].contains("need_score=")) {
                            user_need_score = split[i].substring(split[i].indexOf("=") + 1);
                        } else if (split[i].contains("user_group=")) {
                            user_group = split[i].substring(split[i].indexOf("=") + 1);
                        }
                    }
                    // loginCode holds the code pair from this callback or, if this one has none,
                    // from an earlier callback.
                    if (loginCode.equals(QQ_LOGIN_SUCESS)) {
                        qqLoginSuccess();
                    } else if (loginCode.equals(QQ_LOGIN_BIND)) {
                        goToThirdBind();
                    } else {
                        MobclickAgent.onEvent(QQLoginWebViewActivity.this, "action_qq_login_failed");
                    }
                    // Returning true stops the WebView from loading the callback URL itself, since
                    // its only use is as a carrier for the result.
                    return true;
                }
            }catch(UnsupportedEncodingException e){
                e.printStackTrace();
            }

            // Non-callback URLs are passed on in their decoded, slash-trimmed form, not in the
            // form the WebView gave.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start shows the loading view. onPageFinished switches back to the content
            // view, and onReceivedError shows the retry view, whose action reloads the start URL.
            mLoadingHelper.showLoadingView();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mLoadingHelper.showContentView();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mLoadingHelper.showRetryView();
        }

        @Override
        public boolean urlIntercept(WebView view, String url) {
            // Returns false for every URL, so this client adds no interception of its own beyond
            // shouldOverrideUrlLoading.
            return false;
        }
    };

    /**
     * Copies the parsed fields into a new UserInfo and stores it before the name check runs.
     * openid and msg are only logged here, and the stored user already holds the QQ token when
     * validation starts.
     */
    private void qqLoginSuccess() {
        MobclickAgent.onEvent(QQLoginWebViewActivity.this, "action_qq_login_success");
        Log.d("QQLoginDebug", "qqLoginSuccess user_id=" + user_id + " code=" + loginCode + " msg=" + msg
                + " openid=" + openid + " user_level＝" + user_level + " user_battery=" + user_battery + " user_current_score=" + user_current_score
                + " user_need_score=" + user_need_score + " user_group=" + user_group + " user_icon=" + user_icon);
        UserInfo qqUser = new UserInfo();
        qqUser.setUserId(user_id);
        qqUser.setUserName(user_name);
        qqUser.setToken(qqToken);
        qqUser.setGender(user_gender);
        qqUser.setIcon(user_icon);
        qqUser.setLevel(user_level);
        qqUser.setBattery(user_battery);
        qqUser.setCurrent_score(user_current_score);
        qqUser.setNeed_score(user_need_score);
        qqUser.setUser_group(user_group);

        UserManager.getInstance(QQLoginWebViewActivity.this).setUser(qqUser);
        // The task is given user_name, and its results are applied to the user stored on the line
        // above.
        new ValidateUserAsyncTask(user_name, this).execute();
    }

    private void goToThirdBind(){
        // This activity is finished before registration starts. The user name, openid, icon,
        // gender and appname "qq" are handed over so the new account can be bound to this QQ
        // login.
        finish();
        startActivity(CompleteRegisterActivity.getLaunchIntent(QQLoginWebViewActivity.this, user_name, openid, user_icon,user_gender, appname));
    }


    /**
     * Checks the name in the background through UserInfoRequest. On success it adds the phone
     * number to the stored user and closes the login activities.
     */
    private class ValidateUserAsyncTask extends BaseAsyncTask<Void, Void, com.brimemex.base.network.Result<JsonObject>> {
        private String mUsername;

        public ValidateUserAsyncTask(String name, Activity context) {
            super(context);
            mUsername = name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected com.brimemex.base.network.Result<JsonObject> doInBackground(Void... voids) {
            // The timestamp is taken once, at the start of doInBackground, and sent with the name
            // check.
            final String timestamp = String.valueOf(System.currentTimeMillis());
            return	new SimpleRequsetHelper(QQLoginWebViewActivity.this) {

                @Override
                public String getFromRequest() throws HttpException, IOException {
                    return new UserInfoRequest().getCheckNameRequest(mUsername, timestamp);
                }
            }.getData(new TypeToken<com.brimemex.base.network.Result<JsonObject>>() {
            });
        }

        @Override
        protected void onPostExecute(com.brimemex.base.network.Result<JsonObject> jsonObjectResult) {
            super.onPostExecute(jsonObjectResult);
            // Code 0 means success and anything else shows the server's msg as a toast. On failure
            // the user stored by qqLoginSuccess stays in UserManager.
            switch (jsonObjectResult.getCode()) {
                case 0:
                    JsonObject info = jsonObjectResult.getResult().getAsJsonObject("info");
                    String mobile = "";
                    // A JSON null phone leaves mobile empty, so the stored user's phone is not
                    // changed.
                    if (!(info.get("phone").isJsonNull())) {
                        mobile = info.get("phone").getAsString();
                    }
                    if (!StringUtil.isNullOrEmpty(mobile)) {
                        // The stored user is read back, given the phone, and saved again, so the
                        // phone is added on top of the fields set in qqLoginSuccess.
                        UserInfo userInfo = UserManager.getInstance(QQLoginWebViewActivity.this).getUser();
                        userInfo.setPhone(mobile);
                        UserManager.getInstance(QQLoginWebViewActivity.this).setUser(userInfo);
                    }
                    // This activity implements LoginSucceedInterface, so it is among the
                    // activities this call is asked to finish once login is complete.
                    AppManager.getAppManager().finishSubActivity(LoginSucceedInterface.class);
                    break;
                default:
                    ToastManager.getInstance(QQLoginWebViewActivity.this).makeToast(jsonObjectResult.getMsg(),false);
                    break;
            }
        }
    }
}
