/*
 * Runs the first step of password retrieval: the user types an account name and taps Next. A
 * check-name request is sent with that name and a timestamp. On success, the username, email and
 * phone from the reply's info object go to RetrievePassTypeActivity. Mail and phone are attached
 * only when they pass format checks, and which extras are present decides which recovery options
 * the next screen enables. EXTRA_BAND_MAIL and EXTRA_BAND_PHONE are the keys all retrieval screens
 * use to pass these values along.
 */
package com.brimemex.base.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidplus.ui.ToastManager;
import com.androidplus.util.StringUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brimemex.base.R;
import com.brimemex.base.network.BaseAsyncTask;
import com.brimemex.base.network.Result;
import com.brimemex.base.ui.BaseActivity;
import com.brimemex.base.user.network.UserInfoRequest;
import com.brimemex.base.util.CommonUtil;
import com.brimemex.base.util.SimpleRequsetHelper;

import java.io.IOException;

import org.apache.http.HttpException;

public class RetrievePassPreActivity extends BaseActivity implements LoginSucceedInterface {

    // UI references.

    private ImageView mUserClearImage;
    private EditText mUserEdt;
    private Button mNextBtn;

    /**
     * Holds the text read from the name field on the last Next tap.
     */
    private String username;

    private ImageView mBackImg;
    private TextView mTopTitleBtn;
    private TextView mTopRightBtn;
    private ImageView mTopRightImg;

    /**
     * Public extra keys shared by the retrieval screens. The type screen enables an option only
     * when its key is present, and the phone screen reads the number under EXTRA_BAND_PHONE.
     */
    public static final String EXTRA_BAND_MAIL = "band_mail";
    public static final String EXTRA_BAND_PHONE = "band_phone";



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

        setContentView(R.layout.user_activity_retrieve_pass_pre);

        mUserEdt = (EditText) findViewById(R.id.edit_retrieve_user);
        mNextBtn = (Button) findViewById(R.id.button_retrieve_next);
        mUserClearImage = (ImageView) findViewById(R.id.edit_login_clear);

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

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                username = CommonUtil.getTextStr(mUserEdt);
                // A null or empty name shows a toast and sends no request.
                if (StringUtil.isNullOrEmpty(username)) {
                    ToastManager.getInstance(RetrievePassPreActivity.this).makeToast(
                            getResources().getString(R.string.login_name_empty), true);
                } else {
                    new ValidateUserAsynTask(username, RetrievePassPreActivity.this).execute();
                }
            }
        });

        //used to clear the username input
        mUserClearImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Clears the typed name; the null check guards the case where the view lookup
                // found nothing.
                if(mUserEdt != null){
                    mUserEdt.setText("");
                }
            }
        });

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private class ValidateUserAsynTask extends BaseAsyncTask<Void, Void, Result<JsonObject>>{

        /**
         * The name is captured at construction, so the background request uses the value checked
         * on that tap even if the field changes later.
         */
        private String mUsername;

        public ValidateUserAsynTask(String user, Activity activity){
            super(activity);
            this.mUsername = user;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Result<JsonObject> doInBackground(Void... params) {
            // The timestamp is taken on the worker thread when the request is built.
            final String timestamp = String.valueOf(System.currentTimeMillis());
            return new SimpleRequsetHelper(RetrievePassPreActivity.this){
                @Override
                public String getFromRequest() throws HttpException, IOException {
                    return new UserInfoRequest().getCheckNameRequest(mUsername, timestamp);
                }
            }.getData(new TypeToken<Result<JsonObject>>(){});
        }

        @Override
        protected void onPostExecute(Result<JsonObject> jsonObjectResult) {
            super.onPostExecute(jsonObjectResult);
            String recUser;
            String mail;
            String phone;

            switch (jsonObjectResult.getCode()){
                case 0:
                    // On code 0 the account data sits under result.info. Each of username, email
                    // and phone that is JSON null becomes an empty string, so later code handles a
                    // String rather than a JSON null.
                    JsonObject json = jsonObjectResult.getResult().getAsJsonObject("info");
                    if(!json.get("username").isJsonNull()){
                        recUser = json.get("username").getAsString();
                    }else {
                        recUser="";
                    }
                    if(!json.get("email").isJsonNull()){
                        mail = json.get("email").getAsString();
                    }else {
                        mail="";
                    }
                    if(!json.get("phone").isJsonNull()){
                        phone = json.get("phone").getAsString();
                    }else {
                        phone="";
                    }

                    Intent intent = new Intent();
                    intent.setClass(RetrievePassPreActivity.this, RetrievePassTypeActivity.class);
                    // The forwarded username is the one the server returned, not the text the user
                    // typed.
                    intent.putExtra("username", recUser);
                    // Mail and phone are attached only when CommonUtil accepts their format. A
                    // missing extra makes RetrievePassTypeActivity hide and disable that option.
                    if(CommonUtil.isMail(mail))
                        intent.putExtra(EXTRA_BAND_MAIL, mail);
                    if(CommonUtil.isPhoneNum(phone))
                        intent.putExtra(EXTRA_BAND_PHONE, phone);
                    startActivity(intent);

                    break;
                // Every failure branch shows the server message, including network and no-result
                // codes; the phone screen shows local tips for those two instead.
                case Result.ERROR_NET:
                    ToastManager.getInstance(RetrievePassPreActivity.this).makeToast(
                            jsonObjectResult.getMsg(), false);
                    break;
                case Result.ERROR_NO_RESULT:
                    ToastManager.getInstance(RetrievePassPreActivity.this).makeToast(
                            jsonObjectResult.getMsg(), false);
                    break;
                default:
                    ToastManager.getInstance(RetrievePassPreActivity.this).makeToast(
                            jsonObjectResult.getMsg(), false);
                    break;
            }
        }
    }

}
