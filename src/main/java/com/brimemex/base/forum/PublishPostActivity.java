/*
 * Screen for writing a new forum post with a subject, a message body, inline emotion images and up
 * to seven photos, then sending it to the board named in the launch intent. onCreate binds the
 * views, restores any in-progress photo selection, fills the emotion grid from a raw JSON resource
 * and wires every listener. The send button runs its checks in order (network, subject, login,
 * body length, no post already in flight) before starting PublishPostTask. That task uploads each
 * photo, joins the returned ids and sends the post. The photo list held by mPhotoSelect is shared
 * by the photo grid adapter, the enlarge dialog, the leave check and the upload task.
 */
package com.brimemex.base.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.brimemex.base.forum.bean.Emotion;
import com.brimemex.base.forum.bean.ReplyDetail;
import com.brimemex.base.forum.bean.ReplyLimit;
import com.brimemex.base.forum.store.ForumStore;
import com.brimemex.base.network.BaseModalityAsyncTask;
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

/**
 * 发布帖子界面
 *
 */
public class PublishPostActivity extends BaseActivity {

	/**
	 * 最大的照片上传数
	 */
	private static final int MAX_PHOTOS = 7;

	/**
	 * fid 帖子所在版块ID
	 */
	private static final String EXTRA_FID = "fid";

	/**
	 * 评论
	 */
	private static final String EXTRA_COMMENT = "comment";

	/**
	 * 回复列表
	 */
	public static final String EXTRA_COMMENTLIST = "commentList";

	/**
	 * 标题
	 */
	private EditText mSubjectEditText;

	/**
	 * 帖子内容
	 */
	private EditText mMessageEditText;

	/**
	 * 表情
	 */
	private ImageButton mEmotionBtn;

	/**
	 * 表情Grid View
	 */
	private GridView mEmotionGridView;

	/**
	 * 表情数据
	 */
	private List<Emotion> mEmotionList;

	/**
	 * 上传照片列表框
	 */
	private GridView mPhotoGridView;

	/**
	 * 照片列表适配器
	 */
	private PhotoGridViewAdapter mPhotoGridViewAdapter;

	/**
	 * 滚动频目
	 */
	private CanInnerScrollScrollView mScrollView;

	/**
	 * 论坛数据存储类
	 */
	private ForumStore mForumStore;

	/**
	 * 板块ID
	 */
	private String fid;

	/**
	 * 隐藏键盘和显示键盘
	 */
	InputMethodManager mInputMethodManager;

	/**
	 * 布局文件中的“返回”按钮
	 */
	private ImageView mBackImg;

	/**
	 * 布局文件中的“发帖”标题
	 */
	private TextView mTopTitleBtn;

	/**
	 * 布局文件中的“发送”按钮
	 */
	private TextView mTopRightBtn;

	/**
	 * 布局文件中的“关闭”按钮
	 */
	private TextView mTopClose;

	/**
	 * 发帖时的照片容器
	 */
	private HorizontalScrollView mHorizontalScrollView;

	/**
	 * 显示大图
	 */
	private ImageView mBigImageView;

	/**
	 * 删除图片按钮
	 */
	private TextView mDeleteBtn;

	/**
	 * 大图对话框
	 */
	private Dialog mBigImageDialog;

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 发布框的选项，用于相机、相册等图片的上传
	 */
	private PhotoSelect mPhotoSelect;

	/**
	 * Length bounds for the message body; created on first use in checkContent with the bean's own
	 * defaults, so the checks there never see null.
	 */
	private ReplyLimit mReplyLimit;

	/**
	 * Main-thread handler, used only to delay the scroll to the newest photo after a picker
	 * result.
	 */
	private Handler mHandler;

