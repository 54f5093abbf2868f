/*
 * Represents one row of tb_radicals: two text columns named sc and tc, two pinyin columns, an
 * English text, one count for each of sc and tc, and an is_radical flag. setDataByCursor and
 * getValues use the same column names, so a row read and written back keeps these columns. Both
 * also carry the inherited update, create, delete, sync and action fields. The Cursor constructor
 * chains to the no-argument one, so the type tag is set before any column is read.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

public class Radicals extends DBObject {
	private long id;
	private String sc;
	private String tc;
	private String pinyin;
	private String pinyin_tone;

	private String english;

	/**
	 * Stored in sc_nums and tc_nums and copied as ints with no range check.
	 */
	private int sc_nums;
	private int tc_nums;

	/**
	 * Stored in is_radical and read back as true for any stored int above zero.
	 */
	private boolean is_radical;

	public Radicals() {
		super();
		setType("tb_radicals");
	}
	public Radicals(Cursor c) {
        this();
        setDataByCursor(c);
    }
	
	@Override
	public ContentValues getValues() {
		// Unlike QuickList, id is part of the values, so the caller's id is written with the row.
		ContentValues values = new ContentValues();
		values.put("id", getId());//id
		values.put("sc", getSc());//sc
		values.put("tc", getTc());//tc

		values.put("pinyin", getPinyin());//pinyin
		values.put("pinyin_tone", getPinyinTone());// pinyin_tone

		values.put("english", getEnglish());//english

		values.put("sc_nums", getSc_nums());//sc_nums
		values.put("tc_nums", getTc_nums());//tc_nums

		values.put("is_radical", isIs_radical());//is_radical

		values.put("update_time", getUpdateTime());//updateTime
    	values.put("create_time", getCreateTime());//createTime
    	values.put("last_action",getLastAction());//last_action
    	values.put("is_delete", isDelete());//del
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

	public String getSc() {
		return sc;
	}

	public void setSc(String sc) {
		this.sc = sc;
	}

	public String getTc() {
		return tc;
	}

	public void setTc(String tc) {
		this.tc = tc;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getEnglish() {
		return english;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public boolean isIs_radical() {
		return is_radical;
	}

	public void setIs_radical(boolean is_radical) {
		this.is_radical = is_radical;
	}

	@Override
	public void setDataByCursor(Cursor c) {
		setId(c.getLong(c.getColumnIndex("id")));
		setSc(c.getString(c.getColumnIndex("sc")));
		setTc(c.getString(c.getColumnIndex("tc")));
		setPinyin(c.getString(c.getColumnIndex("pinyin")));
		// setPinyinTone is declared further down next to its getter; it fills the pinyin_tone
		// field that getValues writes back.
		setPinyinTone(c.getString(c.getColumnIndex("pinyin_tone")));
		setEnglish(c.getString(c.getColumnIndex("english")));
		setSc_nums(c.getInt(c.getColumnIndex("sc_nums")));
		setTc_nums(c.getInt(c.getColumnIndex("tc_nums")));
		setIs_radical(c.getInt(c.getColumnIndex("is_radical")) > 0);

		setUpdateTime(c.getLong(c.getColumnIndex("update_time")));
		setCreateTime(c.getLong(c.getColumnIndex("create_time")));
		setDelete(c.getInt(c.getColumnIndex("is_delete")) > 0);
		setFinishsync(c.getInt(c.getColumnIndex("is_finishsync")));
		setLastAction(c.getInt(c.getColumnIndex("last_action")));
	}

	public String getPinyinTone() {
		return pinyin_tone;
	}

	public void setPinyinTone(String pinyin_tone) {
		this.pinyin_tone = pinyin_tone;
	}

	public int getSc_nums() {
		return sc_nums;
	}

	public void setSc_nums(int sc_nums) {
		this.sc_nums = sc_nums;
	}

	public int getTc_nums() {
		return tc_nums;
	}

	public void setTc_nums(int tc_nums) {
		this.tc_nums = tc_nums;
	}

}
