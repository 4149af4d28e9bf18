/*
 * Screen for writing a reply to a forum post or comment, with text, emotion images and up to seven
 * attached photos. onCreate builds the views, restores the photo state saved across a
 * camera-triggered restart, reads the post and comment from the launch intent, then wires every
 * listener. The top-right button checks the network, the login and the GBK byte length, then
 * ReplyPostTask uploads each photo, joins the returned ids and sends the reply, handing the new
 * comment back to the caller through setResult. The photo list held by mPhotoSelect is shared by
 * the grid adapter, the big-image dialog, the back checks and the upload task.
 */
package com.brimemex.base.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.androidplus.net.NetworkUtil;
import com.androidplus.ui.ToastManager;
import com.androidplus.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.brimemex.base.forum.bean.CommentBean;
import com.brimemex.base.forum.bean.Emotion;
import com.brimemex.base.forum.bean.PostBean;
import com.brimemex.base.forum.bean.ReplyDetail;
import com.brimemex.base.forum.bean.ReplyLimit;
import com.brimemex.base.forum.store.ForumStore;
import com.brimemex.base.network.BaseModalityAsyncTask;
import com.brimemex.base.network.Result;
import com.brimemex.base.network.httpclient.JsonHelper;
import com.brimemex.base.ui.BaseActivity;
import com.brimemex.base.user.LoginActivity;
import com.brimemex.base.user.UserManager;
import com.brimemex.base.util.EmojiFilter;
import com.brimemex.base.util.ImageUtil;
import com.brimemex.base.util.ReadLocalResource;
import com.brimemex.base.widget.CanInnerScrollScrollView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplyPostActivity extends BaseActivity {

	private CanInnerScrollScrollView mScrollView;
	private TextView mTopTitleBtn;
	private TextView mTopRightBtn;
	private ImageView mBackImg;
	private EditText mMessageEditText;
	private ImageButton mEmotionBtn;
	private GridView mPhotoGridView;
	private GridView mEmotionGridView;
	private HorizontalScrollView mHorizontalScrollView;

	private PostBean mPost;
	private CommentBean mComment;
	private PhotoSelect mPhotoSelect;

	// 最大可选图片数量
	private static final int MAX_PHOTOS = 7;
	private PhotoGridViewAdapter mPhotoGridViewAdapter;
	private List<Emotion> mEmotionList;

	private ForumStore mForumStore;
	/**
	 * Guards against starting a second ReplyPostTask while one runs; onPreExecute sets it and
	 * onPostExecute clears it.
	 */
	private boolean isPosting = false;

	private static final String EXTRA_POST = "post";
	private static final String EXTRA_COMMENT = "comment";
	private static final String EXTRA_REPLY_LIMIT = "replyLimit";
	private static final String EXTRA_REPLY_OWNER = "reply_owner";
	private static final String EXTRA_REPLY_INDEX = "replyIndex";
	/**
	 * Only assigned inside checkContent, which creates a default ReplyLimit when it is null, so
	 * the length limits come from ReplyLimit's own defaults.
	 */
	private ReplyLimit mReplyLimit;
	private Context mContext;
	private Dialog mBigImageDialog;
	private TextView mDeleteBtn;
	private ImageView mBigImageView;
	private Handler mHandler;
	// 是否是回复楼主
	private boolean isReplyingOwner = false;
	/**
	 * Set to the current user's icon in onPostExecute, then possibly overwritten by parserHtml;
	 * its final value becomes the returned comment's avatar.
	 */
	private String replyPersonAvator = null;

	public static final String EXTRA_COMMENTLIST = "commentList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// Must be set before the emotion grid is clicked, because its listener calls isActive on
		// it.
		mInputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		mForumStore = new ForumStore(this);
		mHandler = new Handler();
		// Created before the restore and before the adapter, since both read or replace its photo
		// list.
		mPhotoSelect = new PhotoSelect(this);
		// 判断是否是拍照后旋转，导致Activity重启
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("photoPath")) {
			mPhotoSelect.setPhotoAbsoluteFile(savedInstanceState
					.getString("photoPath"));
			mPhotoSelect.setPhotoFiles(savedInstanceState
					.getStringArrayList("photoList"));
		}
		// Built after the restore so the grid starts from the restored photo list rather than an
		// empty one.
		mPhotoGridViewAdapter = new PhotoGridViewAdapter(this, mPhotoGridView,
				mPhotoSelect.getPhotoFiles());
		mPhotoGridView.setAdapter(mPhotoGridViewAdapter);
		// initData logs mComment.getPid(), so the launch intent must carry a comment even when
		// replying to the thread owner.
		initData(this);
		initView();
		setViewAction();
	}

	private void initViews() {
		setContentView(R.layout.forum_activity_reply_post);
		mScrollView = (CanInnerScrollScrollView) findViewById(R.id.reply_post_scrollview);
		mMessageEditText = (EditText) findViewById(R.id.reply_post_message);
		mEmotionBtn = (ImageButton) findViewById(R.id.reply_post_emotion);
		mPhotoGridView = (GridView) findViewById(R.id.reply_post_gridview);
		mEmotionGridView = (GridView) findViewById(R.id.reply_post_emotion_gridview);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.publish_image_scroll);
		// top titile
		mBackImg = (ImageView) findViewById(R.id.img_top_back);
		mTopTitleBtn = (TextView) findViewById(R.id.text_top_title);
		mTopRightBtn = (TextView) findViewById(R.id.text_top_right);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 拍照后Activity重启时保存照片路径
		if (!StringUtil.isNullOrEmpty(mPhotoSelect.getPhotoAbsolutePath())) {
			outState.putString("photoPath", mPhotoSelect.getPhotoAbsolutePath());
			outState.putStringArrayList("photoList",
					mPhotoSelect.getPhotoFiles());
		}
	}

	private void initData(Context context) {
		mContext = context;
		Intent intent = getIntent();
		mPost = (PostBean) intent.getSerializableExtra(EXTRA_POST);
		mComment = (CommentBean) intent.getSerializableExtra(EXTRA_COMMENT);
		isReplyingOwner = intent.getBooleanExtra(EXTRA_REPLY_OWNER, false);
		Log.d("JordanK", "isReplyingOwner=" + isReplyingOwner + " repId="
				+ mComment.getPid());
	}

	private void initView() {
		mTopTitleBtn.setText(R.string.post_reply);
		mTopRightBtn.setText("回复");
		mTopRightBtn.setTextColor(Color.WHITE);
		mTopRightBtn.setVisibility(View.VISIBLE);
		initEmotionGridView();
	}

	private void initEmotionGridView() {
		// Each emotion's image name is resolved to a drawable id by name at runtime; a name with
		// no matching drawable yields 0.
		mEmotionList = getEmotionList();
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (Emotion emotion : mEmotionList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage",
					getResources().getIdentifier(emotion.getImageName(),
							"drawable", getPackageName()));
			lstImageItem.add(map);
		}
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.forum_publish_post_grid_item,
				new String[] { "itemImage" }, new int[] { R.id.emotion_image });
		mEmotionGridView.setAdapter(saImageItems);
	}

	private void setViewAction() {
		mScrollView.setInnerScrollView(mMessageEditText);
		mBackImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for confirmation only when there is unsent text or at least one photo;
				// otherwise closes straight away.
				if (checkBeforeBack())
					showAlertDialog("提示", "当前有尚未发布的内容，确定离开编辑界面？");
				else
					finish();
			}
		});

		mTopRightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Network is checked before login, so an offline user sees the network toast and
				// is never sent to the login screen.
				if (!NetworkUtil.getInstance(mContext).isNetworkOK()) {
					ToastManager.getInstance(ReplyPostActivity.this)
							.makeToast(
									mContext.getString(R.string.net_error_retry_tips),
									false);
					return;
				}
				if (UserManager.getInstance(mContext).isLogined()) {
					String message = mMessageEditText.getText().toString()
							.trim();
					// checkContent shows its own toast when it rejects the text; the isPosting
					// flag stops a double tap from sending twice.
					if (checkContent(message) && !isPosting) {
						new ReplyPostTask(ReplyPostActivity.this, true)
								.execute();
					}
				} else {
					startActivity(LoginActivity.getLaunchIntent(mContext));
				}

			}
		});

		mEmotionBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mEmotionGridView.getVisibility() == View.GONE) {
					mEmotionGridView.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard so the emotion grid takes its place instead of
					// sharing the screen with it.
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					mEmotionGridView.setVisibility(View.GONE);
				}
			}
		});

		mPhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// Positions below the photo count are photos; the next position is the add
						// cell. With 3 photos, position 3 opens the picker; with 7, it shows the
						// limit toast instead.
						if (position < mPhotoSelect.getPhotoFiles().size()) {
							showBigImageDialog(position);
						} else if (mPhotoSelect.getPhotoFiles().size() == MAX_PHOTOS) {
							ToastManager.getInstance(
									ReplyPostActivity.this).makeToast(
									String.format(
											getString(R.string.upload_photo_max),
											MAX_PHOTOS), false);
						} else {
							mPhotoSelect.show();
						}
					}
				});
		mEmotionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// For the delete entry, a whole emotion code just before the cursor is removed at
				// once. With text "ab:xy:" and the cursor at 6, if ":xy:" is a known code,
				// characters 2 to 6 are deleted; otherwise only the single character before the
				// cursor.
				if (mEmotionList.get(position).getCode().equals(":delete:")) {
					int cursor = mMessageEditText.getSelectionStart();
					if (cursor > 0) {
						int emotionPosition = isDeleteEmotionMSG(
								mMessageEditText.getText().toString(), cursor);
						if (emotionPosition != -1) {
							mMessageEditText.getText().delete(emotionPosition,
									cursor);
						} else {
							mMessageEditText.getText().delete(cursor - 1,
									cursor);
						}
					}
				} else {
					// The code text is inserted with an ImageSpan over it, so the editor shows the
					// image while the underlying text, and what is sent, stays the code.
					if (mInputMethodManager.isActive(mMessageEditText)) {
						int cursor = mMessageEditText.getSelectionStart();
						// 光标所在的位置插入字符串
						mMessageEditText
								.getText()
								.insert(cursor,
										txtToEmotionImg(mEmotionList
												.get(position).getCode()));
					}
				}
			}
		});

		mMessageEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mEmotionGridView.getVisibility() == View.VISIBLE)
					mEmotionGridView.setVisibility(View.GONE);

			}
		});

		mMessageEditText.addTextChangedListener(new TextWatcher() {
			int preCursor = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Records the cursor before the edit so afterTextChanged can treat the span
				// preCursor..cursor as the newly entered text. Example: cursor at 4, two
				// characters pasted, cursor at 6, so subSequence(4, 6) is checked and removed
				// entirely if it holds an emoji.
				preCursor = mMessageEditText.getSelectionStart();

			}

			@Override
			public void afterTextChanged(Editable s) {
				int cursor = mMessageEditText.getSelectionStart();
				if (cursor > preCursor) {
					String lastInput = s.subSequence(preCursor, cursor)
							.toString();
					if (EmojiFilter.containsEmoji(lastInput)) {
						// This delete re-enters the watcher, but then the cursor is not past
						// preCursor, so the check does not repeat.
						s.delete(preCursor, cursor);
						ToastManager.getInstance(ReplyPostActivity.this)
								.makeToast(getString(R.string.no_emoji), false);
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open emotion grid and only leaves the screen on a later press.
		if (mEmotionGridView.getVisibility() == View.VISIBLE) {
			mEmotionGridView.setVisibility(View.GONE);
		} else {
			if (checkBeforeBack())
				showAlertDialog("提示", "当前有尚未发布的内容，确定离开编辑界面？");
			else
				super.onBackPressed();
		}
	}

	private boolean checkBeforeBack() {
		// Any text, even only spaces, or any selected photo counts as unsent content.
		if (!TextUtils.isEmpty(mMessageEditText.getText().toString())
				|| mPhotoSelect.getPhotoFiles().size() > 0) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results reach mPhotoSelect; the 100 ms delay lets the grid lay out the
		// new item before scrolling to the right end, where the newest photo sits.
		if (resultCode == Activity.RESULT_OK) {
			mPhotoSelect.onActivityResult(requestCode, resultCode, data);
			mPhotoGridViewAdapter.notifyDataSetChanged();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
				}
			}, 100);
		}
	}

	InputMethodManager mInputMethodManager;

	// 返回是否能够发帖
	private boolean checkContent(String message) {
		boolean flag = true;
		if (StringUtil.isNullOrEmpty(message)) {
			ToastManager.getInstance(this).makeToast("回复内容不能为空", false);
			flag = false;
			return flag;
		}

		if (mReplyLimit == null) {
			mReplyLimit = new ReplyLimit();
		}
		try {
			// Length is counted in GBK bytes, so a Chinese character counts 2 and an ASCII
			// character 1; "你好ab" measures 6. Lengths equal to the minimum or maximum pass. If GBK
			// is unavailable, the method returns false without a toast.
			int msgLength = message.getBytes("GBK").length;
			if (msgLength < mReplyLimit.getMinpostsize()) {
				ToastManager.getInstance(this).makeToast(
						String.format("发帖内容不得少于%d个字符",
								mReplyLimit.getMinpostsize()), false);
				flag = false;
				return flag;
			}
			if (msgLength > mReplyLimit.getMaxpostsize()) {
				ToastManager.getInstance(this).makeToast(
						String.format("发帖内容不得大于%d个字符",
								mReplyLimit.getMaxpostsize()), false);
				flag = false;
				return flag;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			flag = false;
		}

		return flag;

	}

	private class ReplyPostTask extends
			BaseModalityAsyncTask<Void, Void, Result<ReplyDetail>> {

		public ReplyPostTask(Activity context, boolean showProgressDialog) {
			// Runs with a progress dialog when requested; the cancel listener does nothing on
			// cancel.
			super(context, new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			}, true, true, showProgressDialog);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isPosting = true;
		}

		@Override
		protected Result<ReplyDetail> doInBackground(Void... params) {
			String token = UserManager.getInstance(mContext).getUser()
					.getToken();
			List<String> aidList = new ArrayList<String>();
			ArrayList<String> picList = mPhotoSelect.getPhotoFiles();
			if (picList != null && picList.size() > 0) {

				for (int i = 0; i < picList.size(); i++) {
					// Each photo is uploaded on its own; a failed upload or an empty id is
					// skipped, so the reply can go out with fewer attachments than selected.
					try {
						String filePath = picList.get(i);
						String aid = mForumStore.uploadImage(token, filePath);
						if (!StringUtil.isNullOrEmpty(aid)) {
							aidList.add(aid);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			String attach = "";
			StringBuffer attachBuffer = new StringBuffer();
			if (aidList != null && aidList.size() > 0) {
				// Joins the ids with commas and no trailing separator: ids 11 and 12 give "11,12";
				// with no ids, attach stays empty.
				for (int i = 0; i < aidList.size(); i++) {
					attachBuffer.append(aidList.get(i));
					if (i != aidList.size() - 1) {
						attachBuffer.append(",");
					}
				}
				if (attachBuffer.length() > 0) {
					attach = attachBuffer.toString();
				}
			}
			String rep_pid = "";
			if (!isReplyingOwner) {
				rep_pid = mComment.getPid();
			}
			// Sends the full editor text, not the trimmed string that checkContent measured.
			return mForumStore.sendReply(mPost.getId(), mPost.getTitle(),
					mMessageEditText.getText().toString(), rep_pid, attach,
					token);
		}

		@Override
		protected void onPostExecute(Result<ReplyDetail> result) {
			isPosting = false;
			// A null result leaves the screen open with no toast and skips the base onPostExecute.
			if (result != null) {
				super.onPostExecute(result);
				if (result.getCode() == 0) {
					ToastManager.getInstance(ReplyPostActivity.this).makeToast(
							result.getMsg(), false);

					Intent intent = new Intent();
					CommentBean bean = result.getResult().comment;
					bean.setLikeNum("0");
					// The server's number is parsed as an integer and shown as the next floor: "5"
					// becomes "6楼".
					int myIndex = Integer.valueOf(bean.getNumber());
					bean.setNumber((myIndex + 1) + "楼");
					replyPersonAvator = UserManager.getInstance(mContext)
							.getUser().getIcon();
					// parserHtml falls back to the user's icon set just above when the avatar HTML
					// has no usable img src.
					bean.setAvatar(parserHtml(bean));
					intent.putExtra(EXTRA_COMMENTLIST, bean);

					// The caller receives the new comment under EXTRA_COMMENTLIST together with
					// the reply-success result code.
					setResult(PostDetailActivity.RESULT_CODE_REPLY_SUCCESS, intent);
					ReplyPostActivity.this.finish();
				} else {
					ToastManager.getInstance(ReplyPostActivity.this).makeToast(
							result.getMsg(), false);
				}
			}
		}
	}

	/**
	 * Returns the text unchanged, with no span, when no emotion has exactly this code.
	 */
	private SpannableString txtToEmotionImg(String txt) {
		String imageName = "";
		SpannableString spannableString = new SpannableString(txt);
		// 正常表情
		for (Emotion emotion : mEmotionList) {
			if (emotion.getCode().equals(txt)) {
				imageName = emotion.getImageName();
				break;
			}
		}
		if (!StringUtil.isNullOrEmpty(imageName)) {
			ImageSpan imageSpan = new ImageSpan(
					ReplyPostActivity.this,
					getResources().getIdentifier(imageName, "drawable",
							getPackageName()));
			spannableString.setSpan(imageSpan, 0, txt.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	private List<Emotion> getEmotionList() {
		ReadLocalResource reader = new ReadLocalResource(this);
		String json = reader.getRawResource(R.raw.emotions_gutian);

		Result<List<Emotion>> result = JsonHelper.getResult(json,
				new TypeToken<Result<List<Emotion>>>() {
				});

		// Returns the result list parsed from the raw JSON resource; the delete key is one of its
		// entries, identified by the ":delete:" code.
		return result.getResult();
	}

	/**
	 * Looks only at the text before the cursor and returns the index of the colon that starts a
	 * known emotion code ending at the cursor, or -1. When the last character is a colon, the
	 * previous colon is used, so "ab:xy:" with the cursor at 6 tests ":xy:" from index 2;
	 * otherwise the last colon is used, as in ":xy" for "ab:xy".
	 */
	private int isDeleteEmotionMSG(String msg, int cursor) {
		if (!StringUtil.isNullOrEmpty(msg)) {
			String tempStr = msg.substring(0, cursor);
			int colonIndex = tempStr.lastIndexOf(":");
			if (colonIndex == -1) {
				return -1;
			}
			if (colonIndex == tempStr.length() - 1) {
				colonIndex = tempStr.substring(0, tempStr.length() - 1)
						.lastIndexOf(":");
				if (colonIndex == -1) {
					return -1;
				}
				String tempCode = tempStr.substring(colonIndex,
						tempStr.length());
				if (isEmotionCode(tempCode)) {
					return colonIndex;
				}
			} else {
				String tempCode = tempStr.substring(colonIndex,
						tempStr.length());
				if (isEmotionCode(tempCode)) {
					return colonIndex;
				}
			}
		}
		return -1;
	}

	private boolean isEmotionCode(String code) {
		boolean flag = false;
		// Exact, case-sensitive comparison against each loaded code in turn.
		for (Emotion emotion : mEmotionList) {
			if (emotion.getCode().equals(code)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	protected void showAlertDialog(String title, String message) {
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);

		DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming discards the draft and closes the screen; cancelling keeps editing.
				finish();
			}
		};
		DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		builder.setPositiveButton("确定", okClick);
		builder.setNegativeButton("取消", cancelClick);
		Dialog dialog = builder.create();
		dialog.show();
	}

	private void showBigImageDialog(final int index) {
		// The dialog is built once and reused; the delete listener is replaced on every show so it
		// removes the photo currently shown.
		if (mBigImageDialog == null) {
			initDialog();
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Decodes the photo at the screen width by two thirds of it; on a 1080-pixel-wide screen
		// that is 1080 by 720.
		mBigImageView.setImageBitmap(ImageUtil.getBitmap(mPhotoSelect
				.getPhotoFiles().get(index), dm.widthPixels,
				dm.widthPixels * 2 / 3));
		mDeleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPhotoSelect.getPhotoFiles().remove(index);
				mPhotoGridViewAdapter.notifyDataSetChanged();
				mBigImageDialog.dismiss();
			}
		});
		mBigImageDialog.show();
	}

	private void initDialog() {
		mBigImageDialog = new Dialog(this, R.style.Dialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.forum_dialog_big_photo, null);
		mDeleteBtn = (TextView) layout.findViewById(R.id.delete_image);
		mBigImageView = (ImageView) layout.findViewById(R.id.big_image);
		mBigImageDialog.setContentView(layout);
		setDialogWindowParams();
		// Tapping anywhere on the dialog's content closes it.
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mBigImageDialog.dismiss();
			}
		});
	}

	private void setDialogWindowParams() {
		Window window = mBigImageDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		mBigImageDialog.setCanceledOnTouchOutside(true);
		mBigImageDialog.setCancelable(true);
	}

	/**
	 * Builds the intent whose extras initData reads; the reply limit extra is not set here.
	 */
	public static Intent getLaunchIntent(Context context, PostBean post,
			CommentBean comment, boolean isReplyingOwner) {
		Intent intent = new Intent(context, ReplyPostActivity.class);
		intent.putExtra(EXTRA_POST, post);
		intent.putExtra(EXTRA_COMMENT, comment);
		intent.putExtra(EXTRA_REPLY_OWNER, isReplyingOwner);
		return intent;
	}

	private String parserHtml(CommentBean commentBean) {
		// Captures the src value of each img tag, case-insensitively. The last match whose path
		// lacks "static/image/" wins, so for two tags with "static/image/x.png" and "u/1.jpg" the
		// result is "u/1.jpg"; with no such match, the earlier value of replyPersonAvator is
		// returned.
		Pattern p = Pattern.compile("<img[^>]*src=\"([^\"]*)",
				Pattern.CASE_INSENSITIVE);
		Log.d("JordanK", "parserHtml img src=" + commentBean.getAvatar());
		Matcher m = p.matcher(commentBean.getAvatar());
		while (m.find()) {
			String avatar = m.group(1).toString();
			if (!avatar.contains("static/image/")) {
				Log.d("JordanK", "img src=" + avatar);
				replyPersonAvator = avatar;
			}
		}
		Log.d("JordanK", "replyPersonAvator=" + replyPersonAvator);
		return replyPersonAvator;
	}

}
