/*
 * Holds one row of tb_quicklist, which points at an entry elsewhere through a table_type and
 * table_id pair plus a content string. The Cursor constructor first runs the no-argument one, so
 * the type tag is set before setDataByCursor fills the fields. getValues writes the same columns
 * back, except id.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

public class QuickList extends DBObject{

	private String content;
	
	private long id;
	
	private int table_type;
	private long table_id;
	
	/**
	 * Neither read from nor written to the database here; it stays null until setWordInfo is
	 * called.
	 */
	private WordBaseInfo wordInfo;
	 
	public QuickList(Cursor c){
	    this();
		setDataByCursor(c);
	}
	
	public QuickList(){
		super();
		setType("tb_quicklist");
	}
	
	@Override
	public ContentValues getValues() {
		// id is left out of the values, so a write carries only content, the table pointer and the
		// shared bookkeeping columns.
		ContentValues values = new ContentValues();
		values.put("content",getContent());
		values.put("table_type",getTbType());
		values.put("table_id",getTbWordId());
		
		values.put("update_time", getUpdateTime());//updateTime
    	values.put("create_time", getCreateTime());//createTime
    	values.put("is_delete", isDelete());//del
    	values.put("last_action",getLastAction());//last_action
    	values.put("is_finishsync",isFinishsync());//is_finishsync
		
		return values;
	}
	
	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getTbType() {
		return table_type;
	}
	public void setTbType(int table_type) {
		this.table_type = table_type;
	}
	public long getTbWordId() {
		return table_id;
	}
	public void setTbWordId(long table_id) {
		this.table_id = table_id;
	}

	@Override
	public void setDataByCursor(Cursor c) {
		setId(c.getLong(c.getColumnIndex("id")));
		setContent(c.getString(c.getColumnIndex("content")));
		setTbType(c.getInt(c.getColumnIndex("table_type")));
		setTbWordId(c.getLong(c.getColumnIndex("table_id")));
		
		setUpdateTime(c.getLong(c.getColumnIndex("update_time")));
		setCreateTime(c.getLong(c.getColumnIndex("create_time")));
		// Any is_delete value above zero is read as deleted.
		setDelete(c.getInt(c.getColumnIndex("is_delete")) > 0);
		setFinishsync(c.getInt(c.getColumnIndex("is_finishsync")));
		setLastAction(c.getInt(c.getColumnIndex("last_action")));
	}
	
	public WordBaseInfo getWordInfo() {
		return wordInfo;
	}

	public void setWordInfo(WordBaseInfo wordInfo) {
		this.wordInfo = wordInfo;
	}

}
