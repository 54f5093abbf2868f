/*
 * Shows radicals grouped by stroke count in one flat list, where each group is a title row
 * followed by rows of characters. loadRadicalData fetches the radicals in the simplified or
 * traditional form chosen by preference and splits them into stroke groups. DivideRow cuts each
 * group into rows, and the stroke list and each group's start position are recorded.
 * getItemViewType, getTitleIndex, getSectionInteger and getRowInSection walk the same layout to
 * map a flat position back to its group and row. Tapping a character opens RadicalSndActivity.
 */
package com.minetia.dictionary.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;
import com.minetia.dictionary.activity.activity.RadicalSndActivity;
import com.minetia.dictionary.db.DataManageFactory;
import com.minetia.dictionary.model.CharacterBean;
import com.minetia.dictionary.model.table.Radicals;
import com.minetia.dictionary.util.DivideRow;
import com.minetia.dictionary.util.LogUtil;
import com.minetia.dictionary.view.CharacterUnitView;
import com.minetia.wcc.dictionary.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class RadicalListAdapter extends BaseAdapter implements View.OnClickListener,
		CharacterUnitView.OnCharViewClickListener {

	/**
	 * Set true in the constructor and never cleared while true, so every loadRadicalData call
	 * rebuilds.
	 */
	private boolean bInFirstInFlag;

	private static final int RADICAL_CONTENT_TYPE = 1;
	private static final int RADICAL_TITLE_TYPE = 0;
	private int padding;
	/** 繁体字 */
	private boolean isTc = false;
	/** 拼音声调 */
	private boolean isTone = false;

	/** 布局列表数据 */
	private SparseArray<ArrayList<ArrayList<CharacterBean>>> arrayListData;

	/** 偏旁部首数量 */
	private ArrayList<Integer> arrRadicalNums;
	String[] orderNum = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14" };

	/**
	 * Maps each stroke count to the flat position of its title row; getMap exposes it.
	 */
	private TreeMap<Integer, Integer> map;

	Context context;
	private PreferencesWrapper pref;

	private float paddingLeft;

	public RadicalListAdapter(Context cxt) {
		bInFirstInFlag = true;
		arrayListData = new SparseArray<ArrayList<ArrayList<CharacterBean>>>();
		arrRadicalNums = new ArrayList<Integer>();
		map = new TreeMap<Integer, Integer>();
		context = cxt;
		Resources res = cxt.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();

		paddingLeft = context.getResources().getDimension(R.dimen.paddingLeft);// 列表左边距
		pref = PreferencesWrapper.getInstanse(DicApplication.getContext());
		isTc = pref.getPreferenceBooleanValue("characters_set");
		isTone = pref.getPreferenceBooleanValue("tone_display");

		loadRadicalData();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	// 布局视图类型
	public int getViewTypeCount() {
		// getItemViewType returns only 0 and 1, which must stay below this count.
		return 2;
	}

	@SuppressWarnings("unchecked")
	protected void loadRadicalData() {
		if (!bInFirstInFlag) {
			bInFirstInFlag = false;
			return;
		}
		// Clearing first keeps a refresh from appending a second copy of every group.
		arrayListData.clear();
		arrRadicalNums.clear();
		map.clear();
		// 获取繁简体
		isTc = pref.getPreferenceBooleanValue("characters_set");
		isTone = pref.getPreferenceBooleanValue("tone_display");
		// 获取偏旁部首列表
		ArrayList<Radicals> arr;
		arr = DataManageFactory.getDataManageInstance(0).getAllRadicals(isTc);
		if (arr == null) {
			arr = new ArrayList<Radicals>();
		}
		// 转成数组
		SparseArray<ArrayList<Radicals>> array = new SparseArray<ArrayList<Radicals>>();
		// 以笔画数分组
		int key = 0;
		// 当前笔画数
		ArrayList<Radicals> temp = null;
		for (int i = 0; i < arr.size(); i++) {
			Radicals radicals = arr.get(i);
			int strokeNum = 0;
			if (isTc) {
				strokeNum = radicals.getTc_nums();
			} else {
				strokeNum = radicals.getSc_nums();
			}
			// The radicals must arrive sorted by ascending stroke count, since a group starts only
			// when the count rises above the current key.
			if (strokeNum > key) {
				temp = new ArrayList<Radicals>();
				array.put(strokeNum, temp);
				key = strokeNum;
			}
			temp.add(radicals);
		}

		// 字体大小
		int wordSize = pref.getPreferenceIntValue("fontSize");
		int position = 0;

		for (int i = 0; i < array.size(); i++) {
			int stroke = array.keyAt(i);
			DivideRow divide = new DivideRow(context, false, isTc, wordSize);
			ArrayList<ArrayList<CharacterBean>> arrCon = divide.getRowListByRadical(array.valueAt(i));
			// Each group overwrites padding, so the last group's value applies to every content
			// row.
			padding = divide.getPadding();
			arrayListData.put(stroke, arrCon);
			arrRadicalNums.add(stroke);
			map.put(stroke, position);
			// Each group takes its rows plus one title: groups of 2 and 3 rows start at 0 and 3,
			// and a next group would start at 7.
			position = position + arrCon.size() + 1;
		}
	}

	@Override
	public int getCount() {
		int radicalSize = arrRadicalNums.size();
		int rowCount = 0;
		for (int i = 0; i < radicalSize; i++) {
			Integer radicalNum = arrRadicalNums.get(i);
			rowCount += arrayListData.get(radicalNum).size();

		}
		// For the groups above, 2 titles and 5 rows give 7.
		return radicalSize + rowCount;
	}

	public void refreshUI() {
		LogUtil.v("RadicalListAdapter RefreshUI");
		loadRadicalData();
		this.notifyDataSetChanged();
	}

	public static class UndiscernViewHolder {
		TextView tvUndiscern;
	}

	@Override
	// view的类型
	public int getItemViewType(int position) {
		// rowPos starts at a group's title, and adding the row count lands on its last content
		// row. With groups of 2 and 3 rows, positions 0 and 3 are titles and 1, 2, 4, 5 and 6 are
		// content.
		int radicalSize = arrRadicalNums.size();
		int rowPos = 0;
		for (int i = 0; i < radicalSize; i++) {
			if (rowPos == position) {
				return RADICAL_TITLE_TYPE;
			}
			Integer radicalNum = arrRadicalNums.get(i);
			rowPos += arrayListData.get(radicalNum).size();
			if (rowPos >= position) {
				return RADICAL_CONTENT_TYPE;
			}
			rowPos++;
		}
		return rowPos == position ? RADICAL_TITLE_TYPE : RADICAL_CONTENT_TYPE;

	}

	// 获取title部首
	public int getTitleIndex(int position) {
		// Returns an index into arrRadicalNums, not a stroke count. With the groups above,
		// position 2 meets rowAdd 3 and returns 0. Position 5 runs past both groups and returns
		// the last index, 1.
		int radicalSize = arrRadicalNums.size();
		int rowAdd = 0;
		int lastOne = 0;
		for (int i = 0; i < radicalSize; i++) {

			if (rowAdd == position) {
				return i;
			}
			if (rowAdd > position) {
				return lastOne;
			}
			Integer radicalNum = arrRadicalNums.get(i);
			rowAdd = rowAdd + arrayListData.get(radicalNum).size() + 1;
			lastOne = i;
		}
		return lastOne;
	}

	// 获取postion对应的部首
	public Integer getSectionInteger(int position) {
		// Walks the same way as getItemViewType but returns the group's stroke count. Position 5
		// passes the first group's end at 2 and stops at the second group's end at 6.
		int radicalNums = arrRadicalNums.size();
		int add = 0;
		Integer lastOneNum = 0;
		for (int i = 0; i < radicalNums; i++) {
			lastOneNum = arrRadicalNums.get(i);
			add += arrayListData.get(lastOneNum).size();
			if (add >= position) {
				return lastOneNum;
			}
			add++;
		}
		return lastOneNum;
	}

	// 获取position在所属部首分组中的行号
	public Integer getRowInSection(int position) {
		// Meaningful only for content positions. Position 5 gives 3 - (6 - 5) - 1 = 1, the second
		// row of the second group, while title position 3 gives -1.
		int radicalNums = arrRadicalNums.size();
		int rowAdd = 0;
		for (int i = 0; i < radicalNums; i++) {
			Integer radicalNum = arrRadicalNums.get(i);
			int rowNum = arrayListData.get(radicalNum).size();
			rowAdd += rowNum;
			if (rowAdd >= position) {
				return rowNum - (rowAdd - position) - 1;
			}
			rowAdd++;
		}
		return 0;
	}

	// 获取View
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// View 进行类型分发
		int rowType = getItemViewType(position);
		// view的类型

		if (rowType == RADICAL_TITLE_TYPE) {

			TitleViewHolder holder = null;
			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(R.layout.lv_title, null);
				holder = new TitleViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);

				convertView.setTag(holder);

			}
			holder = (TitleViewHolder) convertView.getTag();
			// 获取title部首
			int titleIndex = getTitleIndex(position);
			// A count of 1 uses radical_title; any other count uses radicals_title.
			if (arrRadicalNums.get(titleIndex) == 1) {
				holder.tvTitle.setText(String.format(context.getString(R.string.radical_title),
						(arrRadicalNums.get(titleIndex))));
			} else {
				holder.tvTitle.setText(String.format(context.getString(R.string.radicals_title),
						(arrRadicalNums.get(titleIndex))));
			}
		} else if (rowType == RADICAL_CONTENT_TYPE) {

			LinearLayout layout;
			if (convertView == null) {
				// The item_reader root is cast to LinearLayout below, so it must stay a
				// LinearLayout.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_reader, null);
			}

			// 获取postion对应的部首
			int strokeNum = getSectionInteger(position);
			int rowInSection = getRowInSection(position);
			ArrayList<CharacterBean> arrRow = arrayListData.get(strokeNum).get(rowInSection);

			layout = (LinearLayout) convertView;
    		// Left padding adds half of DivideRow's padding to the list margin; top and bottom
    		// padding are 10px each.
    		layout.setPadding((int) paddingLeft + padding/2 ,10,0,10);

			pref.getPreferenceBooleanValue("fontSizeClick");
			// Recycled rows still hold the previous row's character views, so they are removed
			// before refilling.
			layout.removeAllViews();

			int charSize = arrRow.size();
			for (int i = 0; i < charSize; i++) {
				CharacterBean ch = arrRow.get(i);
				CharacterUnitView view = new CharacterUnitView(context);
				view.setRadicalSize();
				view.setFixedWidth(true);
				view.setOnCharViewClickListener(this);
				view.setToneColor(false);
				view.setTag(ch.getTag());
				// 获取postion对应的部首
				view.top_sc = arrRadicalNums.get(getTitleIndex(position));

				// 设置显示的拼音
				String tone = "";
				// 是否拼音声调
				if (isTone) {
					tone = ch.getPinyinTone();

				} else {
					tone = ch.getPinyinNum();
				}
				// isTone picks tone-marked or numbered pinyin for display; the numbered form is
				// always passed as the third argument.
				view.setText(isTc ? ch.getTc() : ch.getSc(), tone, ch.getPinyinNum());

				view.setIdTag(ch.getId());
				layout.addView(view);

			}
		}

		return convertView;
	}

	public static class TitleViewHolder {
		public TextView tvTitle;
	}

	public static class ViewHolder {
		LinearLayout llChars;
		Button btnAdd;
		TextView tvDef;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void onClickChar(CharacterUnitView view) {
		// flashId carries the character's id, flashName its text, and top_str_sc the stroke count
		// of its group.
		LogUtil.v("CharacterUnitView Tag:" + view.getIdTag());
		Bundle bun = new Bundle();
		bun.putLong("flashId", view.getIdTag());
		bun.putString("flashName", view.getCharacter());
		bun.putInt("top_str_sc", view.top_sc);
		Intent intent = new Intent(context, RadicalSndActivity.class);
		intent.putExtras(bun);
		context.startActivity(intent);
	}

	public void log(String text) {
		Log.v(this.getClass().getSimpleName(), text);
	}


	public TreeMap<Integer, Integer> getMap() {
		return map;
	}

}
