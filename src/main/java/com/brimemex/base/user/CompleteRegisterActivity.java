/*
 * Finishes a third-party sign-in by letting the user register a new account with a name and
 * password, or by moving on to the bind-existing-account screen. The third-party identity arrives
 * in launch extras built by getLaunchIntent and is read into fields by getData. The avatar and
 * prefilled name are shown, and the name and then the password are validated, with a toast on the
 * first failure. An async task then sends the bind request through ThirdLoginStore. On success the
 * returned user is stored in UserManager, and LoginSucceedInterface.class is passed to
 * AppManager.finishSubActivity.
 */
package com.brimemex.base.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidplus.ui.ToastManager;
import com.androidplus.util.StringUtil;
import com.brimemex.base.R;
import com.brimemex.base.app.AppManager;
import com.brimemex.base.network.BaseAsyncTask;
import com.brimemex.base.app.AppConstants;
import com.brimemex.base.network.Result;
import com.brimemex.base.ui.BaseActivity;
import com.brimemex.base.user.info.UserInfo;
import com.brimemex.base.user.store.ThirdLoginStore;
import com.brimemex.base.util.CommonUtil;
import com.brimemex.base.util.ImageLoaderUtil;

/**
 * Implements LoginSucceedInterface, the same type handed to AppManager.finishSubActivity after a
 * successful bind.
 */
public class CompleteRegisterActivity extends BaseActivity implements LoginSucceedInterface {
	private final String TAG = "CompleteRegisterActivity";

	private EditText mNameEdt;
	private EditText mPassEdt;
	private Button mLoginBtn;
	private Button mBindBtn;
	private ImageView mNameClearImage;
	private TextView mTopTitleBtn;
	private TextView mTopRightBtn;
	private ImageView mTopRightImg;
	private ImageView mBackImg;
	private ImageView mUserAvator;

	/**
	 * 验证用户名是否合法
	 */
	private int isValidName = 0;

	/**
	 * 验证密码是否合法
	 */
	private int isValidPass = 0;

	/**
	 * Shared by the validators, the bind task and the bind button. username and password are
	 * overwritten during validation and again in the task's onPreExecute, and doInBackground
	 * rewrites user_gender.
	 */
	private String username, password, open_id, user_gender, user_image, app_name;

	private ThirdLoginStore mThirdLoginStore = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();

		mThirdLoginStore = new ThirdLoginStore(this);

		// Must run before initActions, which loads user_image and fills the name box from
		// username.
		getData();

