/*
 * Sends a password-retrieval mail to the address passed in the "band_mail" extra and shows that
 * address on screen. Each tap disables and hides the send button, hides the sent notice, starts a
 * 60 second countdown on the button and runs RetrieveByMailAsyncTask. The task makes the button
 * visible again whatever the outcome, shows the notice only when the result code is 0 and
 * otherwise shows the server message as a toast. Only the countdown's onFinish enables the button
 * again, so even after it reappears it cannot resend until the 60 seconds end.
 */
package com.brimemex.base.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidplus.ui.ToastManager;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brimemex.base.R;
import com.brimemex.base.network.BaseModalityAsyncTask;
import com.brimemex.base.network.Result;
import com.brimemex.base.ui.BaseActivity;
import com.brimemex.base.user.network.UserInfoRequest;
import com.brimemex.base.util.SimpleRequsetHelper;

import java.io.IOException;

import org.apache.http.HttpException;

public class RetrievePassMailActivity extends BaseActivity implements LoginSucceedInterface {
	private Button mSendBtn;

	private TextView mSendText;

	private TextView mMailText;

	private ImageView mBackImg;

	private TextView mTopTitleBtn;

	private TextView mTopRightBtn;

	private ImageView mTopRightImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// The top-right controls can only be hidden after initViews has looked them up.
		mTopRightBtn.setVisibility(View.GONE);
		mTopRightImg.setVisibility(View.GONE);
		initActions();
	}

	private void initViews() {
		setContentView(R.layout.user_activity_retrieve_pass_mail);
		mSendBtn = (Button) findViewById(R.id.button_retrieve_send);
		mSendText = (TextView) findViewById(R.id.text_retrieve_mail_sended);
		mMailText = (TextView) findViewById(R.id.text_retrieve_band_mail);
		mBackImg = (ImageView) findViewById(R.id.img_top_back);
		mTopTitleBtn = (TextView) findViewById(R.id.text_top_title);
		mTopRightBtn = (TextView) findViewById(R.id.text_top_right);
		mTopRightImg = (ImageView) findViewById(R.id.img_top_right);
	}

	private void initActions() {
		mTopTitleBtn.setText(R.string.retrieve_pass);
		mBackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMailText.setText(getIntent().getStringExtra("band_mail"));
		mSendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling first blocks a second tap from starting another task while this one
				// runs.
				mSendBtn.setEnabled(false);
				mSendBtn.setBackgroundColor(getResources().getColor(R.color.color_gray));
				mSendText.setVisibility(View.GONE);
				mSendBtn.setVisibility(View.GONE);
				CountDownTimer countDownTimer = new CountDownTimer(60 * 1000,
						1000) {

					@Override
					public void onTick(long millisUntilFinished) {

						// For example 30000 ms left is shown as 30 in the resend label.
						mSendBtn.setText(String.format(getString(R.string.retrieve_resend_mail), millisUntilFinished / 1000));
					}

					@Override
					public void onFinish() {
						// When the countdown ends the label and background are restored and the
						// button accepts taps again.
						mSendBtn.setText(getString(R.string.retrieve_send_mail));
						mSendBtn.setBackgroundResource(R.drawable.login_btn_background);
						mSendBtn.setEnabled(true);
					}
				};
				countDownTimer.start();
				new RetrieveByMailAsyncTask(RetrievePassMailActivity.this).execute();
			}

		});
	}
	
	
	private class RetrieveByMailAsyncTask extends BaseModalityAsyncTask<Void, Void, Result<JsonObject>> {

		public RetrieveByMailAsyncTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result<JsonObject> doInBackground(Void... params) {
			// The timestamp is taken once per request on the background thread and sent along with
			// the mail address.
			final String timestamp = String.valueOf(System.currentTimeMillis());
			return new SimpleRequsetHelper(RetrievePassMailActivity.this) {
				@Override
				public String getFromRequest() throws HttpException, IOException {
					// The address is read from the intent again here rather than from the
					// displayed text.
					return new UserInfoRequest().getPassByMailRequest(getIntent().getStringExtra("band_mail"), timestamp);
				}
			}.getData(new TypeToken<Result<JsonObject>>() {});
		}

		@Override
		protected void onPostExecute(final Result<JsonObject> jsonObjectResult) {
			super.onPostExecute(jsonObjectResult);
			// Code 0 reveals the sent notice; both branches make the button visible again, but it
			// stays disabled until the countdown ends.
			if (jsonObjectResult.getCode() == 0) {
				mSendText.setVisibility(View.VISIBLE);
				mSendBtn.setVisibility(View.VISIBLE);
			} else {
				ToastManager.getInstance(RetrievePassMailActivity.this).makeToast(jsonObjectResult.getMsg(), false);
				mSendBtn.setVisibility(View.VISIBLE);
			}
		}
	}
}
