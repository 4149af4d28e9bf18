/*
 * Pop-up panel with a text box and a send button for writing a new comment, or a reply to
 * mArticleComment, posted through PostCommentTask and reported back through the host's
 * OnDismissCallback. The constructor stores the ids and builds the PopupWindow and its listeners,
 * and showAtLocation shows it at the bottom and opens the keyboard after a 100 ms delay. Sending
 * disables the button, sendComment checks the text and the network, and the task's onPostExecute
 * re-enables the button. On success it calls sendButtonOnclick, clears the reply target and marks
 * the send. Then it dismisses, and the dismiss listener passes null to the host after a successful
 * send and otherwise the hint and draft.
 */
package com.brimemex.pockethelper.article;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplus.net.NetworkUtil;
import com.androidplus.os.PriorityAsyncTask;
import com.androidplus.ui.ToastManager;
import com.brimemex.base.network.Result;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.base.widget.LoadingDialog;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.bean.ArticleComment;
import com.brimemex.pockethelper.article.bean.ArticleCommentResult;
import com.brimemex.pockethelper.article.net.ArticleDownloader;

public class ArticleCommentPopWindow {

    @ViewMapping(id = R.id.pop_parent)
    public ScrollView mScrollView;

    @ViewMapping(id = R.id.commentSend)
    private TextView mSendButton;
    
    @ViewMapping(id = R.id.commentContent)
    private EditText mComent;
    
    public PopupWindow mPopupWindow;
    private ArticleDetailActivity.OnDismissCallback mOnDissmissCallback;
    private ArticleComment mArticleComment;
    private LoadingDialog mLoadingDialog;
    private Context mContext;
    /**
     * isSendOnClick and sendSuc are both true only after a successful post; the dismiss listener
     * checks them together and clears isSendOnClick.
     */
    private boolean isSendOnClick = false;
    private String nickname;
    private String articleId;
    private boolean sendSuc = false;
    private String articleUrl;

    public ArticleCommentPopWindow(Context mContext, ArticleDetailActivity.OnDismissCallback mDissmissCallback,
            ArticleComment commentBean, String nickname,String articleId,String articleUrl) {
        this.mContext = mContext;
        this.mOnDissmissCallback = mDissmissCallback;
        this.mArticleComment = commentBean;
        this.nickname = nickname;
        this.articleId = articleId;
        this.articleUrl = articleUrl;
        initViews();
    }

    @SuppressWarnings("deprecation")
    public void initViews() {
        View view = View.inflate(mContext, R.layout.comment_pop_layout, null);
        ViewMappingUtil.mapView(this, view);
        // The last argument makes the popup focusable so the EditText can take input; a background
        // drawable together with outside touch lets a tap outside close it.
        this.mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setContentView(view);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        initViewActions();
    }
    
    /**
     * A non-null comment becomes the reply target and resets the text and hint.
     */
    public void updateViewAndDatas(ArticleComment commentBean) {
        if(commentBean != null) {
            this.mArticleComment = commentBean;
            initCommentView();
        }
    }

