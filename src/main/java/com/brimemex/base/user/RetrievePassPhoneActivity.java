/*
 * Runs the phone step of password retrieval. It shows the bound phone number passed in by the
 * intent and, on Send, requests a verification code for that number. A successful reply reveals
 * the sent notice, keeps the returned code in recIdcode and locks the Send button for 60 seconds.
 * On Next, the typed code is checked against recIdcode. Only if it passes does a second request go
 * out with the phone, a timestamp and the typed code, and success opens RetrieveResetPassActivity.
 * The tasks share the outer fields: phone and username are set once from the intent, recIdcode by
 * the send task, and idcode by each Next tap.
 */
package com.brimemex.base.user;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidplus.ui.ToastManager;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brimemex.base.R;
import com.brimemex.base.network.BaseAsyncTask;
import com.brimemex.base.app.AppConstants;
import com.brimemex.base.network.Result;
import com.brimemex.base.ui.BaseActivity;
import com.brimemex.base.user.network.UserInfoRequest;
import com.brimemex.base.util.CommonUtil;
import com.brimemex.base.util.SimpleRequsetHelper;

import java.io.IOException;

import org.apache.http.HttpException;

public class RetrievePassPhoneActivity extends BaseActivity implements LoginSucceedInterface {

    private final String TAG = RetrievePassPhoneActivity.class.getSimpleName();

    // UI references.

    private Button mSendBtn;
    private Button mNextBtn;
    private EditText mIdCodeEdt;
    private TextView mPhoneText;
    private LinearLayout mLayout;

    /**
     * username and phone come from the launching intent and are passed unchanged to the reset
     * screen; phone is also the number both requests use.
     */
    private String username;
    private String phone;
    /**
     * idcode is the user's input, captured on each Next tap before the retrieve task starts.
     * recIdcode is the code from the last successful send response and stays null until one
     * arrives, so validation before any send compares against null.
     */
    private String idcode;
    private String recIdcode;

    private ImageView mBackImg;
    private TextView mTopTitleBtn;
    private TextView mTopRightBtn;
    private ImageView mTopRightImg;




    //////////////////////   Life cycle   /////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        mTopRightBtn.setVisibility(View.GONE);
        mTopRightImg.setVisibility(View.GONE);

