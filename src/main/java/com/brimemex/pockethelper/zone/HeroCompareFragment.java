/*
 * Shows two heroes side by side, with their portrait, name, star rating, race icon, category and a
 * grid of paired attributes, plus an editor recommendation and a restrain marker. init reads both
 * hero ids from the arguments, maps the views, sets up the top bar, grid adapter and change
 * buttons, then starts a background task that fetches the comparison through ZoneDownloader. When
 * the task finishes on the UI thread, it fills both columns from the first two statistics entries
 * and then updates the recommendation and restrain views. heroId1 and heroId2 are shared by the
 * task, the change buttons and refreshCompare, which swaps in new ids and reloads.
 */
package com.brimemex.pockethelper.zone;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidplus.os.PriorityAsyncTask;
import com.androidplus.util.StringUtil;
import com.brimemex.base.network.Result;
import com.brimemex.base.ui.BaseFragment;
import com.brimemex.base.util.ImageLoaderUtil;
import com.brimemex.base.util.UmengUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.zone.network.ZoneDownloader;
import com.brimemex.pockethelper.zone.store.HeroCompareInfo;
import com.brimemex.pockethelper.zone.store.adapter.HeroCompareAdapter;
import com.brimemex.pockethelper.zone.store.bean.attributebox.AttributeBoxBean;
import com.brimemex.pockethelper.zone.store.bean.attributebox.AttributeItemBean;
import com.brimemex.pockethelper.zone.store.bean.compare.HeroCompareIconBean;
import com.brimemex.pockethelper.zone.store.bean.compare.HeroCompareStaticsBean;
import com.brimemex.pockethelper.zone.widget.ItemDetailPopupWindow;

import java.util.ArrayList;

public class HeroCompareFragment extends BaseFragment{
    /**
     * Hosting activity, assigned in init. The downloader, image loader, adapter and popups all use
     * it, so it is null until init has run.
     */
    private Context                         mContext;
    /**
     * Every ViewMapping field stays null until ViewMappingUtil.mapView runs in init. Fields ending
     * in 1 show the first hero and fields ending in 2 show the second.
     */
    @ViewMapping(id = R.id.hero_compare_avatar1)
    private ImageView                       mAvatarImage1;
    @ViewMapping(id = R.id.hero_compare_name1)
    private TextView                       mNameText1;
    @ViewMapping(id = R.id.hero_compare_rating1)
    private RatingBar                       mRatingBar1;
    @ViewMapping(id = R.id.hero_compare_race1)
    private ImageView                       mRaceImage1;
    @ViewMapping(id = R.id.hero_compare_attribute1)
    private TextView                        mHeroAttribute1;
    @ViewMapping(id = R.id.hero_compare_change_button1)
    private Button                          mChangeHeroBtn1;
    @ViewMapping(id = R.id.hero_compare_avatar2)
    private ImageView                       mAvatarImage2;
    @ViewMapping(id = R.id.hero_compare_name2)
    private TextView                       mNameText2;
    @ViewMapping(id = R.id.hero_compare_rating2)
    private RatingBar                       mRatingBar2;
    @ViewMapping(id = R.id.hero_compare_race2)
    private ImageView                       mRaceImage2;
    @ViewMapping(id = R.id.hero_compare_attribute2)
    private TextView                        mHeroAttribute2;
    @ViewMapping(id = R.id.hero_compare_change_button2)
    private Button                          mChangeHeroBtn2;
    @ViewMapping(id = R.id.hero_compare_grid)
    private GridView                        mGridView;
    @ViewMapping(id = R.id.hero_compare_recommend_layout)
    private LinearLayout                    mRecommendLayout;
    @ViewMapping(id = R.id.hero_compare_recommend_text)
    private TextView                        mRecommendText;
    @ViewMapping(id = R.id.hero_compare_restrain)
    private ImageView                       mRestrainImage;
    /**
     * Replaced by a new window on every race-icon tap, so only the most recent popup is held here.
     */
    private ItemDetailPopupWindow           mItemDetailPopupWindow;
    private HeroCompareAdapter              mHeroCompareAdapter;
    /**
     * Sent both to the downloader and to the hero list from either change button. They come from
     * the arguments in init and are replaced by refreshCompare, and they can be null when the
     * bundle lacks the keys.
     */
    private String                          heroId1, heroId2;


    @Override
    protected int getLayoutId()
    {
        return R.layout.hero_compare_fragment;
    }

    @Override
    protected void init()
    {
        mContext = this.getActivity();
        // These keys match the ones that HeroListActivity.getLaunchIntent writes and that
        // refreshCompare reads.
        Bundle extra = getArguments();
        if(extra != null)
        {
            heroId1 = extra.getString("hero_compare_hero_id_1");
            heroId2 = extra.getString("hero_compare_hero_id_2");
        }
        // Must run before the steps below, since every one of them touches a mapped view.
        ViewMappingUtil.mapView(this, getView());
        // The content view is shown first. loadData(true) then switches to the loading view in the
        // task's onPreExecute.
        getmLoadingHelper().showContentView();
        initTopBar();
        initViewContent();
        setViewAction();
        loadData(true);
    }

