/*
 * Lets a logged-in user attach a phone number to the account by asking the server for a
 * verification code and then sending a bind request. Tapping the send-code button validates the
 * typed number into phoneNum, and SendIdCodeAsyncTask then reads that field. On success it stores
 * the server's code in recIdCode and starts a 60-second resend lockout. Tapping the bind button
 * re-validates the phone and checks the typed code against recIdCode before BindAsyncTask runs. On
 * success the phone is written into the stored user and returned to the caller under "userphone".
 */
package com.brimemex.base.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidplus.ui.ToastManager;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brimemex.base.R;
import com.brimemex.base.network.BaseAsyncTask;
import com.brimemex.base.app.AppConstants;
import com.brimemex.base.network.Result;
import com.brimemex.base.ui.BaseActivity;
import com.brimemex.base.user.info.UserInfo;
import com.brimemex.base.user.network.UserInfoRequest;
import com.brimemex.base.util.CommonUtil;
import com.brimemex.base.util.InputMethodUtil;
import com.brimemex.base.util.SimpleRequsetHelper;

import java.io.IOException;

import org.apache.http.HttpException;

public class BindPhoneActivity extends BaseActivity {

	private EditText mPhoneEdt;
	private EditText mIdCodeEdt;
	private Button mRegisterBtn;
	private Button mIdCodeBtn;
	private ImageView mPhoneClearImage;
	private ImageView mBackImg;
	private TextView mTopTitleBtn;
	private TextView mTopRightBtn;

	/**
	 * Holds the last code returned by CommonUtil.validatePhone, matched against the
	 * AppConstants.PHONE_* values; it is only read inside validatePhoneForTips.
	 */
	private int isValidPhone = 0;
	private int isValidIdCode = 0;
	/**
	 * Refreshed on every validatePhoneForTips call, so both the send-code task and the bind task
	 * use the number read at the most recent button press.
	 */
	private String phoneNum;// 手机号码
	private String idcode;// 验证码
	/**
	 * Stays null until SendIdCodeAsyncTask gets a code-0 reply, so a code typed before any send is
	 * compared against null.
	 */
	private String recIdCode;// 接收到验证码
	private Context mContext;

