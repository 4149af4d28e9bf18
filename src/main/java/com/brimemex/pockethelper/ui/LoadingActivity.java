/*
 * Shows a full-screen splash layout and, after 500 ms, starts the main tab activity and finishes
 * itself. Views are bound from the ViewMapping annotations by ViewMappingUtil, and the screen
 * width in pixels is stored in a static field of CommonUrlParam for other code. The delay is a
 * Handler message sent from initView and handled on the main thread. A nested task can fetch flash
 * image information through ZoneDownloader off the UI thread.
 */
package com.brimemex.pockethelper.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidplus.os.PriorityAsyncTask;
import com.brimemex.base.network.Result;
import com.brimemex.base.network.httpurlconnection.CommonUrlParam;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.DeviceUtil;
import com.brimemex.pockethelper.zone.network.ZoneDownloader;
import com.brimemex.pockethelper.zone.store.FlashImageInfo;

@ViewMapping(id = R.layout.loading_activity)
public class LoadingActivity extends Activity {

    private static final int MESSAGE_WHAT_TOMAIN = 1;
    @ViewMapping(id = R.id.loading_title)
    private TextView loading_title;
    @ViewMapping(id = R.id.loading_text)
    private TextView loading_text;
    @ViewMapping(id = R.id.loading_icon)
    private ImageView loading_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so these calls come
        // before view mapping.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewMappingUtil.mapView(this, this);
        initView();

        // Saved in a static field so other code can read the screen width without a Context.
        CommonUrlParam.SCREEN_WIDTH = DeviceUtil.getScreenWidthInPixel(this);

    }

    /**
     * Created during field initialisation on the main thread, so jumpToMainActivity runs on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_WHAT_TOMAIN:
                    jumpToMainActivity();
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    private void initView() {
        // The only trigger for leaving the splash screen: after 500 ms the Handler receives
        // MESSAGE_WHAT_TOMAIN.
        handler.sendEmptyMessageDelayed(MESSAGE_WHAT_TOMAIN, 500);
    }

    private void jumpToMainActivity() {
        startActivity(MainTabActivity.getStartIntent(this));
        // Finishing removes the splash screen from the back stack, so pressing Back in the main
        // screen does not return here.
        finish();
    }

    /**
     * Background task that calls ZoneDownloader; isRefresh decides whether the base class's
     * pre-execute step runs.
     */
    private class GetFlashImageAsyncTask extends
            PriorityAsyncTask<Void, Void, Result<FlashImageInfo>> {
        private boolean isRefresh;

        public GetFlashImageAsyncTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute(Void... params) {
            if (isRefresh) {
                super.onPreExecute();
            }
        }

        @Override
        protected Result<FlashImageInfo> doInBackground(Void... params) {

            Result<FlashImageInfo> flashImageInfoResult = null;

            try {
                ZoneDownloader zoneDownloader = new ZoneDownloader(LoadingActivity.this);
                // Any exception from the download is caught and printed, so the task still
                // finishes and delivers its result.
                zoneDownloader.getFlashImageInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return flashImageInfoResult;
        }

        @Override
        protected void onPostExecute(Result<FlashImageInfo> flashImageInfoResult) {
            super.onPostExecute(flashImageInfoResult);
        }

    }
}
