/*
 * Represents one search-history entry in user_info.tb_history, holding the searched text and a
 * long-sentence flag. The Cursor constructor runs the no-arg constructor first, so the table name
 * is set before setDataByCursor copies the current row. getValues maps the fields back to the same
 * column names for a write, and the time, action, delete and sync state come through the parent's
 * accessors.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

public class History extends DBObject {

    private String search_content;
    /**
     * The field is spelled is_long_setencce while the column is is_long_setence; only the
     * accessors below link the two.
     */
    private boolean is_long_setencce;

    public History() {
        setType("user_info.tb_history");
    }

    public History(Cursor cursor) {
        this();
        setDataByCursor(cursor);
    }

    @Override
    public ContentValues getValues() {
        ContentValues cv = new ContentValues();
        cv.put("search_content", getSearchContent());
        cv.put("is_long_setence", isLongSentence());
        // This table names its timestamps updated_time and created_time, not update_time and
        // create_time as tb_homework does.
        cv.put("updated_time", getUpdateTime());
        cv.put("created_time", getCreateTime());
        cv.put("last_action", getLastAction());
        cv.put("is_delete", isDelete());
        cv.put("is_finishsync", isFinishsync());
        cv.put("sync_id", getSyncID());
        return cv;
    }

    public String getSearchContent() {
        return search_content;
    }

    public void setSearchContent(String search_content) {
        this.search_content = search_content;
    }

    public boolean isLongSentence() {
        return is_long_setencce;
    }

    public void setLongSentence(boolean is_long_setencce) {
        this.is_long_setencce = is_long_setencce;
    }

    @Override
    public void setDataByCursor(Cursor cursor) {
        setSearchContent(cursor.getString(cursor
                .getColumnIndex("search_content")));
        // Any positive stored value reads as a long sentence, and 0 reads as not.
        setLongSentence(cursor.getInt(cursor
                .getColumnIndex("is_long_setence")) > 0);
        setUpdateTime(cursor.getLong(cursor
                .getColumnIndex("updated_time")));
        setCreateTime(cursor.getLong(cursor
                .getColumnIndex("created_time")));
        setDelete(cursor.getInt(cursor
                .getColumnIndex("is_delete")) > 0);
        setFinishsync(cursor.getInt(cursor
                .getColumnIndex("is_finishsync")));
        setLastAction(cursor.getInt(cursor
                .getColumnIndex("last_action")));
        setSyncID(cursor.getString(cursor
                .getColumnIndex("sync_id")));
    }

    @Override
    public long getId() {

        return 0;
    }

}
