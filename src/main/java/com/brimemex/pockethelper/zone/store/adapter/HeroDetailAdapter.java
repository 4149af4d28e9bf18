/*
 * Feeds a list of hero detail sections into a list view, turning each BaseBoxBean into one of four
 * row layouts chosen by its type string: info, text, attribute or image box. getView inflates a
 * row only when no recycled view is given, keeps a view holder in the row's tag, and then binds
 * the bean through the matching set method. Text boxes clamp to four lines with a toggle whose
 * state is kept per title in showCollMap, while a short background thread reports back through
 * mHandler whether the toggle should show. Tapping a race icon or an image cell opens an
 * ItemDetailPopupWindow, and the attribute button opens HeroListActivity.
 */
package com.brimemex.pockethelper.zone.store.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidplus.util.StringUtil;
import com.brimemex.base.util.ImageLoaderUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.zone.HeroListActivity;
import com.brimemex.pockethelper.zone.store.adapter.attributebox.AttributeBoxAdapter;
import com.brimemex.pockethelper.zone.store.adapter.imagebox.ImageBeanAdapter;
import com.brimemex.pockethelper.zone.store.bean.BaseBoxBean;
import com.brimemex.pockethelper.zone.store.bean.attributebox.AttributeBoxBean;
import com.brimemex.pockethelper.zone.store.bean.imagebox.ImageBoxBean;
import com.brimemex.pockethelper.zone.store.bean.imagebox.ImageItemBean;
import com.brimemex.pockethelper.zone.store.bean.infobox.IconBean;
import com.brimemex.pockethelper.zone.store.bean.infobox.InfoBoxBean;
import com.brimemex.pockethelper.zone.store.bean.textbox.TextBoxBean;
import com.brimemex.pockethelper.zone.widget.ItemDetailPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class HeroDetailAdapter extends BaseAdapter {
	private ArrayList<BaseBoxBean> dataList;
	private Activity mContext;
	private String heroId;
	/**
	 * Holds the most recently opened popup; each race or image click replaces it with a new
	 * window.
	 */
	private ItemDetailPopupWindow mItemDetailPopupWindow;
	/**
	 * Message codes sent by delayTask to mHandler to hide or show the collapse control of a text
	 * box.
	 */
	private final int HIDE_EXPENDE = 100;
	private final int SHOW_EXPEND = 101;
	/**
	 * Values stored in showCollMap: YES means collapsed to four lines, NO means expanded, NONE
	 * means the text fits and the control stays hidden.
	 */
	private static final String SHOW_COLL = "YES";
	private static final String SHOW_DIS_COLL = "NO";
	private static final String SHOW_NONE = "NONE";
	// Remembers the collapse state of each text box, keyed by its title
	private HashMap<String, String> showCollMap = null;

	/**
	 * The map starts empty, so every text box begins collapsed until its toggle is used.
	 */
	public HeroDetailAdapter(Activity context, String id) {
		mContext = context;
		heroId = id;
		showCollMap = new HashMap<String, String>();
	}

	public ArrayList<BaseBoxBean> getDataList() {
		return dataList;
	}

	/**
	 * Replacing the list redraws every row; showCollMap is kept, so titles seen before keep their
	 * collapse state.
	 */
	public void setDataList(ArrayList<BaseBoxBean> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public BaseBoxBean getItem(int position) {
		// Returns null when the list is null or empty; otherwise the element at position.
		return (dataList != null && dataList.size() >= 1) ? dataList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Any type string other than the four known ones falls through to 0, the same view type as
		// info_box.
		int type = 0;
		if ("info_box".equals(getItem(position).getType())) {
			type = 0;
		} else if ("text_box".equals(getItem(position).getType())) {
			type = 1;
		} else if ("attribute_box".equals(getItem(position).getType())) {
			type = 2;
		} else if ("image_box".equals(getItem(position).getType())) {
			type = 3;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return (0 to 3), or the
		// list view cannot recycle rows by type.
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView comes from a row of the same view type, so its tag already holds
		// the matching holder and only the data needs rebinding.
		if (convertView == null) {
			convertView = getViewByType(getItem(position).getType());
		}
		setViewByType(position, convertView);
		return convertView;
	}

	private View getViewByType(String type) {
		// Stays null for an unknown type, and setViewByType then does nothing with that row.
		View mView = null;
		Log.d("HeroDbg", "getViewByType=" + type);
		if ("info_box".equals(type)) {
			mView = buildInfoBox();
		} else if ("text_box".equals(type)) {
			mView = buildTextBox();
		} else if ("attribute_box".equals(type)) {
			mView = buildAttributeBox();
		} else if ("image_box".equals(type)) {
			mView = buildImageBox();
		}
		return mView;
	}

	private void setViewByType(int position, View convertView) {
		if (convertView != null) {
			// The cast in each branch relies on the bean's type string matching its class, e.g. a
			// bean of type "text_box" must be a TextBoxBean.
			String type = getItem(position).getType();
			Log.d("HeroDbg", "setViewByType=" + type);
			if ("info_box".equals(type)) {
				setInfoBoxData((InfoBoxBean) getItem(position), convertView);
			} else if ("text_box".equals(type)) {
				setTextBoxData((TextBoxBean) getItem(position), convertView);
			} else if ("attribute_box".equals(type)) {
				setAttributeBoxData(
						(AttributeBoxBean) getItem(position), convertView);
			} else if ("image_box".equals(type)) {
				setImageBoxData((ImageBoxBean) getItem(position), convertView);
			}
		}
	}

	private View buildInfoBox() {
		View view = View.inflate(mContext, R.layout.box_info, null);
		InfoBoxHolder holder = new InfoBoxHolder();
		// The holder is stored as the view's tag so later binds of a recycled row can fetch it
		// without looking up views again.
		ViewMappingUtil.mapView(holder, view);
		view.setTag(holder);
		return view;
	}

	private void setInfoBoxData(final InfoBoxBean infoBoxBean, final View view) {
		final InfoBoxHolder infoBoxHolder = (InfoBoxHolder) view.getTag();
		// The null holder check covers a view whose tag is not an InfoBoxHolder being missing; the
		// bean check covers a null list entry.
		if (infoBoxBean != null && infoBoxHolder != null) {
			infoBoxHolder.nameText.setText(infoBoxBean.getName());
			ImageLoaderUtil.displayHeroItemImage(infoBoxBean.getImg(), infoBoxHolder.avatarImage,mContext);
			// The star text is cut before the first 星, so "4.5星" gives 4.5; text without 星 makes
			// indexOf return -1, substring throws, and the rating bar is hidden instead.
			try {
				infoBoxHolder.ratingBar.setRating(Float.valueOf(infoBoxBean
						.getStar().substring(0,
								infoBoxBean.getStar().indexOf("星"))));
			} catch (Exception e) {
				infoBoxHolder.ratingBar.setVisibility(View.GONE);
			}
			// The race shown is the first entry of the icon list, so that list needs at least one
			// element.
			final IconBean iconBean = infoBoxBean.getIconBeanArrayList().get(0);
			ImageLoaderUtil.displayHeroItemImage(iconBean.getIcon(), infoBoxHolder.raceImage,mContext);
			infoBoxHolder.raceText.setText(iconBean.getName());
			// One listener is shared by the race text, race image and both look views, so tapping
			// any of them opens the same popup.
			View.OnClickListener raceClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String title = mContext
							.getString(R.string.float_race_title);
					// A non-empty icon title replaces the default race title from resources.
					if (!StringUtil.isNullOrEmpty(iconBean.getTitle())) {
						title = iconBean.getTitle();
					}
					// No id, api or service is passed, so the popup shows only the name, icon and
					// detail held by the icon bean.
					mItemDetailPopupWindow = new ItemDetailPopupWindow(
							mContext, null, null, null,
							iconBean.getName(), iconBean.getIcon(), iconBean
									.getDetail(), true, title);
					mItemDetailPopupWindow
							.showAtLocation(infoBoxHolder.raceImage, 0, 0);

				}
			};
			infoBoxHolder.raceText.setOnClickListener(raceClick);
			infoBoxHolder.raceImage.setOnClickListener(raceClick);
			infoBoxHolder.raceLookText.setOnClickListener(raceClick);
			infoBoxHolder.raceLookImage.setOnClickListener(raceClick);
			if (infoBoxBean.getDetail_1() != null) {
				try {
					String detail1 = infoBoxBean.getDetail_1();
					// Text without a colon is shown as is; with a colon the label before it is
					// recoloured.
					if (!detail1.contains(":")) {
						infoBoxHolder.detailText1.setText(detail1);
					} else {
						// Spaces are put around the first colon, so "Role:Mage" becomes "Role :
						// Mage".
						detail1 = detail1.substring(0, detail1.indexOf(":"))+" : "+detail1.substring(detail1.indexOf(":")+1, detail1.length());
						SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
								detail1);
						// The span ends at indexOf(" :") + 2 + 1, covering the label, the space,
						// the colon and the space after it; for "Role : Mage" that is 4 + 3 = 7,
						// colouring "Role : ".
						spannableStringBuilder
								.setSpan(
										new ForegroundColorSpan(Color
												.parseColor("#689CD2")),
										0,
										detail1.indexOf(" :")
												+ " :".length() +1,
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						infoBoxHolder.detailText1
								.setText(spannableStringBuilder);

					}
				} catch (Exception e) {
					// Any failure while building the span falls back to the raw detail text.
					infoBoxHolder.detailText1.setText(infoBoxBean.getDetail_1());
				}
			} else {
				// A null detail hides its line.
				infoBoxHolder.detailText1.setVisibility(View.GONE);
			}
			if (infoBoxBean.getDetail_2() != null) {
				try {
					String detail2 = infoBoxBean.getDetail_2();
					if (!detail2.contains(":")) {
						infoBoxHolder.detailText2.setText(infoBoxBean.getDetail_2());
					} else {
						// Same spacing and colouring as the first detail line, e.g. "Speed:Fast"
						// becomes "Speed : Fast" with "Speed : " coloured.
						detail2 = detail2.substring(0, detail2.indexOf(":"))+" : "+detail2.substring(detail2.indexOf(":")+1, detail2.length());
						SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
								detail2);
						spannableStringBuilder
								.setSpan(
										new ForegroundColorSpan(Color
												.parseColor("#689CD2")),
										0,
										detail2.indexOf(" :")
												+ " :".length() +1,
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						infoBoxHolder.detailText2
								.setText(spannableStringBuilder);

					}
				} catch (Exception e) {
					infoBoxHolder.detailText2.setText(infoBoxBean.getDetail_2());
				}

			} else {
				infoBoxHolder.detailText2.setVisibility(View.GONE);
			}
		}
	}

	public class InfoBoxHolder {
		@ViewMapping(id = R.id.info_box_avatar)
		ImageView avatarImage;
		@ViewMapping(id = R.id.info_box_rating)
		RatingBar ratingBar;
		@ViewMapping(id = R.id.info_box_name)
		TextView nameText;
		@ViewMapping(id = R.id.info_box_race_text)
		TextView raceText;
		@ViewMapping(id = R.id.info_box_race_image)
		ImageView raceImage;
		@ViewMapping(id = R.id.info_box_race_look_text)
		TextView raceLookText;
		@ViewMapping(id = R.id.info_box_race_look_image)
		ImageView raceLookImage;
		@ViewMapping(id = R.id.info_box_detail_text1)
		TextView detailText1;
		@ViewMapping(id = R.id.info_box_detail_text2)
		TextView detailText2;
	}

	private View buildTextBox() {
		View view = View.inflate(mContext, R.layout.box_text, null);
		TextBoxHolder holder = new TextBoxHolder();
		ViewMappingUtil.mapView(holder, view);
		view.setTag(holder);
		return view;
	}

	@SuppressWarnings("deprecation")
	private void setTextBoxData(final TextBoxBean textBoxBean,
			final View convertView) {
		final TextBoxHolder textBoxHolder = (TextBoxHolder) convertView.getTag();
		if (textBoxBean != null && textBoxHolder != null) {
			textBoxHolder.titleText.setText(textBoxBean.getTitle());
			if (!StringUtil.isNullOrEmpty(textBoxBean.getContent())) {
				// The content is parsed as HTML, so tags in it become styled text rather than
				// showing literally.
				Spanned spanned = Html.fromHtml(textBoxBean.getContent());
				textBoxHolder.detailText.setText(spanned);
			}
			// The control is made visible first so a recycled row that had it hidden starts from a
			// known state before the saved state is applied.
			textBoxHolder.innerCollapseLayout.setVisibility(View.VISIBLE);
			// Boxes are looked up by title, so two text boxes with the same title share one
			// collapse state.
			String showColl = showCollMap.get(textBoxBean.getTitle());
			// The tag of detailText is 1 while collapsed and 0 while expanded
			textBoxHolder.detailText.setTag(0);
			if (showColl != null) {
				
				// The stored value is always one of the three constants, so contains here behaves
				// like an equality test; "NO".contains("NONE") is false, so NONE is not mistaken
				// for NO.
				if (SHOW_DIS_COLL.contains(showColl)) {
					textBoxHolder.detailText.setTag(0);
					textBoxHolder.detailText.setMaxLines(Integer.MAX_VALUE);
					textBoxHolder.collapseText
							.setText(R.string.close_collapse);
					textBoxHolder.collapseImage
							.setImageResource(R.drawable.hero_detail_discollapse_icon);
				} else if (SHOW_COLL.contains(showColl)) {
					textBoxHolder.detailText.setTag(1);
					textBoxHolder.detailText.setMaxLines(4);
					textBoxHolder.collapseText.setText(R.string.collapse);
					textBoxHolder.collapseImage
							.setImageResource(R.drawable.hero_detail_collapse_icon);
				} 
				else if (SHOW_NONE.contains(showColl)) {
					textBoxHolder.innerCollapseLayout.setVisibility(View.GONE);
					textBoxHolder.collapseLayout.setClickable(false);
				}
			} else {
				// No saved state yet means the box starts collapsed to four lines.
				textBoxHolder.detailText.setTag(1);
				textBoxHolder.detailText.setMaxLines(4);
				textBoxHolder.collapseText.setText(R.string.collapse);
				textBoxHolder.collapseImage
						.setImageResource(R.drawable.hero_detail_collapse_icon);
			}
			

			textBoxHolder.collapseLayout
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The line count is read at click time, after layout, so it reflects
							// the text as wrapped on screen.
							int count = textBoxHolder.detailText.getLineCount();
							Log.d("HeroDbg",
									"textBoxHolder.detailText count="+count);
								// Text of four lines or fewer needs no toggle, so the control is
								// hidden and NONE is saved for this title.
								if (count <= 4) {
									textBoxHolder.innerCollapseLayout
											.setVisibility(View.GONE);
									textBoxHolder.collapseLayout
											.setClickable(false);
									showCollMap.put(textBoxBean.getTitle(),
											SHOW_NONE);
								} else {
									// The tag, set to 0 or 1 during binding, decides the
									// direction: 0 (expanded) collapses, 1 (collapsed) expands,
									// and the new state is saved for later binds.
									int show = (Integer) textBoxHolder.detailText
											.getTag();
									if (show == 0) {
										textBoxHolder.detailText.setTag(1);
										textBoxHolder.detailText.setMaxLines(4);
										textBoxHolder.collapseText
												.setText(R.string.collapse);
										textBoxHolder.collapseImage
												.setImageResource(R.drawable.hero_detail_collapse_icon);
										showCollMap.put(textBoxBean.getTitle(),
												SHOW_COLL);
									} else {
										textBoxHolder.detailText.setTag(0);
										textBoxHolder.detailText
												.setMaxLines(Integer.MAX_VALUE);
										textBoxHolder.collapseText
												.setText(R.string.close_collapse);
										textBoxHolder.collapseImage
												.setImageResource(R.drawable.hero_detail_discollapse_icon);
										showCollMap.put(textBoxBean.getTitle(),
												SHOW_DIS_COLL);
									}
								}
						}
					});

		}
		// Each bind starts a new thread that later checks the line count and shows or hides the
		// control through mHandler.
		new Thread(new delayTask(textBoxHolder)).start();

	}

	// Waits briefly for the text to be laid out, then tells the handler
	// whether the collapse control is needed
	class delayTask implements Runnable {
		/**
		 * The holder of the row bound when the task was created; if the row is recycled before the
		 * task runs, the holder refers to the row's current content.
		 */
		TextBoxHolder holder = null;

		public delayTask(TextBoxHolder holder) {
			this.holder = holder;
		}

		@Override
		public void run() {
			try {
				// The pause gives the text view time to be laid out, since getLineCount reports
				// the wrapped line count only after layout.
				Thread.sleep(100);
				Message msg = mHandler.obtainMessage();
				msg.obj = this.holder;
				// More than four lines asks the handler to show the control; four or fewer asks it
				// to hide it.
				if (this.holder.detailText.getLineCount() > 4) {
					msg.what = SHOW_EXPEND;
				}
				else {
					msg.what = HIDE_EXPENDE;
				}
				// The view change is left to mHandler because the sleep and line count check run
				// on this background thread.
				mHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Each field carries, in its ViewMapping annotation, the id of the view it holds in the text
	 * box layout.
	 */
	public class TextBoxHolder {
		@ViewMapping(id = R.id.text_box_title)
		TextView titleText;
		@ViewMapping(id = R.id.text_box_detail)
		TextView detailText;
		@ViewMapping(id = R.id.layout_box_collapse_inner)
		RelativeLayout innerCollapseLayout;
		@ViewMapping(id = R.id.layout_box_collapse)
		LinearLayout collapseLayout;
		@ViewMapping(id = R.id.text_box_collapse)
		TextView collapseText;
		@ViewMapping(id = R.id.image_box_collapse)
		ImageView collapseImage;
	}

	private View buildAttributeBox() {
		View view = View.inflate(mContext, R.layout.box_attribute, null);
		AttributeBoxHolder holder = new AttributeBoxHolder();
		ViewMappingUtil.mapView(holder, view);
		view.setTag(holder);
		return view;
	}

	private void setAttributeBoxData(
			final AttributeBoxBean attributeBoxBean, final View convertView) {
		final AttributeBoxHolder attributeBoxHolder = (AttributeBoxHolder) convertView
				.getTag();
		// A new AttributeBoxAdapter is built on every bind, so a recycled row never keeps the grid
		// data of an earlier bean.
		if (attributeBoxBean != null && attributeBoxHolder != null) {
			attributeBoxHolder.attributeText
					.setText(attributeBoxBean.getTitle());
			attributeBoxHolder.compareButton
					.setText(attributeBoxBean.getButtons());
			attributeBoxHolder.compareButton
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Logs an analytics event before opening the hero list with the
							// literal 4, this hero's id and an empty string.
							MobclickAgent.onEvent(mContext, "hero_detail_attribute_compare");
							mContext.startActivity(HeroListActivity
									.getLaunchIntent(mContext, 4,
											heroId, ""));
						}
					});
			AttributeBoxAdapter attributeBoxAdapter = new AttributeBoxAdapter(
					mContext, attributeBoxHolder.attributeGrid);
			attributeBoxAdapter.setAttributeList(attributeBoxBean
					.getAttributeList());
			attributeBoxHolder.attributeGrid.setAdapter(attributeBoxAdapter);
			
		}
	}

	/**
	 * Each field carries, in its ViewMapping annotation, the id of the view it holds in the
	 * attribute box layout.
	 */
	public class AttributeBoxHolder {
		@ViewMapping(id = R.id.attribute_box_title)
		TextView attributeText;
		@ViewMapping(id = R.id.attribute_box_compare_button)
		Button compareButton;
		@ViewMapping(id = R.id.attribute_box_grid)
		GridView attributeGrid;
	}

	private View buildImageBox() {
		View view = View.inflate(mContext, R.layout.box_image, null);
		ImageBoxHolder holder = new ImageBoxHolder();
		ViewMappingUtil.mapView(holder, view);
		view.setTag(holder);
		return view;
	}

	private void setImageBoxData(final ImageBoxBean imageBoxBean,
			final View convertView) {
		final ImageBoxHolder imageBoxHolder = (ImageBoxHolder) convertView
				.getTag();
		if (imageBoxBean != null && imageBoxHolder != null) {
			imageBoxHolder.titleText.setText(imageBoxBean.getTitle());
			// The grid gets a fresh adapter on every bind; the click listener reads items from
			// this adapter, so positions match the cells shown.
			final ImageBeanAdapter imageBeanAdapter = new ImageBeanAdapter(
					mContext, imageBoxHolder.imageGrid);
			imageBeanAdapter.addAll(imageBoxBean.getImageItemBeanArrayList());
			imageBoxHolder.imageGrid.setAdapter(imageBeanAdapter);
			imageBoxHolder.imageGrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
												View view,
												int position, long id) {
							ImageItemBean imageItemBean = imageBeanAdapter.getImageItemBeanArrayList().get(position);
							Log.d("HeroDbg", "Show window "+imageItemBean.getName()+" "+imageItemBean.getId());
							String api = "http://guide.example/ldxy/hero_api";
							String service = null;
							String title = mContext.getString(R.string.float_skill_title);
							boolean hidePower = false;
							// The box title picks the popup mode: a goods title hides power and
							// uses the goods service, a lection title keeps power and uses the
							// lection service, and any other title keeps the skill title with a
							// null service. Goods is checked first, so a title containing both
							// goes to goods.
							if(imageBoxBean.getTitle().contains(mContext.getString(R.string.float_good_title))){
								hidePower = true;
								title = mContext.getString(R.string.float_good_title);
								service = "get_good_detail";
							}
							else if(imageBoxBean.getTitle().contains(mContext.getString(R.string.float_lection_title))){
								hidePower = false;
								title = mContext.getString(R.string.float_lection_title);
								service = "get_lection_detail";
								
							}
							// A non-empty item title overrides the title chosen from the box
							// title.
							if (!StringUtil.isNullOrEmpty(imageItemBean
									.getTitle())) {
								title = imageItemBean.getTitle();
							} 
							mItemDetailPopupWindow = new ItemDetailPopupWindow(
									mContext, 
									imageItemBean.getId(),
									api,service,
									imageItemBean.getName(),
									imageItemBean.getImg(),
									imageItemBean.getDetail(), hidePower,
									title);
							mItemDetailPopupWindow.showAtLocation(imageBoxHolder.imageGrid, 0, 0);
							
							
						}
					});
			
			// Visibility is set both ways so a recycled row that hid its summary shows it again
			// when the new bean has one.
			if(StringUtil.isNullOrEmpty(imageBoxBean.getSummary())){
				imageBoxHolder.summaryText.setVisibility(View.GONE);
			}
			else {
				imageBoxHolder.summaryText.setText(imageBoxBean.getSummary());
				imageBoxHolder.summaryText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Each field carries, in its ViewMapping annotation, the id of the view it holds in the image
	 * box layout.
	 */
	private class ImageBoxHolder {
		@ViewMapping(id = R.id.image_box_title)
		TextView titleText;
		@ViewMapping(id = R.id.image_box_grid)
		GridView imageGrid;
		@ViewMapping(id = R.id.image_box_summary)
		TextView summaryText;
	}
	
	/**
	 * Built without a looper argument, so it runs messages on the thread that constructs the
	 * adapter, the one allowed to change the views.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_EXPENDE:
				// The instanceof check makes a message with any other object in obj leave the
				// views untouched.
				if (msg.obj instanceof TextBoxHolder) {
					((TextBoxHolder)msg.obj).innerCollapseLayout.setVisibility(View.GONE);
				}
				break;
			case SHOW_EXPEND:
				if (msg.obj instanceof TextBoxHolder) {
					((TextBoxHolder)msg.obj).innerCollapseLayout.setVisibility(View.VISIBLE);
				}
				break;
		
			default:
				break;
			}
		}
	};

	
}
