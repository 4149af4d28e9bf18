/*
 * Settings screen that shows the combined size of the app's internal and external cache
 * directories and lets the user clear them, open the feedback or about screens, or go back.
 * onCreate maps the annotated views, and initViewActions then fills in the size and routes every
 * click to onClick. Clearing runs in CleanAsyncTask: a loading dialog shows first, files are
 * deleted off the main thread, and the size label is recalculated at the end.
 */
package com.brimemex.pockethelper.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidplus.os.PriorityAsyncTask;
import com.androidplus.ui.ToastManager;
import com.brimemex.base.ui.BaseActivity;
import com.brimemex.base.util.FileUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.base.widget.LoadingDialog;
import com.brimemex.pockethelper.R;
import com.umeng.analytics.MobclickAgent;

@ViewMapping(id=R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@ViewMapping(id=R.id.top_return)
	TextView top_return;
	
	@ViewMapping(id=R.id.layout_clean)
	RelativeLayout btn_clean;
	
	@ViewMapping(id=R.id.layout_about)
	RelativeLayout btn_about;
	
	@ViewMapping(id=R.id.layout_feedback)
	RelativeLayout btn_feedback;
	
	@ViewMapping(id = R.id.tv_cache_size)
	TextView tv_cache_size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViewActions dereferences the annotated fields, so view mapping has to run before it.
		ViewMappingUtil.mapView(this, this);
		initViewActions();
	}

	private void initViewActions() {
		// Both directory sizes are computed here on the main thread, added together and formatted
		// for the label.
		tv_cache_size.setText(FileUtil.formatFileSize(FileUtil.calculateFileSize(getCacheDir()) + FileUtil.calculateFileSize(getExternalCacheDir())));
		
		top_return.setOnClickListener(this);
		btn_clean.setOnClickListener(this);
		btn_feedback.setOnClickListener(this);
		btn_about.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return:
			this.finish();
			break;
		case R.id.layout_clean:
			MobclickAgent.onEvent(SettingActivity.this, "action_setting_clean");
			new CleanAsyncTask().execute();
			break;
		case R.id.layout_feedback:
			MobclickAgent.onEvent(SettingActivity.this, "action_setting_feedback");
			Intent it_feedback = new Intent(this, FeedBackActivity.class);
			startActivity(it_feedback);
			break;
		case R.id.layout_about:
			Intent it = new Intent(this, AboutActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	class CleanAsyncTask extends PriorityAsyncTask<Void, Void, Integer> {

		LoadingDialog ld;
		
		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
			if(ld == null){
				ld = new LoadingDialog(SettingActivity.this);
			}
			ld.show();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Both directories are emptied in the background; the summed return value is passed to
			// onPostExecute, which does not read it.
			return FileUtil.deleteAllFiles(getCacheDir())
					+ FileUtil.deleteAllFiles(getExternalCacheDir());
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			ld.close();
			// The size is measured again instead of being set to zero, so any files that were not
			// deleted still show in the label; the toast then reports that clearing is done.
			tv_cache_size.setText(FileUtil.formatFileSize(FileUtil.calculateFileSize(getCacheDir()) + FileUtil.calculateFileSize(getExternalCacheDir())));
			ToastManager.getInstance(SettingActivity.this).makeToast("清除完毕",
					false);
		}

	}

}
