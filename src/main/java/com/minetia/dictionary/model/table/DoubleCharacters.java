/*
 * Maps rows of the tb_double_characters table to CharacterBaseInfo and back. The Cursor
 * constructor first runs the no-argument one, which sets the type, then copies every column
 * through the setters and finally lets CharacterBaseInfo strip the definition markers. getValues
 * writes the same columns in return, with sound_tone recomputed from the sound files, and
 * generateInfo adds the derived search fields while clearing the two id lists that only this class
 * holds.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

public class DoubleCharacters extends CharacterBaseInfo {
    public DoubleCharacters(Cursor cursor) {
        // this() runs DBObject.init, so the object gets a fresh sync ID and timestamps; the cursor
        // then overwrites the timestamps but not the sync ID, which is neither read here nor
        // written by getValues.
        this();
        setDataByCursor(cursor);
    }

    private String tb_s_char_ids;
    private String tb_mdbg_ids;

    public DoubleCharacters() {
        super();
        setType("tb_double_characters");
    }

    @Override
    public void generateInfo() {
        // After the shared derivation, tb_mdbg_ids and tb_s_char_ids are set to null, so a
        // getValues call that follows writes null into both columns.
        super.generateInfo();
        tb_mdbg_ids = null;
        tb_s_char_ids = null;

    }

    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("id", getId());
        values.put("sc", getSc());
        values.put("tc", getTc());
        values.put("pinyin_num", getPinyinNum());
        values.put("pinyin_tone", getPinyinTone());
        values.put("pinyin_sort", getPinyinSort());
        values.put("definition", getDefinition());
        values.put("definition_search", getDefinition_search());
        values.put("rad_str_sc", getRadStrSc());
        values.put("top_str_sc", getTopStrSc());
        values.put("mandarin_sc", getMandarinSc());
        values.put("yale_sc", getYaleSc());
        values.put("jyutping_sc", getJyutpingSc());
        values.put("rad_str_tc", getRadStrTc());
        values.put("top_str_tc", getTopStrTc());
        values.put("mandarin_tc", getMandarinTc());
        values.put("yale_tc", getYaleTc());
        values.put("jyutping_tc", getJyutpingTc());
        values.put("sound_files", getSourdFiles());
        // Not the stored field: getSound_tone derives the value from the sound files, so this
        // column always follows sound_files.
        values.put("sound_tone", getSound_tone());
        values.put("pinyin_search", getPinyinSearch());
        values.put("flashcard_tips", getFlashCardTips());
        values.put("tb_s_char_ids", getSingleIds());
        values.put("tb_mdbg_ids", getMdbgIds());
        values.put("tb_sent_ids", getSentIds());
        values.put("update_time", getUpdateTime());
        values.put("create_time", getCreateTime());
        values.put("last_action", getLastAction());
        // is_delete is written as a boolean, and setDataByCursor reads it back as an int where any
        // value above 0 means deleted.
        values.put("is_delete", isDelete());
        values.put("is_finishsync", isFinishsync());
        values.put("sound_files_play", getSound_files_play());
        values.put("measure_ids", getMeasure_ids());
        try {
            values.put("antonym_ids", getAntonym_ids());
            values.put("synonym_ids", getSynonym_ids());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    public String getSingleIds() {
        return tb_s_char_ids;
    }

    public void setSingleIds(String tb_s_char_ids) {
        this.tb_s_char_ids = tb_s_char_ids;
    }

    public String getMdbgIds() {
        return tb_mdbg_ids;
    }

    public void setMdbgIds(String tb_mdbg_ids) {
        this.tb_mdbg_ids = tb_mdbg_ids;
    }

    @Override
    public void setDataByCursor(Cursor cursor) {
        // These reads have no guard, so the cursor must carry each of these columns;
        // getColumnIndex gives -1 for a missing one.
        setId(cursor.getLong(cursor.getColumnIndex("id")));
        setSc(cursor.getString(cursor.getColumnIndex("sc")));
        setTc(cursor.getString(cursor.getColumnIndex("tc")));
        setPinyinNum(cursor.getString(cursor.getColumnIndex("pinyin_num")));
        setPinyinTone(cursor.getString(cursor.getColumnIndex("pinyin_tone")));
        setPinyinSort(cursor.getString(cursor.getColumnIndex("pinyin_sort")));
        setDefinition(cursor.getString(cursor.getColumnIndex("definition")));
        setDefinition_search(cursor.getString(cursor
                .getColumnIndex("definition_search")));
        setRadStrSc(cursor.getString(cursor.getColumnIndex("rad_str_sc")));
        setTopStrSc(cursor.getString(cursor.getColumnIndex("top_str_sc")));
        setMandarinSc(cursor.getString(cursor.getColumnIndex("mandarin_sc")));
        setYaleSc(cursor.getString(cursor.getColumnIndex("yale_sc")));
        setJyutpingSc(cursor.getString(cursor.getColumnIndex("jyutping_sc")));
        setRadStrTc(cursor.getString(cursor.getColumnIndex("rad_str_tc")));
        setTopStrTc(cursor.getString(cursor.getColumnIndex("top_str_tc")));
        setMandarinTc(cursor.getString(cursor.getColumnIndex("mandarin_tc")));
        setYaleTc(cursor.getString(cursor.getColumnIndex("yale_tc")));
        setJyutpingTc(cursor.getString(cursor.getColumnIndex("jyutping_tc")));
        setSourdFiles(cursor.getString(cursor.getColumnIndex("sound_files")));
        setSound_tone(cursor.getString(cursor.getColumnIndex("sound_tone")));
        setPinyinSearch(cursor.getString(cursor
                .getColumnIndex("pinyin_search")));
        setFlashCardTips(cursor.getString(cursor
                .getColumnIndex("flashcard_tips")));
        setSingleIds(cursor.getString(cursor.getColumnIndex("tb_s_char_ids")));
        setMdbgIds(cursor.getString(cursor.getColumnIndex("tb_mdbg_ids")));
        setSentIds(cursor.getString(cursor.getColumnIndex("tb_sent_ids")));
        setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        setDelete(cursor.getInt(cursor.getColumnIndex("is_delete")) > 0);
        setFinishsync(cursor.getInt(cursor.getColumnIndex("is_finishsync")));
        setLastAction(cursor.getInt(cursor.getColumnIndex("last_action")));
        setSound_files_play(cursor.getString(cursor
                .getColumnIndex("sound_files_play")));
        setMeasure_ids(cursor.getString(cursor.getColumnIndex("measure_ids")));
        // When a cursor lacks antonym_ids or synonym_ids, the index is -1 and the read throws; the
        // catch prints the trace and keeps the earlier values, and a failure on antonym_ids also
        // skips synonym_ids.
        try {
            setAntonym_ids(cursor.getString(cursor.getColumnIndex("antonym_ids")));
            setSynonym_ids(cursor.getString(cursor.getColumnIndex("synonym_ids")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must stay last: the parent trims two chars from each end of the definition loaded above,
        // so "/ good /" becomes "good".
        super.setDataByCursor(cursor);
    }
}
