/*
 * Represents one card group row: setDataByCursor fills it from a Cursor and getValues turns it
 * back into ContentValues under the same column names, with group_id as its id column. Besides the
 * row it carries an optional Product and a list of CardgroupSubCategory objects, neither of which
 * getValues writes. A product_id of -1 marks the group free, and isHaveBuy then returns true
 * without looking at the product; otherwise the answer comes from the attached Product, and is
 * false when none is attached.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class CardGroup extends DBObject {
	private static final long serialVersionUID = 1L;
	private long group_id;
	private long card_top_category_id;
	private long product_id;
	private String title;
	private String body;
	private Product pProduct;
	private ArrayList<CardgroupSubCategory> arrSubcategory;

	/**
	 * Runs the no-arg constructor first so the type is set before the cursor columns are copied.
	 */
	public CardGroup(Cursor cursor) {
		this();
		this.setDataByCursor(cursor);
	}

	public CardGroup() {
		setType("tb_card_group");
	}

	public ArrayList<CardgroupSubCategory> getArrSubcategory() {
		return arrSubcategory;
	}

	public void setArrSubcategory(ArrayList<CardgroupSubCategory> arrSubcategory) {
		this.arrSubcategory = arrSubcategory;
	}

	public Product getpProduct() {
		return pProduct;
	}

	public void setpProduct(Product pProduct) {
		this.pProduct = pProduct;
	}

	/**
	 * Appends when a list already exists, so [A] plus [B,C] gives [A,B,C]; otherwise the passed
	 * list itself is adopted and later appends change the caller's list. A null argument is
	 * ignored, or leaves the field null.
	 */
	public void addMoreSubCategory(ArrayList<CardgroupSubCategory> arrSubcategory) {
		if (this.arrSubcategory != null){
			if (arrSubcategory != null){
				this.arrSubcategory.addAll(arrSubcategory);
			}
		} else {
			this.arrSubcategory = arrSubcategory;
		}
	}

	/**
	 * Empties the list in place but keeps the reference, so later appends go into that same,
	 * possibly caller-owned, list.
	 */
	public void clearSubCategory() {
		if (arrSubcategory != null){
			arrSubcategory.clear();
		}
	}

	public boolean isFree() {
		return (this.getProductId() == -1);
	}

	public boolean isHaveBuy() {
		if (this.getProductId() == -1) {
			return true;
		} else {
			if (pProduct != null) {
				return pProduct.isBuy();
			}
			return false;
		}
	}

	@Override
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		// group_id is written from getId, matching getIdColumnName; the product and subcategory
		// list are not saved.
		values.put("group_id", this.getId());
		values.put("card_top_category_id", this.getCategoryId());
		values.put("product_id", this.getProductId());
		values.put("title", this.getTitle());
		values.put("body", this.getBody());
		values.put("update_time", this.getUpdateTime());
		values.put("create_time", this.getCreateTime());
		values.put("is_delete", this.isDelete());
		values.put("last_action", this.getLastAction());
		values.put("is_finishsync", this.isFinishsync());
		return values;
	}

	@Override
	public long getId() {
		return this.group_id;
	}
	
	public void setId(long id) {
		this.group_id = id;
	}

	public long getCategoryId(){
		return card_top_category_id;
	}
	
	public void setCategoryId(long catId){
		card_top_category_id = catId;
	}

	public long getProductId(){
		return product_id;
	}
	
	public void setProductId(long product_id){
		this.product_id = product_id;
	}

	@Override
	public void setDataByCursor(Cursor cursor) {
		this.setId(cursor.getLong(cursor.getColumnIndex("group_id")));
		this.setCategoryId(cursor.getLong(cursor.getColumnIndex("card_top_category_id")));
		this.setProductId(cursor.getLong(cursor.getColumnIndex("product_id")));
		this.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		this.setBody(cursor.getString(cursor.getColumnIndex("body")));
		this.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
		this.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
		// Any positive is_delete value reads as deleted.
		this.setDelete(cursor.getInt(cursor.getColumnIndex("is_delete")) > 0);
		this.setFinishsync(cursor.getInt(cursor.getColumnIndex("is_finishsync")));
		this.setLastAction(cursor.getInt(cursor.getColumnIndex("last_action")));
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public String getIdColumnName() {
		return "group_id";
	}
}