	/**
	 * 是否正在发帖
	 */
	private boolean isPosting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run first, because every later step reads the view fields bound here.
		initViews();
		mInputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mForumStore = new ForumStore(this);
		mHandler = new Handler();
		mPhotoSelect = new PhotoSelect(this);
		// Photo state is restored only when the bundle has "photoPath", matching
		// onSaveInstanceState, which writes both keys or neither; this runs before the adapter is
		// built so the grid starts with the restored list.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("photoPath")) {
			mPhotoSelect.setPhotoAbsoluteFile(savedInstanceState
					.getString("photoPath"));
			mPhotoSelect.setPhotoFiles(savedInstanceState
					.getStringArrayList("photoList"));
		}
		mPhotoGridViewAdapter = new PhotoGridViewAdapter(this, mPhotoGridView,
				mPhotoSelect.getPhotoFiles());
		mPhotoGridView.setAdapter(mPhotoGridViewAdapter);

		initData(this);
		initView();
		setViewAction();
	}

	private void initViews() {
		setContentView(R.layout.forum_activity_publish_post);

		mScrollView = (CanInnerScrollScrollView) this
				.findViewById(R.id.reply_post_scrollview);
		mSubjectEditText = (EditText) this.findViewById(R.id.reply_post_subject);
		mMessageEditText = (EditText) this
				.findViewById(R.id.reply_post_message);
		mEmotionBtn = (ImageButton) this.findViewById(R.id.reply_post_emotion);
		mPhotoGridView = (GridView) findViewById(R.id.reply_post_gridview);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.publish_image_scroll);
		mEmotionGridView = (GridView) this
				.findViewById(R.id.reply_post_emotion_gridview);
		mBackImg = (ImageView) this.findViewById(R.id.img_top_back);
		mTopTitleBtn = (TextView) this.findViewById(R.id.text_top_title);
		mTopRightBtn = (TextView) this.findViewById(R.id.text_top_right);
		mTopClose = (TextView) this.findViewById(R.id.text_close);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved while the camera photo path is empty, so in that case the chosen photo
		// list is not kept across recreation either.
		if (StringUtil.isNullOrEmpty(mPhotoSelect.getPhotoAbsolutePath())) {
			return;
		} else {
			outState.putString("photoPath", mPhotoSelect.getPhotoAbsolutePath());
			outState.putStringArrayList("photoList", mPhotoSelect
					.getPhotoFiles());
		}
	}

	private void initData(Context context) {
		mContext = context;
		fid = getIntent().getStringExtra(EXTRA_FID);
	}

	private void initView() {
		mTopTitleBtn.setText(R.string.post);
		mTopRightBtn.setText(R.string.send);
		mTopRightBtn.setVisibility(View.VISIBLE);
		mTopClose.setVisibility(View.GONE);
		initEmotionGridView();
	}

	private void initEmotionGridView() {
		mEmotionList = getEmotionList();

		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (Emotion emotion : mEmotionList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Each image name is resolved to a drawable id by name at runtime; getIdentifier
			// yields 0 when no drawable has that name.
			map.put(
					"itemImage",
					getResources().getIdentifier(emotion.getImageName(),
							"drawable", getPackageName()));
			lstImageItem.add(map);
		}
		// Grid cells map one-to-one and in order onto mEmotionList, which the emotion click
		// listener relies on when it indexes the list by position.
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.forum_publish_post_grid_item, new String[] { "itemImage" },
				new int[] { R.id.emotion_image });

		mEmotionGridView.setAdapter(saImageItems);
	}

	private void setViewAction() {

		mBackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirmation is asked only when the message or the photo list is non-empty (see
				// checkBeforeBack); a subject alone does not count.
				if (checkBeforeBack()) {
					showAlertDialog("提示", "当前有尚未发布的内容，确定离开编辑界面？");
				} else {
					finish();
				}
			}
		});

		mTopRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each failed check shows a toast and stops: network first, then an empty trimmed
				// subject, then login (which opens the login screen instead), then body length
				// together with the isPosting guard that blocks a second send while one is
				// running.
				if (!NetworkUtil.getInstance(mContext).isNetworkOK()) {
					ToastManager.getInstance(PublishPostActivity.this)
							.makeToast(
									mContext.getString(R.string.net_error_retry_tips),
									false);
					return;
				}
				String title = mSubjectEditText.getText().toString().trim();
				String message = mMessageEditText.getText().toString().trim();
				if (StringUtil.isNullOrEmpty(title)) {
					ToastManager.getInstance(PublishPostActivity.this)
							.makeToast(mContext.getString(R.string.no_title),
									false);
					return;
				}
				if (UserManager.getInstance(mContext).isLogined()) {
					if (checkContent(message) && !isPosting) {
						new PublishPostTask(PublishPostActivity.this, true)
								.execute();
					}
				} else {
					startActivity(LoginActivity.getLaunchIntent(mContext));
				}
			}
		});

		// 切换表情面板，显示时收起键盘
		mEmotionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mEmotionGridView.getVisibility() == View.GONE) {
					mEmotionGridView.setVisibility(View.VISIBLE);
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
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
				// Positions below the photo count are photos and open the enlarge dialog; any
				// later position is treated as the add-photo cell, which opens the picker unless
				// MAX_PHOTOS (7) are already chosen.
				if (position < mPhotoSelect.getPhotoFiles().size()) {
					showBigImageDialog(position);
				} else {
					if (mPhotoSelect.getPhotoFiles().size() == MAX_PHOTOS) {
						ToastManager.getInstance(PublishPostActivity.this)
								.makeToast(
										String.format(
												getString(R.string.upload_photo_max),
												MAX_PHOTOS), false);
					} else {
						mPhotoSelect.show();
					}
				}
			}
		});

		mEmotionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The ":delete:" cell acts as backspace: at cursor 0 nothing happens, right after
				// a whole emotion code the full code is removed, otherwise a single character is.
				if (mEmotionList.get(position).getCode().equals(":delete:")) {
					int cursor = mMessageEditText.getSelectionStart();
					if (cursor > 0) {
						int isDeleteEmotionPosition = isDeleteEmotionMSG(
								mMessageEditText.getText().toString(), cursor);
						if (isDeleteEmotionPosition != -1) {
							mMessageEditText
									.getText()
									.delete(isDeleteEmotionPosition, cursor);
						} else {
							mMessageEditText.getText().delete(cursor - 1,
									cursor);
						}
					}
				} else {
					// Other cells insert their code at the cursor as text drawn as an image, but
					// only while the soft keyboard is active for the message field.
					if (mInputMethodManager.isActive(mMessageEditText)) {
						int cursor = mMessageEditText.getSelectionStart();
						mMessageEditText
								.getText()
								.insert(cursor,
										txtToEmotionImg(mEmotionList
												.get(position).getCode()));
					}
				}
			}
		});

		mMessageEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the message field closes the emotion panel so the keyboard can take its
				// place.
				if (mEmotionGridView.getVisibility() == View.VISIBLE) {
					mEmotionGridView.setVisibility(View.GONE);
				}
			}
		});

		mMessageEditText.addTextChangedListener(new TextWatcher() {

			// Cursor position captured just before each edit, so afterTextChanged can find the
			// range that was just inserted.
			int preCursor = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				preCursor = mMessageEditText.getSelectionStart();
			}

			@Override
			public void afterTextChanged(Editable s) {
				int cursor = mMessageEditText.getSelectionStart();
				// Only growth past preCursor is checked. For example, typing "ab" at position 3
				// moves the cursor to 5, and s[3,5) is tested; any emoji removes that whole range.
				// The delete fires the watcher again, but the cursor then falls below the newly
				// captured preCursor, so nothing more happens.
				if (cursor > preCursor) {
					String inserted = s.subSequence(preCursor, cursor)
							.toString();
					if (EmojiFilter.containsEmoji(inserted)) {
						s.delete(preCursor, cursor);
						ToastManager.getInstance(PublishPostActivity.this)
								.makeToast(
										PublishPostActivity.this
												.getString(R.string.no_emoji),
										false);
					}
				}
			}
		});
	}

	public void onBackPressed() {
		// Back first closes an open emotion panel; only a further press reaches the leave check.
		if (mEmotionGridView.getVisibility() == View.VISIBLE) {
			mEmotionGridView.setVisibility(View.GONE);
		} else {
			if (checkBeforeBack()) {
				showAlertDialog("提示", "当前有尚未发布的内容，确定离开编辑界面？");
			} else {
				super.onBackPressed();
			}
		}
	}

	private boolean checkBeforeBack() {
		// Only the untrimmed message text and the photo count matter, so whitespace-only text
		// still counts as content.
		return !TextUtils.isEmpty(mMessageEditText.getText().toString())
				|| mPhotoSelect.getPhotoFiles().size() > 0;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picker and camera results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			mPhotoSelect.onActivityResult(requestCode, resultCode, data);
			mPhotoGridViewAdapter.notifyDataSetChanged();
			// The scroll is posted 100 ms later so the grid has laid out the new cell before the
			// row scrolls to its right end.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
				}
			}, 100);
		}
	}

	/**
	 * 检查帖子的内容，太长了或则为空
	 */
	private boolean checkContent(String message) {
		// Returns true only when the trimmed message is non-empty and its length lies within
		// mReplyLimit's bounds, inclusive; other paths return false after a toast.
		boolean isRight = true;
		if (StringUtil.isNullOrEmpty(message)) {
			ToastManager.getInstance(PublishPostActivity.this).makeToast(
					"回复内容不能为空", false);
		} else {
			if (mReplyLimit == null) {
				mReplyLimit = new ReplyLimit();
			}

			int messageLength;
			try {
				// Length is counted in GBK bytes, not characters: each ASCII letter counts 1 and
				// each common Chinese character counts 2, so "你好ab" measures 6. Emotion codes
				// count by their full text.
				messageLength = message.getBytes("GBK").length;
				if (messageLength < mReplyLimit.getMinpostsize()) {
					ToastManager.getInstance(PublishPostActivity.this)
							.makeToast(
									String.format("发帖内容不得少于%d个字符",
											mReplyLimit.getMinpostsize()),
									false);
				} else if (messageLength > mReplyLimit.getMaxpostsize()) {
					ToastManager.getInstance(PublishPostActivity.this)
							.makeToast(
									String.format("发帖内容不得大于%d个字符",
											mReplyLimit.getMaxpostsize()),
									false);
				} else {
					return isRight;
				}
			} catch (UnsupportedEncodingException e) {
				// An encoding error only prints its stack trace and falls through to false without
				// a toast.
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * 文字转化为表情图片
	 */
	private SpannableString txtToEmotionImg(String txt) {
		// A matching code wraps the whole text in an ImageSpan of its drawable; an unknown code
		// comes back as plain text with no span.
		String emotionImageName = "";
		SpannableString spannableString = new SpannableString(txt);
		for (Emotion emotion : mEmotionList) {
			if (emotion.getCode().equals(txt)) {
				emotionImageName = emotion.getImageName();
				break;
			}
		}
		if (!StringUtil.isNullOrEmpty(emotionImageName)) {
			ImageSpan span = new ImageSpan(
					this,
					getResources().getIdentifier(emotionImageName, "drawable",
							getPackageName()));
			// The span covers the full code, so the text keeps the code characters while the
			// screen shows one image. isDeleteEmotionMSG and the posted message (read via
			// toString, which drops spans) both see the code.
			spannableString.setSpan(span, 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/**
	 * 从raw文件夹中获取表情数据
	 */
	private List<Emotion> getEmotionList() {

		ReadLocalResource reader = new ReadLocalResource(this);
		// The raw JSON is parsed into the shared Result wrapper and only its inner list is
		// returned; its order defines the grid order.
		String json = reader.getRawResource(R.raw.emotions_gutian);
		com.brimemex.base.network.Result<List<Emotion>> result = JsonHelper
				.getResult(json,
						new TypeToken<com.brimemex.base.network.Result<List<Emotion>>>() {
						});
		return result.getResult();
	}

	/**
	 * 如果光标在某个表情的后面，则一起删除
	 * 
	 * @param editText
	 *            文本内容
	 * @param cursor
	 *            光标
	 * @return 表情起始位置，不是表情时返回-1
	 */
	private int isDeleteEmotionMSG(String editText, int cursor) {
		// Looks only at text before the cursor and takes the segment from the last colon. For
		// example, with "hi:smile:" and cursor 9, the colon at 8 is the final character, so the
		// search steps back to the colon at 2 and checks ":smile:". If that is a known code it
		// returns 2, and the caller deletes [2,9). Returns -1 for empty text, no colon or an
		// unknown segment.
		if (!StringUtil.isNullOrEmpty(editText)) {
			String subEdit = "";
			int lastColonPosition = -1;
			String emotionCode = "";
			subEdit = editText.substring(0, cursor);
			lastColonPosition = subEdit.lastIndexOf(":");
			if (lastColonPosition == -1) {
				return -1;
			} else {
				if (lastColonPosition == subEdit.length() - 1) {
					lastColonPosition = subEdit.substring(0,
							subEdit.length() - 1).lastIndexOf(":");
					if (lastColonPosition == -1) {
						return -1;
					}
					emotionCode = subEdit
							.substring(lastColonPosition, subEdit.length());
					if (isEmotionCode(emotionCode)) {
						return lastColonPosition;
					}
				} else {
					// When the last colon is not the final character, the segment runs from that
					// colon to the cursor; for example, "a:b" gives ":b", which matches only a
					// code written that way.
					emotionCode = subEdit
							.substring(lastColonPosition, subEdit.length());
					if (isEmotionCode(emotionCode)) {
						return lastColonPosition;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Exact, case-sensitive match against every code in mEmotionList.
	 */
	private boolean isEmotionCode(String code) {
		for (Emotion emotion : mEmotionList) {
			if (emotion.getCode().equals(code)) {
				return true;
			}
		}
		return false;
	}

	protected void showAlertDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);

		// Confirming closes the whole screen and discards the draft; cancelling only closes the
		// dialog.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 点击放大照片
	 */
	private void showBigImageDialog(final int position) {
		// The dialog is built once and reused on every later tap.
		if (mBigImageDialog == null) {
			initDialog();
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Requests the photo at the screen width and two thirds of it as height; for example, a
		// 1080 px wide screen gives a 1080×720 request.
		mBigImageView.setImageBitmap(ImageUtil.getBitmap(mPhotoSelect
				.getPhotoFiles().get(position), dm.widthPixels,
				dm.widthPixels * 2 / 3));
		// The delete listener is replaced on each show, so it removes the photo at the position
		// being shown, then refreshes the grid.
		mDeleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPhotoSelect.getPhotoFiles().remove(position);
				mPhotoGridViewAdapter.notifyDataSetChanged();
				mBigImageDialog.dismiss();
			}
		});
		mBigImageDialog.show();
	}

	private void initDialog() {

		mBigImageDialog = new Dialog(this, R.style.Dialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.forum_dialog_big_photo, null);

		mDeleteBtn = (TextView) layout.findViewById(R.id.delete_image);
		mBigImageView = (ImageView) layout.findViewById(R.id.big_image);

		mBigImageDialog.setContentView(layout);
		setDialogWindowParams();
		// Tapping anywhere on the dialog layout closes it.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBigImageDialog.dismiss();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void setDialogWindowParams() {
		Window dialogWindow = mBigImageDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog window fills the screen; touching outside it or pressing back cancels it.
		lp.width = ViewGroup.LayoutParams.FILL_PARENT;
		lp.height = ViewGroup.LayoutParams.FILL_PARENT;
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		mBigImageDialog.setCanceledOnTouchOutside(true);
		mBigImageDialog.setCancelable(true);
	}

	/**
	 * Builds the intent this screen expects; fid is the board the post goes to.
	 */
	public static Intent getLaunchIntent(Context context, String fid) {
		Intent intent = new Intent(context, PublishPostActivity.class);
		intent.putExtra(EXTRA_FID, fid);
		return intent;
	}

	/**
	 * 发帖异步类
	 *
	 */
	private class PublishPostTask extends
			BaseModalityAsyncTask<Void, Void, com.brimemex.base.network.Result<ReplyDetail>> {

		/**
		 * The cancel listener does nothing, so dismissing the progress dialog does not stop the
		 * upload or the post.
		 */
		public PublishPostTask(Activity activity, boolean isModality) {
			super(activity, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// 不取消任务
				}
			}, true, true, isModality);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// isPosting stays true from here until onPostExecute, which blocks further sends.
			isPosting = true;
		}

		@Override
		protected com.brimemex.base.network.Result<ReplyDetail> doInBackground(Void... params) {
			// Needs a logged-in user, which the send click checks before starting the task.
			String token = UserManager.getInstance(mContext).getUser()
					.getToken();
			List<String> listAid = new ArrayList<String>();
			ArrayList<String> picList = mPhotoSelect.getPhotoFiles();
			if (picList != null && picList.size() > 0) {
				String filePath;
				String aid;
				for (int i = 0; i < picList.size(); i++) {
					// Photos upload one by one in list order; an empty id or an exception skips
					// that photo, so the post can carry fewer attachments than were chosen.
					try {
						filePath = picList.get(i);
						aid = mForumStore.uploadImage(token, filePath);
						if (!StringUtil.isNullOrEmpty(aid)) {
							listAid.add(aid);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			String attach = "";
			// Ids are joined with commas, so "11" and "12" become "11,12"; with no ids, attach
			// stays empty.
			StringBuffer sb = new StringBuffer();
			if (listAid != null && listAid.size() > 0) {
				for (int i = 0; i < listAid.size(); i++) {
					sb.append(listAid.get(i));
					if (i != listAid.size() - 1) {
						sb.append(",");
					}
				}
				if (sb.length() > 0) {
					attach = sb.toString();
				}
			}

			// Subject and message are sent as typed, untrimmed, along with the board id from the
			// intent.
			return mForumStore.sendPost(fid, "0",
					mSubjectEditText.getText().toString(), mMessageEditText
							.getText().toString(), attach, token);
		}

		@Override
		protected void onPostExecute(com.brimemex.base.network.Result<ReplyDetail> result) {
			isPosting = false;
			super.onPostExecute(result);
			// Code 0 means success: the server message is shown and the screen closes. Any other
			// code shows the message and keeps the draft for another try.
			if (result.getCode() == 0) {
				ToastManager.getInstance(PublishPostActivity.this).makeToast(
						result.getMsg(), false);
				finish();
			} else {
				ToastManager.getInstance(PublishPostActivity.this).makeToast(
						result.getMsg(), false);
			}
		}
	}
}
