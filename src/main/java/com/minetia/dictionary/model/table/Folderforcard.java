/*
 * Represents a card folder row of tb_folderforcard: setDataByCursor copies id, name and the
 * DBObject bookkeeping columns straight into the fields, and getValues writes the same seven
 * columns back.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

public class Folderforcard extends DBObject {

    /**
     * @Fields id : id值
     */
    public int id;
    /**
     * @Fields name : 名称
     */
    public String name;

    public Folderforcard() {
        super();
        setType("tb_folderforcard");
    }

    @Override
    public void setDataByCursor(Cursor cursor) {
        // sync_id and type are not read, so a loaded folder keeps the sync ID generated by its
        // constructor and the type set there.
        id = cursor.getInt(cursor.getColumnIndex("id"));
        name = cursor.getString(cursor.getColumnIndex("name"));

        update_time = cursor.getLong(cursor.getColumnIndex("update_time"));
        create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
        last_action = cursor.getInt(cursor.getColumnIndex("last_action"));

        is_delete = cursor.getInt(cursor.getColumnIndex("is_delete")) > 0;
        is_finishsync = cursor.getInt(cursor.getColumnIndex("is_finishsync"));
    }

    @Override
    public long getId() {
        // id is an int field, widened to long here to fit the DBObject signature.
        return id;
    }

    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("update_time", update_time);
        values.put("create_time", create_time);
        values.put("last_action", last_action);
        values.put("is_delete", is_delete);
        values.put("is_finishsync", is_finishsync);
        return values;
    }

}
