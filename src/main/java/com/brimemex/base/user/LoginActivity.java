/*
 * Signs a user in either with a typed name and password or through a Weibo or QQ account, and
 * stores the resulting user in UserManager. The login button first runs validateForTips, which
 * reads both fields into username and password and picks loginType from the form of the name.
 * LoginAsyncTask then posts them and, on code 0, saves the user, starts ValidateUserAsyncTask and
 * tells the static OnLoginListener. Weibo goes through ShareSDK: authorize asks for the profile,
 * the PlatformActionListener callbacks relay it through UIHandler to handleMessage, and
 * ThirdLoginAsyncTask looks the account up by platform name and user id. The loginType field is
 * shared by both paths and must be set before either task runs, since ThirdLoginAsyncTask reads it
 * to choose the platform name.
 */
package com.brimemex.base.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.androidplus.net.NetworkUtil;
import com.androidplus.ui.ToastManager;
import com.androidplus.util.StringUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brimemex.base.R;
import com.brimemex.base.app.AppManager;
import com.brimemex.base.network.BaseAsyncTask;
import com.brimemex.base.app.AppConstants;
import com.brimemex.base.network.Result;
import com.brimemex.base.ui.BaseActivity;
import com.brimemex.base.user.info.UserInfo;
import com.brimemex.base.user.network.UserInfoRequest;
import com.brimemex.base.user.store.ThirdLoginStore;
import com.brimemex.base.util.CommonUtil;
import com.brimemex.base.util.LoadingHelper;
import com.brimemex.base.util.SimpleRequsetHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpException;

/**
 * Acts as both the ShareSDK listener and the UIHandler callback, so every third-party result comes
 * back into this instance; it also carries the LoginSucceedInterface marker that
 * ValidateUserAsyncTask passes to AppManager.finishSubActivity once a login is confirmed.
 */
public class LoginActivity extends BaseActivity implements PlatformActionListener, Handler.Callback, LoginSucceedInterface {
	private ImageView mBackImg;
	private TextView mTopTitleBtn;
	private TextView mRegisterText;
	private TextView mMissPassText;
	private TextView mTopRightBtn;
	private Button mLoginBtn;
	private Button mLoginSinaBtn;
	private Button mLoginQQBtn;
	private EditText mNameEdt;
	private EditText mPassEdt;
	private ImageView mClearImage;
	private ScrollView mLoginLayout;
	/**
	 * Values of Message.what that handleMessage switches on; MSG_LOGIN and MSG_AUTH_COMPLETE carry
	 * the same Bundle of username, userid, userimage and usersex, and both start
	 * ThirdLoginAsyncTask.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	/**
	 * Sent to the server as a decimal string by LoginAsyncTask; zero means no name form was
	 * chosen, and login then skips the request.
	 */
	private static final int LOGIN_TYPE_UNKNOWN   = 0; //未知登录类型
	private static final int LOGIN_TYPE_COMMON    = 1; //普通(用户名)登录
	private static final int LOGIN_TYPE_PHONE     = 2; //手机号码登录
	private static final int LOGIN_TYPE_MAIL      = 3; //邮箱登录
	private static final int LOGIN_TYPE_WEIBO     = 4; //微博登录
	private static final int LOGIN_TYPE_QQ        = 5; //qq登录
	
	/**
	 * Set by validateNameForTips for typed names and by the Weibo and QQ buttons; it keeps its
	 * last value between attempts, so a third-party tap leaves 4 or 5 here until a name is
	 * validated again.
	 */
	private int loginType = LOGIN_TYPE_UNKNOWN;
	/**
	 * Last codes returned by CommonUtil.validateUserName and CommonUtil.validatePass, compared
	 * against the AppConstants NAME_ and PASS_ values.
	 */
	private int isValidName = 0;
	private int isValidPass = 0;
	
	/**
	 * Captured from the edit fields during validation and read afterwards by the login button's
	 * handler, so they are only current right after validateForTips.
	 */
	private String username;
	private String password;
	/**
	 * Static so a caller can register it through setmOnLoginListener before this activity starts;
	 * onDestroy clears it, so it serves one login screen only.
	 */
	private static OnLoginListener mOnLoginListener;
	private LoadingHelper mLoadingHelper;
	/**
	 * Guards ShareSDK.stopSDK in onDestroy so the SDK is stopped only if it was started.
	 */
	private boolean isShareSDKInited = false;
	private ThirdLoginStore mThirdLoginStore = null;
	/**
	 * 用户名验证AsyncTask
	 */
	private class ValidateUserAsyncTask extends BaseAsyncTask<Void, Void, Result<JsonObject>> {
		private String mUsername;

