/*
 * Flattens groups of items, each optionally led by a header row, into the single position list
 * that a ListView reads. Subclasses supply the group sizes and build the views. getLocation maps a
 * flat position back to a group and item, with an item below zero marking a header. A hidden group
 * reports zero items, so when headers are on only its header remains.
 */
package com.minetia.commonuilib.view;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class GroupListAdapter extends BaseAdapter {
	public static final int ITEM_TYPE_HEADER = 0;
	public static final int ITEM_TYPE_CONTENT = 1;

	/**
	 * Groups mapped to true are hidden; keys that were never set read as false.
	 */
	private SparseBooleanArray hideGroupList;

	public GroupListAdapter() {
		super();
		hideGroupList = new SparseBooleanArray();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int i = 0; i < getGroupCount(); i++) {
			// Each group adds one extra row for its header when headers are on.
			count += hasGroupHeader() ? getOneGroupCount(i) + 1 : getOneGroupCount(i);
		}
		return count;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// The array holds the group index, then the item index; an item below zero means the
		// header row.
		int[] positionLocation = new int[2];
		getLocation(position, positionLocation);
		if (positionLocation[1] < 0) {
			return getHeaderView(positionLocation[0], convertView, parent);
		} else {
			return getItemView(positionLocation[0], positionLocation[1], convertView, parent);
		}
	}

	@Override
	public int getViewTypeCount() {
		return hasGroupHeader() ? 2 : 1;
	}

	@Override
	public int getItemViewType(int position) {
		int[] positionLocation = new int[2];
		getLocation(position, positionLocation);
		// With headers on, the first row of each group gets item -1 and so the header type.
		if (positionLocation[1] < 0) {
			return ITEM_TYPE_HEADER;
		} else {
			return ITEM_TYPE_CONTENT;
		}
	}

	/**
	 * Example: groups of sizes 2 and 3 with headers give the rows header0, two items, header1,
	 * three items. Position 4 skips group 0's 3 rows and lands in group 1 at item 4-3-1=0. A
	 * position past the end leaves location unchanged.
	 */
	public void getLocation(int position, int[] location) {
		int count = 0;
		for (int i = 0; i < getGroupCount(); i++) {
			int countTmp = getOneGroupCount(i);
			countTmp = hasGroupHeader()?countTmp+1:countTmp;
			if (position >= (count + countTmp)){
				count += countTmp;
			}else{
				location[0] = i;
				if(hasGroupHeader()){
					location[1] = position - count - 1;
				}else{
					location[1] = position - count;
				}
				break;
			}
		}
	}
	
	public void hideGroup(int groupIndex){
		hideGroupList.put(groupIndex, true);
		// notifyDataSetChanged makes the list re-read getCount and getLocation with the new
		// visibility.
		notifyDataSetChanged();
	}
	
	public void showGroup(int groupIndex){
		hideGroupList.put(groupIndex, false);
		notifyDataSetChanged();
	}

	public int getOneGroupCount(int groupIndex) {
		if(hideGroupList.get(groupIndex)){
			return 0;
		}else{
			return getCountOneGroup(groupIndex);
		}
	}

	public abstract int getGroupCount();
	
	public abstract int getCountOneGroup(int groupIndex);

	public abstract boolean hasGroupHeader();

	public abstract View getHeaderView(int groupIndex, View convertView, ViewGroup parent);

	public abstract View getItemView(int groupIndex, int itemIndex, View convertView, ViewGroup parent);
}
