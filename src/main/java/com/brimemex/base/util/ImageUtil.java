/*
 * Bitmap helpers for picture files: size-limited decoding, EXIF rotation lookup, rotation, and
 * saving as JPEG.
 */
package com.brimemex.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.brimemex.base.app.AppConstants;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /** 按目标宽高采样解码图片 */
    public static Bitmap getBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved image still meets both targets: 4000x3000 with a
        // target of 800x600 goes to 2, then 4, then stops, decoding at 1000x750.
        while (options.outWidth / (sample * 2) >= reqWidth
                && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** 读取图片EXIF中的旋转角度 */
    public static int readPictureDegree(String path) {
        try {
            // Maps the EXIF orientation tag to clockwise degrees; a missing tag, mirrored values
            // or a read error all give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateImageView(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new filtered bitmap; at 90 or 270 degrees its width and height are swapped,
        // and the input bitmap is left as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** 以JPEG写入文件 */
    public static void bitmap2File(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Overwrites any file at path; a failure to open it is logged, and errors on close are
            // ignored.
            bitmap.compress(Bitmap.CompressFormat.JPEG, AppConstants.IMAGE_QUALITY, out);
        } catch (IOException e) {
            LogUtil.e(e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
