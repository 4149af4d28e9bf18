/*
 * Takes the phone passed in the intent and checks the new password locally with
 * CommonUtil.validatePass. Only a valid password starts ResetPassAsyncTask, which shows a loading
 * dialog and posts phone, password and a timestamp through UserInfoRequest. The server message is
 * always toasted. On code 0, every open activity implementing LoginSucceedInterface is finished,
 * this one included, so the retrieval screens close together. Invalid input never reaches the
 * network and shows a tip in mErrorText instead.
 */
package com.brimemex.base.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidplus.ui.ToastManager;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brimemex.base.R;
import com.brimemex.base.app.AppManager;
import com.brimemex.base.network.BaseAsyncTask;
import com.brimemex.base.app.AppConstants;
import com.brimemex.base.network.Result;
import com.brimemex.base.ui.BaseActivity;
import com.brimemex.base.user.network.UserInfoRequest;
import com.brimemex.base.util.CommonUtil;
import com.brimemex.base.util.SimpleRequsetHelper;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * 找回密码最后一步：为已通过短信验证的手机设置新密码
 */
public class RetrieveResetPassActivity extends BaseActivity implements LoginSucceedInterface {

    private EditText mPassEdt;
    private TextView mErrorText;
    /**
     * Read once in onCreate, and null if the launching intent lacks the extra.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_retrieve_pass_reset);
        mPassEdt = (EditText) findViewById(R.id.edit_retrieve_reset);
        mErrorText = (TextView) findViewById(R.id.text_retrieve_error_tips);
        ((TextView) findViewById(R.id.text_top_title)).setText(R.string.reset_new_pass);
        phone = getIntent().getStringExtra(RetrievePassPreActivity.EXTRA_BAND_PHONE);

        findViewById(R.id.img_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.button_retrieve_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pass = CommonUtil.getTextStr(mPassEdt);
                int tips;
                // 0-密码为空, 1-合法, 2-连续数字, 4-过于简单
                switch (CommonUtil.validatePass(pass)) {
                    // Only this case returns early and starts the request. Any value other than
                    // the sequential-digit and too-simple cases, including empty input, falls
                    // through to the empty-password tip.
                    case AppConstants.PASS_NORMAL:
                        // Hides a tip left from an earlier failed attempt before sending.
                        mErrorText.setVisibility(View.GONE);
                        new ResetPassAsyncTask(pass).execute();
                        return;
                    case AppConstants.PASS_SEQ_NUM:
                        tips = R.string.login_pass_seq_num;
                        break;
                    case AppConstants.PASS_SIMPLE:
                        tips = R.string.login_pass_simple;
                        break;
                    default:
                        tips = R.string.login_pass_empty;
                        break;
                }
                mErrorText.setText(tips);
                mErrorText.setVisibility(View.VISIBLE);
            }
        });
    }

    private class ResetPassAsyncTask extends BaseAsyncTask<Void, Void, Result<JsonObject>> {
        private String mPass;

        public ResetPassAsyncTask(String pass) {
            // The one-argument constructor shows a cancelable loading dialog, and cancelling it
            // does not stop the request.
            super(RetrieveResetPassActivity.this);
            mPass = pass;
        }

        @Override
        protected Result<JsonObject> doInBackground(Void... params) {
            // The time in milliseconds as a decimal string, taken when the task runs, not when the
            // button is pressed.
            final String timestamp = String.valueOf(System.currentTimeMillis());
            return new SimpleRequsetHelper(RetrieveResetPassActivity.this) {
                @Override
                public String getFromRequest() throws HttpException, IOException {
                    return new UserInfoRequest().getResetPassRequest(phone, mPass, timestamp);
                }
            }.getData(new TypeToken<Result<JsonObject>>() {});
        }

        @Override
        protected void onPostExecute(Result<JsonObject> result) {
            // super closes the loading dialog before the toast appears.
            super.onPostExecute(result);
            ToastManager.getInstance(RetrieveResetPassActivity.this).makeToast(result.getMsg(), false);
            if (result.getCode() == 0) {
                // This activity implements LoginSucceedInterface, so it closes along with the
                // earlier steps. On any other code the user stays on the screen to retry.
                AppManager.getAppManager().finishSubActivity(LoginSucceedInterface.class);
            }
        }
    }
}
