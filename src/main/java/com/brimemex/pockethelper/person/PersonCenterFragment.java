/*
 * Shows the personal-center screen, switching between a logged-out panel with login and register
 * buttons and a logged-in panel with the user's name, round avatar and a logout button. init binds
 * the annotated view fields and routes every listed view's clicks to the one onClick dispatcher.
 * onResume re-reads the stored ball switch value and the login state each time the fragment comes
 * back. The message and favorite entries go through a helper that opens the target screen when
 * logged in and opens login otherwise. Logout runs from a dialog that clears the session and
 * redraws the panels in place.
 */
package com.brimemex.pockethelper.person;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimemex.base.storage.SharedPreferencesUtil;
import com.brimemex.base.ui.BaseFragment;
import com.brimemex.base.user.LoginActivity;
import com.brimemex.base.user.RegisterActivity;
import com.brimemex.base.user.UserManager;
import com.brimemex.base.user.info.UserInfo;
import com.brimemex.base.util.ImageLoaderUtil;
import com.brimemex.base.util.UmengUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;
import com.umeng.analytics.MobclickAgent;

public class PersonCenterFragment extends BaseFragment implements View.OnClickListener {
	@ViewMapping(id = R.id.person_center_login_layout)
	private LinearLayout mLoginLayout;

	@ViewMapping(id = R.id.person_center_logined_layout)
	private LinearLayout mLoginedLayout;

	@ViewMapping(id = R.id.person_avatar_info)
	private LinearLayout mAvatarInfoLayout;

	@ViewMapping(id = R.id.person_layout_info)
	private LinearLayout mInfoLayout;

	@ViewMapping(id = R.id.person_info_arrow)
	private ImageView mInfoArrowImage;

	@ViewMapping(id = R.id.person_username)
	private TextView mUsernameText;

	@ViewMapping(id = R.id.person_avatar)
	private ImageView mAvatarImage;

	@ViewMapping(id = R.id.person_login)
	private Button mLoginBtn;

	@ViewMapping(id = R.id.person_register)
	private Button mRegisterBtn;

	@ViewMapping(id = R.id.person_layout_msg)
	private RelativeLayout mMyMsgLayout;

	@ViewMapping(id = R.id.person_layout_favorite)
	private RelativeLayout mFavoriteLayout;

	@ViewMapping(id = R.id.person_layout_pocket_setting)
	private RelativeLayout mSettingLayout;

	@ViewMapping(id = R.id.ball_switch)
	private ImageView ball_switch;

	@ViewMapping(id = R.id.person_logout)
	private Button mLogoutBtn;

	/**
	 * Set in init; the login helper fetches it again if it is still null when a click arrives.
	 */
	private UserManager userManager;
	private Context mContext;

	@Override
	protected int getLayoutId() {
		return R.layout.person_fragment;
	}

	@Override
	protected void init() {
		mContext = getActivity();
		userManager = UserManager.getInstance(mContext);
		// Must run before initTopView and setViewAction, because both use the annotated fields
		// that this call fills in.
		ViewMappingUtil.mapView(this, getView());
		initTopView();
		setViewAction();
	}

	private void initTopView() {
		getTopView().setTitleText(getString(R.string.main_tab_mine));
		getTopView().setBackImageVisibility(View.GONE);
		getTopView().setNextImageVisibility(View.GONE);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Read on every resume so the switch image always matches the stored preference when the
		// screen is shown.
		boolean ballFlag = SharedPreferencesUtil.getInstance(mContext).getBallSwitch();
		updataBtnView(ballFlag);
		UmengUtil.onResumeFragment("PersonCenterFragment");
		// Checked again on each resume, so coming back from LoginActivity after a successful login
		// shows the logged-in panel without any extra callback.
		updateLoginState(UserManager.getInstance(mContext).isLogined());
	}

	public void onPause() {
		super.onPause();
		UmengUtil.onPauseFragment("PersonCenterFragment");
	}


	/**
	 * Picks one of the two panels and sets clickability to match. The avatar is loaded in both
	 * branches from the current user's icon. When logged in, the arrow, the logged-in layout and
	 * the avatar block accept taps; when logged out, all of them are made unclickable.
	 */
	private void updateLoginState(boolean loginFlag) {
		if (loginFlag) {
			mUsernameText.setText(userManager.getUser().getUserName());
			mLoginLayout.setVisibility(View.GONE);
			mLoginedLayout.setVisibility(View.VISIBLE);
			
			Log.d("DevLog","userManager.getUser().getIcon()="+userManager.getUser().getIcon());
			ImageLoaderUtil.displayAvatorRoundImage(userManager.getUser().getIcon(), mAvatarImage, mContext);
			
			mLogoutBtn.setVisibility(View.VISIBLE);
			// This layout gets no listener in setViewAction and is left unclickable in both
			// states.
			mInfoLayout.setClickable(false);
			mInfoArrowImage.setClickable(true);
			mLoginedLayout.setClickable(true);
			mAvatarInfoLayout.setClickable(true);
		} else {
			mLoginLayout.setVisibility(View.VISIBLE);
			mLoginedLayout.setVisibility(View.GONE);
			
			Log.d("DevLog","userManager.getUser().getIcon()="+userManager.getUser().getIcon());
			ImageLoaderUtil.displayAvatorRoundImage(userManager.getUser().getIcon(), mAvatarImage, mContext);
			
			mLogoutBtn.setVisibility(View.GONE);
			mInfoLayout.setClickable(false);
			mInfoArrowImage.setClickable(false);
			mLoginedLayout.setClickable(false);
			mAvatarInfoLayout.setClickable(false);
		}
	}

