/*
 * Turns dictionary search results into list rows of three kinds: section titles, result rows and
 * rows for unrecognized input. updateDataImp copies the single, double and other lists from
 * DicApplication.searchDataManager, and initTitlePosition then lays them out as sections, each led
 * by a title row. updateFlashData and getMapByInt switch to a flat mode that shows only otherList
 * with no titles and build an index map for jumping. getView calls getItemViewType and
 * getCharacterInfo to turn a position into an item; both write the shared characterInfo field, so
 * they depend on the title positions matching the current lists. Subclasses supply selection state
 * and click handling.
 */
package com.minetia.dictionary.adapter;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.activity.customview.MyTextView;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.DoubleCharacters;
import com.minetia.dictionary.model.table.MdbgCharacters;
import com.minetia.dictionary.model.table.MyGroupMapping;
import com.minetia.dictionary.model.table.SingleCharacters;
import com.minetia.dictionary.model.table.UndiscernWord;
import com.minetia.dictionary.util.LogUtil;
import com.minetia.dictionary.view.CharacterUnitView;
import com.minetia.wcc.dictionary.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class SearchResultAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Row view types; getViewTypeCount returns 3, so these must stay distinct values from 0 to 2.
	 */
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_CONTENT = 1;
	private static final int TYPE_UNDISCERN = 2;
	private ArrayList<SingleCharacters> singleList;
	private ArrayList<DoubleCharacters> doubleList;
	private ArrayList<CharacterBaseInfo> otherList;
	/**
	 * Scratch field overwritten on every getItemViewType and getView call; it only holds the row
	 * currently being bound.
	 */
	private CharacterBaseInfo characterInfo;
	Context context;
	private String[] pinyinList;
	private String[] pinyinNumList;
	/**
	 * Pixel budget for a row of character cells, set in the constructor; llCharWidth adds up cell
	 * widths during getView until it passes this.
	 */
	private int llCharMaxWidth;
	private int llCharWidth;
	private String sc;
	private String tc;
	private String pinyinNum;
	private String pinyinTone;
	/**
	 * Adapter position of each section's title row, or -1 when the section is empty or flat mode
	 * is on; getItemViewType compares positions against these.
	 */
	private int singleTitle = -1;
	private int bigramTitle = -1;
	private int otherTitle = -1;
	private boolean tonePinyin = false;
	private boolean toneColor = true;
	private boolean showAdvance = true;
	private boolean showTc = false;
	private boolean isLongSearch = false;
	private boolean isFlashcard = false;
	/**
	 * In flashcard mode this maps a pinyin initial (updateFlashData) or a stroke-count difference
	 * (getMapByInt) to the first row index with that key.
	 */
	private HashMap<String, Integer> map = new HashMap<String, Integer>();
	/**
	 * Rebuilt for each content row: values are the character indexes to mark as advanced; keys are
	 * just the order they were read in.
	 */
	private SparseIntArray unTopList = new SparseIntArray();
	public boolean isTimeshow = false;
	/**
	 * Only orderNum[0], "a", is used as a key; the array length sets how many times the loop in
	 * updateFlashData runs.
	 */
	String[] orderNum = new String[] { "a", "b", "c", "d", "e", "f", "g", "h",
			"i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u",
			"v", "w", "x", "y", "z", };
	boolean isNumshow = false;
	int top_sc;
	/**
	 * First row position of each date group in time mode, or -1 until getView meets a row of that
	 * group; updateFlashData resets them.
	 */
	int mToday = -1;
	int mYesterday = -1;
	int mLastWeek = -1;
	int mPreviousWeeks = -1;
	Calendar calendar = null;
	SimpleDateFormat sdf = null;
	String today = null;

	private boolean isEditMode = false;

	/**
	 * Formats the current date as yyyy-MM-dd once, so "today" and the calendar used for the week
	 * cutoff stay fixed for the adapter's lifetime.
	 */
	public SearchResultAdapter(Context context) {
		calendar = Calendar.getInstance();
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		today = sdf.format(calendar.getTime());
		this.context = context;
		// llchar的宽度
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		Log.v("Dictionary", "screenWidth:" + screenWidth);
		// Only paddingRight is multiplied by 5 because of operator precedence; e.g. width 1080
		// with both paddings 16 gives 1080 - 16 - 80 = 984.
		llCharMaxWidth = (int) (screenWidth
				- context.getResources().getDimension(R.dimen.paddingLeft) - context
				.getResources().getDimension(R.dimen.paddingRight) * 5f);
		Log.v("Dictionary", "llCharMaxWidth:" + llCharMaxWidth);
	}

	/**
	 * Assigns each non-empty section a title position and skips past its items. Example, search
	 * type not 2, with 3 singles, 2 doubles and no others: singleTitle 0, bigramTitle 4,
	 * otherTitle -1, which matches getCount's 7.
	 */
	private void initTitlePosition() {
		if (isLongSearch) {
			singleTitle = -1;
			bigramTitle = -1;
			otherTitle = -1;
		} else {
			int pos = 0;
			// 搜索类型为2时双字词排在单字前面
			if (DicApplication.searchDataManager.getSearchType() == 2) {
				if (doubleList != null && doubleList.size() > 0) {
					bigramTitle = pos;
					pos += (1 + doubleList.size());
				} else {
					bigramTitle = -1;
				}
				if (singleList != null && singleList.size() > 0) {
					singleTitle = pos;
					pos += (1 + singleList.size());
				} else {
					singleTitle = -1;
				}
			} else {
				if (singleList != null && singleList.size() > 0) {
					singleTitle = pos;
					pos += (1 + singleList.size());
				} else {
					singleTitle = -1;
				}
				if (doubleList != null && doubleList.size() > 0) {
					bigramTitle = pos;
					pos += (1 + doubleList.size());
				} else {
					bigramTitle = -1;
				}
			}
			if (otherList != null && otherList.size() > 0) {
				otherTitle = pos;
				pos += (1 + otherList.size());
			} else {
				otherTitle = -1;
			}
		}

	}

	@Override
	public int getCount() {
		// Flat mode has no title rows, so the count is the item count (0 for a null list);
		// sectioned mode adds 1 + size per non-empty list, the same sums initTitlePosition uses.
		if (isLongSearch) {
			if (otherList == null) {
				return 0;
			} else {
				return otherList.size();
			}
		} else {
			int count = 0;
			if (singleList != null && singleList.size() > 0) {
				count += (1 + singleList.size());
			}
			if (doubleList != null && doubleList.size() > 0) {
				count += (1 + doubleList.size());
			}
			if (otherList != null && otherList.size() > 0) {
				count += (1 + otherList.size());
			}
			return count;
		}
	}

	/**
	 * Reloads display preferences, then in flashcard mode records where the first letter of
	 * getPinyinNum changes from one row to the next; rows are expected to be sorted by pinyin.
	 * Example "ai4", "an1", "ba1" gives a->0, b->2; "a" is always mapped to 0 whatever the first
	 * row's letter. recodeInfo must not be null because it is copied at the end, and each
	 * pinyinNum needs at least one character for substring.
	 */
	public void updateFlashData(ArrayList<CharacterBaseInfo> recodeInfo) {
		PreferencesWrapper pw = PreferencesWrapper.getInstanse(context
				.getApplicationContext());
		showTc = pw.getPreferenceBooleanValue("characters_set");
		tonePinyin = pw.getPreferenceBooleanValue("tone_display");
		toneColor = pw.getPreferenceBooleanValue("tone_color");
		showAdvance = pw.getPreferenceBooleanValue("advanced_character");
		if (recodeInfo != null && isFlashcard) {
			map.clear();
			int count = recodeInfo.size();
			for (int i = 0; i < orderNum.length; i++) {
				if (count == 1) {
					map.put(orderNum[0], 0);
				} else {
					map.put(orderNum[0], 0);
					// 记录拼音首字母变化时的位置
					for (int j = 0; j < count - 1; j++) {
						if (!recodeInfo
								.get(j)
								.getPinyinNum()
								.substring(0, 1)
								.equals(recodeInfo.get(j + 1).getPinyinNum()
										.substring(0, 1))) {
							map.put(recodeInfo.get(j + 1).getPinyinNum()
									.substring(0, 1), j + 1);
						}
					}
				}
			}
		}

		// Switches to flat mode and clears the date-group and title positions so they are worked
		// out again for the new list.
		isLongSearch = true;
		mToday = -1;
		mYesterday = -1;
		mLastWeek = -1;
		mPreviousWeeks = -1;
		singleTitle = -1;
		bigramTitle = -1;
		otherTitle = -1;
		otherList = new ArrayList<>(recodeInfo);

		notifyDataSetChanged();
	}

	/**
	 * Maps each stroke difference, topStrSc minus num as a string, to the first row that has it,
	 * keeping insertion order. Example num 5 with topStrSc "5","5","7" gives {"0":0, "2":2}. The
	 * list is kept by reference, not copied, and the map stays empty unless isFlashcard is set.
	 * Any map previously returned by getMap is no longer the adapter's map after this call.
	 */
	public LinkedHashMap<String, Integer> getMapByInt(
			ArrayList<CharacterBaseInfo> recodeInfo, int num) {
		PreferencesWrapper pw = PreferencesWrapper.getInstanse(context
				.getApplicationContext());
		showTc = pw.getPreferenceBooleanValue("characters_set");
		tonePinyin = pw.getPreferenceBooleanValue("tone_display");
		toneColor = pw.getPreferenceBooleanValue("tone_color");
		showAdvance = pw.getPreferenceBooleanValue("advanced_character");
		this.otherList = recodeInfo;
		map = new LinkedHashMap<String, Integer>();
		top_sc = num;

		if (otherList != null && isFlashcard) {
			for (int j = 0; j < recodeInfo.size(); j++) {
				if (!map.containsKey((Integer.valueOf(recodeInfo.get(j)
						.getTopStrSc()) - num)
						+ "")) {

					map.put((Integer.valueOf(recodeInfo.get(j).getTopStrSc()) - num)
							+ "", j);
				}
			}
		}
		// isNumshow makes getView show the "Extra Strokes" headers; initTitlePosition in flat mode
		// only sets the titles to -1.
		isNumshow = true;
		isLongSearch = true;
		initTitlePosition();
		return (LinkedHashMap<String, Integer>) map;
	}

	/**
	 * Reloads preferences and takes shallow ArrayList clones of the manager's results, so later
	 * changes to the manager's lists do not alter the count while the list is shown. Title
	 * positions are computed before notifyDataSetChanged because getCount and getView read them.
	 */
	public void updateDataImp() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Log.v("Dictionary", "不是主线程:");
		} else {
			Log.v("Dictionary", "是主线程:");
		}
		Log.v("Dictionary",
				"收到广播:com.minetia.dictionary.intent.search.resultresult adapter updateData");
		PreferencesWrapper pw = PreferencesWrapper.getInstanse(context
				.getApplicationContext());
		showTc = pw.getPreferenceBooleanValue("characters_set");
		tonePinyin = pw.getPreferenceBooleanValue("tone_display");
		toneColor = pw.getPreferenceBooleanValue("tone_color");
		showAdvance = pw.getPreferenceBooleanValue("advanced_character");

		if (DicApplication.searchDataManager.getArrSingle() != null) {

			singleList = (ArrayList<SingleCharacters>) DicApplication.searchDataManager
					.getArrSingle().clone();
		} else {
			singleList = null;
		}

		if (DicApplication.searchDataManager.getArrDouble() != null) {
			doubleList = (ArrayList<DoubleCharacters>) DicApplication.searchDataManager
					.getArrDouble().clone();
		} else {
			doubleList = null;
		}
		if (DicApplication.searchDataManager.getOtherResult() != null) {
			otherList = (ArrayList<CharacterBaseInfo>) DicApplication.searchDataManager
					.getOtherResult().clone();
		} else {
			otherList = null;
		}
		isLongSearch = DicApplication.searchDataManager.isSearchLongSentence();
		initTitlePosition();
		notifyDataSetChanged();
	}

	public void updateData() {
		updateDataImp();
	}

	/**
	 * Title positions are checked first because getCharacterInfo returns null at a title position.
	 * In flat mode that is not a flashcard, getCharacterInfo also updates the row's background
	 * flag as a side effect.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == singleTitle || position == bigramTitle
				|| position == otherTitle) {
			return TYPE_TITLE;
		} else {
			characterInfo = getCharacterInfo(position);
			if(characterInfo==null){
				LogUtil.v("characterInfo is null and position="+position);
			}
			if ("undiscern".equals(characterInfo.getType())) {
				return TYPE_UNDISCERN;
			} else {
				return TYPE_CONTENT;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Does not call notifyDataSetChanged; the checkbox and add-button visibility change only when
	 * rows are bound again.
	 */
	public void setEdit(boolean edit) {
		isEditMode = edit;
	}

	/**
	 * Called on every bind to set vCheck's selected state.
	 */
	public abstract boolean isCharacterSelected(CharacterBaseInfo info);

	/**
	 * Receives the adapter position stored in rlResult's tag.
	 */
	public abstract void onClickItem(int position);

	/**
	 * Receives vCheck, whose tag holds the row's CharacterBaseInfo.
	 */
	public abstract void onClickCheckView(View view);

	/**
	 * Rows are looked up through getCharacterInfo instead; this and getItemId return placeholders.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// Because getViewTypeCount matches the three types, a recycled convertView always comes
		// from the same type, so the tag cast for each holder matches.
		int type = getItemViewType(position);
		ViewHolder viewHolder = null;
		UndiscernViewHolder undiscernViewHolder = null;
		TitleViewHolder titleViewHolder = null;
		if (type == TYPE_TITLE) {// 1:先判是不是TYPE_TITLE
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lv_title, null);
				titleViewHolder = new TitleViewHolder();
				titleViewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				convertView.setTag(titleViewHolder);
			} else {
				titleViewHolder = (TitleViewHolder) convertView.getTag();
			}
			// The count is passed to the format string as "" for one item and " N" otherwise, e.g.
			// 3 singles gives " 3".
			if (position == singleTitle) {
				if (singleList.size() == 1) {
					titleViewHolder.tvTitle.setText(String.format(context
							.getString(R.string.top_single), ""));
				} else {
					titleViewHolder.tvTitle.setText(String.format(context
							.getString(R.string.top_single), " "
							+ singleList.size()));
				}
			} else if (position == bigramTitle) {
				if (doubleList.size() == 1) {
					titleViewHolder.tvTitle.setText(String.format(context
							.getString(R.string.top_double), ""));
				} else {
					titleViewHolder.tvTitle.setText(String.format(context
							.getString(R.string.top_double), " "
							+ doubleList.size()));
				}
			} else if (position == otherTitle) {
				titleViewHolder.tvTitle.setText(R.string.other);
			}
		} else if (type == TYPE_CONTENT) {// 1:再判是不是TYPE_CONTENT
			// Listeners are attached only when a view is inflated, and the view is then reused for
			// other positions. The click handler therefore reads the position from rlResult's tag,
			// which is set again on every bind. In edit mode a row click is passed on to vCheck,
			// which reaches onClick and then onClickCheckView.
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_search, null);
				viewHolder = new ViewHolder();
				viewHolder.llChars = (LinearLayout) convertView
						.findViewById(R.id.llChars);
				viewHolder.tvDef = (TextView) convertView
						.findViewById(R.id.tvDef);
				viewHolder.btnAdd = (CheckBox) convertView
						.findViewById(R.id.btnAdd);
				viewHolder.vCheck = convertView.findViewById(R.id.vCheck);
				viewHolder.flCheck = convertView.findViewById(R.id.flCheck);
				viewHolder.rlResult = (RelativeLayout) convertView
						.findViewById(R.id.rlSearchResult);
				viewHolder.tvNum = (MyTextView) convertView
						.findViewById(R.id.tvNum);

				viewHolder.btnAdd.setOnClickListener(this);
				viewHolder.vCheck.setOnClickListener(this);
				final ViewHolder viewHolders = viewHolder;

				viewHolder.rlResult.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (isEditMode) {
							viewHolders.vCheck.performClick();
						} else {
							int position = (Integer) arg0.getTag();
							onClickItem(position);
						}
					}
				});
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.rlResult.setTag(position);
			characterInfo = getCharacterInfo(position);
			viewHolder.vCheck.setTag(characterInfo);
			viewHolder.vCheck.setSelected(isCharacterSelected(characterInfo));
			if (isEditMode) {
				viewHolder.btnAdd.setVisibility(View.INVISIBLE);
				viewHolder.flCheck.setVisibility(View.VISIBLE);
			} else {
				viewHolder.btnAdd.setVisibility(View.VISIBLE);
				viewHolder.flCheck.setVisibility(View.GONE);
			}
			// A stroke header appears only on the first row of a run with the same topStrSc.
			// Example top_sc 5 and topStrSc "7" shows "Extra Strokes：2". The header must be hidden
			// on the other rows because the view may be recycled.
			if (isNumshow) {
				if (position > 0
						&& characterInfo.getTopStrSc().equals(
								getCharacterInfo(position - 1).getTopStrSc())) {
					viewHolder.tvNum.setVisibility(View.GONE);
				} else {

					viewHolder.tvNum.setVisibility(View.VISIBLE);
					viewHolder.tvNum.setText("Extra Strokes："
							+ (Integer.valueOf(characterInfo
									.getTopStrSc()) - top_sc));

				}
			} else if (isTimeshow) {
				if (mPreviousWeeks < 0) {
					if (mLastWeek < 0) {
						if (mYesterday < 0) {
							if (mToday < 0) {
								if (sdf.format(
										new Date(characterInfo
												.getCreateTime())).equals(
										today)) {
									mToday = position;
								} else if (sdf.format(
										new Date(characterInfo
												.getCreateTime() + 86400000))
										.equals(today)) {
									mYesterday = position;
								} else if (characterInfo
										.getCreateTime() + (86400000 * 8) > (calendar
										.getTimeInMillis() - calendar
										.getTimeInMillis() % 86400000)) {
									mLastWeek = position;
								} else {
									mPreviousWeeks = position;
								}
							} else if (!sdf.format(
									new Date(characterInfo
											.getCreateTime())).equals(today)) {
								if (sdf.format(
										new Date(characterInfo
												.getCreateTime() + 86400000))
										.equals(today)) {
									mYesterday = position;
								} else if (characterInfo
										.getCreateTime() + (86400000 * 8) > (calendar
										.getTimeInMillis() - calendar
										.getTimeInMillis() % 86400000)) {
									mLastWeek = position;
								} else {
									mPreviousWeeks = position;
								}
							}
						} else if (!sdf.format(
								new Date(characterInfo
										.getCreateTime())).equals(today)
								&& !sdf.format(
										new Date(characterInfo
												.getCreateTime() + 86400000))
										.equals(today)) {
							if (characterInfo.getCreateTime()
									+ (86400000 * 8) > (calendar
									.getTimeInMillis() - calendar
									.getTimeInMillis() % 86400000)) {
								mLastWeek = position;
							} else {
								mPreviousWeeks = position;
							}
						}
					} else if (!sdf.format(
							new Date(characterInfo.getCreateTime()))
							.equals(today)
							&& !sdf.format(
									new Date(characterInfo
											.getCreateTime() + 86400000))
									.equals(today)
							&& characterInfo.getCreateTime()
									+ (86400000 * 8) <= (calendar
									.getTimeInMillis() - calendar
									.getTimeInMillis() % 86400000)) {
						mPreviousWeeks = position;
					}
				}

				// Hidden first because the view may be recycled; a label is shown only on the
				// exact row stored for a group.
				viewHolder.tvNum.setVisibility(View.GONE);
				if (mPreviousWeeks >= 0) {
					if (position >= mPreviousWeeks) {
						if (position == mPreviousWeeks) {
							viewHolder.tvNum.setVisibility(View.VISIBLE);
							viewHolder.tvNum.setText("Previous Weeks");
							viewHolder
									.tvNum.setlpftext("flashcard_txt_previousweeks");
						}
					}
				}
				if (mLastWeek >= 0) {
					if (position >= mLastWeek) {
						if (position == mLastWeek) {
							viewHolder.tvNum.setVisibility(View.VISIBLE);
							viewHolder.tvNum.setText("LastWeek");
							viewHolder.tvNum
									.setlpftext("flashcard_txt_lastweek");

						}
					}
				}
				if (mYesterday >= 0) {

					if (position >= mYesterday) {
						if (position == mYesterday) {
							viewHolder.tvNum.setVisibility(View.VISIBLE);
							viewHolder.tvNum.setText("Yesterday");
							viewHolder.tvNum
									.setlpftext("flashcard_txt_yesterday");
						}
					}
				}
				if (mToday >= 0) {
					if (position >= mToday) {
						if (position == mToday) {
							viewHolder.tvNum.setVisibility(View.VISIBLE);
							viewHolder.tvNum.setText("Today");
							viewHolder.tvNum.setlpftext("flashcard_txt_today");
						}
					}
				}

			}
			// The flag sets the gray or white background; in flat non-flashcard mode
			// getCharacterInfo alternates it between groups of rows.
			final boolean flag = characterInfo.getFlag();
			// For a two-character word whose sound file differs from pinyinNum, the alternative
			// reading is added in parentheses and the characters get two padding spaces. Example
			// "ni3 hao3 (ni2 hao3)" splits into four parts, so the two padding cells show "(ni2"
			// and "hao3)".
			if (!TextUtils.isEmpty(characterInfo.getSourdFiles())
					&& !(characterInfo instanceof UndiscernWord)
					&& characterInfo.getSc().length() == 2
					&& !characterInfo.getPinyinNum().equals(
							characterInfo.getSourdFiles())) {
				sc = characterInfo.getSc() + "  ";
				tc = characterInfo.getTc() + "  ";
				pinyinNum = characterInfo.getPinyinNum() + " ("
						+ characterInfo.getSourdFiles() + ")";
				pinyinTone = characterInfo.getPinyinTone() + " ("
						+ characterInfo.getSound_tone() + ")";
			} else {
				sc = characterInfo.getSc();
				tc = characterInfo.getTc();
				pinyinNum = characterInfo.getPinyinNum();
				pinyinTone = characterInfo.getPinyinTone();
			}

			if (flag) {
				viewHolder.rlResult.setBackgroundColor(context.getResources()
						.getColor(R.color.listview_gray));
			} else {
				viewHolder.rlResult.setBackgroundColor(context.getResources()
						.getColor(com.belvirel.core.api.R.color.white));
			}

			viewHolder.btnAdd.setTag(characterInfo);
			// The add box is checked if any of the user's group mappings contains this word; the
			// loop stops at the first match and stays unchecked otherwise.
			ArrayList<MyGroupMapping> myGroupMappings = DicApplication.searchDataManager
					.getMappingsInMyGroup();
			if (myGroupMappings != null) {
				for (MyGroupMapping myGroupMapping : myGroupMappings) {
					if (myGroupMapping.containsWordInfo(characterInfo)) {
						viewHolder.btnAdd.setChecked(true);
						break;
					} else {
						viewHolder.btnAdd.setChecked(false);
					}

				}
			} else {
				viewHolder.btnAdd.setChecked(false);
			}
			viewHolder.tvDef.setText(characterInfo.getDefinition());
			// Unit 0 is pixels (TypedValue.COMPLEX_UNIT_PX); the dimension from the fontSize
			// preference is scaled by 1.5.
			viewHolder.tvDef.setTextSize(0, context.getResources()
					.getDimension(getTextSizeId()) * 1.5f);
			PreferencesWrapper pw = PreferencesWrapper.getInstanse(context);
			pw.getPreferenceBooleanValue("fontSizeClick");

			// One CharacterUnitView is rebuilt for each character of sc on every bind, so recycled
			// rows never keep extra cells.
			viewHolder.llChars.removeAllViews();
			for (int i = 0; i < sc.length(); i++) {
				CharacterUnitView characterUnitView = new CharacterUnitView(
						context);
				viewHolder.llChars.addView(characterUnitView);
			}

			// Pinyin is split on spaces into one entry per cell; tone-mark text is shown if
			// tonePinyin is set, and the numbered form is always passed as the third argument.
			pinyinNumList = pinyinNum.split(" ");
			if (tonePinyin) {
				pinyinList = pinyinTone.split(" ");
			} else {
				pinyinList = pinyinNumList;
			}
			// This local array hides the field of the same name. For mdbg rows, the comma list of
			// advanced-character indexes (traditional or simplified, following showTc) is loaded
			// into the field, e.g. "0,2" marks cells 0 and 2. Integer.valueOf throws on an entry
			// that is not a number.
			String[] unTopList = null;
			this.unTopList.clear();
			if (showAdvance) {
				if ("tb_mdbg".equals(characterInfo.getType())) {// 是否是mdbg
					MdbgCharacters mdbgCharacters = (MdbgCharacters) characterInfo;

					if (!showTc) {
						if (mdbgCharacters.getUn_top_sc() != null) {
							unTopList = mdbgCharacters.getUn_top_sc()
									.split(",");
						}
					} else {

						if (mdbgCharacters.getUn_top_tc() != null) {

							unTopList = mdbgCharacters.getUn_top_tc()
									.split(",");
						}
					}
					if (unTopList != null && unTopList.length > 0) {
						for (int j = 0; j < unTopList.length; j++) {
							this.unTopList.put(j, Integer.valueOf(unTopList[j]));
						}
					}
				}
			}

			// Adds up cell widths; on the first cell that passes llCharMaxWidth, the previous cell
			// shows an ellipsis and that cell and all after it are hidden. Example budget 984 and
			// cells 200 wide: at i = 4 the total is 1000, so cell 3 shows "…" and cells 4 onward
			// are gone.
			llCharWidth = 0;
			for (int i = 0; i < sc.length(); i++) {
				CharacterUnitView characterUnitView = (CharacterUnitView) viewHolder.llChars
						.getChildAt(i);
				if (characterUnitView.getVisibility() != View.VISIBLE) {
					characterUnitView.setVisibility(View.VISIBLE);
				}

				characterUnitView.setToneColor(toneColor);
				if (this.unTopList.indexOfValue(i) >= 0) {
					characterUnitView.setAdvanced(true);
				} else {
					characterUnitView.setAdvanced(false);
				}
				// When there are fewer pinyin parts than characters, the last cell shows only its
				// character.
				if (i == sc.length() - 1 && pinyinList.length < sc.length()) {
					if (!showTc) {
						characterUnitView.setText(
								sc.substring(i, i + 1), "", "");
					} else {
						characterUnitView.setText(
								tc.substring(i, i + 1), "", "");
					}
				} else {
					if (pinyinList.length > i && pinyinNumList.length > i) {

						if (!showTc) {
							characterUnitView.setText(
									sc.substring(i, i + 1),
									pinyinList[i], pinyinNumList[i]);
						} else {
							characterUnitView.setText(
									tc.substring(i, i + 1),
									pinyinList[i], pinyinNumList[i]);
						}
					} else {
						if (!showTc) {
							characterUnitView.setText(
									sc.substring(i, i + 1), "", "");
						} else {
							characterUnitView.setText(
									tc.substring(i, i + 1), "", "");
						}
					}
				}

				llCharWidth += characterUnitView.getMaxWidth();
				if (llCharWidth > llCharMaxWidth) {
					if (i > 0) {
						// 宽度超出时前一个字显示为省略号，其余隐藏
						CharacterUnitView lastCharacterUnitView = (CharacterUnitView) viewHolder.llChars
								.getChildAt(i - 1);
						lastCharacterUnitView.setAdvanced(true);
						lastCharacterUnitView.setText("…", "…", "…");
						lastCharacterUnitView.setAdvanced(false);
					}
					for (int z = i; z < sc.length(); z++) {
						viewHolder.llChars.getChildAt(z).setVisibility(
								View.GONE);
					}
					break;// 跳出for循环
				}
			}
		} else if (type == TYPE_UNDISCERN) {// 1:再判是不是TYPE_UNDISCERN
			// Unrecognized input shows only its trimmed text.
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lv_undiscern, null);
				undiscernViewHolder = new UndiscernViewHolder();
				undiscernViewHolder.tvUndiscern = (TextView) convertView
						.findViewById(R.id.tvSrc);
				convertView.setTag(undiscernViewHolder);
			} else {
				undiscernViewHolder = (UndiscernViewHolder) convertView
						.getTag();
			}
			characterInfo = getCharacterInfo(position);
			undiscernViewHolder.tvUndiscern.setText(characterInfo.getSc()
					.trim());
		}
		return convertView;
	}

	/**
	 * Stored in the content row's tag so a recycled view skips the findViewById lookups.
	 */
	public static class ViewHolder {
		LinearLayout llChars;
		View flCheck;
		TextView tvDef;
		CheckBox btnAdd;
		View vCheck;
		RelativeLayout rlResult;
		MyTextView tvNum;
	}

	public static class UndiscernViewHolder {
		TextView tvUndiscern;
	}

	public static class TitleViewHolder {
		public TextView tvTitle;
	}

	/**
	 * The add button's handler casts the context to BaseActivity, so the adapter must be created
	 * with such an activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAdd:

			((BaseActivity) context).clickAdd((CheckBox) v);
			break;
		case R.id.vCheck:
			onClickCheckView(v);
			break;
		default:
			break;
		}
	}

	public boolean isLongSearch() {
		return isLongSearch;
	}

	/**
	 * In flat non-flashcard mode, each row copies the previous row's background flag when sc or tc
	 * matches it and flips it otherwise. Example sc A, A, B gives false, false, true. This depends
	 * on the previous row having been fetched first.
	 */
	public CharacterBaseInfo getCharacterInfo(int position) {
		if (isLongSearch) {
			int index = position - 1;
			index = index < 0 ? 0 : index;
			if (!isFlashcard) {
				if (position == 0) {
					otherList.get(position).setFlag(false);// 第一项背景色为白色
				} else if (otherList.get(position).getSc()
						.equals(otherList.get(index).getSc())
						|| otherList.get(position).getTc()
								.equals(otherList.get(index).getTc())) {
					boolean flag = otherList.get(index).getFlag();
					otherList.get(position).setFlag(flag);
				} else {
					boolean flag = otherList.get(index).getFlag();
					otherList.get(position).setFlag(!flag);
				}
			}

			return otherList.get(position);
		} else {
			// Sections are tested from the last laid out to the first, so the first title below
			// the position decides the list. Example with type not 2, 3 singles and 2 doubles:
			// position 5 > bigramTitle 4 gives doubleList index 0. A title position itself matches
			// no section and returns null; the index is clamped at 0 and limited at the top.
			CharacterBaseInfo result = null;
			if (DicApplication.searchDataManager.getSearchType() == 2) {
				if (otherTitle != -1 && position > otherTitle) {
					int index = position - otherTitle - 1;
					index = index < 0 ? 0 : index;
					if (index > otherList.size()) {
						index = otherList.size() - 1;
					}
					result = otherList.get(index);
				} else if (singleTitle != -1 && position > singleTitle) {
					int index = position - singleTitle - 1;
					index = index < 0 ? 0 : index;
					if (index > singleList.size()) {
						index = singleList.size() - 1;
					}
					result = singleList.get(index);
				} else if (bigramTitle != -1 && position > bigramTitle) {
					int index = position - bigramTitle - 1;
					index = index < 0 ? 0 : index;
					if (index > doubleList.size()) {
						index = doubleList.size() - 1;
					}
					result = doubleList.get(index);
				}
			} else {
				if (otherTitle != -1 && position > otherTitle) {
					int index = position - otherTitle - 1;
					index = index < 0 ? 0 : index;
					if (index > otherList.size() - 1) {
						index = otherList.size() - 1;
					}
					result = otherList.get(index);
				} else if (bigramTitle != -1 && position > bigramTitle) {
					int index = position - bigramTitle - 1;
					index = index < 0 ? 0 : index;
					if (index > doubleList.size()) {
						index = doubleList.size() - 1;
					}
					result = doubleList.get(index);
				} else if (singleTitle != -1 && position > singleTitle) {
					int index = position - singleTitle - 1;
					index = index < 0 ? 0 : index;
					if (index > singleList.size()) {
						index = singleList.size() - 1;
					}
					result = singleList.get(index);
				}
			}
			return result;
		}
	}

	/**
	 * These return -1 for an empty section or in flat mode.
	 */
	public int getSingleTitle() {
		return singleTitle;
	}

	public int getBigramTitle() {
		return bigramTitle;
	}

	public int getOtherTitle() {
		return otherTitle;
	}

	/**
	 * fontSize 1 chooses the small size, 2 the normal size, and any other value the large one.
	 */
	private int getTextSizeId() {
		int num = PreferencesWrapper.getInstanse(context).getPreferenceIntValue(
				"fontSize");
		if (num == 1) {

			return R.dimen.tv_searchResult_defitions_size;
		} else if (num == 2) {

			return R.dimen.tv_searchResult_defitionn_size;
		} else {

			return R.dimen.tv_searchResult_defitionl_size;
		}
	}

	private int getUndiscenTextSizeId() {
		int num = PreferencesWrapper.getInstanse(context).getPreferenceIntValue(
				"fontSize");
		if (num == 1) {

			return R.dimen.tv_chars_size;
		} else if (num == 2) {

			return R.dimen.tv_charsn_size;
		} else {

			return R.dimen.tv_charsl_size;
		}
	}

	/**
	 * The same map that updateFlashData clears and refills and that getMapByInt replaces.
	 */
	public HashMap<String, Integer> getMap() {
		return map;
	}

	/**
	 * Must be set before updateFlashData or getMapByInt to build the index map; it also stops
	 * getCharacterInfo from changing the row flags.
	 */
	public void setIsFlashcard(boolean isFlashcard) {
		this.isFlashcard = isFlashcard;
	}
}
