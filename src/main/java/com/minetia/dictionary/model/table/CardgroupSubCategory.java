/*
 * Represents one card group subcategory row, linked to its group by group_id, converting between a
 * Cursor and ContentValues with subcategory_id as the id column. It also carries a WordBaseInfo
 * list that addMoreCards builds up and clearMoreCards empties, but getValues never writes it.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class CardgroupSubCategory extends DBObject {
	private long subcategory_id;
	private long group_id;
	private String name;
	private ArrayList<WordBaseInfo> arrayBaseInfo;
	
	/**
	 * Sets the type via the no-arg constructor before reading columns.
	 */
	public CardgroupSubCategory(Cursor cursor) {
		this();
		this.setDataByCursor(cursor);
	}
	public CardgroupSubCategory() {
		setType("tb_card_group_subcategory");
	}
	public ArrayList<WordBaseInfo> getArrayBaseInfo() {
		return arrayBaseInfo;
	}
	public void setArrayBaseInfo(ArrayList<WordBaseInfo> arrayBaseInfo) {
		this.arrayBaseInfo = arrayBaseInfo;
	}

	/**
	 * Appends when a list exists, so [A] plus [B] gives [A,B]; otherwise the passed list itself
	 * becomes the stored one and is shared with the caller. Null is ignored if a list exists.
	 */
	public void addMoreCards(ArrayList<WordBaseInfo> arrayBaseInfo) {
		if (this.arrayBaseInfo != null){
			if (arrayBaseInfo != null){
				this.arrayBaseInfo.addAll(arrayBaseInfo);
			}
		} else {
			this.arrayBaseInfo = arrayBaseInfo;
		}
	}


	/**
	 * Clears in place, keeping the same list object for later appends.
	 */
	public void clearMoreCards() {
		if (arrayBaseInfo != null){
			arrayBaseInfo.clear();
		}
	}

	@Override
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		// The id is written as subcategory_id, the name getIdColumnName returns; the WordBaseInfo
		// list is left out.
		values.put("subcategory_id", this.getId());
		values.put("group_id", this.getGroupId());
		values.put("name", this.getName());
		values.put("update_time", this.getUpdateTime());
		values.put("create_time", this.getCreateTime());
		values.put("is_delete", this.isDelete());
		values.put("last_action", this.getLastAction());
		values.put("is_finishsync", this.isFinishsync());
		return values;
	}

	@Override
	public long getId() {
		return this.subcategory_id;
	}
	
	public void setId(long id) {
		this.subcategory_id = id;
	}

	public long getGroupId(){
		return group_id;
	}
	
	public void setGroupId(long catId){
		group_id = catId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	@Override
	public void setDataByCursor(Cursor cursor) {
		this.setId(cursor.getLong(cursor.getColumnIndex("subcategory_id")));
		this.setGroupId(cursor.getLong(cursor.getColumnIndex("group_id")));
		this.setName(cursor.getString(cursor.getColumnIndex("name")));
		this.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
		this.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
		// Positive integers read as deleted, 0 as not deleted.
		this.setDelete(cursor.getInt(cursor.getColumnIndex("is_delete")) > 0);
		this.setFinishsync(cursor.getInt(cursor.getColumnIndex("is_finishsync")));
		this.setLastAction(cursor.getInt(cursor.getColumnIndex("last_action")));
	}
	@Override
	public String getIdColumnName() {
		return "subcategory_id";
	}
}
