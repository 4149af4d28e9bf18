/*
 * Shows a full-screen popup describing one item, filled either from text passed in or from data
 * fetched over the network. The constructor inflates the layout and wires the dismiss clicks, and
 * initViews picks one of three paths: fill the views at once, start a GetDetailTask, or show a
 * bad-data toast. On the fetch path, showAtLocation attaches the LoadingHelper to the popup
 * content and shows its loading view. The task's onPostExecute then switches back to the content
 * and fills the views. isGood picks both the downloader call and the default title.
 */
package com.brimemex.pockethelper.zone.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplus.os.PriorityAsyncTask;
import com.androidplus.ui.ToastManager;
import com.androidplus.util.StringUtil;
import com.brimemex.base.network.Result;
import com.brimemex.base.util.ImageLoaderUtil;
import com.brimemex.base.util.LoadingHelper;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.zone.network.ZoneDownloader;
import com.brimemex.pockethelper.zone.store.bean.FloatItemBean;

public class ItemDetailPopupWindow {

    private Context mContext;

    private View mRootView;

    private PopupWindow mPopupWindow;

    private TextView mTitleText;

    private TextView mNameText;

    private TextView mDetailText;

    private ImageView mDetailImage;

    private ImageView mDismissImage;

    private RelativeLayout mParentView;

    /**
     * Picks between the good and lection detail calls and their default titles; the constructor
     * overwrites this default.
     */
    private boolean isGood = true;

    private LoadingHelper mLoadingHelper;

    private String itemId;

    private String apiUrl;

    private String serviceName;

    private String itemName;

    private String itemImg;

    private String itemDetail;

    private String itemTitle;

    /**
     * initViews must run before initAction, because initAction sets listeners on views that
     * initViews looks up.
     */
    public ItemDetailPopupWindow(Context mContext, String itemId, String apiUrl, String serviceName, String name,
            String img, String detail, boolean good, String title) {
        this.mContext = mContext;
        this.itemId = itemId;
        this.apiUrl = apiUrl;
        this.serviceName = serviceName;
        this.itemName = name;
        this.itemImg = img;
        this.itemDetail = detail;
        this.isGood = good;
        this.itemTitle = title;

        initViews();
        initAction();
    }