		public ValidateUserAsyncTask(String user, Activity activity) {
			super(activity);
			mUsername = user;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs the name check on the worker thread; the timestamp is taken once before the
		 * anonymous helper is built, so the request uses that single value. SimpleRequsetHelper
		 * parses the response text into Result<JsonObject> through the TypeToken.
		 */
		@Override
		protected Result<JsonObject> doInBackground(Void... params) {				
			final String timestamp = String.valueOf(System.currentTimeMillis());
			return new SimpleRequsetHelper(LoginActivity.this){
				@Override
				public String getFromRequest() throws HttpException, IOException {
					return new UserInfoRequest().getCheckNameRequest(mUsername, timestamp);
				}			
			}.getData(new TypeToken<Result<JsonObject>>(){});
		}
		
		@Override
		protected void onPostExecute(Result<JsonObject> result) {
			super.onPostExecute(result);
			if (result == null){
				ToastManager.getInstance(LoginActivity.this).makeToast(getString(R.string.no_result_retry_tips), false);
				return;
			}
				// Code 0 means the check passed: a phone found in the info object is copied onto
				// the stored user, then AppManager.finishSubActivity is called with the
				// LoginSucceedInterface marker. Any other code shows the server message and leaves
				// the screen open.
				switch (result.getCode()) {
				case 0:
					JsonObject json = result.getResult().getAsJsonObject("info");
					String phone = "";
					// A JSON null phone leaves phone empty, so the stored user is not rewritten.
					if (!json.get("phone").isJsonNull()){
						phone = json.get("phone").getAsString();
					}
					if (!StringUtil.isNullOrEmpty(phone)){
						UserInfo ui = UserManager.getInstance(LoginActivity.this).getUser();
						ui.setPhone(phone);
						UserManager.getInstance(LoginActivity.this).setUser(ui);
					}
					AppManager.getAppManager().finishSubActivity(LoginSucceedInterface.class);
					break;
				default:
					ToastManager.getInstance(LoginActivity.this).makeToast(result.getMsg(), false);
					break;
			}
		}		
	}
	
	/**
	 * 登录AsyncTask
	 */
	private class LoginAsyncTask extends BaseAsyncTask<String, Integer, Result<UserInfo>>{
		private String mUsername;
		private String mPassword;
		private int mLogintype;
		
		public LoginAsyncTask(String username, String password, int loginType, Activity activity) {
			super(activity);
			mUsername = username;
			mPassword = password;
			mLogintype = loginType;
		}
		
		/**
		 * Posts the name, password and login type; the type goes as a string, so a mail address
		 * (type 3) is sent as "3".
		 */
		@Override
		protected Result<UserInfo> doInBackground(String... params) {
			return new SimpleRequsetHelper(LoginActivity.this){

				@Override
				protected String getFromRequest() throws HttpException, IOException {
					
					return new UserInfoRequest().getLoginRequest(mUsername, mPassword, String.valueOf(mLogintype));
				}	
			}.getData(new TypeToken<Result<UserInfo>>(){});
		}
		
