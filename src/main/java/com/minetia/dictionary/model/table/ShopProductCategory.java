/*
 * Maps a row of tb_shop_product_category (an id, a name and an order_num) to an object and back;
 * the Cursor constructor sets the type tag before reading.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

public class ShopProductCategory extends DBObject {

	private long id;
	private String name;
	/**
	 * A plain int copied from order_num; nothing here sorts by it.
	 */
	private int order_num;
	
	public ShopProductCategory() {
		super();
		setType("tb_shop_product_category");
	}
	
	public ShopProductCategory(Cursor c) {
		this();
		setDataByCursor(c);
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

	public int getOrder_num() {
		return order_num;
	}

	public void setOrder_num(int order_num) {
		this.order_num = order_num;
	}

	@Override
	public void setDataByCursor(Cursor c) {
		setId(c.getLong(c.getColumnIndex("id")));
		setName(c.getString(c.getColumnIndex("name")));
		setOrder_num(c.getInt(c.getColumnIndex("order_num")));
        // Only exactly 1 counts as deleted here, so a stored 2 reads as not deleted. The sync and
        // last-action columns are neither read here nor written by getValues.
        setDelete(c.getInt(c.getColumnIndex("is_delete")) == 1);
        setCreateTime(c.getLong(c.getColumnIndex("create_time")));
        setUpdateTime(c.getLong(c.getColumnIndex("update_time")));
	}

	@Override
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put("id", getId());
		values.put("name", getName());
		values.put("order_num", getOrder_num());
		values.put("is_delete", isDelete());
		
		values.put("update_time", getUpdateTime());
		values.put("create_time", getCreateTime());
		return values;
	}
	
}
