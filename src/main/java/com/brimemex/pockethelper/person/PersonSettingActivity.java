/*
 * Shows and edits the signed-in user's profile settings: avatar, gender and bound phone. Launch
 * extras fill the fields once in onCreate. Row taps then go through one click listener to a
 * PhotoSelect chooser, a gender dialog or the phone-binding screen. Results come back through
 * onActivityResult: a picked photo path is stored in mSelectPhoto and uploaded by AvatarTask, and
 * gender changes are sent by GenderAsyncTask. On success both tasks update the user held by
 * UserManager and the on-screen row, and the PhotoSelect pending photo path survives recreation
 * through the saved instance state.
 */
package com.brimemex.pockethelper.person;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplus.net.NetworkUtil;
import com.androidplus.ui.ToastManager;
import com.androidplus.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.brimemex.base.network.BaseModalityAsyncTask;
import com.brimemex.base.network.Result;
import com.brimemex.base.network.httpclient.JsonHelper;
import com.brimemex.base.ui.BaseActivity;
import com.brimemex.base.user.BindPhoneActivity;
import com.brimemex.base.user.UserManager;
import com.brimemex.base.user.info.AvatarInfo;
import com.brimemex.base.user.info.UserInfo;
import com.brimemex.base.user.network.UserInfoRequest;
import com.brimemex.base.util.ImageLoaderUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.base.widget.BaseTopView;
import com.brimemex.pockethelper.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The layout and every annotated view field are bound by ViewMappingUtil.mapView in onCreate, so
 * these fields stay null until that call.
 */
@ViewMapping(id = R.layout.person_setting_activity)
public class PersonSettingActivity extends BaseActivity {
	@ViewMapping(id = R.id.person_setting_title)
	public BaseTopView mBaseTopView;
	@ViewMapping(id = R.id.layout_sex)
	private RelativeLayout mSexLayout;
	@ViewMapping(id = R.id.layout_avatar)
	private RelativeLayout mAvatarLayout;
	@ViewMapping(id = R.id.layout_phone)
	private RelativeLayout mPhoneLayout;
	@ViewMapping(id = R.id.user_avator)
	private ImageView mAvatarImage;
	@ViewMapping(id = R.id.text_sex)
	private TextView mSexText;
	@ViewMapping(id = R.id.person_phone_arrow)
	private ImageView mPhoneArrow;
	@ViewMapping(id = R.id.text_phone)
	private TextView mPhoneText;
	/**
	 * Set to this activity in initActions. PhotoSelect casts it to Activity to start pickers, so
	 * it must be the activity and not an application context.
	 */
	private Context mContext;

	/**
	 * Copied from the launch extras by getData. userSex and userPhone set the initial row texts,
	 * and userPhone is replaced after a successful bind.
	 */
	private String userId;
	private String userSex;
	private String userImage;
	private String userName;
	private String userPhone;

	/**
	 * Computed when the instance is created. It ends with a separator so compressImage can append
	 * a file name directly.
	 */
	private String mFileDir = Environment.getExternalStorageDirectory()
			+ File.separator + "DCIM" + File.separator + "Camera"
			+ File.separator + "Camera" + File.separator;
	private String mImageCachePath;
	/**
	 * Created when the avatar row is tapped, or restored in onCreate. onActivityResult uses it for
	 * every OK result other than the phone one.
	 */
	private PhotoSelect mPhotoSelect;
	/**
	 * Path of the most recent picked photo, uploaded by AvatarTask and shown locally after
	 * success. It keeps its old value if a later pick adds no path.
	 */
	private String mSelectPhoto;

	/**
	 * The keys here must match those read in getData. A null sex fails the "male" check in
	 * initActions and shows the second label, and a null image skips avatar loading.
	 */
	public static Intent getLaunchIntent(Context from, String userid,
			String userimage, String usersex, String username, String userphone) {

		Intent launchIntent = new Intent(from, PersonSettingActivity.class);
		launchIntent.putExtra("userid", userid);
		launchIntent.putExtra("userimage", userimage);
		launchIntent.putExtra("usersex", usersex);
		launchIntent.putExtra("username", username);
		launchIntent.putExtra("userphone", userphone);
		return launchIntent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be mapped before initActions touches them. initActions must run before the
		// restore below because it sets the mContext that the new PhotoSelect uses.
		ViewMappingUtil.mapView(this, this);
		getData();
		initActions(this);
		// Recreated while the camera or album was open: the picker's result still needs its path.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(PhotoSelect.SAVE_PHOTO_PATH)) {
			mPhotoSelect = new PhotoSelect(mContext);
			mPhotoSelect.setPhotoAbsoluteFile(savedInstanceState
					.getString(PhotoSelect.SAVE_PHOTO_PATH));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the pending camera or album target path is kept, so a result that arrives after the
		// activity was destroyed can still find its file.
		super.onSaveInstanceState(outState);
		if (mPhotoSelect != null && mPhotoSelect.getPhotoAbsolutePath() != null) {
			outState.putString(PhotoSelect.SAVE_PHOTO_PATH,
					mPhotoSelect.getPhotoAbsolutePath());
		}
	}

