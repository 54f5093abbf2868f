/*
 * Models a row of tb_homework with a long id and a context text, plus the shared time, action,
 * sync and delete state from DBObject. getValues and setDataByCursor use the same seven columns,
 * so a row written from getValues reads back into the same field values through setDataByCursor.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

public class Homework extends DBObject {
    private String context;
    private long id;

    public Homework() {
        setType("tb_homework");
    }
    /**
     * Calls this() first so the table name is set before the row is copied; the cursor must
     * already be positioned on a row.
     */
    public Homework(Cursor cursor) {
        this();
        setDataByCursor(cursor);
    }


    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("id", getId());
        values.put("context", getContext());
        values.put("update_time", getUpdateTime());
        values.put("create_time", getCreateTime());
        values.put("last_action", getLastAction());
        values.put("is_finishsync", isFinishsync());
        values.put("is_delete", isDelete());
        return values;
    }

    @Override
    public void setDataByCursor(Cursor cursor) {
        setId(cursor.getLong(cursor.getColumnIndex("id")));
        setContext(cursor.getString(cursor.getColumnIndex("context")));
        setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        // Any stored value above 0 marks the entry deleted.
        setDelete(cursor.getInt(cursor.getColumnIndex("is_delete"))>0);
        setFinishsync(cursor.getInt(cursor.getColumnIndex("is_finishsync")));
        setLastAction(cursor.getInt(cursor.getColumnIndex("last_action")));
    }

    @Override
    public long getId() {
        return id;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setId(long id) {
        this.id = id;
    }
}
