/*
 * Lets the user add a photo from the camera or the gallery through a dialog, and collects the
 * resulting file paths. show opens the dialog, and a choice launches an external activity. The
 * hosting activity must pass the result back through onActivityResult, which either appends a path
 * to mPhotoFiles or, in crop mode, starts a crop activity and then saves the bitmap it returns.
 * photoAbsoluteFile carries the target file from launch to result, so it must still be set when
 * the result arrives. The context must be an Activity, because launches and queries cast it.
 */
package com.brimemex.base.forum;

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

import java.io.File;
import java.util.ArrayList;

public class PhotoSelect {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the host
     * must forward results with these codes unchanged.
     */
    public static final int REQUEST_CODE_LAUNCHCAMERA = 1;
    public static final int REQUEST_CODE_LAUNCHALBUM = 2;
    public static final int REQUEST_CODE_PHOTOPICKED = 3;

    public static final String SAVE_PHOTO_PATH = "photoPath";
    public static final String SAVE_PHOTO_LIST = "photoList";

    private final String[] IMAGE_SELECT_ITEM = new String[]{"相机拍摄", "手机相册", "取消"};

    private Dialog mSelectDialog;

    private Context mContext;

    private UserInfoRequest mUserInfoRequest;

    /**
     * Set only by the three-argument constructor; in the other mode mCropX and mCropY stay 0.
     */
    private boolean mIsCropPhoto;
    private int mCropX;
    private int mCropY;
    private File photoAbsoluteFile;
    /**
     * Collected photo paths. setPhotoFiles replaces this list with the caller's own list instead
     * of copying it.
     */
    private ArrayList<String> mPhotoFiles = new ArrayList<String>();

    public PhotoSelect(Context context) {
       this.mContext = context;
       this.mIsCropPhoto = false;

        mUserInfoRequest = new UserInfoRequest();

        initSelectDialog();
    }

    /**
     * Crop mode: every captured or picked image goes through the crop activity with an output size
     * of cropx by cropy.
     */
    public PhotoSelect(Context context, int cropx, int cropy) {
        this.mContext = context;
        this.mIsCropPhoto = true;
        this.mCropX = cropx;
        this.mCropY = cropy;

        initSelectDialog();
    }

