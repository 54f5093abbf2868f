/*
 * Maps one row of the user_info.user_product table to an object and back. setDataByCursor copies a
 * cursor row into the fields, and getValues turns them into ContentValues keyed by the same column
 * names. The inherited update, create, delete, sync and action state is carried in both
 * directions. The row key lives in product_id, which getId and setId expose.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

public class ProductUserinfoTb extends DBObject {
	
	protected long product_id;
    protected String price_android;
    private long amount;
    
    public ProductUserinfoTb(){
    	// The type tag is set first. The id then defaults to the clock digits after the first two,
    	// so a reading of 1234567890123 leaves 34567890123, until setDataByCursor or setId
    	// replaces it.
    	setType("user_info.user_product");
    	// default id derived from the current time without its two leading digits
    	product_id = Long.parseLong(String.valueOf(System.currentTimeMillis()).substring(2));
    }
    @Override
    public void setDataByCursor(Cursor c) {
    	setId(c.getLong(c.getColumnIndex("product_id")));
    	setUpdateTime(c.getLong(c.getColumnIndex("update_time")));
		setCreateTime(c.getLong(c.getColumnIndex("create_time")));
		// is_delete is read as an int, and any value above zero counts as deleted.
		setDelete(c.getInt(c.getColumnIndex("is_delete")) > 0);
		setFinishsync(c.getInt(c.getColumnIndex("is_finishsync")));
		setLastAction(c.getInt(c.getColumnIndex("last_action")));
		
		setPrice_android(c.getString(c.getColumnIndex("price_android")));
		setAmount(c.getLong(c.getColumnIndex("amount")));
		
    }

	@Override
	public long getId() {
		return product_id;
	}

	public void setId(long id) {
		this.product_id = id;
	}
	
	public String getPrice_android() {
		return price_android;
	}
	public void setPrice_android(String price_android) {
		this.price_android = price_android;
	}
	@Override
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
    	// The key is product_id rather than id, the same column setDataByCursor reads the id from.
    	values.put("product_id",getId());
		values.put("update_time", getUpdateTime());//updateTime
    	values.put("create_time", getCreateTime());//createTime
    	values.put("is_delete", isDelete());//del
    	values.put("last_action",getLastAction());//last_action
    	values.put("is_finishsync",isFinishsync());//is_finishsync
    	
		values.put("price_android",getPrice_android());
		values.put("amount",getAmount());
		return values;
	}
	
	@Override
	public String toString() {
		return "ProductUserinfoTb [product_id=" + product_id + "]";
	}
	public long getAmount() {
		return amount;
	}
	public void setAmount(long amount) {
		this.amount = amount;
	}
	
	
	
}