    private void initTopBar()
    {
        getTopView().setTitleText(getString(R.string.hero_compare_title));
        getTopView().setNextImageVisibility(View.GONE);
        getTopView().setBackImage(R.drawable.btn_back_selector);
        getTopView().setBackImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    private void initViewContent()
    {
        mHeroCompareAdapter = new HeroCompareAdapter(mContext, mGridView);
        mGridView.setAdapter(mHeroCompareAdapter);
    }

    private void loadData(boolean needProgress){
        // Passing true makes the task show the loading view before the fetch starts.
        new GetHeroCompareAsyncTask(needProgress).execute();
    }
    private class GetHeroCompareAsyncTask extends PriorityAsyncTask<Void, Void, Result<HeroCompareInfo>>{
        /**
         * When true, onPreExecute swaps in the loading view. When false, the current content stays
         * visible while fetching.
         */
        private boolean                         isRefresh;

        public GetHeroCompareAsyncTask(boolean isRefresh)
        {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute(Void... params)
        {
            if(isRefresh)
            {
                getmLoadingHelper().showLoadingView();
            }
            super.onPreExecute();
        }

        @Override
        protected Result<HeroCompareInfo> doInBackground(Void... params)
        {
            // Stays null if the download throws, and onPostExecute turns a null result into the
            // retry view.
            Result<HeroCompareInfo> heroCompareInfoResult = null;
            try
            {
                ZoneDownloader downloader = new ZoneDownloader(mContext);
                heroCompareInfoResult = downloader.getHeroCompareInfo(heroId1, heroId2);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            return heroCompareInfoResult;
        }

        @Override
        protected void onPostExecute(Result<HeroCompareInfo> heroCompareInfoResult)
        {
            super.onPostExecute(heroCompareInfoResult);

            // The task can finish after the fragment has left its activity, and touching views or
            // resources then would fail, so the result is dropped.
            if(!isAdded() || isDetached() || isRemoving())
                return;

            if(heroCompareInfoResult != null)
            {
                getmLoadingHelper().showContentView();
                HeroCompareInfo resultData = heroCompareInfoResult.getResult();
                // setNetData reads entries 0 and 1, hence the size check. With fewer entries the
                // hero columns keep their previous contents, while the recommendation and restrain
                // views still update.
                if(resultData.getHeroCompareStaticsBeanArrayList() != null && resultData.getHeroCompareStaticsBeanArrayList().size() > 1)
                {
                    // An entry that cannot be displayed throws here. Examples are a star text
                    // without "星" or an empty icon list. The catch then shows the retry view and
                    // returns, so the recommend and restrain updates are skipped.
                    try
                    {
                        setNetData(resultData.getHeroCompareStaticsBeanArrayList());
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        getmLoadingHelper().showRetryView();
                        return;
                    }

                }
                // A null or empty recommendation hides the whole recommendation layout instead of
                // showing a blank text.
                if(StringUtil.isNullOrEmpty(resultData.getEdit_recommend()))
                    mRecommendLayout.setVisibility(View.GONE);
                else
                {
                    mRecommendLayout.setVisibility(View.VISIBLE);
                    mRecommendText.setText(resultData.getEdit_recommend());
                }
                if(!StringUtil.isNullOrEmpty(resultData.getRestrain()))
                {
                    // For example, "1" parses to 1 and shows the restrain_1 drawable, and "2"
                    // hides the image. Any other number leaves the image as it was.
                    int restrain = Integer.parseInt(resultData.getRestrain());
                    switch(restrain)
                    {
                        case 0:
                            mRestrainImage.setBackgroundResource(R.drawable.hero_compare_restrain_0);
                            mRestrainImage.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            mRestrainImage.setBackgroundResource(R.drawable.hero_compare_restrain_1);
                            mRestrainImage.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            mRestrainImage.setVisibility(View.GONE);
                            break;
                    }
                }
            }
            else
                getmLoadingHelper().showRetryView();

        }
    }
    /**
     * Both buttons open the hero list with the two current ids and request code 0. They differ
     * only in the launch code: 3 for the first slot and 5 for the second.
     */
    private void setViewAction()
    {
        mChangeHeroBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                startActivityForResult(HeroListActivity.getLaunchIntent(mContext, 3, heroId1, heroId2), 0);
            }
        });
        mChangeHeroBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                startActivityForResult(HeroListActivity.getLaunchIntent(mContext, 5, heroId1, heroId2), 0);
            }
        });
    }
    /**
     * Precondition: the list holds at least two entries. Each entry needs a star text containing
     * "星" and at least one icon entry. Any missing piece throws, which the caller handles by
     * showing the retry view.
     */
    private void setNetData(ArrayList<HeroCompareStaticsBean> heroCompareStaticsBeanArrayList)
    {
        HeroCompareStaticsBean heroCompareStaticsBean1 = heroCompareStaticsBeanArrayList.get(0);
        ImageLoaderUtil.displayImage(heroCompareStaticsBean1.getImg(), mAvatarImage1, mContext);
        mNameText1.setText(heroCompareStaticsBean1.getName());
        // the star text is a number followed by "星"; only the number is used
        mRatingBar1.setRating(Float.valueOf(heroCompareStaticsBean1.getStar().substring(0, heroCompareStaticsBean1.getStar().indexOf("星"))));
        // Only the first icon entry is displayed and any further entries are ignored.
        final HeroCompareIconBean heroCompareIconBean = heroCompareStaticsBean1.getHeroCompareIconBeanArrayList().get(0);
        ImageLoaderUtil.displayImage(heroCompareIconBean.getIcon(),mRaceImage1, mContext);
        mRaceImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The popup uses the icon's own title when it is non-empty, and the generic race
                // title resource otherwise.
                String title = getString(R.string.float_race_title);
                if (!StringUtil.isNullOrEmpty(heroCompareIconBean.getTitle())){
                    title = heroCompareIconBean.getTitle();
                }
                // A fresh popup is built on each tap from this icon's name, image and detail, and
                // it is anchored to the race image.
                mItemDetailPopupWindow = new ItemDetailPopupWindow(mContext, null, null, null, heroCompareIconBean.getName(), heroCompareIconBean.getIcon(), heroCompareIconBean.getDetail(), true, title);
                mItemDetailPopupWindow.showAtLocation(mRaceImage1, 0, 0);
            }
        });
        mHeroAttribute1.setText(heroCompareStaticsBean1.getCategory());
        // The category label is display-only.
        mHeroAttribute1.setClickable(false);

        HeroCompareStaticsBean heroCompareStaticsBean2 = heroCompareStaticsBeanArrayList.get(1);
        ImageLoaderUtil.displayImage(heroCompareStaticsBean2.getImg(),mAvatarImage2, mContext);
        mNameText2.setText(heroCompareStaticsBean2.getName());
        // Same parse as for the first hero: "4星" gives indexOf 1, substring "4" and a rating of
        // 4.0.
        mRatingBar2.setRating(Float.valueOf(heroCompareStaticsBean2.getStar().substring(0, heroCompareStaticsBean2.getStar().indexOf("星"))));
        final HeroCompareIconBean heroCompareIconBean2 = heroCompareStaticsBean2.getHeroCompareIconBeanArrayList().get(0);
        ImageLoaderUtil.displayImage(heroCompareIconBean2.getIcon(),mRaceImage2, mContext);
        mRaceImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                String title = getString(R.string.float_race_title);
                if (!StringUtil.isNullOrEmpty(heroCompareIconBean2.getTitle())){
                    title = heroCompareIconBean2.getTitle();
                }
                mItemDetailPopupWindow = new ItemDetailPopupWindow(mContext, null, null, null, heroCompareIconBean2.getName(), heroCompareIconBean2.getIcon(), heroCompareIconBean2.getDetail(), true, title);
                mItemDetailPopupWindow.showAtLocation(mRaceImage2, 0, 0);
            }
        });
        mHeroAttribute2.setText(heroCompareStaticsBean2.getCategory());
        mHeroAttribute2.setClickable(false);

        // The attribute grid is filled last, after both hero columns are set.
        setAttributeData(heroCompareStaticsBean1.getAttributeBoxBean(), heroCompareStaticsBean2.getAttributeBoxBean());
    }
    private void setAttributeData(AttributeBoxBean attributeBoxBean1, AttributeBoxBean attributeBoxBean2)
    {
        // Clearing first keeps a reload, for example after refreshCompare, from appending to the
        // previous pair's attributes.
        if(mHeroCompareAdapter != null)
            mHeroCompareAdapter.clear();
        // interleave both heroes' attributes so each grid row shows one attribute side by side
        ArrayList<AttributeItemBean> attributeItemBeanArrayList = new ArrayList<AttributeItemBean>();
        // The loop runs over the first hero's list, so the second list must be at least as long,
        // and any extra entries in it are not shown. For example, [hp1, atk1] and [hp2, atk2]
        // become [hp1, hp2, atk1, atk2].
        for(int i=0; i<attributeBoxBean1.getAttributeList().size(); i++){
            attributeItemBeanArrayList.add(attributeBoxBean1.getAttributeList().get(i));
            attributeItemBeanArrayList.add(attributeBoxBean2.getAttributeList().get(i));
        }
        mHeroCompareAdapter.addAll(attributeItemBeanArrayList);

    }

    /**
     * A null bundle is ignored. Otherwise both ids are replaced, set to null if a key is absent,
     * and the comparison reloads behind the loading view.
     */
    public void refreshCompare(Bundle bundle){
        if(bundle != null){
            heroId1 = bundle.getString("hero_compare_hero_id_1");
            heroId2 = bundle.getString("hero_compare_hero_id_2");

            loadData(true);
        }

    }
    @Override
    public void onResume()
    {
        super.onResume();
        // This name identifies the screen to page tracking and must be the same in onResume and
        // onPause.
        UmengUtil.onResumeFragment("HeroCompareFragment");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        UmengUtil.onPauseFragment("HeroCompareFragment");
    }
}