    /**
     * 初始化图片来源（拍照/相册）选择对话框
     * */
    private void initSelectDialog() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.forum_popmenu_avatar, null,
                false);

        // The forum_sex_man row opens the camera and the forum_sex_woman row opens the gallery.
        // Each marks its own image as selected, then launches and dismisses the dialog.
        view.findViewById(R.id.forum_sex_man).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                view.findViewById(R.id.forum_sex_man_image).setVisibility(View.VISIBLE);
                view.findViewById(R.id.forum_sex_woman_image).setVisibility(View.INVISIBLE);

                launchCamera();

                mSelectDialog.dismiss();
            }
        });

        view.findViewById(R.id.forum_sex_woman).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                view.findViewById(R.id.forum_sex_man_image).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.forum_sex_woman_image).setVisibility(View.VISIBLE);

                launchAlbum();

                mSelectDialog.dismiss();
            }
        });

        view.findViewById(R.id.forum_edit_login_clear).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSelectDialog.dismiss();
            }
        });

        mSelectDialog = new Dialog(mContext, R.style.Dialog);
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
     * In crop mode the camera and album results only start cropping; a path is added only when the
     * crop result with REQUEST_CODE_PHOTOPICKED arrives.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mIsCropPhoto) {
            switch (requestCode) {
                case REQUEST_CODE_LAUNCHCAMERA:
                    // 拍照返回，按文件Uri进行裁剪
                    doCropPhoto(Uri.fromFile(photoAbsoluteFile));
                    break;
                case REQUEST_CODE_LAUNCHALBUM:
                    // 相册返回，按选中图片的Uri进行裁剪
                    doCropPhoto(data.getData());
                    break;
                case REQUEST_CODE_PHOTOPICKED:
                    // 从裁剪页面返回，取出裁剪后的图片并保存到文件
                    Bitmap bitmap = data.getParcelableExtra("data");
                    ImageUtil.bitmap2File(bitmap, photoAbsoluteFile.getAbsolutePath());
                    mPhotoFiles.add(photoAbsoluteFile.getAbsolutePath());
                    break;
            }
        } else {
            switch (requestCode) {
                case REQUEST_CODE_LAUNCHCAMERA://拍照

                    if (photoAbsoluteFile != null) {
                        // Rotates the photo to match its orientation and rewrites it in place
                        // (isCopy is false), so the same path is then stored.
                        checkPhotoDegree(photoAbsoluteFile.getAbsolutePath(), false);
                        mPhotoFiles.add(photoAbsoluteFile.getAbsolutePath());
                    }
                    break;

                case REQUEST_CODE_LAUNCHALBUM://相册
                    Uri uri = data.getData();
                    if (uri != null) {
                        // A URI whose string matches the file pattern has its path used directly.
                        // Other URIs, such as media content URIs, are resolved through the
                        // MediaStore DATA column.
                        if (!TextUtils.isEmpty(StringUtil.findString("file:.*\\.[jpg|png|jpeg|gif]", uri.toString(), true))) {
                            mPhotoFiles.add(uri.getPath());
                        } else {
                            String[] proj = {MediaStore.Images.Media.DATA};
                            // managedQuery ties the cursor to the activity; the first row holds
                            // the file path.
                            Cursor cursor = ((Activity) mContext).managedQuery(uri, proj, null, null, null);
                            int column_index = cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            cursor.moveToFirst();
                            String path = cursor.getString(column_index);

                            mPhotoFiles.add(path);
                        }
                    }
                    break;
            }
        }

    }

    private void launchCamera() {

        // The camera writes its output to this file through EXTRA_OUTPUT, so onActivityResult
        // reads photoAbsoluteFile instead of the result intent.
        photoAbsoluteFile = new File(createImagePath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri = Uri.fromFile(photoAbsoluteFile);
        // 指定拍照结果的保存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_LAUNCHCAMERA);

    }

    private void launchAlbum() {
        // The gallery itself does not use this file; in crop mode the cropped bitmap is saved to
        // it.
        photoAbsoluteFile = new File(createImagePath());

        Intent photointent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photointent.setType("image/*");
        ((Activity) mContext).startActivityForResult(photointent, REQUEST_CODE_LAUNCHALBUM);
    }

    /**
     * Public, so a caller can crop any image URI; the result still arrives as
     * REQUEST_CODE_PHOTOPICKED. If the crop activity cannot be started, for example because no app
     * handles the action, a toast is shown and nothing is thrown.
     */
    public void doCropPhoto(Uri uri) {
        try {
            // 启动加载的裁剪组件
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // 下面这个crop=true是设置在开启的Intent中设置显示的view_photo可以剪裁
            intent.putExtra("crop", "true");
            // outputX，outputY 是剪切的图片的宽高
            intent.putExtra("outputX", mCropX);
            intent.putExtra("outputY", mCropY);
            // 裁剪结果以Bitmap形式返回
            intent.putExtra("return-data", true);

            // 返回到REQUEST_CODE_PHOTOPICKED界面
            ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_PHOTOPICKED);
        } catch (Exception e) {
            ToastManager.getInstance(mContext).makeToast("图片裁剪出错！", false);
        }
    }

    /**
     * Returns the path that was written. That is filePath itself, or a new path only when isCopy
     * is true and the image was rotated. When the file is missing it shows a toast and returns
     * filePath unchanged.
     */
    private String checkPhotoDegree(String filePath, boolean isCopy) {
        String path = filePath;
        // 校验图片旋转角度，如果有，则旋转；isCopy为true时另存为一份文件
        File file = new File(filePath);
        if (file.exists()) {
            int degree = ImageUtil.readPictureDegree(filePath);
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // Decodes a bitmap bounded by half the screen size. The write below replaces the file
            // with this reduced copy even when degree is 0.
            Bitmap bitmap = ImageUtil.getBitmap(filePath, dm.widthPixels / 2, dm.heightPixels / 2);

            if (degree > 0) {
                bitmap = ImageUtil.rotateImageView(degree, bitmap);
                if (isCopy) {
                    path = createImagePath();
                }
            }
            ImageUtil.bitmap2File(bitmap, path);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else {
            ToastManager.getInstance(mContext).makeToast(
                    mContext.getString(R.string.image_noexist), false);
        }
        return path;
    }

    private String createImagePath() {
        // Names are the current time in whole seconds: a clock of 12,345,678 ms gives 12345.jpg.
        // Two paths made within the same second are therefore equal.
        String name = System.currentTimeMillis() / 1000 + ".jpg";
        return FileManager.CACHE_PHOTO_PATH + name;
    }

    public static boolean isHasSdcard() {
        // True only when external storage is mounted with write access; a read-only mount counts
        // as false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public void setPhotoFiles(ArrayList<String> photoFiles) {
        this.mPhotoFiles = photoFiles;
    }

    public ArrayList<String> getPhotoFiles() {
        return mPhotoFiles;
    }

    /**
     * Sets the pending target file, which onActivityResult reads for camera and crop results.
     */
    public void setPhotoAbsoluteFile(String path) {
        this.photoAbsoluteFile = new File(path);
    }

    /**
     * Null until a launch or setPhotoAbsoluteFile has set the file.
     */
    public String getPhotoAbsolutePath() {
        return photoAbsoluteFile == null ? null : photoAbsoluteFile.getAbsolutePath();
    }
}
