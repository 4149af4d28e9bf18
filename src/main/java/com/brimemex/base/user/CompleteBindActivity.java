/*
 * Runs after a third-party login to link that third-party identity to an existing account chosen
 * by username and password. The identity fields (app name, open id, avatar, gender) and a
 * suggested username arrive as intent extras, which getLaunchIntent writes and getData reads. The
 * bind button validates the name and then the password, showing a toast for the first failure. It
 * then runs ThirdBindAsyncTask, which sends everything through ThirdLoginStore. On success the
 * returned user becomes the current user, and AppManager is asked to finish the activities tagged
 * with LoginSucceedInterface, which this class implements.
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

public class CompleteBindActivity extends BaseActivity implements LoginSucceedInterface {

    private final String TAG = "BindTrace";
    private EditText   mNameEdt;
    private EditText   mPassEdt;
    private Button     mBindBtn;
    private ImageView  mNameClearImage;
    private ImageView  mTopRightImg;
    private TextView   mTopRightBtn;
    private ImageView  mBackImg;
    private TextView   mTopTitleBtn;

    /**
     * Hold the last validation codes from CommonUtil; only the validators themselves read them.
     */
    private int        isValidName = 0;
    private int        isValidPass = 0;
    private String     username;
    private String     password;// 密码

    /**
     * Set once from the launch intent in getData and sent unchanged with the bind request, apart
     * from the gender mapping in doInBackground.
     */
    private String     open_id;
    private String     user_image;
    private String     user_gender;
    private String     app_name;
    private ThirdLoginStore mThirdLoginStore = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        // The store must exist before any bind can start; the button listeners are only attached
        // afterwards, in initActions.
        mThirdLoginStore = new ThirdLoginStore(this);

        // getData must run before initActions, because initActions copies username into the name
        // field.
        getData();

        initActions();
    }

    private void initViews() {
        setContentView(R.layout.user_activity_complete_bind);
        mNameEdt = (EditText) findViewById(R.id.edit_bind_name);
        mPassEdt = (EditText) findViewById(R.id.edit_bind_pass);
        mBindBtn = (Button) findViewById(R.id.button_bind_existed);
        mNameClearImage = (ImageView) findViewById(R.id.edit_login_clear);
        mTopRightBtn = (TextView) findViewById(R.id.text_top_right);
        mTopRightImg = (ImageView) findViewById(R.id.img_top_right);
        mBackImg = (ImageView) findViewById(R.id.img_top_back);
        mTopTitleBtn = (TextView) findViewById(R.id.text_top_title);
    }

    private void getData() {
        if(getIntent() != null) {
            username = getIntent().getStringExtra("username");
            open_id = getIntent().getStringExtra("third_open_id");
            user_gender = getIntent().getStringExtra("usersex");
            user_image = getIntent().getStringExtra("userimage");
            app_name = getIntent().getStringExtra("third_app_name");
            Log.d(TAG, "CompleteBindActivity getData: username=" + username + " open_id=" + open_id +
                    " user_gender=" + user_gender + " user_image=" + user_image + " app_name=" + app_name);
        }
    }

    private void initActions() {
        this.mTopTitleBtn.setText(R.string.third_bind_title);
        this.mTopRightImg.setVisibility(View.GONE);
        this.mTopRightBtn.setVisibility(View.GONE);
        mBackImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBindBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validateForTips()) {
                    bind();
                }
            }
        });


        // Prefills the suggested name; the user may edit it, and validation and the task both
        // re-read the field.
        mNameEdt.setText(username);

        mNameClearImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mNameEdt != null) {
                    mNameEdt.setText("");
                }
            }
        });
    }

    /**
     * 绑定入口
     */
    private void bind() {
        new ThirdBindAsyncTask(this).execute();
    }

    private void makeToast(int resid) {
        ToastManager.getInstance(CompleteBindActivity.this).makeToast(getString(resid), false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so back keeps the default behavior and finishes without a result.
        return super.onKeyDown(keyCode, event);
    }

    private boolean validateForTips() {
        // Short-circuits, so the password is neither checked nor toasted when the name already
        // fails.
        if (validateNameForTips() && validatePassForTips()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean validateNameForTips() {
        boolean ret = false;
        username = CommonUtil.getTextStr(this.mNameEdt);
        Log.d(TAG, "username=" + username);
        // Empty input is caught here with NAME_EMPTY and its toast before validateUserName is
        // called.
        if (StringUtil.isNullOrEmpty(username)) {
            isValidName = AppConstants.NAME_EMPTY;
            makeToast(R.string.login_name_empty);
            return ret;
        }

        isValidName = CommonUtil.validateUserName(username);

        switch (isValidName) {
        case AppConstants.NAME_EMPTY:
            makeToast(R.string.login_name_empty);
            ret = false;
            break;
        case AppConstants.NAME_NORMAL:
            ret = true;
            break;
        // NAME_ILLEGAL shows a toast and leaves ret false; any unlisted code also returns false
        // silently.
        case AppConstants.NAME_ILLEGAL: {
            makeToast(R.string.login_name_illegal);
            break;
        }
        }
        return ret;
    }

    private boolean validatePassForTips() {
        boolean ret = false;
        password = CommonUtil.getTextStr(this.mPassEdt);
        isValidPass = CommonUtil.validatePass(password);
        // Only PASS_NORMAL passes; the empty, sequential-number and simple cases each show their
        // own message.
        switch (isValidPass) {
        case AppConstants.PASS_EMPTY:
            makeToast(R.string.login_pass_empty);
            ret = false;
            break;
        case AppConstants.PASS_NORMAL:
            ret = true;
            break;
        case AppConstants.PASS_SEQ_NUM:
            ret = false;
            makeToast(R.string.login_pass_seq_num);
            break;
        case AppConstants.PASS_SIMPLE:
            ret = false;
            makeToast(R.string.login_pass_simple);
            break;
        }
        return ret;
    }

    private class ThirdBindAsyncTask extends BaseAsyncTask<String, Integer, Result<UserInfo>> {

        public ThirdBindAsyncTask(Activity activity) {
            super(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Overwrites both fields with the raw getText() values, so the request sends exactly
            // what the fields hold, not the strings from CommonUtil.getTextStr used during
            // validation.
            username = mNameEdt.getText().toString();
            password = mPassEdt.getText().toString();
        }

        @Override
        protected Result<UserInfo> doInBackground(String... params) {
            Result<UserInfo> result = null;
            // Maps "m" to "male" and "f" to "female"; other values and null pass through
            // unchanged. Because the field itself is rewritten, a retry sees "male" or "female",
            // which map to themselves.
            if(user_gender != null) {
                if("m".equals(user_gender)) {
                    user_gender = "male";
                }else if("f".equals(user_gender)) {
                    user_gender = "female";
                }
            }
            try {
                // Any exception from the store is caught and printed, leaving result null for
                // onPostExecute to report.
                result = mThirdLoginStore.getBindThirdInfo(app_name, open_id, "1", username, password, user_image, user_gender);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result<UserInfo> result) {
            super.onPostExecute(result);
            // the request failed with an exception in doInBackground
            if (result == null) {
                // A null result gets the same network-retry message as ERROR_NET.
                makeToast(R.string.net_error_retry_tips);
                return;
            }
            int code = result.getCode();
            switch (code) {
            case 0:
                Log.d(TAG, result.getMsg());
                // Stores the returned user as the current user before the login screens are
                // closed.
                UserManager.getInstance(CompleteBindActivity.this).setUser(result.getResult());

                // This screen is not finished directly here; it passes
                // LoginSucceedInterface.class, which this activity implements, to
                // AppManager.finishSubActivity.
                AppManager.getAppManager().finishSubActivity(LoginSucceedInterface.class);
                break;

            case Result.ERROR_NET:// 网络是否正常
                ToastManager.getInstance(CompleteBindActivity.this).makeToast(getString(R.string.net_error_retry_tips),
                        false);
                break;

            default:
                ToastManager.getInstance(CompleteBindActivity.this).makeToast(result.getMsg(), false);
                break;
            }
        }
    }

    /**
     * The extra keys written here must match the keys getData reads, since the two are the only
     * link between the caller and this screen.
     */
    public static Intent getLaunchIntent(Context context, String user_name, String open_id, String user_icon, String user_gender, String app_name) {
        Intent intent = new Intent(context, CompleteBindActivity.class);
        intent.putExtra("username", user_name);
        intent.putExtra("third_open_id", open_id);
        intent.putExtra("userimage", user_icon);
        intent.putExtra("usersex", user_gender);
        intent.putExtra("third_app_name", app_name);
        return intent;
    }
}
