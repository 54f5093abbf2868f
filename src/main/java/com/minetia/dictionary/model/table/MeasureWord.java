/*
 * Models one measure-word row of tb_measure_words: an id, the sc and tc strings, two pinyin forms
 * and a definition, plus the creation and update times held by DBObject. setDataByCursor reads
 * exactly the eight columns that getValues writes, so a row written from one instance loads back
 * into the same field values. No delete, action or sync columns are read or written here.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

public class MeasureWord extends DBObject {

    private long id;
    private String sc;
    private String tc;

    private String pinyin_num;

    private String pinyin_tone;

    private String definition;

    public MeasureWord() {
        setType("tb_measure_words");
    }

    /**
     * Runs this() first so the table name is set, then copies the cursor's current row; the cursor
     * must already be positioned on a row.
     */
    public MeasureWord(Cursor cursor) {
        this();
        setDataByCursor(cursor);
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSc() {
        return sc;
    }

    public void setSc(String sc) {
        this.sc = sc;
    }

    public String getTc() {
        return tc;
    }

    public void setTc(String tc) {
        this.tc = tc;
    }

    public String getPinyin_num() {
        return pinyin_num;
    }

    public void setPinyin_num(String pinyin_num) {
        this.pinyin_num = pinyin_num;
    }

    public String getPinyin_tone() {
        return pinyin_tone;
    }

    public void setPinyin_tone(String pinyin_tone) {
        this.pinyin_tone = pinyin_tone;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    @Override
    public void setDataByCursor(Cursor cursor) {
        setId(cursor.getLong(cursor.getColumnIndex("id")));

        setSc(cursor.getString(cursor.getColumnIndex("sc")));
        setTc(cursor.getString(cursor.getColumnIndex("tc")));

        setPinyin_num(cursor.getString(cursor.getColumnIndex("pinyin_num")));
        setPinyin_tone(cursor.getString(cursor.getColumnIndex("pinyin_tone")));

        setDefinition(cursor.getString(cursor.getColumnIndex("definition")));

        // Both times are read with getLong, so a NULL column comes back as 0 from the Android
        // cursor.
        setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));

    }

    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        // Uses the same column names that setDataByCursor reads, so the eight columns match in
        // both directions.
        values.put("id", getId());
        values.put("sc", getSc());
        values.put("tc", getTc());
        values.put("pinyin_num", getPinyin_num());
        values.put("pinyin_tone", getPinyin_tone());
        values.put("update_time", getUpdateTime());
        values.put("create_time", getCreateTime());
        values.put("definition", getDefinition());
        return values;
    }

}
