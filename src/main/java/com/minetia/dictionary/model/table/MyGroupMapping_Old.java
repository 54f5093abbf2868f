/*
 * Maps the same user_info.tb_mygroup_word_mapping table as MyGroupMapping, but without
 * study_status and studymodified_time. setDataByCursor reads ten columns and getValues writes the
 * same ten. Matching against a CharacterBaseInfo works as in MyGroupMapping, converting the type
 * name to a table-type number through Constant. It does not override getIdColumnName, so the key
 * column name comes from DBObject.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.minetia.dictionary.Constant;

/**
 * Mygroup 和单词的映射关系
 */
public class MyGroupMapping_Old extends DBObject {
    private String group_id;
    private int table_type;
    private long table_word_id;
    private double order_num;


    //note 运行过程中临时变量，便于查询
    private WordBaseInfo wordInfo;

    public MyGroupMapping_Old(Cursor cursor) {
        this();
        setDataByCursor(cursor);
    }

    public MyGroupMapping_Old() {
        super();
        setType("user_info.tb_mygroup_word_mapping");
    }

    @Override
    public ContentValues getValues() {
        // Leaves out study_status and studymodified_time, so a row saved through this class does
        // not set them.
        ContentValues values = new ContentValues();
        values.put("sync_id", getSyncID());
        values.put("group_id", getGroupID());
        values.put("table_type", getTbType());
        values.put("table_word_id", getTbWordId());
        values.put("order_num", getOrderNum());
        values.put("updated_time", getUpdateTime());
        values.put("created_time", getCreateTime());
        values.put("is_delete", isDelete());
        values.put("last_action", getLastAction());
        values.put("is_finishsync", isFinishsync());
        return values;
    }

    public int getTbType() {
        return table_type;
    }

    public void setTbType(int table_type) {
        this.table_type = table_type;
    }

    public long getTbWordId() {
        return table_word_id;
    }

    public void setTbWordId(long table_word_id) {
        this.table_word_id = table_word_id;
    }

    @Override
    public void setDataByCursor(Cursor cursor) {
        // Reads only columns that both mapping classes share, so a cursor with or without the
        // study columns works here.
        setSyncID(cursor.getString(cursor.getColumnIndex("sync_id")));
        setGroupID(cursor.getString(cursor.getColumnIndex("group_id")));
        setTbType(cursor.getInt(cursor.getColumnIndex("table_type")));
        setTbWordId(cursor.getLong(cursor.getColumnIndex("table_word_id")));
        setOrderNum(cursor.getDouble(cursor.getColumnIndex("order_num")));
        setUpdateTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
        setCreateTime(cursor.getLong(cursor.getColumnIndex("created_time")));
        setDelete(cursor.getInt(cursor.getColumnIndex("is_delete")) > 0);
        setFinishsync(cursor.getInt(cursor.getColumnIndex("is_finishsync")));
        setLastAction(cursor.getInt(cursor.getColumnIndex("last_action")));
    }

    public WordBaseInfo getWordInfo() {
        return wordInfo;
    }

    public void setWordInfo(WordBaseInfo wordInfo) {
        this.wordInfo = wordInfo;
    }

    public String getGroupID() {
        return group_id;
    }

    public void setGroupID(String group_id) {
        this.group_id = group_id;
    }

    public double getOrderNum() {
        return order_num;
    }

    public void setOrderNum(double order_num) {
        this.order_num = order_num;
    }

    public boolean containsWordInfo(CharacterBaseInfo baseinfo) {
        // True when both the type number Constant gives for baseinfo's type name and baseinfo's id
        // match this mapping.
        return table_type == Constant.getTableTypeNumberByTableName(baseinfo.getType())
                && table_word_id == baseinfo.getId();
    }

    public boolean containsWordInfo(CharacterBaseInfo baseinfo, String groupID) {
        // Adds group_id.equals(groupID), which is evaluated only after type and id match; group_id
        // must be non-null at that point.
        return table_type == Constant.getTableTypeNumberByTableName(baseinfo.getType())
                && table_word_id == baseinfo.getId()
                && group_id.equals(groupID);
    }

    @Override
    public long getId() {
        // Constant 0, as in MyGroupMapping.
        return 0;
    }
}
