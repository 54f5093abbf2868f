/*
 * Adds author, a numbered pinyin string and an English definition to the fields inherited from
 * WordBaseInfo, and maps a row of SentenceDB.tb_sentence in both directions. The Cursor
 * constructor sets the type tag through the no-argument one before setDataByCursor reads the row.
 * Some accessors are named differently from their columns: getPinyinNum maps to pinyin_number and
 * getDefinition to eng_def. getValues and setDataByCursor must keep that pairing in step.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

public class Sentence extends WordBaseInfo {

	private String author;

	private String pinyin_number;//pinyin number

	private String eng_def; //english definition
	
	public Sentence(Cursor cursor) {
    	this();
    	setDataByCursor(cursor);
    }
	
	public Sentence() {
		super();
		setType("SentenceDB.tb_sentence");
	}
	
	@Override
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		// id, flashcard_tips, sc, tc and pinyin_tone come from accessors not declared in this
		// class.
		values.put("id", getId());
		values.put("flashcard_tips", getFlashCardTips());
		values.put("sc", getSc());
		values.put("tc", getTc());
		
		values.put("pinyin_number", getPinyinNum());
		values.put("pinyin_tone", getPinyinTone());
		
		values.put("eng_def", getDefinition());
		values.put("author", getAuthor());
		
		values.put("update_time", getUpdateTime());//updateTime
    	values.put("create_time", getCreateTime());//createTime
    	values.put("is_delete", isDelete());//del
    	values.put("last_action",getLastAction());//last_action
    	values.put("is_finishsync",isFinishsync());//is_finishsync
		
		return values;
	}
	
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
	
	public String getPinyinNum() {
		return pinyin_number;
	}

	public void setPinyinNum(String pinyin) {
		this.pinyin_number = pinyin;
	}
	
	public String getDefinition() {
		return eng_def;
	}

	public void setDefinition(String def) {
		this.eng_def = def;
	}

	@Override
	public void setDataByCursor(Cursor c) {
		// Reads exactly the columns getValues writes and does not call the parent's
		// setDataByCursor, so any parent state outside these setters is left as it was.
		setId(c.getLong(c.getColumnIndex("id")));
		setFlashCardTips(c.getString(c.getColumnIndex("flashcard_tips")));
		setSc(c.getString(c.getColumnIndex("sc")));
		setTc(c.getString(c.getColumnIndex("tc")));
		
		setPinyinNum(c.getString(c.getColumnIndex("pinyin_number")));
		setPinyinTone(c.getString(c.getColumnIndex("pinyin_tone")));
		
		setDefinition(c.getString(c.getColumnIndex("eng_def")));
		setAuthor(c.getString(c.getColumnIndex("author")));
		
		setUpdateTime(c.getLong(c.getColumnIndex("update_time")));
		setCreateTime(c.getLong(c.getColumnIndex("create_time")));
		setDelete(c.getInt(c.getColumnIndex("is_delete")) > 0);
		setFinishsync(c.getInt(c.getColumnIndex("is_finishsync")));
		setLastAction(c.getInt(c.getColumnIndex("last_action")));
	}
	
}
