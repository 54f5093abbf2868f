/*
 * Holds one word's study status and its sync metadata. The row is keyed by sync_id, and getId
 * returns 0. The table name is qualified with the schema "user_info". Its time columns are named
 * updated_time and created_time, unlike the update_time and create_time names used by the other
 * tables, and it adds studymodified_time. setDataByCursor and getValues work on the inherited
 * fields directly rather than through setters.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

public class SubcategoryWordStudystatusMapping extends DBObject{
    int study_status;

    public SubcategoryWordStudystatusMapping() {
        setType("user_info.tb_subcategory_word_studystatus_mapping");
    }

    @Override
    public void setSyncID(String sync_id){
        super.setSyncID(sync_id);
    }

    @Override
    public void setDataByCursor(Cursor c) {

        // Column names must match the ones getValues writes (updated_time, created_time) for a
        // round trip to work.
        sync_id = c.getString(c.getColumnIndex("sync_id"));
        update_time = c.getLong(c.getColumnIndex("updated_time"));
        create_time = c.getLong(c.getColumnIndex("created_time"));
        studymodified_time = c.getLong(c.getColumnIndex("studymodified_time"));
        last_action = c.getInt(c.getColumnIndex("last_action"));
        is_delete = (c.getInt(c.getColumnIndex("is_delete")) > 0)?true:false;
        is_finishsync = c.getInt(c.getColumnIndex("is_finishsync"));

        this.study_status = c.getInt(c.getColumnIndex("study_status"));
    }

    public int getStudy_status() {
        return study_status;
    }

    public void setStudy_status(int study_status) {
        this.study_status = study_status;
    }

    /**
     * Time the study status was last changed, kept apart from the row's general update time.
     */
    long studymodified_time;

    public long getStudymodified_time() {
        return studymodified_time;
    }

    public void setStudymodified_time(long studymodified_time) {
        this.studymodified_time = studymodified_time;
    }

    /**
     * There is no numeric id; sync_id identifies the row.
     */
    @Override
    public long getId() {
        return 0;
    }

    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("sync_id", sync_id);
        values.put("study_status", study_status);
        values.put("studymodified_time", studymodified_time);
        values.put("updated_time", update_time);
        values.put("created_time", create_time);
        values.put("last_action", last_action);
        values.put("is_delete", is_delete);
        values.put("is_finishsync", is_finishsync);
        return values;
    }
}
