/*
 * Collects the user's feedback text and a QQ contact number and sends them to the server. onClick
 * checks the input first: the contact must not be blank and the trimmed feedback must be at least
 * 10 characters, otherwise a toast explains and nothing is sent. A valid tap starts GetDataTask,
 * which shows a loading dialog and sends the feedback through PersonOwersDownloader. It then
 * closes the dialog and either finishes the activity on a valid return code or shows a retry
 * toast.
 */
package com.brimemex.pockethelper.person;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidplus.os.PriorityAsyncTask;
import com.androidplus.ui.ToastManager;
import com.brimemex.base.network.Result;
import com.brimemex.base.ui.BaseActivity;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.base.widget.LoadingDialog;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.person.net.PersonOwersDownloader;

/**
 * 意见反馈页面
 */
@ViewMapping(id = R.layout.activity_feedback)
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    @ViewMapping(id = R.id.top_return)
    TextView top_return;
    @ViewMapping(id = R.id.edit_feedback)
    EditText edit_feedback;
    @ViewMapping(id = R.id.edit_address)
    EditText edit_address;
    @ViewMapping(id = R.id.send_btn)
    Button send_btn;

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewMappingUtil.mapView(this, this);
        mContext = FeedBackActivity.this;
        initViewActions();
    }

    private void initViewActions() {
        top_return.setOnClickListener(this);
        send_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                finish();
                break;
            case R.id.send_btn:
                if (TextUtils.isEmpty(edit_address.getText().toString().trim())) {
                    ToastManager.getInstance(this).makeToast("请输入QQ号，便于我们联系", false);
                } else if (edit_feedback.getText().toString().trim().length() < 10) {
                    ToastManager.getInstance(this).makeToast("输入的意见少于10个字符，请返回修改后重试！", false);
                } else {
                    new GetDataTask().execute();
                }
                break;
        }
    }

    /**
     * A new task is created for each send, so ld starts out null and one dialog is built per task.
     */
    private class GetDataTask extends PriorityAsyncTask<Integer, Void, Result<Void>> {

        LoadingDialog ld;

        @Override
        protected void onPreExecute(Integer... params) {
            super.onPreExecute(params);
            if (ld == null) {
                ld = new LoadingDialog(FeedBackActivity.this);
            }
            ld.show();
        }

        @Override
        protected Result<Void> doInBackground(Integer... params) {
            // Trims both fields again, so the values sent match the ones onClick checked.
            return new PersonOwersDownloader(FeedBackActivity.this).sendFeedBAck(
                    edit_address.getText().toString().trim(), edit_feedback.getText().toString()
                            .trim());
        }

        @Override
        protected void onPostExecute(Result<Void> result) {
            super.onPostExecute(result);
            // Closes the dialog before the branch, so it is dismissed for both success and
            // failure.
            ld.close();
            if (result.isHasReturnValidCode()) {
                ToastManager.getInstance(mContext).makeToast("意见反馈成功.", false);
                finish();
            } else {
                ToastManager.getInstance(mContext).makeToast("网络问题，请稍后重试.", false);
            }
        }
    }
}
