/*
 * Maps one row of tb_folderforcard_mapping, which pairs a card_id with a folder_id, to and from
 * Android database types. setDataByCursor fills the object from the cursor's current row, and
 * getValues builds the ContentValues for a write. The id, card and folder columns live in public
 * int fields, while the time, action, delete and sync columns use fields inherited from DBObject.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

public class FolderforcardMapping extends DBObject {

    public int id;
    public int card_id;
    public int folder_id;

    public FolderforcardMapping() {
        setType("tb_folderforcard_mapping");
    }

    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("folder_id", folder_id);
        values.put("card_id", card_id);
        values.put("update_time", update_time);
        values.put("create_time", create_time);
        values.put("last_action", last_action);
        values.put("is_delete", is_delete);
        values.put("is_finishsync", is_finishsync);

        return values;
    }
    @Override
    public void setDataByCursor(Cursor cursor) {
        setId(cursor.getInt(cursor.getColumnIndex("id")));
        card_id = cursor.getInt(cursor.getColumnIndex("card_id"));
        folder_id = cursor.getInt(cursor.getColumnIndex("folder_id"));
        sync_id = cursor.getString(cursor.getColumnIndex("sync_id"));
        update_time = cursor.getLong(cursor.getColumnIndex("update_time"));
        create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
        last_action = cursor.getInt(cursor.getColumnIndex("last_action"));
        // Any stored value above 0 reads as deleted, and 0 or a negative value reads as not
        // deleted.
        is_delete = cursor.getInt(cursor.getColumnIndex("is_delete")) > 0;
        is_finishsync = cursor.getInt(cursor.getColumnIndex("is_finishsync"));
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
