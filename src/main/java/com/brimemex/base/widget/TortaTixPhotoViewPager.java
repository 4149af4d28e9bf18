/*
 * A ViewPager that pages through images given as URI strings, each shown in a zoomable PhotoView
 * that Universal Image Loader fills. setData builds a new adapter for the list, with optional
 * placeholder drawables for loading, empty and failed images, and picks the starting page by index
 * or by URL. A lock flag makes the pager ignore touches, so paging stops while it is set.
 */
package com.brimemex.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class TortaTixPhotoViewPager extends ViewPager {

    /** 当前显示的图片的位置 */
    private int mCurrentImageIndex = 0;

    private SamplePagerAdapter mPagerAdapter;
    
    // Locked ViewPager
    private boolean isLocked = false;

    public TortaTixPhotoViewPager(Context context) {
        super(context);
    }

    public TortaTixPhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置图片浏览器的数据源
     * 
     * @param context 上下文
     * @param mImageArray 图片资源地址
     * @param mCurrentImageUrl 当前要显示的图片的URL
     */
    public void setData(Context context, List<String> mImageArray, String mCurrentImageUrl, Integer loadingPic,Integer emptyPic,
            Integer failPic) {
        this.mPagerAdapter = new SamplePagerAdapter(context, mImageArray, loadingPic,emptyPic,failPic);
        this.setAdapter(this.mPagerAdapter);
        // An exact match in the list picks the page directly; otherwise a looser match follows.
        this.mCurrentImageIndex =mImageArray.indexOf(mCurrentImageUrl);
        if(this.mCurrentImageIndex == -1){
            int index = 0;
            mCurrentImageUrl = mCurrentImageUrl.replace("http://", "");//去除地址栏中的http://
            //遍历当前集合中的URL地址是否含有
            for (String url : mImageArray) {
                if(url.contains(mCurrentImageUrl)||mCurrentImageUrl.contains(url))break;
                index++;
            }
            // If nothing matched, index ends equal to the list size, one past the last page;
            // ViewPager's setCurrentItem clamps that to the last page.
            this.mCurrentImageIndex = index;
        }
        this.setCurrentItem(this.mCurrentImageIndex);
    }

    /**
     * 设置图片浏览器的数据源
     * 
     * @param context 上下文
     * @param mImageArray 图片资源地址
     * @param mCurrentImageIndex 当前要显示的图片的位置索引
     */
    public void setData(Context context, List<String> mImageArray, int mCurrentImageIndex, Integer loadingPic,Integer emptyPic,
            Integer failPic) {
        this.mPagerAdapter = new SamplePagerAdapter(context, mImageArray, loadingPic,emptyPic,failPic);
        this.setAdapter(this.mPagerAdapter);
        // The index is passed straight to ViewPager, which clamps values outside the adapter's
        // range.
        this.setCurrentItem(mCurrentImageIndex);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Starts false, so a locked pager never intercepts.
        boolean intercepted = false;
        // 捕获父类可能抛出的IllegalArgumentException
        if (!this.isLocked) {
            try {
                // An IllegalArgumentException from the superclass is printed and the event is left
                // to the children instead of ending the touch dispatch with an exception.
                intercepted = super.onInterceptTouchEvent(ev);
            }catch (IllegalArgumentException illegalEx) {
                illegalEx.printStackTrace();
            }
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.isLocked ? false : super.onTouchEvent(event);
    }

    public void toggleLock() {
        this.isLocked = !this.isLocked;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public boolean isLocked() {
        return this.isLocked;
    }

    class SamplePagerAdapter extends PagerAdapter {

        private List<String> mImageArray = new ArrayList<String>();

        private ImageLoader imageLoader;

        private DisplayImageOptions options;

        public SamplePagerAdapter(Context context, List<String> mImageArray, Integer loadingPic,Integer emptyPic,
                Integer failPic) {
            this.mImageArray = mImageArray;
            // The loader is a process-wide singleton; it gets default settings only if it has not
            // been initialised yet, otherwise the existing configuration is kept.
            this.imageLoader = ImageLoader.getInstance();
            if (!this.imageLoader.isInited()) {
                this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            }
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // A null Integer selects the Drawable overload with no placeholder for that state; a
            // non-null one is unboxed to a drawable resource id.
            if (null == loadingPic) {
                builder.showImageOnLoading(null);
            } else {
                builder.showImageOnLoading(loadingPic);
            }
            if (null == emptyPic) {
                builder.showImageForEmptyUri(null);
            } else {
                builder.showImageForEmptyUri(emptyPic);
            }
            if (null == failPic) {
                builder.showImageOnFail(null);
            } else {
                builder.showImageOnFail(failPic);
            }
            // Images are cached in memory and on disk, rotated by their EXIF data, and decoded as
            // RGB_565, two bytes per pixel instead of four for ARGB_8888.
            builder.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
            this.options = builder.build();
        }

        @Override
        public int getCount() {
            return this.mImageArray.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new PhotoView per page; ViewPager keeps only the pages near the current one, and
            // destroyItem removes the rest.
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            String uri = this.mImageArray.get(position);
            // Loading runs asynchronously, and the placeholders from options show until the image
            // arrives; this is the same singleton set up in the constructor.
            ImageLoader.getInstance().displayImage(uri, photoView,this.options);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity check is
            // enough.
            return view == object;
        }

    }
}
