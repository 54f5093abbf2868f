/*
 * Extends CharacterBaseInfo with two id-list strings, tb_d_char_ids and tb_mdbg_ids, and maps a
 * full row of tb_single_characters between a Cursor and ContentValues. setDataByCursor fills every
 * column it knows, then hands the same cursor to the parent's setDataByCursor; getValues writes
 * the matching keys back. generateInfo runs the parent's version, pads the two radical id lists
 * with -1 at both ends and then clears the two id-list strings. Most accessors used here are
 * inherited and not declared in this class.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

public class SingleCharacters extends CharacterBaseInfo {

    private String tb_d_char_ids;
    private String tb_mdbg_ids;

    public SingleCharacters(Cursor cursor) {
        this();
        setDataByCursor(cursor);
    }

    public SingleCharacters() {

        super();
        setType("tb_single_characters");
    }

    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("id", getId());
        values.put("sc", getSc());
        values.put("tc", getTc());

        values.put("sc_rad_id", getScRadId());
        values.put("sc_rad_ids", getScRadIds());

        values.put("tc_rad_id", getTcRadId());
        values.put("tc_rad_ids", getTcRadIds());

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

        // The getter is named getSourdFiles and feeds the sound_files column; setSourdFiles fills
        // it on the read side.
        values.put("sound_files", getSourdFiles());
        values.put("pinyin_search", getPinyinSearch());

        values.put("flashcard_tips", getFlashCardTips());

        values.put("tb_d_char_ids", getDoubleCharIds());
        values.put("tb_mdbg_ids", getMdbgIds());
        values.put("tb_sent_ids", getSentIds());

        values.put("update_time", getUpdateTime());// updateTime
        values.put("create_time", getCreateTime());// createTime
        values.put("last_action", getLastAction());// last_action
        values.put("is_delete", isDelete());// del
        values.put("is_finishsync", isFinishsync());// is_finishsync

        values.put("sound_files_play", getSound_files_play());
        values.put("measure_ids", getMeasure_ids());
        // If getAntonym_ids throws, synonym_ids is skipped as well. The stack trace is printed and
        // the values gathered so far are still returned.
        try {
        	values.put("antonym_ids", getAntonym_ids());
            values.put("synonym_ids", getSynonym_ids());
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return values;
    }

    public String getDoubleCharIds() {
        return tb_d_char_ids;
    }

    public void setDoubleCharIds(String tb_d_char_ids) {
        this.tb_d_char_ids = tb_d_char_ids;
    }

    public String getMdbgIds() {
        return tb_mdbg_ids;
    }

    public void setMdbgIds(String tb_mdbg_ids) {
        this.tb_mdbg_ids = tb_mdbg_ids;
    }

    @Override
    public void setDataByCursor(Cursor c) {
        // Each column is looked up by name, so the cursor's column order does not matter. A name
        // the query did not return gives getColumnIndex a result of -1.
        setId(c.getLong(c.getColumnIndex("id")));
        setSc(c.getString(c.getColumnIndex("sc")));
        setTc(c.getString(c.getColumnIndex("tc")));

        setScRadId(c.getLong(c.getColumnIndex("sc_rad_id")));
        setScRadIds(c.getString(c.getColumnIndex("sc_rad_ids")));

        setTcRadId(c.getLong(c.getColumnIndex("tc_rad_id")));
        setTcRadIds(c.getString(c.getColumnIndex("tc_rad_ids")));

        setPinyinNum(c.getString(c.getColumnIndex("pinyin_num")));
        setPinyinTone(c.getString(c.getColumnIndex("pinyin_tone")));
        setPinyinSort(c.getString(c.getColumnIndex("pinyin_sort")));

        setDefinition(c.getString(c.getColumnIndex("definition")));
        setDefinition_search(c.getString(c.getColumnIndex("definition_search")));

        setRadStrSc(c.getString(c.getColumnIndex("rad_str_sc")));
        setTopStrSc(c.getString(c.getColumnIndex("top_str_sc")));
        setMandarinSc(c.getString(c.getColumnIndex("mandarin_sc")));
        setYaleSc(c.getString(c.getColumnIndex("yale_sc")));
        setJyutpingSc(c.getString(c.getColumnIndex("jyutping_sc")));

        setRadStrTc(c.getString(c.getColumnIndex("rad_str_tc")));
        setTopStrTc(c.getString(c.getColumnIndex("top_str_tc")));
        setMandarinTc(c.getString(c.getColumnIndex("mandarin_tc")));
        setYaleTc(c.getString(c.getColumnIndex("yale_tc")));
        setJyutpingTc(c.getString(c.getColumnIndex("jyutping_tc")));

        setSourdFiles(c.getString(c.getColumnIndex("sound_files")));
        setPinyinSearch(c.getString(c.getColumnIndex("pinyin_search")));

        setFlashCardTips(c.getString(c.getColumnIndex("flashcard_tips")));

        setDoubleCharIds(c.getString(c.getColumnIndex("tb_d_char_ids")));
        setMdbgIds(c.getString(c.getColumnIndex("tb_mdbg_ids")));
        setSentIds(c.getString(c.getColumnIndex("tb_sent_ids")));

        setUpdateTime(c.getLong(c.getColumnIndex("update_time")));
        setCreateTime(c.getLong(c.getColumnIndex("create_time")));
        setDelete(c.getInt(c.getColumnIndex("is_delete")) > 0);
        setFinishsync(c.getInt(c.getColumnIndex("is_finishsync")));
        setLastAction(c.getInt(c.getColumnIndex("last_action")));

        setSound_files_play(c.getString(c.getColumnIndex("sound_files_play")));
        setMeasure_ids(c.getString(c.getColumnIndex("measure_ids")));
        // A failure reading antonym_ids also skips synonym_ids. The exception is printed and the
        // load goes on to the parent call below.
        try {
        	setAntonym_ids(c.getString(c.getColumnIndex("antonym_ids")));
            setSynonym_ids(c.getString(c.getColumnIndex("synonym_ids")));
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // Runs after every field above is set, so anything the parent assigns from c is applied
        // last and wins over the same field set here.
        super.setDataByCursor(c);
    }

    @Override
    public void generateInfo() {
        // The parent's work runs first; then each radical id list that is not null is wrapped, so
        // "3,7" becomes "-1,3,7,-1" and a null list stays null. Each call adds another pair, so a
        // second call turns "-1,3,7,-1" into "-1,-1,3,7,-1,-1".
        super.generateInfo();
        
        // wrap the radical id lists in "-1" sentinels
        if(getScRadIds() != null)
            setScRadIds("-1," + getScRadIds()
                    + ",-1");
        // The tc list is checked separately, so one list can be padded while the other stays null.
        if(getTcRadIds() != null)
            setTcRadIds("-1," + getTcRadIds()
                    + ",-1");

        // Both id-list strings are dropped after the padding, so a getValues call after this puts
        // null under tb_d_char_ids and tb_mdbg_ids.
        tb_d_char_ids = null;
        tb_mdbg_ids = null;
    }
}