    public void showAtLocation(View view) {
        if (mPopupWindow != null) {
            try {
                this.mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                // Waits 100 ms after showing before opening the keyboard and scrolling to the
                // bottom; any exception from showing is swallowed.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) mContext
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 100);
            } catch (Exception e) {
            }
        }
    }

    public boolean isShowing() {
        return mPopupWindow == null ? false : mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void sendComment() {
        // Checks run in order: blank text after trimming, then network, then more than 200
        // characters; each failure shows a toast and re-enables the button the caller disabled.
        if (TextUtils.isEmpty(mComent.getText().toString().trim())) {
            ToastManager.getInstance(mContext).makeToast("请输入内容", false);
            mSendButton.setEnabled(true);
            return;
        }

        else if(!NetworkUtil.getInstance(mContext).isNetworkOK()){
            ToastManager.getInstance(mContext).makeToast(mContext.getString(R.string.network_error), false);
            mSendButton.setEnabled(true);
            return;
        } 
        else if (mComent.getText().length() > 200) {
            ToastManager.getInstance(mContext).makeToast("字数超200啦", false);
            mSendButton.setEnabled(true);
            return;
        } else {
            new PostCommentTask(mContext).execute();
        }
    }

    public void initCommentView() {
        mComent.setText(null);
        if(mArticleComment == null) {
            mComent.setHint(mContext.getString(R.string.comment_hint));  
        }else {
            // A reply shows an "@nickname:" hint, and doInBackground adds the same prefix to the
            // posted text.
            mComent.setHint("@" + mArticleComment.user_nickname + ":");
        }
        mComent.requestFocus();
        mComent.setSelection(mComent.getText().length());
    }

    public void initViewActions() {
        initCommentView();
        mComent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Sending with the keyboard action follows the same path as the button; returning
                // false leaves the default editor handling in place.
                mSendButton.setEnabled(false);
                sendComment();
                return false;
            }
        });

        this.mSendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSendButton.setEnabled(false);
                sendComment();
            }
        });
        
        mComent.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;// 当前文本
            private int selectionStart;// 光标位置

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = mComent.getSelectionStart();
                temp = s.toString();
                // Trims typed or pasted text back to 200 characters by removing the overflow just
                // before the cursor. With 205 characters and the cursor at 205, characters 200 to
                // 204 are removed. setText runs this watcher again, but 200 characters do not pass
                // the check.
                if (temp.length() > 200) {
                    Toast.makeText(mContext, "字数超200啦", Toast.LENGTH_SHORT).show();
                    s.delete(selectionStart - (temp.length() - 200), selectionStart);
                    mComent.setText(s);
                    mComent.setSelection(200);
                }
            }
        });
        // After a successful send the host gets null hint and content; otherwise it gets the
        // current hint and draft to show in its bottom bar.
        mPopupWindow.setOnDismissListener( new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (mOnDissmissCallback != null) {
                    if(sendSuc && isSendOnClick){
                        isSendOnClick = false;
                        mOnDissmissCallback.onDismiss(null, null);
                    }else {
                        mOnDissmissCallback.onDismiss(mComent.getHint().toString(), mComent.getText().toString());
                    }
                }
            }
        });
    }
    
    /**
     * Posts the current text; it takes the popup's context, which onPreExecute casts to Activity
     * for the loading dialog.
     */
    public class PostCommentTask extends PriorityAsyncTask<Object, Void, Result<ArticleCommentResult>> {
        private Context mContext;

        public PostCommentTask(Context mContext){
            this.mContext = mContext;
        }
        @Override
        protected void onPreExecute(Object... params) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog((Activity)mContext);
            }
            mLoadingDialog.show();
            super.onPreExecute(params);
        }

        @Override
        protected Result<ArticleCommentResult> doInBackground(Object... params) {
            ArticleDownloader downloader = new ArticleDownloader(mContext); 
            // For a reply the target's user id is sent and the text is prefixed "@nickname:"; for
            // a new comment the user id is empty and the text is sent as typed; a null nickname is
            // sent as "".
            return downloader.postComment(articleId, mArticleComment == null ? "" : mArticleComment.user_id,
                    mArticleComment == null ? mComent.getText().toString() : "@" + mArticleComment.user_nickname + ":"
                            + mComent.getText().toString(), nickname == null ? "" : nickname,articleUrl);
        }

        @Override
        protected void onPostExecute(Result<ArticleCommentResult> result) {
            super.onPostExecute(result);
            if (mLoadingDialog != null) {
                mLoadingDialog.close();
            }
            mSendButton.setEnabled(true);
            // Reset first, so a failed post leaves sendSuc false for the dismiss listener.
            sendSuc = false;
            if (result.isHasReturnValidCode()) {
                // A non-null ticket count other than "0" is formatted into the ticket_count
                // message; otherwise the plain success toast shows.
                if (result.getResult().getTicket_count() != null && !result.getResult().getTicket_count().equals("0")) {
                    ToastManager.getInstance(mContext).makeToast(String.format(mContext.getString(R.string.ticket_count),
                            result.getResult().getTicket_count()), false);
                } else {
                    ToastManager.getInstance(mContext).makeToast("评论成功.", false);
                }
                // The host callback runs before the flags are set and before dismiss, and the
                // cleared text and default hint are what remain for the next open.
                if (mOnDissmissCallback != null) {
                    mComent.setText(null);
                    mComent.setHint(mContext.getString(R.string.comment_hint));
                    mOnDissmissCallback.sendButtonOnclick();
                }
                // Clears the reply target so the next post is a top-level comment unless a new
                // target is given.
                mArticleComment = null;
                isSendOnClick = true;
                sendSuc = true;

            } else {
                if (result.getErrorCode() == Result.ERROR_NET) {
                    ToastManager.getInstance(mContext).makeToast(mContext.getString(R.string.check_network), false);
                } else {
                    ToastManager.getInstance(mContext).makeToast(result.getMsg(), false);
                }
            }
            // The popup closes after both success and failure, which triggers the dismiss listener
            // with the flags set above.
            dismiss();
        }

    }
}
