/*
 * Shows remote images through the Universal Image Loader singleton using one of five option sets,
 * each built on first use and reused afterwards. Every public method goes through display, which
 * initialises the loader with a default configuration if nothing has done so yet and then starts
 * an asynchronous load into the ImageView.
 */
package com.brimemex.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.widget.ImageView;

import com.brimemex.base.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * 基于Universal Image Loader的图片显示
 */
public class ImageLoaderUtil {

    /**
     * Cached option sets, null until the matching display method first runs; all of them start
     * from the base returned by builder.
     */
    private static DisplayImageOptions sNormal, sAvatar, sRound, sHeroItem, sGrey;

    /**
     * Uses the same placeholder for loading, empty URL and failure, turns on memory and disk
     * caching, and decodes as RGB_565 at two bytes per pixel instead of four, without alpha.
     */
    private static DisplayImageOptions.Builder builder(int defaultPic) {
        return new DisplayImageOptions.Builder().showImageOnLoading(defaultPic)
                .showImageForEmptyUri(defaultPic).showImageOnFail(defaultPic)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
    }

    private static void display(String url, ImageView imageView, Context context,
            DisplayImageOptions options) {
        ImageLoader loader = ImageLoader.getInstance();
        // The guard lets this work whether or not the application already called init; passing the
        // application context keeps the loader from holding on to an Activity.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        loader.displayImage(url, imageView, options);
    }

    public static void displayImage(String url, ImageView imageView, Context context) {
        if (sNormal == null) {
            sNormal = builder(R.drawable.default_game_icon).build();
        }
        display(url, imageView, context, sNormal);
    }

    /** 圆形头像，url为空时显示默认头像 */
    public static void displayAvatorRoundImage(String url, ImageView imageView, Context context) {
        if (sAvatar == null) {
            sAvatar = builder(R.drawable.default_avatar).displayer(new CircleBitmapDisplayer()).build();
        }
        display(url, imageView, context, sAvatar);
    }

    public static void displayRoundImage(String url, ImageView imageView, Context context) {
        if (sRound == null) {
            sRound = builder(R.drawable.default_game_icon).displayer(new CircleBitmapDisplayer()).build();
        }
        display(url, imageView, context, sRound);
    }

    /** 英雄/物品图标：加载中保留原图，以免选中状态切换时闪烁 */
    public static void displayHeroItemImage(String url, ImageView imageView, Context context) {
        if (sHeroItem == null) {
            // Passing 0 replaces the loading placeholder set by builder, so no loading image is
            // shown.
            sHeroItem = builder(R.drawable.default_game_icon).showImageOnLoading(0).build();
        }
        display(url, imageView, context, sHeroItem);
    }

    /** 灰色图标（未选中的英雄） */
    public static void displayGreyImage(String url, ImageView imageView, Context context) {
        if (sGrey == null) {
            sGrey = builder(R.drawable.default_game_icon).showImageOnLoading(0)
                    .postProcessor(new BitmapProcessor() {
                        @Override
                        public Bitmap process(Bitmap bitmap) {
                            // Saturation 0 turns the colour matrix into greyscale; drawing the
                            // source through it fills a new ARGB_8888 bitmap of the same size and
                            // leaves the source untouched.
                            Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                            ColorMatrix matrix = new ColorMatrix();
                            matrix.setSaturation(0);
                            Paint paint = new Paint();
                            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                            new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
                            return grey;
                        }
                    }).build();
        }
        display(url, imageView, context, sGrey);
    }
}