		initActions();

	}

	private void initViews() {
		setContentView(R.layout.user_activity_complete_register);

		mUserAvator = (ImageView) findViewById(R.id.user_avator);
		mNameEdt = (EditText) findViewById(R.id.edit_bind_name);
		mPassEdt = (EditText) findViewById(R.id.edit_bind_pass);
		mLoginBtn = (Button) findViewById(R.id.button_bind_common);
		mBindBtn = (Button) findViewById(R.id.button_bind_existed);
		mNameClearImage = (ImageView) findViewById(R.id.edit_login_clear);
		mTopRightBtn = (TextView) findViewById(R.id.text_top_right);
		mTopRightImg = (ImageView) findViewById(R.id.img_top_right);
		mBackImg = (ImageView) findViewById(R.id.img_top_back);
		mTopTitleBtn = (TextView) findViewById(R.id.text_top_title);
	}

	/**
	 * Keys match those written by getLaunchIntent; a missing extra leaves its field null.
	 */
	private void getData() {
		if (getIntent() != null) {
			username = getIntent().getStringExtra("username");
			open_id = getIntent().getStringExtra("third_open_id");
			user_gender = getIntent().getStringExtra("usersex");
			user_image = getIntent().getStringExtra("userimage");
			app_name = getIntent().getStringExtra("third_app_name");
			Log.d(TAG, "CompleteRegisterActivity getData: username=" + username + " open_id=" + open_id + " user_gender=" + user_gender + " user_image=" + user_image + " app_name=" + app_name);
		}
	}

	private void initActions() {
		mTopTitleBtn.setText(R.string.third_login_title);

		mTopRightImg.setVisibility(View.GONE);
		mTopRightBtn.setVisibility(View.GONE);
		mBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The request is sent only after both the name and the password pass validation.
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (validateForTips())
					bind();
			}
		});

		// The avatar is loaded only when the launch extras carried an image.
		if ( user_image != null) {
			ImageLoaderUtil.displayAvatorRoundImage( user_image, mUserAvator, this);
		}

		mBindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// username here is the launch value unless a register attempt already replaced it
				// with the edit box text.
				startActivity(CompleteBindActivity.getLaunchIntent(CompleteRegisterActivity.this, username, open_id, user_image, user_gender, app_name));
			}
		});
		mNameEdt.setText(username);
		mNameClearImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mNameEdt != null) {
					mNameEdt.setText("");
				}
			}
		});
	}

	private void bind() {
		new ThirdBindAsyncTask(this).execute();
	}

	private void makeToast(int strId) {
		ToastManager.getInstance(this).makeToast(getString(strId), false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * 验证用户名和密码是否合法
	 */
	private boolean validateForTips() {
		// Short-circuits, so the password is checked and toasted only when the name is valid, and
		// at most one toast appears.
		return validateNameForTips() && validatePassForTips();
	}

	/**
	 * 验证用户名是否合法
	 */
	private boolean validateNameForTips() {
		boolean isValid = false;
		username = CommonUtil.getTextStr(mNameEdt);
		Log.d("CompleteRegisterActivity", "username=" + username);
		// Empty input is caught before validateUserName is called. Any code not matched below
		// leaves isValid false and shows no toast.
		if (StringUtil.isNullOrEmpty(username)) {
			isValidName = AppConstants.NAME_EMPTY;
			makeToast(R.string.login_name_empty);
		} else {
			isValidName = CommonUtil.validateUserName(username);
			switch (isValidName) {
			case AppConstants.NAME_EMPTY:
				makeToast(R.string.login_name_empty);
				break;
			case AppConstants.NAME_NORMAL:
				isValid = true;
				break;
			case AppConstants.NAME_ILLEGAL:
				makeToast(R.string.login_name_illegal);
				break;

			default:
				break;
			}
		}
		return isValid;
	}

	/**
	 * 验证密码是否合法
	 */
	private boolean validatePassForTips() {
		password = CommonUtil.getTextStr(mPassEdt);
		isValidPass = CommonUtil.validatePass(password);

		// Codes outside the four cases fall through to return false without a toast.
		switch (isValidPass) {
		case AppConstants.PASS_EMPTY:
			makeToast(R.string.login_pass_empty);
			break;
		case AppConstants.PASS_NORMAL:
			return true;
		case AppConstants.PASS_SEQ_NUM:
			makeToast(R.string.login_pass_seq_num);
			break;
		case AppConstants.PASS_SIMPLE:
			makeToast(R.string.login_pass_simple);
			break;
		}

		return false;
	}

	/**
	 * Extra keys must stay in step with the ones read in getData.
	 */
	public static Intent getLaunchIntent(Context context, String user_name, String open_id, String user_icon, String user_gender, String app_name) {
		Intent intent = new Intent(context, CompleteRegisterActivity.class);
		intent.putExtra("username", user_name);
		intent.putExtra("third_open_id", open_id);
		intent.putExtra("userimage", user_icon);
		intent.putExtra("usersex", user_gender);
		intent.putExtra("third_app_name", app_name);
		return intent;
	}

	/**
	 * Runs the bind request off the UI thread and reports the outcome through toasts or by storing
	 * the signed-in user.
	 */
	private class ThirdBindAsyncTask extends BaseAsyncTask<String, Integer, Result<UserInfo>> {

		public ThirdBindAsyncTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Rereads both boxes directly, so these raw texts, not the values set during
			// validation, are what gets sent.
			username = mNameEdt.getText().toString();
			password = mPassEdt.getText().toString();
		}

		@Override
		protected Result<UserInfo> doInBackground(String... params) {
			Result<UserInfo> result = null;
			// Maps "m" to "male" and "f" to "female", and leaves other values unchanged. Because
			// the shared field is rewritten, a second attempt sees "male" and keeps it.
			if (user_gender != null) {
				if ("m".equals(user_gender)) {
					user_gender = "male";
				} else if ("f".equals(user_gender)) {
					user_gender = "female";
				}
			}

			try {
				// Any exception is swallowed here and leaves result null. onPostExecute then
				// reports it with the network retry tip.
				result = mThirdLoginStore.getBindThirdInfo(app_name, open_id, "0", username, password, user_image, user_gender);

			} catch (Exception e) {
				e.printStackTrace();

			}

			return result;
		}

		@Override
		protected void onPostExecute(Result<UserInfo> stringResult) {
			super.onPostExecute(stringResult);

			if (stringResult != null) {
				// Code 0 means success. ERROR_NET shows the generic retry tip, and any other code
				// shows the message carried in the result.
				switch (stringResult.getCode()) {
					case 0:
						UserManager.getInstance(CompleteRegisterActivity.this).setUser(stringResult.getResult());
						// Runs after the user is stored, so screens closed here leave the user
						// already signed in.
						AppManager.getAppManager().finishSubActivity(LoginSucceedInterface.class);
						break;
					case Result.ERROR_NET:
						ToastManager.getInstance(CompleteRegisterActivity.this).makeToast(getString(com.brimemex.base.R.string.net_error_retry_tips), false);
						break;
					default:
						ToastManager.getInstance(CompleteRegisterActivity.this).makeToast(stringResult.getMsg(), false);
						break;
				}
			} else {
				// the request failed with an exception in doInBackground
				ToastManager.getInstance(CompleteRegisterActivity.this).makeToast(getString(com.brimemex.base.R.string.net_error_retry_tips), false);
			}
		}
	}

}
