/*
 * Top-level category row holding an id, a name and a folder_id, plus an in-memory list of
 * CardGroup objects. The card group list is never read from or written to the database, so callers
 * fill it through setArrCardGroup or addMoreCardGroup. folder_id is read from the cursor, but
 * getValues does not write it back.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * 顶级分类如：词库
 */
public class TopCategory extends DBObject {
	private long id;
	private String name;

	/**
	 * In memory only; neither getValues nor setDataByCursor touches it.
	 */
	private ArrayList<CardGroup> arrCardGroup;

    public int folder_id;

	public ArrayList<CardGroup> getArrCardGroup() {
		return arrCardGroup;
	}

	public void setArrCardGroup(ArrayList<CardGroup> arrCardGroup) {
		this.arrCardGroup = arrCardGroup;
	}

	/**
	 * Appends when a list already exists. Otherwise it takes the caller's list object itself, so
	 * later changes to that list show up here. Passing null while no list exists leaves the field
	 * null.
	 */
	public void addMoreCardGroup(ArrayList<CardGroup> arrCardGroup) {
		if (this.arrCardGroup != null) {
			if (arrCardGroup != null) {
				this.arrCardGroup.addAll(arrCardGroup);
			}
		} else {
			this.arrCardGroup = arrCardGroup;
		}
	}

	/**
	 * Empties the list in place and keeps the same list object, so anyone holding a reference to
	 * it sees it become empty.
	 */
	public void clearCardGroup() {
		if (arrCardGroup != null) {
			arrCardGroup.clear();
		}
	}

	public TopCategory() {
		super();
		setType("tb_card_top_category");
	}

	public TopCategory(Cursor c) {
		this();
		this.setDataByCursor(c);
	}

	@Override
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put("id", getId());
		values.put("name", getName());
		values.put("update_time",
				getUpdateTime());
		values.put("create_time",
				getCreateTime());
		values.put("is_delete", isDelete());
		values.put("last_action",
				getLastAction());
		values.put("is_finishsync",
				isFinishsync());
		return values;
	}

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setDataByCursor(Cursor c) {
		setId(c.getLong(c.getColumnIndex("id")));
		setName(c.getString(c
				.getColumnIndex("name")));
		setUpdateTime(c.getLong(c
				.getColumnIndex("update_time")));
		setCreateTime(c.getLong(c
				.getColumnIndex("create_time")));
		setDelete(c.getInt(c
				.getColumnIndex("is_delete")) > 0 ? true
				: false);
		setFinishsync(c
				.getInt(c
						.getColumnIndex("is_finishsync")));
		setLastAction(c.getInt(c
				.getColumnIndex("last_action")));
        // Loaded from the cursor but not included in getValues.
        folder_id = c.getInt(c.getColumnIndex("folder_id"));
	}

}
