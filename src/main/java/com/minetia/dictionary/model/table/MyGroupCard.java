/*
 * Maps one row of user_info.tb_mygroup_card to an object and back, with the same columns as
 * MyGroup minus parent_id. setDataByCursor reads a positioned Cursor row into the fields, and
 * getValues writes them out as ContentValues. The fields are protected, so MyGroupCardShare can
 * extend the class and replace both methods.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

public class MyGroupCard extends DBObject {
    protected int mygroup_type;
    protected String title;
    protected String des;

    public MyGroupCard(Cursor cursor) {
        // Runs the no-argument constructor first so the type is fixed before the columns are read.
        this();
        setDataByCursor(cursor);
    }

    public MyGroupCard() {
        super();
        setType("user_info.tb_mygroup_card");
    }

    @Override
    public ContentValues getValues() {
        // Column names must stay in step with setDataByCursor. is_delete is written from a
        // boolean, while on reading any integer above 0 counts as true.
        ContentValues values = new ContentValues();
        values.put("sync_id", getSyncID());
        values.put("mygroup_type", getMyGroupType());
        values.put("title", getTitle());
        values.put("des", getDes());
        values.put("updated_time", getUpdateTime());
        values.put("created_time", getCreateTime());
        values.put("last_action", getLastAction());
        values.put("is_delete", isDelete());
        values.put("is_finishsync", isFinishsync());
        return values;
    }

    @Override
    public void setDataByCursor(Cursor cursor) {
        // The cursor must be positioned on a row holding every column read below.
        setSyncID(cursor.getString(cursor.getColumnIndex("sync_id")));
        setMyGroupType(cursor.getInt(cursor.getColumnIndex("mygroup_type")));
        setDelete(cursor.getInt(cursor.getColumnIndex("is_delete")) > 0);
        setTitle(cursor.getString(cursor.getColumnIndex("title")));
        setDes(cursor.getString(cursor.getColumnIndex("des")));
        setUpdateTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
        setCreateTime(cursor.getLong(cursor.getColumnIndex("created_time")));
        setDelete(cursor.getInt(cursor.getColumnIndex("is_delete")) > 0);
        setFinishsync(cursor.getInt(cursor.getColumnIndex("is_finishsync")));
        setLastAction(cursor.getInt(cursor.getColumnIndex("last_action")));
    }

    public int getMyGroupType() {
        return mygroup_type;
    }

    public void setMyGroupType(int mygroup_type) {
        this.mygroup_type = mygroup_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    @Override
    public long getId() {
        // Constant 0; rows are matched on sync_id, as getIdColumnName returns.
        return 0;
    }

    @Override
    public String getIdColumnName() {
        return "sync_id";
    }
}