	/**
	 * The intent carries no extras; on success the activity sets RESULT_OK with the phone under
	 * "userphone".
	 */
	public static Intent getLaunchIntent(Context context) {
		return new Intent(context, BindPhoneActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the inner tasks, which use it for UserManager and ToastManager lookups.
		mContext = this;
		// initViews must run before initActions, because initActions dereferences every view found
		// here.
		initViews();
		initActions();
	}

	private void initViews() {
		setContentView(R.layout.user_activity_bind_phone);
		mPhoneEdt = (EditText) findViewById(R.id.edit_register_phone);
		mIdCodeEdt = (EditText) findViewById(R.id.edit_register_phone_idcode);
		mRegisterBtn = (Button) findViewById(R.id.button_register_common);
		mIdCodeBtn = (Button) findViewById(R.id.button_register_send_idcode);
		mPhoneClearImage = (ImageView) findViewById(R.id.edit_login_clear);
		mBackImg = (ImageView) findViewById(R.id.img_top_back);
		mTopTitleBtn = (TextView) findViewById(R.id.text_top_title);
		mTopRightBtn = (TextView) findViewById(R.id.text_top_right);
	}

	private void initActions() {
		mTopTitleBtn.setText(R.string.bind_phone_title);
		mTopRightBtn.setText("");
		mBackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mRegisterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// validateForTips re-reads both fields, so phoneNum and idcode hold the current
				// text before register() passes them on.
				if (validateForTips()) {
					InputMethodUtil.hideSoftInput(BindPhoneActivity.this);
					register();
				}
			}
		});

		mIdCodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On success this call has just stored phoneNum, which SendIdCodeAsyncTask reads
				// directly.
				if (validatePhoneForTips()) {
					sendIdCode();
				}
			}
		});

		mPhoneClearImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPhoneEdt != null) {
					mPhoneEdt.setText("");
				}
			}
		});
	}

	private void register() {
		// Phone and code are copied into the task at construction, so edits made after the tap do
		// not change this request.
		new BindAsyncTask(phoneNum, idcode, BindPhoneActivity.this).execute();
	}

	private void registerSuc(String phone) {
		// Reuses the launching intent as the result, so the caller gets back its own extras plus
		// "userphone".
		Intent intent = getIntent();
		intent.putExtra("userphone",
				phone);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 异步绑定
	 */
	private class BindAsyncTask extends
	        BaseAsyncTask<String, String, Result<UserInfo>> {

		private String mPhoneNum;
		private String mIdCode;

		public BindAsyncTask(String phoneNum, String idCode, Activity activity) {
			super(activity);
			this.mPhoneNum = phoneNum;
			this.mIdCode = idCode;
		}

		@Override
		protected Result<UserInfo> doInBackground(String... params) {
			// The helper subclass supplies the raw request through getFromRequest, and getData is
			// given the TypeToken for Result<UserInfo> as the type to produce.
			return new SimpleRequsetHelper(
			        BindPhoneActivity.this) {

				@Override
				protected String getFromRequest() throws HttpException,
				        IOException {
					// The user id and token of the current stored user authenticate the bind
					// request.
					UserInfo userInfo = UserManager.getInstance(
					        BindPhoneActivity.this.mContext).getUser();
					return new UserInfoRequest().getBindPhoneRequest(
					        userInfo.getUserId(), userInfo.getToken(),
					        BindAsyncTask.this.mPhoneNum, BindAsyncTask.this.mIdCode);
				}

			}
			        .getData(new TypeToken<Result<UserInfo>>() {
			        });
		}

		@Override
		protected void onPostExecute(Result<UserInfo> result) {
			super.onPostExecute(result);

			// Code 0 is success; the two Result error constants get fixed messages, and any other
			// code shows the server's own message.
			int code = result.getCode();
			switch (code) {
			case 0:
				ToastManager.getInstance(mContext).makeToast(result.getMsg(),
				        false);

				// 本地存储绑定手机号
				UserInfo userInfo = UserManager.getInstance(mContext).getUser();
				// Saves the bound number into the locally stored user before finishing, so the
				// stored profile matches the server.
				userInfo.setPhone(this.mPhoneNum);
				UserManager.getInstance(mContext).setUser(userInfo);
				registerSuc(this.mPhoneNum);
				break;

			case Result.ERROR_NET:// 网络是否正常
				ToastManager.getInstance(mContext).makeToast(
				        getString(R.string.net_error_retry_tips), false);
				break;

			case Result.ERROR_NO_RESULT:// 接口没有获取到数据
				ToastManager.getInstance(mContext).makeToast(
				        getString(R.string.no_result_retry_tips), false);
				break;
			default:
				ToastManager.getInstance(mContext).makeToast(result.getMsg(),
				        false);
				break;
			}
		}

	}

	/**
	 * 捕获back事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes without setting a result, so on back the caller receives RESULT_CANCELED and no
		// "userphone".
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean validateForTips() {
		// The && short-circuits, so an invalid phone stops validation before the code is checked
		// and only one toast is shown.
		if (validatePhoneForTips() && validateIdCodeForTips()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 验证手机号码
	 */
	private boolean validatePhoneForTips() {
		// Any code other than the three listed cases leaves ret false without a toast.
		boolean ret = false;
		phoneNum = CommonUtil.getTextStr(mPhoneEdt);
		isValidPhone = CommonUtil.validatePhone(phoneNum);
		switch (isValidPhone) {
		case AppConstants.PHONE_EMPTY:
			makeToast(R.string.register_phone_empty);
			ret = false;
			break;
		case AppConstants.PHONE_NORMAL:
			ret = true;
			break;
		case AppConstants.PHONE_ERROR:
			makeToast(R.string.register_phone_error);
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * 验证验证码
	 */
	private boolean validateIdCodeForTips() {
		boolean ret = false;
		idcode = CommonUtil.getTextStr(mIdCodeEdt);
		// The typed code is checked against recIdCode, the value the server returned from the last
		// successful send.
		isValidIdCode = CommonUtil.validateIdCode(idcode, recIdCode);
		switch (isValidIdCode) {
		case AppConstants.IDCODE_EMPTY:
			makeToast(R.string.register_idcode_empty);
			ret = false;
			break;
		case AppConstants.IDCODE_NORMAL:
			ret = true;
			break;
		case AppConstants.IDCODE_ERROR:
			makeToast(R.string.register_idcode_error);
			ret = false;
			break;
		}
		return ret;

	}

	/**
	 * 异步发送验证码
	 */
	private class SendIdCodeAsyncTask extends
	        AsyncTask<String, String, Result<JsonObject>> {
		@Override
		protected Result<JsonObject> doInBackground(String... idcode) {

			return new SimpleRequsetHelper(
			        BindPhoneActivity.this) {

				@Override
				protected String getFromRequest() throws HttpException,
				        IOException {
					// Reads the phoneNum field rather than the value passed to execute; both are
					// the same number at the time sendIdCode runs.
					return new UserInfoRequest().getIdCodeRequest("0",
					        phoneNum);
				}

			}
			        .getData(new TypeToken<Result<JsonObject>>() {
			        });

		}

		@Override
		protected void onPostExecute(Result<JsonObject> result) {

			// A null result is reported the same way as ERROR_NO_RESULT.
			if (null == result) {
				ToastManager.getInstance(mContext).makeToast(
				        getString(R.string.no_result_retry_tips), false);
			} else {
				int code = result.getCode();

				switch (code) {
				case 0:
					// Keeps the server-returned code from the result's "code" member for the later
					// comparison in validateIdCodeForTips.
					recIdCode = result.getResult().get("code").getAsString();
					// The button is disabled and grayed so no new code can be requested until the
					// countdown ends.
					mIdCodeBtn.setEnabled(false);
					mIdCodeBtn.setTextColor(getResources().getColor(
					        R.color.color_gray));

					// Runs 60000 ms in 1000 ms ticks; for example, millisUntilFinished 45300
					// divided by 1000 shows 45 seconds on the button label.
					new CountDownTimer(1000 * 60, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							mIdCodeBtn.setText(String.format(
							        getString(R.string.register_resend_idcode),
							        millisUntilFinished / 1000));
						}

						@Override
						public void onFinish() {
							// Restores the original label, re-enables the button and sets the blue
							// color.
							mIdCodeBtn.setText(getString(R.string.register_idcode_send));
							mIdCodeBtn.setEnabled(true);
							mIdCodeBtn.setTextColor(getResources().getColor(
							        R.color.sub_color_blue));
						}

					}.start();
					break;

				case Result.ERROR_NET:// 网络是否正常
					ToastManager.getInstance(mContext).makeToast(
					        getString(R.string.net_error_retry_tips), false);
					break;

				case Result.ERROR_NO_RESULT:// 接口没有获取到数据
					ToastManager.getInstance(mContext).makeToast(
					        getString(R.string.no_result_retry_tips), false);
					break;

				default:
					ToastManager.getInstance(mContext).makeToast(
					        result.getMsg(), false);
					break;
				}
			}
		}
	}

	private void sendIdCode() {
		new SendIdCodeAsyncTask().execute(this.phoneNum);
	}

	private void makeToast(int resid) {
		// Shows a short toast for a string resource, used by the validators.
		ToastManager.getInstance(this).makeToast(getString(resid), false);
	}
}
