/*
 * Maps one row that links a subcategory to a word entry, with table_type selecting which word
 * table table_word_id points into. getValues and setDataByCursor convert between the fields and a
 * database row.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

public class SubCategoryWordMapping extends DBObject {

	private long id;
	private long subcategory_id;
	private int table_type;
	private long table_word_id;
	/**
	 * Stored as a double, so an entry can take a value between two existing neighbours without
	 * renumbering them.
	 */
	private double order_num;
	
	public SubCategoryWordMapping() {
		setType("tb_subcategory_word_mapping");
	}
	
	public SubCategoryWordMapping(Cursor c) {
		this();
		this.setDataByCursor(c);
	}
	
	@Override
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put("id", getId());
		values.put("subcategory_id", getSubcategoryId());
		values.put("table_type", getTbType());
		values.put("table_word_id", getTbWordId());
		values.put("order_num", getOrderNum());
		values.put("update_time",
				getUpdateTime());
		values.put("create_time",
				getCreateTime());
		// The delete flag is written as the integer 1 or 0, not as a boolean.
		values.put("is_delete", isDelete() ? 1 : 0);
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

	public long getSubcategoryId() {
		return subcategory_id;
	}

	public void setSubcategoryId(long cate_id) {
		this.subcategory_id = cate_id;
	}

	public int getTbType() {
		return table_type;
	}

	public void setTbType(int word_type) {
		this.table_type = word_type;
	}

	public long getTbWordId() {
		return table_word_id;
	}

	public void setTbWordId(long word_id) {
		this.table_word_id = word_id;
	}

	public double getOrderNum() {
		return order_num;
	}

	public void setOrderNum(double order_num) {
		this.order_num = order_num;
	}

	@Override
	public void setDataByCursor(Cursor c) {
		setId(c.getLong(c.getColumnIndex("id")));
		setSubcategoryId(c.getLong(c.getColumnIndex("subcategory_id")));
		setTbType(c.getInt(c.getColumnIndex("table_type")));
		setTbWordId(c.getLong(c.getColumnIndex("table_word_id")));
		setOrderNum(c.getDouble(c.getColumnIndex("order_num")));

		// A study_status column appears only when the query provides it. Its value is logged and
		// not kept on this object.
		int sRet = c.getColumnIndex("study_status");
		if (sRet > 0 )
		{
			long wwwww = c.getLong(c.getColumnIndex("study_status"));

			Log.e("33333", "" + wwwww);
		}
		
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
	}

}
