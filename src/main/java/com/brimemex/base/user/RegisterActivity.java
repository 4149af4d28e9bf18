/*
 * Registers a new account with a phone number, a verification code, a user name and a password.
 * The send-code button checks only the phone, asks the server for a code, keeps the returned code
 * in recIdCode and locks the button for a 60 second countdown. The register button runs all four
 * validators, and each copies its field into a member that register() then hands to
 * RegisterAsyncTask, so validation must run before register(). On success the user is stored in
 * UserManager and the activity finishes with RESULT_OK; back navigation finishes with
 * RESULT_CANCELED.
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
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.HttpException;

public class RegisterActivity extends BaseActivity implements
		LoginSucceedInterface {
	private static final String REG_TYPE_COMMON = "0";

	private static final String REG_TYPE_PHONE = "1";

	private static final String REG_TYPE_MAIL = "2";

	private EditText mNameEdt;

	private EditText mPassEdt;

	private EditText mPhoneEdt;
	private EditText mIdCodeEdt;

	private Button mRegisterBtn;
	private Button mIdCodeBtn;

	private ImageView mBackImg;

	private TextView mTopTitleBtn;

	private TextView mTopRightBtn;
	
	private ImageView mClearPhoneImage;

	/**
	 * These four values are written only by the validators, not as the user types, so they hold
	 * the text from the last validation pass.
	 */
	private String username;

	private String password;

	private String phoneNum;

	private String idcode;
	/**
	 * Stays null until a send-code request succeeds; validateIdCode compares the typed code
	 * against it.
	 */
	private String recIdCode;

	/**
	 * Each holds the status code last returned by the matching CommonUtil check; only the phone,
	 * password and code ones are ever reassigned.
	 */
	private int isValidName = 0;

	private int isValidPass = 0;

	private int isValidPhone = 0;
	private int isValidIdCode = 0;

	/**
	 * A plain explicit intent; a caller that wants the RESULT_OK result and its "username" extra
	 * must start it for result.
	 */
	public static Intent getLaunchIntent(Context context) {
		return new Intent(context, RegisterActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initActions();
	}

	/**
	 * The layout has to be set before any findViewById call, or every lookup returns null.
	 */
	private void initViews() {
		setContentView(R.layout.user_activity_register);
		mNameEdt = (EditText) findViewById(R.id.edit_register_name);
		mPassEdt = (EditText) findViewById(R.id.edit_register_pass);
		mPhoneEdt = (EditText) findViewById(R.id.edit_register_phone);
		mIdCodeEdt = (EditText) findViewById(R.id.edit_register_phone_idcode);

		mRegisterBtn = (Button) findViewById(R.id.button_register_common);
		mIdCodeBtn = (Button) findViewById(R.id.button_register_send_idcode);

		mBackImg = (ImageView) findViewById(R.id.img_top_back);
		mTopTitleBtn = (TextView) findViewById(R.id.text_top_title);
		mTopRightBtn = (TextView) findViewById(R.id.text_top_right);
		mClearPhoneImage = (ImageView) findViewById(R.id.edit_login_clear);
	}

	private void initActions() {

		mTopTitleBtn.setText(R.string.register_title);
		mTopRightBtn.setText("");
		mBackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				cancelRegister();
			}
		});

		mRegisterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden only when every field passes; a failure leaves it open
				// with a toast.
				if (validateForTips()) {
					InputMethodUtil.hideSoftInput(RegisterActivity.this);
					register();
				}
			}
		});
		
		mIdCodeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validating here also refreshes phoneNum, which the send task reads.
				if(validatePhoneForTips()) {
					sendIdCode();
				}
			}
		});
		
		mClearPhoneImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mPhoneEdt != null) {
					mPhoneEdt.setText("");
				}
			}
		});
	}

	private void register() {
		// The field values are copied into the task when it is built, so later edits do not change
		// the request in flight.
		new RegisterAsyncTask(phoneNum, idcode, username, password,this).execute();
	}

	private void cancelRegister() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * The launching intent is reused to carry the user name back to the caller, and the user is
	 * saved before finish() so the caller already sees it.
	 */
	private void registerSuc(UserInfo user) {

		Intent intent = getIntent();
		intent.putExtra("username", username);
		UserManager.getInstance(this).setUser(user);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelRegister();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private boolean validateForTips() {
		// The && chain stops at the first false, so only the first failing field shows a toast and
		// later fields are not re-read; for example an empty phone stops the check before the name
		// is even copied.
		return validatePhoneForTips() &&  validateNameForTips() && validatePassForTips() && validateIdCodeForTips();// true表示验证合格
	}

	/**
	 * Returns true only for PHONE_NORMAL; empty and malformed numbers get their own toast, and any
	 * other status returns false without a message.
	 */
	private boolean validatePhoneForTips() {
		phoneNum = CommonUtil.getTextStr(mPhoneEdt);
		isValidPhone = CommonUtil.validatePhone(phoneNum);
		switch (isValidPhone) {
			case AppConstants.PHONE_NORMAL:
				return true;
			case AppConstants.PHONE_EMPTY:
			{
				makeToast(R.string.register_phone_empty);
				break;
			}
			case AppConstants.PHONE_ERROR:
			{
				makeToast(R.string.register_phone_error);
				break;
			}
			default:
				break;
		}
		return false;
	}
	/**
	 * Every name is accepted, including an empty one.
	 */
	private boolean validateNameForTips() {
		username = CommonUtil.getTextStr(mNameEdt);
		return true;
	}
	/**
	 * Three rejection reasons each have their own message; an unlisted status fails silently.
	 */
	private boolean validatePassForTips() {
		password = CommonUtil.getTextStr(mPassEdt);
		isValidPass = CommonUtil.validatePass(password);
		switch (isValidPass) {
			case AppConstants.PASS_NORMAL:
				return true;
			case AppConstants.PASS_EMPTY:
			{
				makeToast(R.string.login_pass_empty);
				break;
			}
			case AppConstants.PASS_SEQ_NUM:
			{
				makeToast(R.string.login_pass_seq_num);
				break;
			}
			case AppConstants.PASS_SIMPLE:
			{
				makeToast(R.string.login_pass_simple);
				break;
			}
			default:
				break;
		}
		return false;
	}
	/**
	 * If no code has been sent yet, recIdCode is still null when it is passed to validateIdCode.
	 */
	private boolean validateIdCodeForTips() {
		idcode = CommonUtil.getTextStr(mIdCodeEdt);
		isValidIdCode = CommonUtil.validateIdCode(idcode, recIdCode);
		switch (isValidIdCode) {
			case AppConstants.IDCODE_NORMAL:
				return true;
			case AppConstants.IDCODE_EMPTY:
				{
					makeToast(R.string.register_idcode_empty);
					break;
				}
			case AppConstants.IDCODE_ERROR: 
				{
					makeToast(R.string.register_idcode_error);
					break;
				}
			default:
				break;
		}
		return false;
	}
	
	private void sendIdCode() {
		new SendIdCodeAsyncTask(phoneNum).execute(phoneNum);
	}
	
	private void makeToast(int id) {
		ToastManager.getInstance(this).makeToast(getString(id), false);
	}

	/**
	 * The request runs on a BaseAsyncTask built with this activity; the result is handled back on
	 * the UI thread.
	 */
	private class RegisterAsyncTask extends
			BaseAsyncTask<String, String, Result<UserInfo>> {

		private String mPhoneNum;
		private String mIdCode;
		private String mUsername;
		private String mPassword;

		public RegisterAsyncTask(String phoneNum,
                                 String idCode, String username, String password, Activity activity) {
			super(activity);
			this.mPhoneNum = phoneNum;
			this.mIdCode = idCode;
			this.mUsername = username;
			this.mPassword = password;
		}

		@Override
		protected Result<UserInfo> doInBackground(String... params) {
			return new SimpleRequsetHelper(RegisterActivity.this) {
				@Override
				protected String getFromRequest() throws HttpException, IOException {
					return new UserInfoRequest().getRegisterRequest(
							"1", mPhoneNum, mIdCode, mUsername, mPassword,"","");
				}
			}.getData(new TypeToken<Result<UserInfo>>() {
			});
		}

		@Override
		protected void onPostExecute(Result<UserInfo> stringResult) {
			super.onPostExecute(stringResult);
			// A null result ends the task with no toast and no analytics event.
			if (stringResult == null) {
				return;
			}
			// Code 0 means success; the two known error codes get local retry messages, and any
			// other code shows the server's own message.
			switch (stringResult.getCode()) {
				case 0:
					MobclickAgent.onEvent(RegisterActivity.this,
							"action_register_success");
					ToastManager.getInstance(RegisterActivity.this).makeToast(
							stringResult.getMsg(), false);
					// This finishes the activity, so nothing may touch the views after it.
					registerSuc(stringResult.getResult());
					break;
				case Result.ERROR_NET:
					MobclickAgent.onEvent(RegisterActivity.this,
							"action_register_failed");
					ToastManager.getInstance(RegisterActivity.this).makeToast(
							getString(R.string.net_error_retry_tips), false);
					break;

				case Result.ERROR_NO_RESULT:
					MobclickAgent.onEvent(RegisterActivity.this,
							"action_register_failed");
					ToastManager.getInstance(RegisterActivity.this).makeToast(
							getString(R.string.no_result_retry_tips), false);
					break;
				default:
					MobclickAgent.onEvent(RegisterActivity.this,
							"action_register_failed");
					ToastManager.getInstance(RegisterActivity.this).makeToast(stringResult.getMsg(), false);
					break;
			}
		}
	}
	
	/**
	 * A plain AsyncTask, so it gets none of the behaviour BaseAsyncTask adds.
	 */
	private class SendIdCodeAsyncTask extends AsyncTask<String, String, Result<JsonObject>> {
		private String mPhoneNum;
		
		public SendIdCodeAsyncTask(String phoneNum) {
			this.mPhoneNum = phoneNum;
		}

		@Override
		protected Result<JsonObject> doInBackground(String... params) {
			return new SimpleRequsetHelper(RegisterActivity.this) {
				@Override
				protected String getFromRequest() throws HttpException, IOException {
					return new UserInfoRequest().getIdCodeRequest(
							"0", phoneNum);
				}
			}.getData(new TypeToken<Result<JsonObject>>() {
			});
		}

		@Override
		protected void onPostExecute(final Result<JsonObject> stringResult) {
			// Unlike the register task, a null result still shows a retry toast.
			if (stringResult == null) {
				ToastManager.getInstance(RegisterActivity.this).makeToast(
						getString(R.string.no_result_retry_tips), false);
				return;
			}
			switch (stringResult.getCode()) {
				case 0:
					ToastManager.getInstance(RegisterActivity.this).makeToast(
							stringResult.getMsg(), false);
					// The code is read from the "code" member of the result object and kept for
					// later comparison.
					recIdCode = stringResult.getResult().get("code").getAsString();
					// The button is disabled before the timer starts, so it cannot send again
					// until onFinish.
					mIdCodeBtn.setEnabled(false);
					mIdCodeBtn.setBackgroundResource(R.drawable.login_btn_background);
					// 60 s resend countdown, ticking every second
					new CountDownTimer(60*1000, 1000) {
						public void onTick(long millisUntilFinished) {
							// The remaining time is shown in whole seconds; for example 45300 ms
							// left gives 45 in the formatted text.
							mIdCodeBtn.setText(String.format(getString(R.string.register_resend_idcode), millisUntilFinished /1000));
						}
						
						// This puts back the original label and makes the button usable again.
						public void onFinish() {
							mIdCodeBtn.setText(getString(R.string.register_idcode_send));
							mIdCodeBtn.setEnabled(true);
							mIdCodeBtn.setTextColor(getResources().getColor(R.color.sub_color_blue));
						}
					}.start();
					break;
				case Result.ERROR_NET:
					ToastManager.getInstance(RegisterActivity.this).makeToast(
							getString(R.string.net_error_retry_tips), false);
					break;

				case Result.ERROR_NO_RESULT:
					ToastManager.getInstance(RegisterActivity.this).makeToast(
							getString(R.string.no_result_retry_tips), false);
					break;
				default:
					ToastManager.getInstance(RegisterActivity.this).makeToast(stringResult.getMsg(), false);
					break;
			}
		}
	}
}
