/*
 * Shows a swipeable full-screen gallery of image URLs, with a "current/total" counter and a back
 * button that closes the screen. getLaunchIntent packs the starting URL and the list into the
 * intent. onCreate reads them back, inflates the layout, and then hands both to the pager and
 * wires its listeners. The steps run in that order because the last one needs both the data and
 * the views.
 */
package com.brimemex.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.base.R;
import com.brimemex.base.util.LoadingHelper;
import com.brimemex.base.widget.TortaTixPhotoViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏界面
 */
public class FullImageActivity extends BaseActivity {

    private TortaTixPhotoViewPager mViewPager;

    /**
     * Read from the intent and must be present, because the counter text uses its size.
     */
    private List<String> mImageArray = null;

    private String mCurrentImageUrl = null;

    /**
     * Stays -1 until the user changes page; the first counter text comes from the pager's own
     * current item instead.
     */
    private int mCurrentImageIndex = -1;

    private TextView mTopRightText;

    private ImageView mBackImage;

    private LoadingHelper mLoadingHelper;

    public static Intent getLaunchIntent(Context context, String url, List<String> imageArray) {
        Intent intent = new Intent();
        intent.setClass(context, FullImageActivity.class);
        intent.putExtra("full_image_url", url);
        // The list is cast to ArrayList, so callers must pass an ArrayList or the cast throws
        // ClassCastException.
        intent.putStringArrayListExtra("full_image_list", (ArrayList<String>)imageArray);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getDataFromIntent();
        initViews();
        setViewAction();
    }

    private void setViewAction() {
    	int defaultPicId = R.drawable.default_game_icon;
    	mViewPager.setData(FullImageActivity.this, mImageArray, mCurrentImageUrl,
    			defaultPicId, R.drawable.default_game_icon,defaultPicId);
        // Pager positions start at zero, so the first of five images shows "1/5".
        mTopRightText.setText((mViewPager.getCurrentItem() + 1) + "/" + mImageArray.size());
        
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the counter in step with swipes; selecting position 2 of a five-image list
                // shows "3/5".
                mCurrentImageIndex = i;
                mTopRightText.setText((mCurrentImageIndex + 1) + "/" + mImageArray.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getDataFromIntent() {
        mCurrentImageUrl = getFromIntent("full_image_url");
        mImageArray = (List<String>) getIntent().getSerializableExtra("full_image_list");
    }

    private String getFromIntent(String key) {
        // A missing URL extra becomes "" rather than null.
        return getIntent().hasExtra(key) ? getIntent().getStringExtra(key) : "";
    }

    private void initViews() {
        setContentView(R.layout.activity_full_image);

        mViewPager = (TortaTixPhotoViewPager) findViewById(R.id.full_image_view_pager);
        mTopRightText = (TextView) findViewById(R.id.full_image_count_text);
        mBackImage = (ImageView) findViewById(R.id.full_image_back_img);
    }

    private void setLoading() {
        mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Attaches a loading view to the pager, and its click listener takes no action.
        mLoadingHelper.onCreateView(LayoutInflater.from(this), mViewPager);
    }
}
