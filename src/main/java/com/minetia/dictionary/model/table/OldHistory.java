/*
 * Maps a row of tb_history, a search record holding the searched text and a long-sentence flag, to
 * an object and back. Unlike the group classes, it keys rows by a numeric id, which is read from
 * the id column and returned by getId.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 搜索记录
 */
public class OldHistory extends DBObject {

    private long id;
    private String search_content;
    /**
     * Stored in the is_long_setencce column as an integer; any value above 0 reads back as true.
     */
    private boolean is_long_setencce;

    public OldHistory(Cursor cursor) {
        this();
        setDataByCursor(cursor);
    }

    public OldHistory() {
        super();
        setType("tb_history");
    }

    @Override
    public ContentValues getValues() {
        // Omits id, so the row id is not written here. Timestamps use update_time and create_time,
        // not the updated_time/created_time names of the group tables.
        ContentValues values = new ContentValues();
        values.put("search_content", getSearchContent());
        values.put("is_long_setencce", isLongSentence());
        values.put("update_time", getUpdateTime());
        values.put("create_time", getCreateTime());
        values.put("last_action", getLastAction());
        values.put("is_delete", isDelete());
        values.put("is_finishsync", isFinishsync());

        return values;
    }



    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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
        // id is read here, though getValues never writes it.
        setId(cursor.getLong(cursor.getColumnIndex("id")));
        setSearchContent(cursor.getString(cursor.getColumnIndex("search_content")));
        setLongSentence(cursor.getInt(cursor.getColumnIndex("is_long_setencce")) > 0);
        setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        setDelete(cursor.getInt(cursor.getColumnIndex("is_delete")) > 0);
        setFinishsync(cursor.getInt(cursor.getColumnIndex("is_finishsync")));
        setLastAction(cursor.getInt(cursor.getColumnIndex("last_action")));
    }
}
