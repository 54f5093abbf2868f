/*
 * Maps one row of user_info.tb_mygroup to an object and back. The Cursor constructor fills the
 * fields through setDataByCursor, and getValues turns them into ContentValues keyed by the same
 * column names. Its own fields are the group type, title, description and parent id. Sync flags
 * and timestamps come through DBObject's setters and getters, and rows are keyed by the text
 * sync_id.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

public class MyGroup extends DBObject {

    private int mygroup_type;
    private String title;
    private String des;
    private String parent_id;


    public MyGroup(Cursor cursor) {
        // Runs the no-argument constructor first so the type is set before the row is copied in.
        this();
        setDataByCursor(cursor);
    }

    public MyGroup() {
        super();
        setType("user_info.tb_mygroup");
    }


    @Override
    public long getId() {
        // Always 0; rows are matched on sync_id, which getIdColumnName names.
        return 0;
    }

    @Override
    public String getIdColumnName() {
        return "sync_id";
    }

    @Override
    public ContentValues getValues() {
        // Writes every persisted field, sync_id included, and the names must match those read in
        // setDataByCursor.
        ContentValues values = new ContentValues();
        values.put("sync_id", getSyncID());
        values.put("mygroup_type", getMyGroupType());
        values.put("title", getTitle());
        values.put("des", getDes());
        values.put("parent_id", getParent_id());
        values.put("updated_time", getUpdateTime());
        values.put("created_time", getCreateTime());
        values.put("last_action", getLastAction());
        values.put("is_delete", isDelete());
        values.put("is_finishsync", isFinishsync());
        return values;
    }

    @Override
    public void setDataByCursor(Cursor cursor) {
        // The cursor must already sit on a row that has every column read below.
        setSyncID(cursor.getString(cursor.getColumnIndex("sync_id")));
        setMyGroupType(cursor.getInt(cursor.getColumnIndex("mygroup_type")));
        // is_delete is stored as an integer, and any value above 0 counts as deleted.
        setDelete(cursor.getInt(cursor.getColumnIndex("is_delete")) > 0);
        setTitle(cursor.getString(cursor.getColumnIndex("title")));
        setDes(cursor.getString(cursor.getColumnIndex("des")));
        setParent_id(cursor.getString(cursor.getColumnIndex("parent_id")));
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

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    @Override
    public String toString() {
        // Prints the inherited DBObject fields by their raw names after this class's own.
        return "MyGroup{" +
                "mygroup_type=" + mygroup_type +
                ", title='" + title + '\'' +
                ", des='" + des + '\'' +
                ", parent_id='" + parent_id + '\'' +
                ", update_time=" + update_time +
                ", create_time=" + create_time +
                ", is_delete=" + is_delete +
                ", last_action=" + last_action +
                ", is_finishsync=" + is_finishsync +
                ", type='" + type + '\'' +
                ", sync_id='" + sync_id + '\'' +
                '}';
    }
}
