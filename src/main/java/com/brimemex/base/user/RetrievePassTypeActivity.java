/*
 * Lets the user choose how to recover the password. It reads the username, bound mail and bound
 * phone from the intent extras and appends each to its label. For mail and for phone alike, the
 * presence of the extra key decides everything: when the key is present, the value is shown and
 * the button is enabled and opens the matching screen with the username and that value. When it is
 * absent, the text is hidden and the button is greyed out with no listener.
 */
package com.brimemex.base.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.base.R;
import com.brimemex.base.ui.BaseActivity;

public class RetrievePassTypeActivity extends BaseActivity implements LoginSucceedInterface {

    private final String TAG = RetrievePassTypeActivity.class.getSimpleName();

    // UI references.

    private Button mPhoneBtn;
    private Button mMailBtn;

    private TextView mUsernameText;
    private TextView mBindPhoneText;
    private TextView mBindEmailText;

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

        setContentView(R.layout.user_activity_retrieve_pass_type);

        mPhoneBtn = (Button) findViewById(R.id.button_retrieve_type_phone);
        mMailBtn = (Button) findViewById(R.id.button_retrieve_type_mail);

        mBackImg = (ImageView) findViewById(R.id.img_top_back);

        mTopTitleBtn = (TextView) findViewById(R.id.text_top_title);
        mTopRightBtn = (TextView) findViewById(R.id.text_top_right);
        mTopRightImg = (ImageView) findViewById(R.id.img_top_right);

        mUsernameText = (TextView) findViewById(R.id.text_retrieve_username);
        mBindPhoneText = (TextView) findViewById(R.id.text_retrieve_bind_phone);
        mBindEmailText = (TextView) findViewById(R.id.text_retrieve_bind_email);



    }

    /**
     * Initialize other fields.
     */
    private void initActions() {

        mTopTitleBtn.setText(R.string.retrieve_pass);

        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Made final so the click listeners can read values from it when tapped. With no extras
        // nothing below runs, and both buttons keep their layout state.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if(bundle.containsKey("username"))
                mUsernameText.setText(mUsernameText.getText().toString() + bundle.getString("username"));
            // Only the key's presence is checked, not its content. Here the mail is shown and the
            // button is wired to open RetrievePassMailActivity with the username and mail under
            // the same keys.
            if(bundle.containsKey(RetrievePassPreActivity.EXTRA_BAND_MAIL)){
                mBindEmailText.setText(mBindEmailText.getText().toString() + bundle.getString(RetrievePassPreActivity.EXTRA_BAND_MAIL));
                mBindEmailText.setVisibility(View.VISIBLE);
                mMailBtn.setEnabled(true);
                mMailBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(RetrievePassTypeActivity.this, RetrievePassMailActivity.class);
                        intent.putExtra("username", bundle.getString("username"));
                        intent.putExtra(RetrievePassPreActivity.EXTRA_BAND_MAIL, bundle.getString(RetrievePassPreActivity.EXTRA_BAND_MAIL));
                        startActivity(intent);
                    }
                });
            }else {
                // Without a mail, the text is hidden and the button is disabled and restyled with
                // the unclickable background and text colour; no click listener is attached.
                mBindEmailText.setVisibility(View.GONE);
                mMailBtn.setEnabled(false);
                mMailBtn.setBackgroundResource(R.drawable.unclickable_btn_background);
                mMailBtn.setTextColor(getResources().getColor(R.color.login_un_clickable_btn_color));
            }

            // Same rule for phone. RetrievePassPhoneActivity reads back the username under the
            // literal key and the phone under EXTRA_BAND_PHONE, so these keys must stay in step.
            if(bundle.containsKey(RetrievePassPreActivity.EXTRA_BAND_PHONE)) {
                mBindPhoneText.setText(mBindPhoneText.getText().toString() + bundle.getString(RetrievePassPreActivity.EXTRA_BAND_PHONE));
                mBindPhoneText.setVisibility(View.VISIBLE);
                mPhoneBtn.setEnabled(true);
                mPhoneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(RetrievePassTypeActivity.this, RetrievePassPhoneActivity.class);
                        intent.putExtra("username", bundle.getString("username"));
                        intent.putExtra(RetrievePassPreActivity.EXTRA_BAND_PHONE, bundle.getString(RetrievePassPreActivity.EXTRA_BAND_PHONE));
                        startActivity(intent);
                    }
                });
            }
            else {
                // Without a phone, the option is hidden and greyed out just like the mail case,
                // leaving mail as the only way forward, or neither.
                mBindPhoneText.setVisibility(View.GONE);
                mPhoneBtn.setEnabled(false);
                mPhoneBtn.setBackgroundResource(R.drawable.unclickable_btn_background);
                mPhoneBtn.setTextColor(getResources().getColor(R.color.login_un_clickable_btn_color));
            }
        }
    }


}