	private void getData() {
		if (getIntent() != null) {
			userId = getIntent().getStringExtra("userid");
			userSex = getIntent().getStringExtra("usersex");
			userImage = getIntent().getStringExtra("userimage");
			userName = getIntent().getStringExtra("username");
			userPhone = getIntent().getStringExtra("userphone");
		}
	}

	private void initActions(Context context) {
		this.mContext = context;
		initBaseTopView();
		mAvatarLayout.setOnClickListener(personOnClickListener);
		mSexLayout.setOnClickListener(personOnClickListener);
		mPhoneLayout.setOnClickListener(personOnClickListener);
		// Any value other than exactly "male", including null, shows the second label.
		mSexText
				.setText(TextUtils.equals(userSex, "male") ? "\u7537"
						: "\u5973");
		// With no bound phone the row opens the binding screen. Once a phone is bound the row is
		// made unclickable and the arrow hidden, the same state onActivityResult applies after a
		// bind.
		if (StringUtil.isNullOrEmpty(userPhone)) {
			mPhoneText.setText(getString(R.string.person_phone_not_bind));
			mPhoneLayout.setClickable(true);
			mPhoneArrow.setVisibility(View.VISIBLE);
		} else {
			mPhoneText.setText(userPhone);
			mPhoneLayout.setClickable(false);
			mPhoneArrow.setVisibility(View.INVISIBLE);
		}
		if (userImage != null) {
			ImageLoaderUtil.displayAvatorRoundImage(userImage, mAvatarImage,
					PersonSettingActivity.this);
		}

	}