        initActions();
    }

    /**
     * Initialize UI fields.
     */
    private void initViews() {

        setContentView(R.layout.user_activity_retrieve_pass_phone);

        mSendBtn = (Button) findViewById(R.id.button_retrieve_msg_send);
        mNextBtn = (Button) findViewById(R.id.button_retrieve_phone_next);
        mIdCodeEdt = (EditText) findViewById(R.id.edit_retrieve_idcode);

        mPhoneText = (TextView) findViewById(R.id.text_retrieve_band_phone);
        mLayout  = (LinearLayout) findViewById(R.id.layout_retrieve_phone_sended);

        mBackImg = (ImageView) findViewById(R.id.img_top_back);

        mTopTitleBtn = (TextView) findViewById(R.id.text_top_title);
        mTopRightBtn = (TextView) findViewById(R.id.text_top_right);
        mTopRightImg = (ImageView) findViewById(R.id.img_top_right);

    }

    /**
     * Initialize other fields.
     */
    private void initActions() {

        mTopTitleBtn.setText(R.string.retrieve_pass);

        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The username is read under a literal key, while the phone uses the shared constant from
        // RetrievePassPreActivity; both must match the keys RetrievePassTypeActivity puts in.
        username = getIntent().getStringExtra("username");
        phone = getIntent().getStringExtra(RetrievePassPreActivity.EXTRA_BAND_PHONE);
        mPhoneText.setText(phone);
        mPhoneText.setText(getIntent().getStringExtra(RetrievePassPreActivity.EXTRA_BAND_PHONE));

        // set onclick listener of button
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap starts a new task. The button is disabled only once a successful reply
                // arrives, so each tap before that sends its own request.
                new SendIdCodeAsyncTask(phone).execute();
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at click time into idcode, which the retrieve task then reads
                // on its worker thread; nothing is sent unless the code passes validation.
                idcode = CommonUtil.getTextStr(mIdCodeEdt);

                if(validateIdCodeForTips(idcode)) {
                    new RetrieveByPhoneAsyncTask(RetrievePassPhoneActivity.this).execute();
                }
            }
        });

    }

    ////////////////////////////////////////////

    private class SendIdCodeAsyncTask extends AsyncTask<Void,Void,Result<JsonObject>>{

        private String mPhone;

        public SendIdCodeAsyncTask(String phone){
            this.mPhone=phone;
        }

        @Override
        protected Result<JsonObject> doInBackground(Void... params) {
            // The anonymous helper supplies the raw request through getFromRequest, and getData
            // with the TypeToken turns the response into a Result of JsonObject.
            return new SimpleRequsetHelper(RetrievePassPhoneActivity.this){
                @Override
                protected String getFromRequest() throws HttpException, IOException {
                    return new UserInfoRequest().getIdCodeRequest("1", phone);
                }
            }.getData(new TypeToken<Result<JsonObject>>(){});
        }

        @Override
        protected void onPostExecute(Result<JsonObject> jsonObjectResult) {

            // A null result gets the same no-result tip as ERROR_NO_RESULT and ends handling here,
            // before getCode is called.
            if (jsonObjectResult == null) {
                ToastManager.getInstance(RetrievePassPhoneActivity.this).makeToast(
                        getString(R.string.no_result_retry_tips), false);
                return;
            }
            switch (jsonObjectResult.getCode()){
                case 0:
                    // Code 0 means the message was sent: reveal the sent-notice layout, show the
                    // server message and keep result.code as recIdcode for the later comparison.
                    mLayout.setVisibility(View.VISIBLE);
                    ToastManager.getInstance(RetrievePassPhoneActivity.this).makeToast(jsonObjectResult.getMsg(), false);
                    recIdcode = jsonObjectResult.getResult().get("code").getAsString();

                    // Locks resending for 60 seconds, ticking every 1000 ms. The label shows
                    // millisUntilFinished / 1000 with integer division, so 42300 ms left shows 42.
                    // onFinish restores the send label, the normal background and the enabled
                    // state.
                    mSendBtn.setEnabled(false);
                    new CountDownTimer(60000, 1000) {
                         @Override
                         public void onTick(long millisUntilFinished) {
                              mSendBtn.setText(String.format(getString(R.string.retrieve_resend_msg), millisUntilFinished / 1000));
                         }

                         @Override
                         public void onFinish() {
                             mSendBtn.setText(getString(R.string.retrieve_send_msg));
                             mSendBtn.setBackgroundResource(R.drawable.login_btn_background);
                             mSendBtn.setEnabled(true);
                         }
                     }.start();
                    break;
                // Network and no-result codes show local tips; any other nonzero code shows the
                // server's own message.
                case Result.ERROR_NET:
                    ToastManager.getInstance(RetrievePassPhoneActivity.this).makeToast(
                            getString(R.string.net_error_retry_tips), false);
                    break;
                case Result.ERROR_NO_RESULT:
                    ToastManager.getInstance(RetrievePassPhoneActivity.this).makeToast(
                            getString(R.string.no_result_retry_tips), false);
                    break;
                default:
                    ToastManager.getInstance(RetrievePassPhoneActivity.this).makeToast(jsonObjectResult.getMsg(), false);
                    break;
            }
        }
    }

    /**
     * Turns the comparison of the typed code with recIdcode into a toast. Only IDCODE_NORMAL
     * returns true; empty, error or any unlisted value returns false, which keeps Next from
     * sending.
     */
    private boolean validateIdCodeForTips(String idcode){
        boolean isIdcodeValid = false;
        switch (CommonUtil.validateIdCode(idcode, recIdcode)){
            case AppConstants.IDCODE_EMPTY:
                ToastManager.getInstance(this).makeToast(getString(R.string.register_idcode_empty), false);
                break;
            case AppConstants.IDCODE_ERROR:
                ToastManager.getInstance(this).makeToast(getString(R.string.register_idcode_error),false);
                break;
            case AppConstants.IDCODE_NORMAL:
                isIdcodeValid=true;
                break;
            default:
                break;
        }
        return isIdcodeValid;
    }


    private class RetrieveByPhoneAsyncTask extends BaseAsyncTask<Void, Void, Result<JsonObject>>{

        public RetrieveByPhoneAsyncTask(Activity activity){
            super(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Result<JsonObject> doInBackground(Void... params) {
            // The timestamp is taken on the worker thread at request time and sent together with
            // phone and idcode.
            final String timestamp = String.valueOf(System.currentTimeMillis());
            return new SimpleRequsetHelper(RetrievePassPhoneActivity.this){

                @Override
                public String getFromRequest() throws HttpException, IOException {
                    return new UserInfoRequest().getPassByPhoneRequest(phone, timestamp, idcode);
                }

            }.getData(new TypeToken<Result<JsonObject>>(){});
        }

        @Override
        protected void onPostExecute(Result<JsonObject> jsonObjectResult) {
            super.onPostExecute(jsonObjectResult);

            // On success the reset screen receives the same username and phone this screen got,
            // under the same keys; this activity stays on the back stack.
            switch (jsonObjectResult.getCode()){
                case 0:
                    Intent intent = new Intent();
                    intent.setClass(RetrievePassPhoneActivity.this, RetrieveResetPassActivity.class);
                    intent.putExtra("username", username);
                    intent.putExtra(RetrievePassPreActivity.EXTRA_BAND_PHONE, phone);
                    startActivity(intent);

                    break;
                case Result.ERROR_NET:
                    ToastManager.getInstance(RetrievePassPhoneActivity.this).makeToast(
                            getString(R.string.net_error_retry_tips), false);
                    break;
                case Result.ERROR_NO_RESULT:
                    ToastManager.getInstance(RetrievePassPhoneActivity.this).makeToast(
                            getString(R.string.no_result_retry_tips), false);
                    break;
                default:
                    ToastManager.getInstance(RetrievePassPhoneActivity.this).makeToast(jsonObjectResult.getMsg(), false);
                    break;
            }

        }
    }

}
