/*
 * Maps one row of user_info.tb_mygroup_word_mapping, which ties a group (group_id) to an entry
 * named by a table-type number plus an id within that table. Rows are loaded through
 * setDataByCursor and saved through getValues, and both cover the same twelve columns, including
 * study status and study time. containsWordInfo matches a mapping against a CharacterBaseInfo by
 * turning its type name into the table-type number through Constant. The wordInfo field is filled
 * by callers at run time and is never persisted.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.minetia.dictionary.Constant;

/**
 * Mygroup 和单词的映射关系
 */
public class MyGroupMapping extends DBObject {
    private String group_id;
    private int table_type;
    private long table_word_id;
    private double order_num;
    private long studymodified_time;
    private int study_status;


    //note 运行过程中临时变量，便于查询
    private WordBaseInfo wordInfo;

    public MyGroupMapping(Cursor cursor) {
        this();
        setDataByCursor(cursor);
    }

    public MyGroupMapping() {
        super();
        setType("user_info.tb_mygroup_word_mapping");
    }

    @Override
    public ContentValues getValues() {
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
        values.put("study_status", getStudy_status());
        values.put("studymodified_time", getStudymodified_time());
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
        // The cursor must be on a row that has all twelve columns, study_status and
        // studymodified_time included; MyGroupMapping_Old reads the same table without those two.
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
        setStudy_status(cursor.getInt(cursor.getColumnIndex("study_status")));
        setStudymodified_time(cursor.getLong(cursor.getColumnIndex("studymodified_time")));
    }

    /**
     * Returns whatever a caller last set, since setDataByCursor never fills it.
     */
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

    public long getStudymodified_time() {
        return studymodified_time;
    }

    public void setStudymodified_time(long studymodified_time) {
        this.studymodified_time = studymodified_time;
    }

    public int getStudy_status() {
        return study_status;
    }

    public void setStudy_status(int study_status) {
        this.study_status = study_status;
    }


    public boolean containsWordInfo(CharacterBaseInfo baseinfo) {
        // Matches when both the table-type number derived from baseinfo's type name and baseinfo's
        // id equal this mapping's; group_id is ignored.
        return table_type == Constant.getTableTypeNumberByTableName(baseinfo.getType())
                && table_word_id == baseinfo.getId();
    }

    public boolean containsWordInfo(CharacterBaseInfo baseinfo, String groupID) {
        // Same test plus group_id.equals(groupID). The && chain reaches equals only when type and
        // id match, so group_id must be non-null at that point, while a null groupID just yields
        // false.
        return table_type == Constant.getTableTypeNumberByTableName(baseinfo.getType())
                && table_word_id == baseinfo.getId()
                && group_id.equals(groupID);
    }

    @Override
    public long getId() {
        // Constant 0; the key column is sync_id, per getIdColumnName.
        return 0;
    }

    @Override
    public String getIdColumnName() {
        return "sync_id";
    }
}