	private void initBaseTopView() {
		mBaseTopView.setBackImageVisibility(View.VISIBLE);
		mBaseTopView.setBackImageClick(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBaseTopView.setNextImageVisibility(View.GONE);
		mBaseTopView.setTitleText(getString(R.string.person_setting));
	}

	/**
	 * One listener serves all three rows and dispatches on the clicked view id.
	 */
	private View.OnClickListener personOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_avatar:

				MobclickAgent.onEvent(PersonSettingActivity.this,
						"action_edit_avatar");

				// Avatar and gender edits need the network, so both stop with a retry toast when
				// it is down; the phone row does no such check.
				if (!NetworkUtil.getInstance(PersonSettingActivity.this)
						.isNetworkOK()) {
					ToastManager.getInstance(PersonSettingActivity.this)
							.makeToast(
									getResources().getString(
											R.string.net_error_retry_tips),
									false);
				} else {
					// A fresh chooser is made on each tap, and its list is empty, so the first
					// path PhotoSelect adds is the one read back as item 0.
					mPhotoSelect = new PhotoSelect(mContext);
					if (mPhotoSelect.getPhotoFiles() != null
							&& mPhotoSelect.getPhotoFiles().size() > 0) {
						mPhotoSelect.getPhotoFiles().clear();
					}
					mPhotoSelect.show();
				}
				break;
			case R.id.layout_sex:

				if (!NetworkUtil.getInstance(PersonSettingActivity.this)
						.isNetworkOK()) {
					ToastManager.getInstance(PersonSettingActivity.this)
							.makeToast(
									getResources().getString(
											R.string.net_error_retry_tips),
									false);
				} else {
					showSexDialog();

				}
				break;
			case R.id.layout_phone:
				// 9999 is matched in onActivityResult, which reads the returned number from the
				// "userphone" extra.
				startActivityForResult(BindPhoneActivity.getLaunchIntent(mContext), 9999);
				break;
			default:
				break;
			}
		}
	};
	private Dialog sexDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored for both the phone screen and the photo pickers.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 9999 must stay equal to the one passed in the phone-row handler. Every
			// other OK result is treated as a photo pick, and mPhotoSelect is assigned after the
			// avatar row was tapped, or restored in onCreate when the activity was recreated.
			case 9999:
				userPhone = data.getStringExtra("userphone");
				mPhoneText.setText(userPhone);
				mPhoneLayout.setClickable(false);
				mPhoneArrow.setVisibility(View.INVISIBLE);
				break;
			default:
				mPhotoSelect.onActivityResult(requestCode, resultCode, data);

				// Takes the first listed path, which with the fresh list from the avatar tap is
				// the photo just taken or chosen.
				if (mPhotoSelect.getPhotoFiles() != null
						&& mPhotoSelect.getPhotoFiles().size() > 0) {
					mSelectPhoto = mPhotoSelect.getPhotoFiles().get(0);
				}
				Log.d("PersonSetting", "mSelectPhoto = " + mSelectPhoto);

				if (mSelectPhoto != null) {
					new AvatarTask(PersonSettingActivity.this).execute();
				}
				
				break;
			}
		}
	}

	/**
	 * Sends the chosen gender, "male" or "female", for the stored user and updates the row on
	 * success.
	 */
	class GenderAsyncTask extends BaseModalityAsyncTask<Void, Void, Result<String>> {
		String gender = "";

		public GenderAsyncTask(Activity activity, String gender) {
			super(activity);
			this.gender = gender;
		}

		@Override
		protected Result<String> doInBackground(Void... params) {

			String jsonString = null;

			try {
				// Failures are only printed, which leaves jsonString null when it is handed to
				// JsonHelper.
				jsonString = new UserInfoRequest().getSetGender(UserManager
						.getInstance(PersonSettingActivity.this).getUser()
						.getUserId(), gender, UserManager.getInstance(
						PersonSettingActivity.this).getUser().getToken());
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			return JsonHelper
					.getResult(
							jsonString,
							new TypeToken<com.brimemex.base.network.Result<String>>() {
							});
		}

		@Override
		protected void onPostExecute(Result<String> result) {
			super.onPostExecute(result);

			if (result != null) {
				// A code of 0 counts as success. The stored UserInfo is updated and saved back, so
				// later reads through UserManager, such as in showSexDialog, see the new gender.
				// Any other code shows the server message, and a null result does nothing.
				if (result.getCode() == 0) {
					UserInfo userInfo = UserManager.getInstance(mContext)
							.getUser();
					userInfo.setGender(gender);
					UserManager.getInstance(mContext).setUser(userInfo);
					mSexText
							.setText(TextUtils.equals(gender, "male") ? "\u7537"
									: "\u5973");
				} else {
					ToastManager.getInstance(mContext).makeToast(
							result.getMsg(), false);
				}
			}
		}
	}

	/**
	 * Uploads the file at mSelectPhoto for the stored user and, on success, stores and shows the
	 * new avatar.
	 */
	class AvatarTask extends BaseModalityAsyncTask<Void, Void, Result<AvatarInfo>> {

		public AvatarTask(Activity activity) {
			super(activity);
		}

		@Override
		protected Result<AvatarInfo> doInBackground(Void... params)  {

			String jsonString = null;
			try {
				jsonString = new UserInfoRequest().getChangeAvatar(
						UserManager.getInstance(PersonSettingActivity.this)
								.getUser().getUserId(),
						UserManager.getInstance(PersonSettingActivity.this)
								.getUser().getToken(), mSelectPhoto);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return JsonHelper
					.getResult(
							jsonString,
							new TypeToken<com.brimemex.base.network.Result<AvatarInfo>>() {
							});
		}

		@Override
		protected void onPostExecute(Result<AvatarInfo> result) {
			super.onPostExecute(result);

			if (result != null) {
				if (result.getCode() == 0) {
					if (result.getResult() != null) {

						String avatarUrl = result.getResult().getIcon();
						// For example, an icon URL ending in "?id=7" is stored and loaded as
						// ending in "?id=7&size=big".
						avatarUrl = avatarUrl + "&size=big";
						Log.d("PersonSetting", "avatarUrl=" + avatarUrl);
						UserInfo userInfo = UserManager.getInstance(mContext)
								.getUser();
						userInfo.setIcon(avatarUrl);

						UserManager.getInstance(mContext).setUser(userInfo);
						// The local file is shown at once, sampled down towards 1024px. The round
						// image loaded from avatarUrl then replaces it once it arrives.
						mAvatarImage.setImageBitmap(getScaleBitmap(mSelectPhoto));
						if (result.getResult() != null) {
							ImageLoaderUtil.displayAvatorRoundImage(avatarUrl,
									mAvatarImage, PersonSettingActivity.this);
						}
					}
				} else {
					ToastManager.getInstance(mContext).makeToast(
							result.getMsg(), false);
				}
			} else {
				// A null result shows the network retry toast, whereas GenderAsyncTask shows
				// nothing in that case.
				ToastManager.getInstance(mContext).makeToast(
						getString(R.string.net_error_retry_tips), false);
			}

		}
	}

	/**
	 * Rescales the picked photo to exactly 1024 pixels wide, keeping its aspect ratio. It writes
	 * the result as a JPEG at quality 60 into mFileDir under a millisecond-timestamp name and
	 * records the path in mImageCachePath.
	 */
	private void compressImage() {

		Bitmap bitmap;
		float scale;
		int bmpWidth;
		int bmpHeight;
		Log.d("PersonSetting", "mSelectPhoto=" + mSelectPhoto);
		bitmap = getScaleBitmap(mSelectPhoto);
		bmpWidth = bitmap.getWidth();
		bmpHeight = bitmap.getHeight();
		final int width = 1024;
		// Example: a 2048x1536 bitmap gives scale 0.5 and height 768, while a 512x384 one is
		// enlarged with scale 2.0 to 1024x768.
		scale = width / (float) bmpWidth;
		final int height = (int) (bmpHeight * scale);
		final String imageName = System.currentTimeMillis() + ".png";
		FileOutputStream fos;
		try {
			createFileDir();
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			mImageCachePath = mFileDir + imageName;
			File file = new File(mImageCachePath);
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.flush();
			fos.close();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			Toast.makeText(PersonSettingActivity.this,
					getString(R.string.memory_out), Toast.LENGTH_SHORT).show();
			runOnUiThread(new Runnable() {
				public void run() {
					finish();
				}
			});
		} catch (Exception e) {
			return;
		}

	}

	/**
	 * Builds and shows a new gender dialog on each call. The initial tick comes from the gender
	 * stored in UserManager rather than the launch extra, and any value other than "male" ticks
	 * the second option.
	 */
	public void showSexDialog() {

		final UserInfo userInfo = UserManager.getInstance(mContext).getUser();

		final String sex = userInfo.getGender();

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.person_popmenu_sex, null,
				false);

		view.findViewById(R.id.sex_man).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						view.findViewById(R.id.sex_man_image).setVisibility(
								View.VISIBLE);
						view.findViewById(R.id.sex_woman_image).setVisibility(
								View.INVISIBLE);
						// The tick moves at once, but the stored gender and the row label change
						// only when the task reports success.
						new GenderAsyncTask(PersonSettingActivity.this, "male")
								.execute();
						sexDialog.dismiss();
					}
				});

		view.findViewById(R.id.sex_woman).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						view.findViewById(R.id.sex_man_image).setVisibility(
								View.INVISIBLE);
						view.findViewById(R.id.sex_woman_image).setVisibility(
								View.VISIBLE);
						new GenderAsyncTask(PersonSettingActivity.this,
								"female").execute();

						sexDialog.dismiss();
					}
				});
		// The close control only dismisses the dialog; no request is sent.
		view.findViewById(R.id.edit_login_clear).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sexDialog.dismiss();
					}
				});

		if (TextUtils.equals(sex, "male")) {
			view.findViewById(R.id.sex_man_image).setVisibility(View.VISIBLE);
			view.findViewById(R.id.sex_woman_image).setVisibility(
					View.INVISIBLE);
		} else {
			view.findViewById(R.id.sex_man_image).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.sex_woman_image).setVisibility(
					View.VISIBLE);
		}
		// sexDialog is assigned after the listeners that dismiss it are attached but before
		// show(), so it is set before any of them can run.
		sexDialog = new Dialog(PersonSettingActivity.this,
				R.style.MyDialogStyleMiddle);
		sexDialog.setContentView(view);

		sexDialog.setCanceledOnTouchOutside(true);
		sexDialog.setCancelable(true);
		Window dialogWindow = sexDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setAttributes(lp);
		sexDialog.show();

	}

	/**
	 * Decodes an image file reduced by an integer sample size. For a 4000x3000 landscape image,
	 * scale is 0.256 and height 768; width is larger, so inSampleSize = 4000/1024 = 3. For a
	 * 3000x4000 portrait image, height comes out as 1365 and inSampleSize = 4000/1365 = 2. The
	 * decoder may round the sample size down to a power of two, so 3 acts as 2, and images within
	 * the targets keep 1.
	 */
	public static Bitmap getScaleBitmap(String fileNamePath) {
		// read the bounds only, then decode with a sample size towards 1024px
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileNamePath, opt);

		float scale;
		int bmpWidth;
		int bmpHeight;
		bmpWidth = opt.outWidth;
		bmpHeight = opt.outHeight;
		final int width = 1024;
		scale = width / (float) bmpWidth;
		final int height = (int) (bmpHeight * scale);
		opt.inSampleSize = 1;
		if (bmpWidth > bmpHeight) {
			if (bmpWidth > width)
				opt.inSampleSize = bmpWidth / width;
		} else {
			if (bmpHeight > height)
				opt.inSampleSize = bmpHeight / height;
		}
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(fileNamePath, opt);
	}

	/**
	 * Creates mFileDir with any missing parents. The result of mkdirs is not checked, so a failure
	 * only shows up when the output stream is opened.
	 */
	private void createFileDir() {

		File file = new File(mFileDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
}
