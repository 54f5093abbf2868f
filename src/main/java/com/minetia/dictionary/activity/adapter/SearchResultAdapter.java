/*
 * Feeds a ListView with dictionary search results, either as up to three sections (singleList,
 * doubleList and otherList) each led by a title row, or as one flat list of otherList for
 * long-sentence and flashcard use. updateDataImp copies the lists from the shared
 * DicApplication.searchDataManager, and initTitlePosition turns their sizes into title positions.
 * getCount, getItemViewType, getCharacterInfo and getView all map a row position through those
 * positions, so lists and titles must be reset together before notifyDataSetChanged. getView
 * builds one CharacterUnitView per character with its pinyin, trims the row to screen width, and
 * can put a label over the first row of a top string or of a time bucket. Tapping a row's checkbox
 * passes the word to the quick list through the data manager and shows the outcome.
 */
package com.minetia.dictionary.activity.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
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
import com.minetia.dictionary.UI.dialog.SelectQuickListDialog;
import com.minetia.dictionary.activity.activity.BaseActivity;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.db.IDataManage;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.DoubleCharacters;
import com.minetia.dictionary.model.table.MdbgCharacters;
import com.minetia.dictionary.model.table.MyGroup;
import com.minetia.dictionary.model.table.MyGroupMapping;
import com.minetia.dictionary.model.table.SingleCharacters;
import com.minetia.dictionary.model.table.UndiscernWord;
import com.minetia.dictionary.util.DMPUtil;
import com.minetia.dictionary.util.LogUtil;
import com.minetia.dictionary.view.CharacterUnitView;
import com.minetia.wcc.dictionary.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SearchResultAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * View type ids returned by getItemViewType; they must stay in 0..2 because getViewTypeCount
	 * reports 3.
	 */
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_CONTENT = 1;
	private static final int TYPE_UNDISCERN = 2;
	/**
	 * When true, each content row bound by getView can get a Today, Yesterday, LastWeek or
	 * Previous Weeks label over the first row of its bucket; isNumshow takes precedence over it.
	 */
	public boolean isTimeshow = false;
	Context context;
	private ArrayList<CharacterBaseInfo> otherList;
	private ArrayList<SingleCharacters> singleList;
	private ArrayList<DoubleCharacters> doubleList;
	/**
	 * Per-row scratch values set in getView for the item being bound; sc and tc may carry two
	 * padding spaces and the pinyin strings a bracketed extra reading.
	 */
	private String pinyinNum, pinyinTone;
	private String tc,sc;
	/**
	 * llCharMaxWidth is the pixel budget for a row's character cells, fixed in the constructor;
	 * llCharWidth sums the cell widths during one bind.
	 */
	private int llCharWidth, llCharMaxWidth;
	private String[] pinyinNumList, pinyinList;
	// section list
	String[] orderNum = { "a", "b", "c", "d", "e", "f", "g", "h", "i",
			"j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v",
			"w", "x", "y", "z" };

	/**
	 * Set by getMapByInt; when true, each content row shows its top string as a label unless the
	 * row above has the same one.
	 */
	boolean isNumshow = false;
	
	// time grouping of results

	int mToday = -1;
	/**
	 * Together with mToday above, these hold the position of the first row in each time bucket, -1
	 * until getView meets such a row; updateFlashData resets them.
	 */
	int mYesterday= -1;
	int mLastWeek = -1;
	int mPreviousWeeks = -1;
	
	/**
	 * The today string is taken once, when the adapter is built, so the time labels compare
	 * against that day and that moment, not the time of each bind.
	 */
	Calendar calendar = Calendar.getInstance();
 	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
 	String today = sdf.format(calendar.getTime());
	
	/**
	 * -1 means the section is absent; otherwise this is the row index of its title, set by
	 * initTitlePosition and always -1 in long-search mode.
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
	 * Index of the first row for each key: filled by updateFlashData, or replaced by the
	 * LinkedHashMap from getMapByInt, and read back through getMap.
	 */
	private HashMap<String, Integer> map = new HashMap<String, Integer>();
	/**
	 * Last item fetched by getItemViewType or getView; the undiscern branch of getView reads it
	 * before fetching again.
	 */
	private CharacterBaseInfo characterInfo;
	/**
	 * Keys 0..n-1 map to the indices of characters to mark as advanced; cleared at the start of
	 * each content bind.
	 */
	private SparseIntArray unTopList = new SparseIntArray();

	public SearchResultAdapter(Context context) {
		this.context = context;
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		Log.v("Dictionary", "screenWidth:" + screenWidth);
		// Example: a 1080 px screen with paddingLeft 16 px and paddingRight 8 px leaves 1080 - 16
		// - 40 = 1024 px for character cells.
		llCharMaxWidth = (int) (screenWidth - context.getResources()
				.getDimension(R.dimen.paddingLeft) - 5 * context
				.getResources().getDimension(R.dimen.paddingRight));
		Log.v("Dictionary", "llCharMaxWidth:" + llCharMaxWidth);
	}

	//计算标题条目的位置
	private void initTitlePosition() {
		// Long-search rows have no titles. Otherwise each non-empty section takes one title row
		// plus its items, in the order set by the search type, with otherList last. Example: type
		// 2 with 3 doubles, 2 singles and 4 others gives bigramTitle 0, singleTitle 4, otherTitle
		// 7, and the other items at rows 8 to 11.
		if (isLongSearch) {
			singleTitle = -1;
			bigramTitle = -1;
			otherTitle = -1;
			return;
		}
		int length = 0;
		// Search type 2 puts doubleList first; any other type puts singleList first.
		if (DicApplication.searchDataManager.getSearchType() == 2) {
			// 先查双语表
			if (doubleList != null && doubleList.size() > 0) {
				// 标题bar占一行
				bigramTitle = 0;
				length = doubleList.size() + 1;
				Log.v("SearchResultAdapter:英语词的总数=====", length + "");
			} else {
				bigramTitle = -1;
			}
			if (singleList != null && singleList.size() > 0) {
				singleTitle = length;
				length = length + singleList.size() + 1;
			} else {
				singleTitle = -1;
			}
		} else {
			// 先查单语表
			if (singleList != null && singleList.size() > 0) {
				singleTitle = 0;
				length = singleList.size() + 1;
			} else {
				singleTitle = -1;
			}
			if (doubleList != null && doubleList.size() > 0) {
				bigramTitle = length;
				length = length + doubleList.size() + 1;
				Log.v("SearchResultAdapter:汉字词的总数=====", length + "");
			} else {
				bigramTitle = -1;
			}
		}
		// No size is added after otherList because no section follows it.
		if (otherList != null && otherList.size() > 0) {
			otherTitle = length;
			length = length + otherList.size();
		} else {
			otherTitle = -1;
		}
	}

	@Override
	public int getCount() {
		// Must agree with initTitlePosition: each non-empty list adds its size plus one title row,
		// so the 3, 2 and 4 example gives 12 rows. In long-search mode only otherList counts, with
		// no titles.
		if (isLongSearch) {
			if (otherList == null) {
				return 0;
			} else {
				return otherList.size();
			}
		}
		int length = 0;
			if (singleList != null && singleList.size() > 0) {
				length = length + singleList.size() + 1;
			}// 标题bar占一行
			if (doubleList != null && doubleList.size() > 0) {
				length = length + doubleList.size() + 1;
			}// 标题bar占一行
			if (otherList != null && otherList.size() > 0) {
				length = length + otherList.size() + 1;
			}// 标题bar占一行
			return length;
	}

	/**
	 * Loads a flat list with no headers (isLongSearch) and clears the time markers. In flashcard
	 * mode it fills map with the first index of each leading pinyin letter, and "a" is always 0.
	 * Example: "ai1", "ba1", "bo2", "ce4" give a 0, b 1, c 3. Every entry needs a non-empty
	 * pinyinNum. Keys from an earlier call are cleared first.
	 */
	public void updateFlashData(ArrayList<CharacterBaseInfo> otherList) {

        // Display preferences are read again on each load, so a change in settings shows on the
        // next bind.
        PreferencesWrapper pref = PreferencesWrapper.getInstanse(context.getApplicationContext());
        showTc = pref.getPreferenceBooleanValue("characters_set");
        tonePinyin=pref.getPreferenceBooleanValue("tone_display");
        toneColor=pref.getPreferenceBooleanValue("tone_color");
        showAdvance = pref.getPreferenceBooleanValue("advanced_character");
		this.otherList = otherList;
		// section list
		if (this.otherList != null && isFlashcard) {
			map.clear();
			int listSize = this.otherList.size();
			for (int i = 0; i < orderNum.length; i++) {
				if (listSize == 1) {
					map.put(orderNum[0], 0);
				} else {
					map.put(orderNum[0], 0);
					for (int j = 0; j < listSize - 1; j++) {
						if (!this.otherList.get(j).getPinyinNum()
								.substring(0, 1)
								.equals(this.otherList.get(j + 1).getPinyinNum().substring(0, 1)))
							map.put(this.otherList.get(j + 1).getPinyinNum().substring(0, 1), j + 1);
					}
				}
			}
		}
		// With isLongSearch set, getCount gives otherList's size and getCharacterInfo indexes
		// otherList directly; initTitlePosition then clears all three titles.
		isLongSearch = true;

		// Cleared so the time labels are worked out again from the new rows as they are bound.
		mToday = -1;
		mYesterday = -1;
		mLastWeek = -1;
		mPreviousWeeks = -1;
		
		initTitlePosition();
		notifyDataSetChanged();
	}

	/**
	 * Loads otherList as a flat list like updateFlashData and, in flashcard mode, maps each
	 * distinct top string to the index of its first row, in first-seen order. Example: top strings
	 * X, X, Y give X 0 and Y 2. The new map replaces the stored one and isNumshow is turned on. It
	 * does not call notifyDataSetChanged, so the caller has to refresh the list.
	 */
	public LinkedHashMap<String, 	Integer> getMapByInt(ArrayList<CharacterBaseInfo> otherList) {

        PreferencesWrapper pref = PreferencesWrapper.getInstanse(context.getApplicationContext());
        showTc = pref.getPreferenceBooleanValue("characters_set");
        tonePinyin=pref.getPreferenceBooleanValue("tone_display");
        toneColor=pref.getPreferenceBooleanValue("tone_color");
        showAdvance = pref.getPreferenceBooleanValue("advanced_character");
		this.otherList = otherList;
		// section list
		LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
		this.map = map;
		if (this.otherList != null && isFlashcard) {
			int listSize = this.otherList.size();
			for (int i = 0; i < otherList.size(); i++) {
				if (!map.containsKey(otherList.get(i).getTopStrSc()))
					map.put(otherList.get(i).getTopStrSc(), i);
			}
		}

		isNumshow = true;
		isLongSearch = true;
		initTitlePosition();
		return map;
	}

	/**
	 * Takes a copy of each result list from the shared search manager, so the adapter's row count
	 * stays fixed until the next call even if the manager's lists change; ArrayList.clone is
	 * shallow, so the items are shared. A null list stays null and its section is left out. Titles
	 * are recomputed before notifyDataSetChanged so the list reads positions that match the new
	 * lists.
	 */
	public void updateDataImp() {
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			Log.v("Dictionary","不是主线程:");
		}
		else
		{
			Log.v("Dictionary","是主线程:");
		}
		Log.v("Dictionary", "收到广播:com.minetia.dictionary.intent.search.resultresult adapter updateData");
        PreferencesWrapper pref = PreferencesWrapper.getInstanse(context.getApplicationContext());
        showTc = pref.getPreferenceBooleanValue("characters_set");
        tonePinyin=pref.getPreferenceBooleanValue("tone_display");
        toneColor=pref.getPreferenceBooleanValue("tone_color");
        showAdvance = pref.getPreferenceBooleanValue("advanced_character");
		if (DicApplication.searchDataManager.getArrSingle() != null) {
			singleList = (ArrayList<SingleCharacters>) (DicApplication.searchDataManager.getArrSingle()
					.clone());
		} else {
			singleList = null;
		}
		if (DicApplication.searchDataManager.getArrDouble() != null) {
			doubleList = (ArrayList<DoubleCharacters>) (DicApplication.searchDataManager.getArrDouble()
					.clone());
		} else {
			doubleList = null;
		}
		if (DicApplication.searchDataManager.getOtherResult() != null) {
			otherList = (ArrayList<CharacterBaseInfo>) (DicApplication.searchDataManager.getOtherResult()
					.clone());
		} else {
			otherList = null;
		}
		isLongSearch = DicApplication.searchDataManager.isSearchLongSentence();
		initTitlePosition();

		notifyDataSetChanged();
	}

	/**
	 * Public entry point that only delegates to updateDataImp.
	 */
	public void updateData() {
		updateDataImp();
	}
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	@Override
	public int getItemViewType(int position) {
		// Title rows are matched first because getCharacterInfo expects a position inside a
		// section. Other rows are fetched, stored in characterInfo and sorted by the item's type
		// string, with undiscern items getting their own layout.
		if (position == singleTitle || position == bigramTitle
				|| position == otherTitle) {
			return TYPE_TITLE;
		}
		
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

	@Override
	public Object getItem(int position) {
		// Rows are read through getCharacterInfo; this always returns null and getItemId always 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// With three view types, the list hands back a recycled view of the same type as this
		// position, so the tag holds the matching holder class.
		int type = getItemViewType(position);
		if (type == TYPE_TITLE) {
			TitleViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.lv_title, null);
				holder = new TitleViewHolder();
				holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
				view.setTag(holder);
			} else {
				holder = (TitleViewHolder) view.getTag();
			}
			
			// A count goes into the title only when the section has more than one item; with one
			// item an empty string fills the format slot.
			if (position == singleTitle) {
				if(singleList.size()==1){
					holder.tvTitle.setText(String.format(context.getString(R.string.top_single),""));
				}else{
					holder.tvTitle.setText(String.format(context.getString(R.string.top_single)," "+singleList.size()));
				}
			} else if (position == bigramTitle) {
				if(doubleList.size()==1){
					holder.tvTitle.setText(String.format(context.getString(R.string.top_double),""));
				}else{
					holder.tvTitle.setText(String.format(context.getString(R.string.top_double)," "+doubleList.size()));
				}
			} else if (position == otherTitle) {
				// The otherList title is a fixed string without a count.
				holder.tvTitle.setText(R.string.other);
			}
		} else if (type == TYPE_CONTENT) {
			ViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_search, null);
				holder = new ViewHolder();
				holder.llChars = (LinearLayout) view.findViewById(R.id.llChars);
				holder.tvDef = (TextView) view.findViewById(R.id.tvDef);
				holder.btnAdd = (CheckBox) view.findViewById(R.id.btnAdd);
				holder.rlResult = (RelativeLayout) view.findViewById(R.id.rlSearchResult);
				holder.tvNum = (TextView)view.findViewById(R.id.tvNum);
				// The listener is set once per inflated view; the tag set later in getView tells
				// onClick which word the checkbox belongs to.
				holder.btnAdd.setOnClickListener(this);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			characterInfo = getCharacterInfo(position);
			// A label is shown over the first row of each run of equal top strings. Example: top
			// strings X, X, Y show X over row 0, nothing over row 1, and Y over row 2.
			if (isNumshow) {
				if (position > 0
						&& characterInfo.getTopStrSc().equals(
								getCharacterInfo(position - 1).getTopStrSc())){
					holder.tvNum.setVisibility(View.GONE);
				} else {
					holder.tvNum.setVisibility(View.VISIBLE);
					holder.tvNum.setText(characterInfo.getTopStrSc());
				}
			} else if(isTimeshow) {
				
				// 记录各时间段第一条记录的位置
				if(mPreviousWeeks < 0 ) 
				{
					// Each marker is set only while the markers of older buckets are still unset,
					// and a row is only tested for a bucket once it falls outside the newer ones,
					// so the first bound row of each bucket becomes its marker.
					if(mLastWeek < 0) {
						if (mYesterday < 0) 
						{
							if (mToday < 0) 
							{						
					            // Today means the row's local date equals the stored today string;
					            // yesterday means adding one day, 86,400,000 ms, to the time gives
					            // today's date.
					            if(sdf.format(new Date(characterInfo.getCreateTime())).equals(today))
					                 //对比年月日 是否为当天 
								     { mToday = position;} 
					            else if( sdf.format(new Date(characterInfo.getCreateTime() + 24 * 60 * 60 * 1000)).equals(today))
					                 //对比年月日 是否为昨天 
								     { mYesterday = position;}   
					            else if(characterInfo.getCreateTime()+ 24 * 60 * 60 * 8* 1000  > (calendar.getTimeInMillis() - calendar.getTimeInMillis()%(24 *60 *60 *1000)))
					            	 //比较过去七天
								     { mLastWeek = position;}
					             else 
								     { mPreviousWeeks = position;}
							}
							else 
							{
								 // Once Today is set, another row from today changes nothing; only
								 // an older row can set the next marker.
								 if(!sdf.format(new Date(characterInfo.getCreateTime())).equals(today))///换为其它时间标注记录
								 {
									 if( sdf.format(new Date(characterInfo.getCreateTime() + 24 * 60 * 60 * 1000)).equals(today))
						                 //对比年月日 是否为昨天 
									     { mYesterday = position;}   
							            else if(characterInfo.getCreateTime()+ 24 * 60 * 60 * 8* 1000  > (calendar.getTimeInMillis() - calendar.getTimeInMillis()%(24 *60 *60 *1000)))
							            	 //比较过去七天
										     { mLastWeek = position;}
							             else 
										     { mPreviousWeeks = position;}
								 }
							}
						}
						else
						{
							if(!sdf.format(new Date(characterInfo.getCreateTime())).equals(today))///换为其它时间标注记录
							 {
								if( !sdf.format(new Date(characterInfo.getCreateTime() + 24 * 60 * 60 * 1000)).equals(today))
								{
									// Adds eight days, 691,200,000 ms, to the time and compares it
									// with the calendar time rounded down to a whole number of
									// days, which is midnight UTC. Example: a row made six days
									// before that midnight passes as LastWeek; one made nine days
									// before falls to Previous Weeks.
									if(characterInfo.getCreateTime()+ 24 * 60 * 60 * 8* 1000  > (calendar.getTimeInMillis() - calendar.getTimeInMillis()%(24 *60 *60 *1000)))
						            	 //比较过去七天
									     { mLastWeek = position;}
							            else 
									     { mPreviousWeeks = position;}		
								}
							 }											
						}
					}
					else 
					{						
						if(!sdf.format(new Date(characterInfo.getCreateTime())).equals(today))///换为其它时间标注记录
						 {
							if( !sdf.format(new Date(characterInfo.getCreateTime() + 24 * 60 * 60 * 1000)).equals(today))
							{
								// With LastWeek set, only a row older than the eight-day window
								// can still set Previous Weeks.
								if(characterInfo.getCreateTime()+ 24 * 60 * 60 * 8* 1000  > (calendar.getTimeInMillis() - calendar.getTimeInMillis()%(24 *60 *60 *1000)))
					            	 //比较过去七天
								     {  }
						         else 
						         {
									 mPreviousWeeks = position;	
																		
						         }
								
							}
						 }							
					}
				}
			// The label is hidden first so a recycled view does not keep an earlier row's label;
			// it is shown again only on a row that is exactly one of the markers.
			holder.tvNum.setVisibility(View.GONE);
			if(mPreviousWeeks >= 0)
			{	
				if( position >=  mPreviousWeeks)
			    {
					if( position ==  mPreviousWeeks)
					{
					  holder.tvNum.setVisibility(View.VISIBLE);	
					  holder.tvNum.setText("Previous Weeks");					
					}
				}
			 }	
			if(mLastWeek >= 0)
			{	
				if( position >=  mLastWeek)
			    {
					if( position ==  mLastWeek)
					{
					  holder.tvNum.setVisibility(View.VISIBLE);	
					  holder.tvNum.setText("LastWeek");					
					}
				}
			 }	
			if(mYesterday >= 0)
			{

				if( position >=  mYesterday)
			    {
					if( position ==  mYesterday)
					{
					  holder.tvNum.setVisibility(View.VISIBLE);
					  holder.tvNum.setText("Yesterday");					
					}
				}

			}	
			if(mToday >= 0)
			{
				
				if( position >=  mToday)
			    {
					if( position ==  mToday)
					{
					  holder.tvNum.setVisibility(View.VISIBLE);
					  holder.tvNum.setText("Today");					
					}
				}

			 }	
	
			}
			// The background follows the flag, which getCharacterInfo sets in long-search mode to
			// band the rows of one sentence.
			boolean isShowBg = characterInfo.getFlag();
			// A two-character word whose getSourdFiles value is non-empty and differs from its
			// numbered pinyin also shows that reading in brackets: two spaces add two more cells,
			// and the bracketed tokens fill them after the split on spaces. Example: sc AB,
			// pinyinNum a1 b2 and getSourdFiles a1 b5 give cells A, B, space, space with pinyin
			// a1, b2, (a1, b5).
			if(TextUtils.isEmpty(characterInfo.getSourdFiles()) || characterInfo instanceof UndiscernWord || characterInfo.getSc().length() != 2 
					|| characterInfo.getPinyinNum().equals(characterInfo.getSourdFiles())){
				sc = characterInfo.getSc();
				tc = characterInfo.getTc();
				pinyinNum = characterInfo.getPinyinNum();
				pinyinTone = characterInfo.getPinyinTone();
			}else{
				sc = characterInfo.getSc() + "  ";
				tc = characterInfo.getTc() + "  ";
				pinyinNum = characterInfo.getPinyinNum() + " (" + characterInfo.getSourdFiles() +")";
				pinyinTone = characterInfo.getPinyinTone() + " (" + characterInfo.getSound_tone() + ")";
			}
			if(isShowBg){
				holder.rlResult.setBackgroundColor(context.getResources().getColor(R.color.listview_gray));
			}else{
				holder.rlResult.setBackgroundColor(context.getResources().getColor(com.belvirel.core.api.R.color.white));
			}
			
			// The item rides on the checkbox tag so onClick can act on it.
			holder.btnAdd.setTag(characterInfo);
			// The box is checked when any group mapping held by the shared search manager contains
			// this word, and cleared when there are no mappings.
			ArrayList<MyGroupMapping> mappingsInMyGroup = DicApplication.searchDataManager.getMappingsInMyGroup();
			if(mappingsInMyGroup!=null){
				holder.btnAdd.setChecked(false);
				for (MyGroupMapping mgMapping : mappingsInMyGroup) {
					if(mgMapping.containsWordInfo(characterInfo)){
						holder.btnAdd.setChecked(true);
						break;
					}
					holder.btnAdd.setChecked(false);
				}
			}else{
				holder.btnAdd.setChecked(false);
			}
			holder.tvDef.setText(characterInfo.getDefinition());
			PreferencesWrapper.getInstanse(context).getPreferenceBooleanValue("fontSizeClick");
			
			// Cells are rebuilt on every bind, one per character of sc, padding spaces included.
			holder.llChars.removeAllViews();
			for (int i = 0; i < sc.length(); i++) {
				CharacterUnitView cuView = new CharacterUnitView(context);
				if (i == 0) {
					//为了字体设置时，首次段滑上的结果不缩放。
					holder.tvDef.getPaint().setTextSize(cuView.getPinYinSize());
				}
				holder.llChars.addView(cuView);
			}
			// The numbered tokens are always passed as the third value; tonePinyin only picks
			// which tokens are shown.
			pinyinNumList = pinyinNum.split(" ");
			if (tonePinyin) {
				pinyinList = pinyinTone.split(" ");
			} else {
				pinyinList = pinyinNumList;
			}
			// Cleared per bind so the advanced marks of an earlier row do not carry over.
			unTopList.clear();
			if (showAdvance) {
				// Only tb_mdbg items carry these lists: comma-separated character indices, taken
				// from the sc or tc variant to match the text shown. Example: 0,2 marks the first
				// and third character. Each entry has to parse as an integer, or Integer.valueOf
				// throws.
				if ("tb_mdbg".equals(characterInfo.getType())) {
					MdbgCharacters mc = (MdbgCharacters) characterInfo;
					String[] textList=null;
					if (!showTc) {
						if(mc.getUn_top_sc()!=null){
							textList = mc.getUn_top_sc().split(",");
						}
					} else {
						if(mc.getUn_top_tc()!=null){
							textList = mc.getUn_top_tc().split(",");
						}
					}
					if (textList != null && textList.length > 0) {
						for (int i = 0; i < textList.length; i++) {
							unTopList.put(i, Integer.valueOf(textList[i]));
						}
					}
				}
			}
			llCharWidth = 0;
			// Only indices present in both sc and tc get text; any further cells of a longer sc
			// are left as created.
			int charCount = Math.min(sc.length(), tc.length());
			for (int i = 0; i < charCount; i++) {
				CharacterUnitView cuView = (CharacterUnitView) holder.llChars
						.getChildAt(i);
				if(cuView.getVisibility()!=View.VISIBLE){
					cuView.setVisibility(View.VISIBLE);
				}
				cuView.setToneColor(toneColor);
				if (unTopList.indexOfValue(i) >= 0) {
					// 是生僻字
					cuView.setAdvanced(true);
				} else {
					cuView.setAdvanced(false);
				}
				if (i == sc.length() - 1 && pinyinList.length < sc.length()) {// 当是最后一个字，并且后面没有拼音时，不显示声调
					if (!showTc) {
						cuView.setText(sc.substring(i, i+1), "", "");
					} else {
						cuView.setText(tc.substring(i, i+1), "", "");
					}

				} else if (pinyinList.length > i
						&& pinyinNumList.length > i) {
					if (!showTc) {
						cuView.setText(sc.substring(i, i+1), pinyinList[i],
								pinyinNumList[i]);
					} else {
						cuView.setText(tc.substring(i, i+1), pinyinList[i],
								pinyinNumList[i]);
					}
				} else {
					if (!showTc) {
						cuView.setText(sc.substring(i, i+1), "","");
					} else {
						cuView.setText(tc.substring(i, i+1), "", "");
					}
				}
				// Example: with a 1000 px budget and 300 px cells, the fourth cell brings the sum
				// to 1200, so the third cell becomes an ellipsis and the cells from the fourth on
				// are hidden, leaving two characters and the ellipsis.
				llCharWidth += cuView.getMaxWidth();
				
				if (llCharWidth > llCharMaxWidth) {
					// 超出屏幕宽度时，前一个字显示为省略号，其后的字隐藏
					if(i>0){
						CharacterUnitView preCuView = (CharacterUnitView) holder.llChars.getChildAt(i-1);
						preCuView.setAdvanced(true);
						preCuView.setText("…", "…", "…");
						preCuView.setAdvanced(false);
					}
					for (int j = i; j < sc.length(); j++) {
						CharacterUnitView notShowView=(CharacterUnitView) holder.llChars
								.getChildAt(j);
						notShowView.setVisibility(View.GONE);
					}
					break;
				}
			}
		}else if(type == TYPE_UNDISCERN){
			UndiscernViewHolder holder = null;
			if(view==null){
				view = LayoutInflater.from(context).inflate(
						R.layout.lv_undiscern, null);
				holder = new UndiscernViewHolder();
				holder.tvUndiscern = (TextView) view
						.findViewById(R.id.tvSrc);
				
				view.setTag(holder);
			}else{
				holder = (UndiscernViewHolder) view.getTag() ;
			}
			// Text size follows the fontSize preference through getUndiscenTextSizeId.
			holder.tvUndiscern.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(getUndiscenTextSizeId()));
			// this.characterInfo still holds the item stored by getItemViewType at the top of
			// getView for this same position, so the flag read here belongs to this row before it
			// is fetched again below.
			if(this.characterInfo.getFlag()){
				view.setBackgroundColor(context.getResources().getColor(R.color.listview_gray));
			}else{
				view.setBackgroundColor(context.getResources().getColor(com.belvirel.core.api.R.color.white));
			}
			this.characterInfo = getCharacterInfo(position);
			holder.tvUndiscern.setText(characterInfo.getSc().trim());
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only checkboxes tagged by getView carry a CharacterBaseInfo; other views are ignored.
		// The context must be a BaseActivity, since the paths below cast it.
		if (v.getTag() != null && v.getTag() instanceof CharacterBaseInfo) {
			final CharacterBaseInfo characterInfo = (CharacterBaseInfo) v.getTag();
			final IDataManage dataManager = DataManageFactory.getDataManageInstance(0);
			ArrayList<MyGroup> allMyGroup = dataManager.getAllMyGroup();
			// With more than one group, the user picks one in SelectQuickListDialog; the handler
			// syncs the box from isInQuickList once the dialog calls back, and nothing else runs
			// here.
			if(allMyGroup!=null&&allMyGroup.size()>1){
				Bundle bundle = new Bundle();
				bundle.putSerializable("word", characterInfo);
				//当从自定义列表里返回时，设置checkbox状态
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if(dataManager.isInQuickList(characterInfo)){
							((CheckBox)v).setChecked(true);
						}else{
							((CheckBox)v).setChecked(false);
						}
					}
				};
				((BaseActivity)context).showCallBackDialog("SelectQuickListDialog", SelectQuickListDialog.class, handler, bundle);
				return;
			}
			// Result codes: 0 failed and unchecks; 1 added, which checks and adds one to
			// addQuickTime; 2 removed and unchecks; 3 unchecks and opens buyCreateList, returning
			// before the reload and toast. Any other code leaves the box as the tap left it and
			// shows an empty toast.
			int flag = dataManager.addToQuickList(characterInfo);
			String toast="";
			switch (flag) {
			case 0:
				((CheckBox)v).setChecked(false);
				toast=BaseActivity.lanPref.getPreferenceStringValue("app_flashcard_fle_addcardfailed");
				break;
			case 1:
				((CheckBox)v).setChecked(true);
				toast = ((BaseActivity)context).getString(R.string.quick_success);
				int times =BaseActivity.pref.getPreferenceIntValue("addQuickTime")+1;
				BaseActivity.pref.setPreferenceIntValue("addQuickTime", times);
				break;
			case 2:
				toast=BaseActivity.lanPref.getPreferenceStringValue("app_txt_wordsremoved");
				((CheckBox)v).setChecked(false);
				break;
			case 3:
				((CheckBox)v).setChecked(false);
				((BaseActivity)context).buyCreateList();
				return;
			}
			//重新加载确认状态
			DicApplication.searchDataManager.setMappingsInMyGroup(dataManager.getAllMappingsInMyGroup());
			// The toast comes after the shared mappings are reloaded, so rows bound from now on
			// show the new checked state.
			DMPUtil.showWhiteToast(toast);
		}
	}

	public boolean isLongSearch() {
		return isLongSearch;
	}

	/**
	 * In long-search mode the position indexes otherList directly, and outside flashcard mode the
	 * call also sets the banding flag: row 0 is false, a row with the same sc or tc as the row
	 * above copies its flag, and any other row flips it. Example: sentences A, A, B give false,
	 * false, true. The result depends on the flag the row above already holds.
	 */
	public CharacterBaseInfo getCharacterInfo(final int position) {
		if (isLongSearch) {
			int p = position - 1;
			if(p<0){
				p=0;
			}
			// 区分长句子高亮显示
			if (!isFlashcard) {
				if (position == 0) {
					otherList.get(position).setFlag(false);
				} else if (otherList.get(position).getSc().equals(otherList.get(p).getSc()) || otherList.get(position).getTc().equals(otherList.get(p).getTc())) { //遇到相同句子不变色
					boolean b = otherList.get(p).getFlag();
					otherList.get(position).setFlag(b);
				} else {
					boolean b = otherList.get(p).getFlag();
					otherList.get(position).setFlag(!b);
				}
			}
			return otherList.get(position);
		}
		
		// Sections are tested from the last one back, since a position past a later title is also
		// past every earlier one; no match gives null. Example with type 2 and titles 0, 4 and 7:
		// position 5 is not past 7 but is past 4, so it gives singleList index 0.
		CharacterBaseInfo cbai = null;
		// 区分单语和双语，其它
		if (DicApplication.searchDataManager.getSearchType() == 2) {
			// 先查双语表
			if (otherTitle != -1 && position > otherTitle) {
				int p = position - otherTitle - 1;  //减去一个title条目 
				if (p < 0) {
					p = 0;
				}
				if (p > otherList.size()) {
					p = otherList.size() - 1;
				}
				cbai = (CharacterBaseInfo) otherList.get(p);
			} else if (singleTitle != -1 && position > singleTitle) {
				int p = position - singleTitle - 1;
				if (p < 0) {
					p = 0 ;
				}
				if (p > singleList.size()) {
					p = singleList.size() - 1;
				}
				cbai = (CharacterBaseInfo) singleList.get(p);
			} else if (bigramTitle != -1 && position > bigramTitle) {
				int p = position - bigramTitle - 1;
				if (p < 0 ) {
					p = 0;
				}
				if (p > doubleList.size() ) {
					p = doubleList.size() - 1;
				}
				cbai = (CharacterBaseInfo) doubleList.get(p);
			}
		} else {
			// 先查单语表
			if (otherTitle != -1 && position > otherTitle) {
				int p = position - otherTitle - 1;
				if (p < 0) {
					p = 0;
				}
				if (p > otherList.size() - 1 ) {
					p = otherList.size() - 1;
				}
				cbai = (CharacterBaseInfo) otherList.get(p);
			} else if (bigramTitle != -1 && position > bigramTitle) {
				int p = position - bigramTitle - 1;
				if (p < 0) {
					p = 0;
				}
				if (p > doubleList.size() ) {
					p = doubleList.size() - 1;
				}
				cbai = (CharacterBaseInfo) doubleList.get(p);
			} else if (singleTitle != -1 && position > singleTitle) {
				int p = position - singleTitle - 1;
				if (p < 0) {
					p = 0;
				}
				if (p > singleList.size() ) {
					p = singleList.size() - 1;
				}
				cbai = (CharacterBaseInfo) singleList.get(p);
			}	
		}
		return cbai;
	}

	/**
	 * Title positions as last set by initTitlePosition, -1 when the section is absent or in
	 * long-search mode.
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
	 * fontSize 1 and 2 pick the small and normal definition sizes; any other value picks large.
	 */
	private int getTextSizeId(){
		int fontSize = PreferencesWrapper.getInstanse(context).getPreferenceIntValue("fontSize");
		if(fontSize==1){   //1-small(小), 
			return R.dimen.tv_searchResult_defitions_size;
		}else if(fontSize == 2){//2-normal(中),
			return R.dimen.tv_searchResult_defitionn_size;
		}else{//3-large(大), 
			return R.dimen.tv_searchResult_defitionl_size;
		}
	}
	
	/**
	 * Same mapping as getTextSizeId, applied to the undiscern row's character size.
	 */
	private int getUndiscenTextSizeId(){
		int fontSize = PreferencesWrapper.getInstanse(context).getPreferenceIntValue("fontSize");
		if(fontSize==1){   //1-small(小), 
			return R.dimen.tv_chars_size;
		}else if(fontSize == 2){//2-normal(中),
			return R.dimen.tv_charsn_size;
		}else{//3-large(大), 
			return R.dimen.tv_charsl_size;
		}
	}

	/**
	 * Holders cache each layout's child views in the view tag, one class per view type.
	 */
	public static class TitleViewHolder {
		public TextView tvTitle;
	}

	public static class ViewHolder {
		LinearLayout llChars;
		TextView tvDef;
		TextView tvNum;
		CheckBox btnAdd;
		RelativeLayout rlResult;
	}
	public static class UndiscernViewHolder {
		TextView tvUndiscern;
	}
	
	/**
	 * Returns whichever map updateFlashData or getMapByInt stored last.
	 */
	public HashMap<String, Integer> getMap() {
		return map;
	}

	/**
	 * Must be set before updateFlashData or getMapByInt for them to build the index map; it also
	 * turns off the banding in getCharacterInfo.
	 */
	public void setIsFlashcard(boolean bean) {
		isFlashcard = bean;
	}
}
