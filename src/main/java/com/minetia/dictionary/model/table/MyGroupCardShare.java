/*
 * Maps rows of user_info.tb_mygroup_card_share, reusing MyGroupCard's fields but reading and
 * writing only sync_id, title, the timestamps and the sync flags. Both getValues and
 * setDataByCursor are replaced, so mygroup_type and des keep their defaults when an object is
 * loaded from a cursor.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

public class MyGroupCardShare extends MyGroupCard {
    /**
     * Held only in memory; neither getValues nor setDataByCursor touches it, so it must be set
     * with setCount after loading.
     */
    private int count;

    public MyGroupCardShare(Cursor cursor) {
        this();
        setDataByCursor(cursor);
    }

    public MyGroupCardShare() {
        // super() sets the card table type first, then this call replaces it with the share
        // table's.
        super();
        setType("user_info.tb_mygroup_card_share");
    }

    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("sync_id", getSyncID());
        values.put("title", getTitle());
        values.put("updated_time", getUpdateTime());
        values.put("created_time", getCreateTime());
        values.put("last_action", getLastAction());
        values.put("is_delete", isDelete());
        values.put("is_finishsync", isFinishsync());
        return values;
    }

    @Override
    public void setDataByCursor(Cursor cursor) {
        setSyncID(cursor.getString(cursor.getColumnIndex("sync_id")));
        setDelete(cursor.getInt(cursor.getColumnIndex("is_delete")) > 0);
        setTitle(cursor.getString(cursor.getColumnIndex("title")));
        setUpdateTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
        setCreateTime(cursor.getLong(cursor.getColumnIndex("created_time")));
        setDelete(cursor.getInt(cursor.getColumnIndex("is_delete")) > 0);
        setFinishsync(cursor.getInt(cursor.getColumnIndex("is_finishsync")));
        setLastAction(cursor.getInt(cursor.getColumnIndex("last_action")));
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public String getIdColumnName() {
        return "sync_id";
    }
}
