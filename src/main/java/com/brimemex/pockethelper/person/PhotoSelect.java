/*
 * Lets a user take a new photo or choose one from the gallery, and collects the resulting file
 * paths in a list. The constructor builds a chooser dialog that show() opens, and its rows start
 * the camera or the picker through the hosting Activity, which must pass the results on to
 * onActivityResult. Camera output is written to photoAbsoluteFile, rotated when needed and listed,
 * and gallery picks are resolved to a file path. A crop path, chosen by mIsCropPhoto, sends the
 * image through the system crop screen and saves the returned bitmap instead.
 */
package com.brimemex.pockethelper.person;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.androidplus.ui.ToastManager;
import com.androidplus.util.StringUtil;
import com.brimemex.base.user.network.UserInfoRequest;
import com.brimemex.base.util.FileManager;
import com.brimemex.base.util.ImageUtil;
import com.brimemex.pockethelper.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoSelect {
	private final String[] IMAGE_SELECT_ITEM = new String[] { "\u76f8\u673a\u62cd\u6444", "\u624b\u673a\u76f8\u518c", "\u53d6\u6d88" };
	/**
	 * These request codes are passed to the host Activity, which sends every OK result except its
	 * own 9999 here, so they must not collide with it.
	 */
	public static final int REQUEST_CODE_LAUNCHCAMERA = 1;
	public static final int REQUEST_CODE_LAUNCHALBUM = 2;
	public static final int REQUEST_CODE_PHOTOPICKED = 3;

	/**
	 * Bundle key the host uses to save and restore photoAbsoluteFile across recreation.
	 */
	public static final String SAVE_PHOTO_PATH = "photoPath";
	public static final String SAVE_PHOTO_LIST = "photoList";

	/**
	 * Target file for the current camera shot or crop result. launchAlbum also sets it, but the
	 * non-crop album branch does not use it.
	 */
	private File photoAbsoluteFile;
	private Context mContext;
	/**
	 * Paths in the order they were picked. getPhotoFiles returns this same list, so the host reads
	 * and clears it directly.
	 */
	private ArrayList<String> mPhotoFiles = new ArrayList<String>();
	/**
	 * Selects the crop branch of onActivityResult; the constructor sets it to false.
	 */
	private boolean mIsCropPhoto;

	/** 裁切图片的宽 */
	private int mCropX;
	/** 裁切图片的高 */
	private int mCropY;

	private UserInfoRequest mUserInfoRequest;

	public PhotoSelect(Context context) {
		this.mContext = context;
		this.mIsCropPhoto = false;
		mUserInfoRequest = new UserInfoRequest();
		// The chooser is built here and opened by show().
		initSelectDialog();
	}

	/**
	 * Inflates person_popmenu_avatar, whose rows reuse the sex_man and sex_woman ids. The first
	 * row starts the camera, the second the gallery, and edit_login_clear only closes the dialog;
	 * each launching row ticks its own image first.
	 */
	public void initSelectDialog() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(
				R.layout.person_popmenu_avatar, null, false);
		view.findViewById(R.id.sex_man).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						view.findViewById(R.id.sex_man_image).setVisibility(
								View.VISIBLE);
						view.findViewById(R.id.sex_woman_image).setVisibility(
								View.INVISIBLE);
						launchCamera();
						// mSelectDialog is the field declared at the end of the class. It is
						// assigned below, before show() can make these listeners reachable.
						mSelectDialog.dismiss();
					}
				});

		view.findViewById(R.id.sex_woman).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						view.findViewById(R.id.sex_man_image).setVisibility(
								View.INVISIBLE);
						view.findViewById(R.id.sex_woman_image).setVisibility(
								View.VISIBLE);
						launchAlbum();
						mSelectDialog.dismiss();
					}
				});
		view.findViewById(R.id.edit_login_clear).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSelectDialog.dismiss();
					}
				});

		mSelectDialog = new Dialog(mContext, R.style.MyDialogStyleMiddle);
		mSelectDialog.setContentView(view);

		mSelectDialog.setCanceledOnTouchOutside(true);
		mSelectDialog.setCancelable(true);
		WindowManager.LayoutParams lp = mSelectDialog.getWindow().getAttributes();
		mSelectDialog.getWindow().setAttributes(lp);
	}

	public void show() {

		mSelectDialog.show();
	}

	/**
	 * Acts only on the request codes used by launchCamera, launchAlbum and doCropPhoto and ignores
	 * any others. The camera cases use photoAbsoluteFile rather than data, because the camera
	 * writes to the file given as EXTRA_OUTPUT.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mIsCropPhoto) {
			switch (requestCode) {
			case REQUEST_CODE_LAUNCHCAMERA:
				Uri fcameraUri = Uri.fromFile(photoAbsoluteFile);
				doCropPhoto(fcameraUri);
				break;

			case REQUEST_CODE_LAUNCHALBUM:
				doCropPhoto(data.getData());
				break;

			case REQUEST_CODE_PHOTOPICKED:
				// The crop screen returns the bitmap in the "data" extra because return-data is
				// set; it is saved over photoAbsoluteFile and listed.
				Bitmap bitmap = data.getParcelableExtra("data");
				ImageUtil.bitmap2File(bitmap,
						photoAbsoluteFile.getAbsolutePath());
				mPhotoFiles.add(photoAbsoluteFile.getAbsolutePath());
				break;

			default:
				break;
			}
		} else {
			switch (requestCode) {
			case REQUEST_CODE_LAUNCHCAMERA:
				// The camera image is rotated if needed and rewritten in place, since isCopy is
				// false, before its path is listed.
				if (photoAbsoluteFile != null ) {
					checkPhotoDegree(photoAbsoluteFile.getAbsolutePath(),
							false);
					mPhotoFiles.add(photoAbsoluteFile.getAbsolutePath());
				}
				break;

			case REQUEST_CODE_LAUNCHALBUM:
				Uri uri = data.getData();
				if (uri != null) {
					// If the URI text matches the file pattern, its path is used directly.
					// Otherwise the content URI is queried for the MediaStore DATA column and the
					// first row's value is listed, which needs mContext to be an Activity for
					// managedQuery.
					String path = StringUtil.findString(
							"file:.*\\.[jpg|png|jpeg|gif]", uri.toString(),
							true);
					if (!TextUtils.isEmpty(path)) {
						mPhotoFiles.add(uri.getPath());
					} else {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = ((Activity) mContext).managedQuery(uri,
								proj, null, null, null);
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						mPhotoFiles.add(cursor.getString(column_index));
					}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Each launch takes a fresh path from createImagePath and has the camera write there, so
	 * photoAbsoluteFile must last until the result arrives, which is why the host saves it.
	 */
	private void launchCamera() {
		photoAbsoluteFile = new File(createImagePath());
		Intent imageCaptureIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

		Uri uri = Uri.fromFile(photoAbsoluteFile);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		((Activity) mContext).startActivityForResult(imageCaptureIntent,
				REQUEST_CODE_LAUNCHCAMERA);
	}

	private void launchAlbum() {
		photoAbsoluteFile = new File(createImagePath());
		Intent intent = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");

		((Activity) mContext).startActivityForResult(intent,
				REQUEST_CODE_LAUNCHALBUM);
	}

	/**
	 * Output size comes from mCropX and mCropY, and the result returns as
	 * REQUEST_CODE_PHOTOPICKED. If starting the crop screen throws, for example because no
	 * activity handles the action, a toast is shown instead.
	 */
	public void doCropPhoto(Uri uri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("outputX", mCropX);
			intent.putExtra("outputY", mCropY);
			intent.putExtra("return-data", true);
			((Activity) mContext).startActivityForResult(intent,
					REQUEST_CODE_PHOTOPICKED);
		} catch (Exception e) {
			ToastManager.getInstance(mContext).makeToast("图片裁剪出错！", false);
		}
	}

	/**
	 * Passes half the screen size to ImageUtil.getBitmap, for example 540 and 960 on a 1080x1920
	 * screen, and rotates when the read degree is above 0. With isCopy false the original path is
	 * always rewritten, even without rotation, while with isCopy true a rotated image goes to a
	 * new path. If the file is missing, a toast is shown and the input path is returned.
	 */
	private String checkPhotoDegree(String path, boolean isCopy) {
		String _path = path;
		File file = new File(path);
		if (file != null && file.exists()) {
			int degree = ImageUtil.readPictureDegree(path);
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			Bitmap bitmap = ImageUtil.getBitmap(path, dm.widthPixels / 2,
					dm.heightPixels / 2);
			if (degree > 0) {
				bitmap = ImageUtil.rotateImageView(degree, bitmap);
				if (isCopy) {
					_path = createImagePath();
				}
			}
			ImageUtil.bitmap2File(bitmap, _path);
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		} else {
			ToastManager.getInstance(mContext).makeToast(
					mContext.getString(R.string.image_noexist), false);
		}
		return _path;
	}

	private String createImagePath() {
		// Names use whole seconds, so two calls within the same second give the same path under
		// FileManager.CACHE_PHOTO_PATH.
		String imageName = System.currentTimeMillis() / 1000 + ".jpg";
		return (FileManager.CACHE_PHOTO_PATH + imageName);
	}

	public static boolean isHasSdcard() {
		// Only the MEDIA_MOUNTED state returns true, so a read-only mount counts as not available.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * set photo File List
	 * 
	 * @param photoFiles
	 */
	public void setPhotoFiles(ArrayList<String> photoFiles) {
		// Replaces the list reference, so later additions go into the caller's list.
		mPhotoFiles = photoFiles;
	}

	/**
	 * get photo File List
	 */
	public ArrayList<String> getPhotoFiles() {
		// Returns the field itself, so callers that change it change this chooser's state.
		return mPhotoFiles;
	}

	/**
	 * set photo File
	 * 
	 * @param photoFile
	 */
	public void setPhotoAbsoluteFile(String photoFile) {
		// Used when the host restores its state, so that the camera result handler can find the
		// shot.
		photoAbsoluteFile = new File(photoFile);
	}

	/**
	 * get photo File path
	 */
	public String getPhotoAbsolutePath() {
		// Null until a launch or a restore sets the file, which the host checks before saving.
		return photoAbsoluteFile == null ? null : photoAbsoluteFile
				.getAbsolutePath();
	}

	/**
	 * The chooser built by initSelectDialog, used by its row listeners and by show().
	 */
	private Dialog mSelectDialog;
}