	/**
	 * True shows switch_open and false shows switch_close; only the image changes, and saving the
	 * value is left to the caller.
	 */
	public void updataBtnView (boolean flag) {
		if (flag) {
			ball_switch.setImageResource(R.drawable.switch_open);
		} else {
			ball_switch.setImageResource(R.drawable.switch_close);
		}
	}

	private void setViewAction() {
		mLoginBtn.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
		mMyMsgLayout.setOnClickListener(this);
		mFavoriteLayout.setOnClickListener(this);
		mSettingLayout.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
		mInfoArrowImage.setOnClickListener(this);
		mLoginedLayout.setOnClickListener(this);
		mAvatarInfoLayout.setOnClickListener(this);
		ball_switch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// These three views share one branch that opens PersonSettingActivity with the current
			// user's id, icon, gender, name and phone. A tap reaches it only while
			// updateLoginState has made the views clickable.
			case R.id.person_avatar_info:
			case R.id.person_center_logined_layout:
			case R.id.person_info_arrow:
				UserInfo userInfo = UserManager.getInstance(mContext).getUser();
				startActivity(PersonSettingActivity.getLaunchIntent(mContext, userInfo.getUserId(), userInfo.getIcon(), userInfo.getGender(),
						userInfo.getUserName(), userInfo.getPhone()));
				break;
			case R.id.person_login:
				startActivity(LoginActivity.getLaunchIntent(mContext));
				break;
			case R.id.person_register:
				startActivity(RegisterActivity.getLaunchIntent(mContext));
				break;
			case R.id.person_layout_msg:
				// The event is sent before the login check, so it counts taps that end up
				// redirected to login.
				MobclickAgent.onEvent(mContext, "action_person_msg");
				new OnNeedLoginHelper() {
					@Override
					public void onHasLogined() {
						startActivity(new Intent(getActivity(), MyMsgActivity.class));
					}
				}.execute();
				break;
			case R.id.person_layout_favorite:
				MobclickAgent.onEvent(mContext, "action_person_favorite");
				new OnNeedLoginHelper() {
					@Override
					public void onHasLogined() {
						startActivity(MyCollectArticleActivity.getStartIntent(getActivity()));
					}
				}.execute();
				break;
			case R.id.person_layout_pocket_setting:
				MobclickAgent.onEvent(mContext, "action_person_pocket_setting");
				startActivity(new Intent(getActivity(), SettingActivity.class));
				break;
			// Toggles the saved value, stores it, then redraws the image. For example, a stored
			// false becomes true, is saved, and switch_open is shown.
			case R.id.ball_switch:
				boolean flag = SharedPreferencesUtil.getInstance(mContext).getBallSwitch();
				flag = !flag;
				SharedPreferencesUtil.getInstance(mContext).setBallSwitch(flag);
				updataBtnView(flag);
				break;
			case R.id.person_logout:
				showLogoutDialog();
				break;
			default:
				break;
		}
	}


	public void startLoginActivity() {
		startActivity(LoginActivity.getLaunchIntent(mContext));
	}

	/**
	 * execute runs checkLoginStatu, which calls onHasLogined when logged in or onNeedLogined
	 * otherwise. The default onNeedLogined opens LoginActivity, so subclasses only supply the
	 * logged-in action.
	 */
	private abstract class OnNeedLoginHelper {
		public void execute() {
			checkLoginStatu();
		}

		public void checkLoginStatu() {
			// Fallback for a click handled while the field is still null, using the activity as
			// the context.
			if (userManager == null) {
				userManager = UserManager.getInstance(getActivity());
			}
			if (userManager.isLogined()) {
				onHasLogined();
			} else {
				onNeedLogined();
			}
		}

		public void onNeedLogined() {
			startLoginActivity();
		}

		public abstract void onHasLogined();
	}

	/**
	 * Replaced with a new dialog on each showLogoutDialog call; the dialog's button listeners read
	 * this field when tapped.
	 */
	private Dialog logoutDialog;

	public void showLogoutDialog () {

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent, so the dialog's setContentView gives the view its layout
		// parameters.
		View view = inflater.inflate(R.layout.person_pop_logout, null, false);

		view.findViewById(R.id.logout_certain_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The panels are redrawn from whatever isLogined reports after clearing, and the
				// dialog is closed afterwards.
				userManager.clearLogin();
				updateLoginState(userManager.isLogined());
				logoutDialog.dismiss();
			}
		});
		view.findViewById(R.id.edit_login_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				logoutDialog.dismiss();
			}
		});

		// Created after the listeners are attached; they read logoutDialog only when tapped, and
		// by then it refers to this dialog.
		logoutDialog = new Dialog(mContext, R.style.MyDialogStyleMiddle);
		logoutDialog.setContentView(view);
		logoutDialog.setCanceledOnTouchOutside(true);
		logoutDialog.setCancelable(true);

		WindowManager.LayoutParams lp = logoutDialog.getWindow().getAttributes();

		logoutDialog.getWindow().setAttributes(lp);
		logoutDialog.show();
	}

}
