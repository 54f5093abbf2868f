/*
 * Maps one calendar row between an Android Cursor and ContentValues; setDataByCursor reads the
 * same column names that getValues writes, with timestamps under updated_time and created_time.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

public class CalendarRecord extends DBObject {

	long date_time;
	int event_type;
	String remark;

	public CalendarRecord() {
		setType("user_info.tb_calendar_record");//日历接口名字
	}

	@Override
	public void setDataByCursor(Cursor cursor) {
		// getColumnIndex gives -1 for an absent column, so every name read here must be in the
		// query's projection.
		sync_id = cursor.getString(cursor.getColumnIndex("sync_id"));
		date_time = cursor.getLong(cursor.getColumnIndex("date_time"));
		event_type = cursor.getInt(cursor.getColumnIndex("event_type"));
		update_time = cursor.getLong(cursor.getColumnIndex("updated_time"));
		create_time = cursor.getLong(cursor.getColumnIndex("created_time"));
		last_action = cursor.getInt(cursor.getColumnIndex("last_action"));
		// Any positive stored value reads as deleted.
		is_delete = cursor.getInt(cursor.getColumnIndex("is_delete")) > 0;
		is_finishsync = cursor.getInt(cursor.getColumnIndex("is_finishsync"));
		remark = cursor.getString(cursor.getColumnIndex("remark"));
	}

	@Override
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		values.put("sync_id", sync_id);
		values.put("date_time", date_time);
		values.put("event_type", event_type);
		values.put("updated_time", update_time);
		values.put("created_time", create_time);
		values.put("last_action", last_action);
		// Written as a Boolean but read back as an int, so a 1 or 0 round-trips.
		values.put("is_delete", is_delete);
		values.put("is_finishsync", is_finishsync);
		values.put("remark", remark);
		return values;
	}

	public long getDate_time() {
		return date_time;
	}

	public void setDate_time(long date_time) {
		this.date_time = date_time;
	}

	public int getEvent_type() {
		return event_type;
	}

	public void setEvent_type(int event_type) {
		this.event_type = event_type;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Always 0; sync_id is the only identifier this class reads or writes.
	 */
	@Override
	public long getId() {
		return 0;
	}

}