    private void initViews() {
        mRootView = View.inflate(mContext, R.layout.item_detail_popup, null);
        // MATCH_PARENT in both directions makes the popup cover the whole window. Being focusable
        // and outside-touchable lets it take focus and receive touches outside its content.
        mPopupWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        mTitleText = (TextView) mRootView.findViewById(R.id.item_detail_title);
        mNameText = (TextView) mRootView.findViewById(R.id.item_detail_name);
        mDetailText = (TextView) mRootView.findViewById(R.id.item_detail_snippet);
        mDetailImage = (ImageView) mRootView.findViewById(R.id.item_detail_image);
        mDismissImage = (ImageView) mRootView.findViewById(R.id.item_detail_dismiss);
        mParentView = (RelativeLayout) mRootView.findViewById(R.id.parent);

        Drawable drawable = mContext.getResources().getDrawable(R.drawable.item_detail_popup_bg);
        mPopupWindow.setBackgroundDrawable(drawable);

        // Local data is used only when name, image, detail and title are all non-empty. If any of
        // them is missing, the item is fetched by id instead, as long as id, apiUrl and
        // serviceName are all non-empty.
        if (!StringUtil.isNullOrEmpty(itemName) && !StringUtil.isNullOrEmpty(itemImg) && !StringUtil.isNullOrEmpty(itemDetail) && !StringUtil.isNullOrEmpty(itemTitle)) {
            ImageLoaderUtil.displayImage(itemImg, mDetailImage, mContext);
            mTitleText.setText(itemTitle);
            mTitleText.setVisibility(View.VISIBLE);
            mNameText.setText(itemName);
            mNameText.setVisibility(View.VISIBLE);
            mDetailText.setText(Html.fromHtml(itemDetail));
            mDetailText.setVisibility(View.VISIBLE);
        } else if (!StringUtil.isNullOrEmpty(itemId) && !StringUtil.isNullOrEmpty(apiUrl) && !StringUtil.isNullOrEmpty(serviceName)){
            // The listener handed to LoadingHelper starts another fetch whenever it fires.
            mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadNetData();
                }
            });
            loadNetData();
        }else{
            ToastManager.getInstance(mContext).makeToast(mContext.getString(R.string.zone_bad_data),false);
        }
    }

    private void loadNetData() {
        new GetDetailTask(mContext).execute();
    }

    private void initAction() {
        mDismissImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The parent layout also dismisses on tap, so touching it closes the popup just as the
        // dismiss image does.
        mParentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void dismiss() {
        // Skips the call when the popup is not showing, so repeated calls do nothing.
        if (null != mPopupWindow && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void showAtLocation(View parent, int x, int y) {
        if (null != mPopupWindow) {
            try {
                // Any exception from showing is discarded. The popup may then stay hidden while
                // the loading-view setup below still runs.
                mPopupWindow.showAtLocation(parent, Gravity.CENTER, x, y);
            } catch (Exception e) {

            }
        }
        // mLoadingHelper exists only on the fetch path of initViews. Its views are built here
        // inside the popup's content view, not in the constructor.
        if(mLoadingHelper!=null) {
            mLoadingHelper.onCreateView(LayoutInflater.from(mContext), mPopupWindow.getContentView());
            mLoadingHelper.showLoadingView();
        }
    }

    /**
     * Returns false instead of failing when no popup exists.
     */
    public boolean isShowing() {
        return null == mPopupWindow ? false : mPopupWindow.isShowing();
    }

    /**
     * 获取详情
     */
    private class GetDetailTask extends PriorityAsyncTask<String, Void, Result<FloatItemBean>> {

        private Context mContext;

        public GetDetailTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute(String... params) {
            super.onPreExecute(params);
        }

        @Override
        protected Result<FloatItemBean> doInBackground(String... params) {
            // The task reads itemId and isGood from the enclosing window; apiUrl and serviceName
            // are not passed to the downloader.
            ZoneDownloader zoneDownloader = new ZoneDownloader(mContext);
            Result<FloatItemBean> result;
            if (isGood) {
                result = zoneDownloader.getGoodFloatItemDetail(itemId);
            } else {
                result = zoneDownloader.getLectionFloatItemDetail(itemId);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result<FloatItemBean> result) {
            super.onPostExecute(result);
            // The content view is restored before the result is checked, so the loading view goes
            // away on success and failure alike.
            if (mLoadingHelper != null) {
                mLoadingHelper.showContentView();
            }
            // Code 0 counts as success. A success with no payload gets the empty-content toast,
            // and any other code gets the failure toast.
            if (result.getCode() == 0) {
                if (result.getResult() != null) {
                    FloatItemBean floatItemBean = result.getResult();
                    ImageLoaderUtil.displayImage(floatItemBean.getImg(), mDetailImage, mContext);
                    // The default title for isGood is set first and is replaced by the server
                    // title only if that title is non-empty. An empty name hides the name view,
                    // and an empty detail leaves the detail text unchanged.
                    if (isGood) {
                        mTitleText.setText(mContext.getString(R.string.float_good_title));
                    } else {
                        mTitleText.setText(mContext.getString(R.string.float_lection_title));
                    }
                    if (!StringUtil.isNullOrEmpty(floatItemBean.getTitle())) {
                        mTitleText.setText(floatItemBean.getTitle());
                    }
                    if (StringUtil.isNullOrEmpty(floatItemBean.getName())) {
                        mNameText.setVisibility(View.GONE);
                    } else {
                        mNameText.setText(floatItemBean.getName());
                        mNameText.setVisibility(View.VISIBLE);
                    }
                    if (!StringUtil.isNullOrEmpty(floatItemBean.getDetail())) {
                        mDetailText.setText(Html.fromHtml(floatItemBean.getDetail()));
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.float_content_empty), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.float_content_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