		@Override
		protected void onPostExecute(Result<UserInfo> result) {
			super.onPostExecute(result);

			// A null result means no response came back; only a toast is shown and the listener is
			// not told.
			if (result == null) {
				ToastManager.getInstance(LoginActivity.this).makeToast(getString(R.string.no_result_retry_tips), false);
			} else {
				switch (result.getCode()) {
				// The user is stored before ValidateUserAsyncTask starts, so that task can add a
				// phone number to the same stored user; the listener hears of success without
				// waiting for it.
				case 0:
					MobclickAgent.onEvent(LoginActivity.this, "action_login_success");
					UserManager.getInstance(LoginActivity.this).setUser(result.getResult());
					new ValidateUserAsyncTask(result.getResult().getUserName(), LoginActivity.this).execute(new Void[]{});
					if (mOnLoginListener != null) {
						mOnLoginListener.onSucLogin();
					}
					break;
				// Every failure code shows a toast and reports onFailLogin, differing only in the
				// message text.
				case Result.ERROR_NET:
					super.onPostExecute(result);
					ToastManager.getInstance(LoginActivity.this).makeToast(getString(R.string.net_error_retry_tips), false);
					if (mOnLoginListener != null) {
						mOnLoginListener.onFailLogin();
					}
					break;
				case Result.ERROR_NO_RESULT:
					super.onPostExecute(result);
					ToastManager.getInstance(LoginActivity.this).makeToast(getString(R.string.no_result_retry_tips), false);
					if (mOnLoginListener != null) {
						mOnLoginListener.onFailLogin();
					}
					break;
				default:
					super.onPostExecute(result);
					ToastManager.getInstance(LoginActivity.this).makeToast(result.getMsg(), false);
					if (mOnLoginListener != null) {
						mOnLoginListener.onFailLogin();
					}
					break;
				}
			}
		}

	}
	
	/**
	 * 第三方登录AsyncTask
	 */
	private class ThirdLoginAsyncTask extends BaseAsyncTask<String, Integer, Result<UserInfo>> {
		private String userName;
		private String userID;
		private String userIcon;
		private String userGender;

		public ThirdLoginAsyncTask(Activity activity, String user_name, String user_id, String user_icon, String user_gender) {
			super(activity);
			userName = user_name;
			userID = user_id;
			userIcon = user_icon;
			userGender = user_gender;
		}
		
		@Override
		protected Result<UserInfo> doInBackground(String... params) {
			// Any exception from the store is printed and becomes a null result, which
			// onPostExecute answers with the retry view.
			Result<UserInfo> result = null;
			try {
				String app_name = "";
				// Maps loginType to the platform name sent with the user id; any other type sends
				// an empty name.
				if (loginType == LOGIN_TYPE_WEIBO){
					app_name = "weibo";
				}else if (loginType == LOGIN_TYPE_QQ){
					app_name = "qq";
				}
				result = mThirdLoginStore.getThirdLoginInfo(app_name, userID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;	
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Result<UserInfo> result) {
			super.onPostExecute(result);

			// Null leaves the retry view showing; any other result brings back the form that
			// authorize had hidden behind the loading view.
			if (result == null) {
				mLoadingHelper.showRetryView();
			} else {
				mLoadingHelper.showContentView();
				switch (result.getCode()) {
					// Same success path as the password login: store the user, confirm it with
					// ValidateUserAsyncTask and notify the listener.
					case 0:
						MobclickAgent.onEvent(LoginActivity.this, "action_sina_login_success");
						UserManager.getInstance(LoginActivity.this).setUser(result.getResult());
						new ValidateUserAsyncTask(result.getResult().getUserName(), LoginActivity.this).execute(new Void[]{});
						if (mOnLoginListener != null) {
							mOnLoginListener.onSucLogin();
						}
						break;
					case Result.ERROR_NET:
						super.onPostExecute(result);
						MobclickAgent.onEvent(LoginActivity.this, "action_sina_login_failed");
						ToastManager.getInstance(LoginActivity.this).makeToast(getString(R.string.net_error_retry_tips), false);
						break;
					case Result.ERROR_NO_RESULT:
						super.onPostExecute(result);
						MobclickAgent.onEvent(LoginActivity.this, "action_sina_login_failed");
						ToastManager.getInstance(LoginActivity.this).makeToast(getString(R.string.no_result_retry_tips), false);
						break;
					// Code 2015 shows the server message and opens CompleteRegisterActivity with
					// the platform profile and the platform name "weibo".
					case 2015:
						super.onPostExecute(result);
						ToastManager.getInstance(LoginActivity.this).makeToast(result.getMsg(), false);
						startActivity(CompleteRegisterActivity.getLaunchIntent(LoginActivity.this, userName, userID, userIcon, userGender, "weibo"));
						break;
					default:
						super.onPostExecute(result);
						MobclickAgent.onEvent(LoginActivity.this, "action_sina_login_failed");
						ToastManager.getInstance(LoginActivity.this).makeToast(result.getMsg(), false);
						break;
				}
				}
			}
	}
	
	
	
	/**
	 * ShareSDK is started before the views are wired so the Weibo button can use it at once;
	 * setLoading must follow initViews because it wraps mLoginLayout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		isShareSDKInited = true;
		mThirdLoginStore = new ThirdLoginStore(this);
		initViews();
		initActions();
		setLoading();
	}
	
	private void initViews() {
		setContentView(R.layout.user_activity_login);
		mNameEdt = (EditText) findViewById(R.id.edit_login_name);
		mPassEdt = (EditText) findViewById(R.id.edit_login_pass);
		mLoginBtn = (Button) findViewById(R.id.button_login_common);
		mLoginSinaBtn = (Button) findViewById(R.id.button_login_sina);
		mLoginQQBtn = (Button) findViewById(R.id.button_login_qq);
		mMissPassText = (TextView) findViewById(R.id.text_login_miss_pass);
		mBackImg = (ImageView) findViewById(R.id.img_top_back);
		mTopTitleBtn = (TextView) findViewById(R.id.text_top_title);
		mTopRightBtn = (TextView) findViewById(R.id.text_top_right);
		mClearImage = (ImageView) findViewById(R.id.edit_login_clear);
		mRegisterText = (TextView) findViewById(R.id.text_login_register_now);
		mLoginLayout = (ScrollView) findViewById(R.id.login_layout);
	}
	
	/**
	 * Must be called before the activity begins a login; the value outlives any one instance until
	 * onDestroy clears it.
	 */
	public static void setmOnLoginListener(OnLoginListener ll){
		LoginActivity.mOnLoginListener = ll;
	}
	
	@Override
	protected void onDestroy() {
		if (isShareSDKInited){
			ShareSDK.stopSDK(this);
		}
		// Clearing the static listener stops a caller's object from being held after this screen
		// is gone.
		if (mOnLoginListener != null){
			mOnLoginListener = null;
		}
		super.onDestroy();
	}
	
	private void initActions() {
		mTopTitleBtn.setText(R.string.login_title);
		// The top-right register entry is configured but hidden; registering goes through
		// mRegisterText, whose result returns in onActivityResult.
		mTopRightBtn.setVisibility(View.GONE);
		mTopRightBtn.setText(R.string.register);
		mTopRightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				(LoginActivity.this).startActivityForResult(intent, AppConstants.REQUSET_CODE_REGISTER);
			}
			
		});
		mRegisterText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				(LoginActivity.this).startActivityForResult(intent, AppConstants.REQUSET_CODE_REGISTER);
			}
			
		});
		mClearImage.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (mNameEdt != null){
					mNameEdt.setText("");
				}
			}
		});
		mBackImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(LoginActivity.this, "action_login_failed");
				finish();
			}
		});
		mMissPassText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(LoginActivity.this, "action_login_miss_password");
				Intent intent = new Intent();				
				intent.setClass(LoginActivity.this, RetrievePassPreActivity.class);
				startActivity(intent);
			}
		});
		// Validation must succeed first because it fills username, password and loginType, which
		// login reads.
		mLoginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateForTips()){										
					login(username, password, loginType);
				}
			}
		});
		mLoginSinaBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network the Weibo flow stops at a toast; otherwise old web session
				// cookies are dropped and the type is set before authorization begins.
				if (!NetworkUtil.getInstance(LoginActivity.this).isNetworkOK()) {
					ToastManager.getInstance(LoginActivity.this).makeToast(getResources().getString(R.string.net_error_retry_tips), false);
				}else{
					clearCookie();
					loginType = LOGIN_TYPE_WEIBO;
					if (!isShareSDKInited){
						ShareSDK.initSDK(LoginActivity.this);
					}
					authorize(new SinaWeibo(LoginActivity.this));
				}
			}
		});
		// QQ login opens QQLoginWebViewActivity instead of going through ShareSDK; this handler
		// only records the type.
		mLoginQQBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtil.getInstance(LoginActivity.this).isNetworkOK()) {
					ToastManager.getInstance(LoginActivity.this).makeToast(getResources().getString(R.string.net_error_retry_tips), false);
				}else{
					clearCookie();
					loginType = LOGIN_TYPE_QQ;
					startActivity(QQLoginWebViewActivity.getLaunchIntent(LoginActivity.this, getResources().getString(R.string.login_title)));
				}
			}
		});
	}

	/**
	 * Lets LoadingHelper swap mLoginLayout between content, loading and retry views; the form is
	 * shown first.
	 */
	private void setLoading(){
		mLoadingHelper = new LoadingHelper(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}		
		});
		mLoadingHelper.onCreateView(LayoutInflater.from(this), mLoginLayout);
		mLoadingHelper.showContentView();
	}
	
	/**
	 * Removes WebView session cookies so a previous web sign-in is not reused; createInstance is
	 * called first because CookieSyncManager.getInstance needs an existing instance.
	 */
	private void clearCookie(){
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
	}
	
	/**
	 * LOGIN_TYPE_UNKNOWN means no name form was chosen, so no request is sent.
	 */
	private void login(String name, String pass, int logType) {
		if (logType != LOGIN_TYPE_UNKNOWN) {
			new LoginAsyncTask(name, pass, logType, LoginActivity.this).execute();
		}
	}
	
	/**
	 * Returns RESULT_OK with the user name only when UserManager reports a logged-in user,
	 * otherwise RESULT_CANCELED; either way the activity finishes.
	 */
	private void goBack(String user) {
		if (UserManager.getInstance(this).isLogined()) {
			Intent intent = getIntent();
			intent.putExtra("username", user);
			setResult(RESULT_OK, intent);
		}else{
			setResult(RESULT_CANCELED);
		}
		finish();
	}
	
	private void makeToast(int resId) {
		ToastManager.getInstance(this).makeToast(getString(resId), false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful register result closes this screen, passing on the name that the
		// register screen put in its data.
		if (resultCode == RESULT_OK && requestCode == AppConstants.REQUSET_CODE_REGISTER) {
			goBack(data.getStringExtra("username"));
		}
	}
	
	/**
	 * 验证，并给予提示
	 * 
	 * @return true-数据不为null,并符合规则,false-数据为null或不符合规则
	 */
	private boolean validateForTips() {
		// Short-circuits: the password is neither read nor checked when the name fails, so at most
		// one toast appears.
		return validateNameForTips() && validatePassForTips();
	}
	
	/**
	 * 验证，并给予提示
	 * 
	 * @return true-符合规则,false-不符合规则
	 */
	private boolean validateNameForTips() {
		// Phone numbers and mail addresses are accepted as they are and set type 2 or 3; any other
		// name must pass CommonUtil.validateUserName, and only its NAME_NORMAL result gives type
		// 1.
		username = CommonUtil.getTextStr(mNameEdt);
		if (StringUtil.isNullOrEmpty(username)) {
			isValidName = AppConstants.NAME_EMPTY;
			makeToast(R.string.login_name_empty);
		} 
		else {
			boolean isTrueName = true;
			if (CommonUtil.isPhoneNum(username)){
				isTrueName = true;
				loginType = LOGIN_TYPE_PHONE;
			}else if (CommonUtil.isMail(username)){
				isTrueName = true;
				loginType = LOGIN_TYPE_MAIL;
			}else{
				// isValidName is only updated here and on empty input, so after a phone or mail
				// name it still holds the earlier code.
				isValidName = CommonUtil.validateUserName(username);
				// 0-用户名为空, 1-合法, 2-不合法
				switch (isValidName) {
				case AppConstants.NAME_EMPTY:
					isTrueName = false;
					makeToast(R.string.login_name_empty);
					break;
				case AppConstants.NAME_NORMAL:
					isTrueName = true;
					loginType = LOGIN_TYPE_COMMON;
					break;
				case AppConstants.NAME_ILLEGAL:
					isTrueName = false;
					makeToast(R.string.login_name_illegal);
					break;
				default:
					isTrueName = false;
					break;
				}
			}
			return isTrueName;
		}
		return false;
	}

	/**
	 * 验证，并给予提示
	 * 
	 * @return true-符合规则,false-不符合规则
	 */
	private boolean validatePassForTips() {
		password = CommonUtil.getTextStr(mPassEdt);
		// Each rejecting code shows its own toast; a code not listed also fails, but without a
		// toast.
		isValidPass = CommonUtil.validatePass(password);
		// 0-密码为空, 1-合法, 2-连续数字, 4-过于简单
		switch (isValidPass) {
		case AppConstants.PASS_SEQ_NUM:
			makeToast(R.string.login_pass_seq_num);
			return false;
		case AppConstants.PASS_EMPTY:
			makeToast(R.string.login_pass_empty);
			return false;
		case AppConstants.PASS_NORMAL:
			return true;
		case AppConstants.PASS_SIMPLE:
			makeToast(R.string.login_pass_simple);
			return false;
		default:
			return false;
		}
	}
	
	/**
	 * Plain launch intent; a caller that needs the outcome registers a listener with
	 * setmOnLoginListener before starting it.
	 */
	public static Intent getLaunchIntent(Context context) {
		return new Intent(context, LoginActivity.class);
	}
	
	// 第三方登录相关方法
	
	public void authorize(Platform plat) {
		if(plat == null) {
			Toast.makeText(this, "The Platform is not supported", Toast.LENGTH_SHORT).show();
			return;
		}
		// The stored account is removed first so the SDK asks the user again instead of reusing an
		// old authorization. showUser with null asks for the signed-in user's own profile, which
		// arrives in onComplete as ACTION_USER_INFOR; the loading view stays until handleMessage
		// or ThirdLoginAsyncTask replaces it.
		plat.removeAccount();
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		mLoadingHelper.showLoadingView();
		plat.showUser(null);
	}
	
	/**
	 * Wraps the profile in the same Bundle keys that handleMessage reads and queues it as
	 * MSG_LOGIN.
	 */
	private void thirdLogin(String userName, String userId, String userIcon, String userGender) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		Bundle bundle = new Bundle();
		bundle.putString("username", userName);
		bundle.putString("userid", userId);
		bundle.putString("userimage", userIcon);
		bundle.putString("usersex", userGender);
		msg.obj = bundle;
		UIHandler.sendMessage(msg, this);
	}
	
	// 实现PlatformActionListener接口，处理授权结果通知
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only the user-info action is handled; the profile fields come from the platform's stored
		// data rather than res, and are relayed through UIHandler so that ThirdLoginAsyncTask is
		// started from handleMessage.
		if(action == Platform.ACTION_USER_INFOR) {
			Log.d("ThirdLogin", "PlatformName=" + platform.getName()
					+ "\nUserID=" + platform.getDb().getUserId()
					+ "\nUserName=" + platform.getDb().getUserName()
					+ "\nUserIcon=" + platform.getDb().getUserIcon()
					+ "\nres=" + res.toString()
			);
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			Bundle bundle = new Bundle();
			bundle.putString("username", platform.getDb().getUserName());
			bundle.putString("userid", platform.getDb().getUserId());
			bundle.putString("userimage", platform.getDb().getUserIcon());
			bundle.putString("usersex", platform.getDb().getUserGender());
			msg.obj = bundle;
			UIHandler.sendMessage(msg, this);
		}
	}

	// 实现PlatformActionListener接口，处理出错结果通知
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// Errors are relayed for any action, while cancels below are relayed only for the
		// user-info action.
		UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		throwable.printStackTrace();
	}

	// 实现PlatformActionListener接口，处理用户取消授权时的通知
	@Override
	public void onCancel(Platform platform, int action) {
		if(action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	// 实现Handler.Callback接口，在handler中处理UI
	public boolean handleMessage(Message msg) {
		// Both login messages start the same task from the Bundle; error and cancel only restore
		// the form. Returning false reports the message as not consumed.
		switch (msg.what) {
			case MSG_LOGIN: {
				Bundle bundle = (Bundle)msg.obj;
				String userId = bundle.getString("userid");
				String userName = bundle.getString("username");
				String userImage = bundle.getString("userimage");
				String userSex = bundle.getString("usersex");
				new ThirdLoginAsyncTask(this, userName, userId, userImage, userSex).execute();
			}
			break;

			case MSG_AUTH_ERROR: {
				mLoadingHelper.showContentView();
				Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			}
			break;

			case MSG_AUTH_CANCEL: {
				mLoadingHelper.showContentView();
			}
			break;

			case MSG_AUTH_COMPLETE: {
				Bundle bundle = (Bundle)msg.obj;
				String userId = bundle.getString("userid");
				String userName = bundle.getString("username");
				String userImage = bundle.getString("userimage");
				String userSex = bundle.getString("usersex");
				new ThirdLoginAsyncTask(this, userName, userId, userImage, userSex).execute();
			}
			break;

		}
		return false;
	}
}
