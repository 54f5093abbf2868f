/*
 * Maps a character row of tb_mdbg to and from Android database types, on top of CharacterBaseInfo,
 * which supplies most accessors. setDataByCursor copies every column into the object and then
 * passes the cursor to the parent's own reader. getValues builds the full column set for a write,
 * including the two char-id lists and the un_top fields kept here. generateInfo post-processes the
 * parent's generated data by wrapping the radical id lists in -1 markers and clearing both char-id
 * lists, so a generated object writes null to those two columns.
 */
package com.minetia.dictionary.model.table;

import android.content.ContentValues;
import android.database.Cursor;

public class MdbgCharacters extends CharacterBaseInfo {

    /**
     * Exposed through getDoubleIds and getSingleIds, not under the field names.
     */
    private String tb_d_char_ids;
    private String tb_s_char_ids;
    private String un_top_sc;
    private String un_top_tc;
    /**
     * Runs the parent's generateInfo first, so the wrapping below works on whatever radical id
     * strings the parent produced.
     */
    @Override
    public void generateInfo() {
        super.generateInfo();
        if(getScRadIds()!=null){
            // Worked example: "12,34" becomes "-1,12,34,-1", which puts a comma on both sides of
            // every id. A null list stays null, and each call adds another pair of markers.
            setScRadIds("-1,"+getScRadIds()+",-1");
        }
        if(getTcRadIds()!=null){
            setTcRadIds("-1,"+getTcRadIds()+",-1");
        }
        tb_d_char_ids=null;
        tb_s_char_ids=null;
    }

    public MdbgCharacters() {
        setType("tb_mdbg");
    }
    public MdbgCharacters(Cursor cursor) {
        this();
        setDataByCursor(cursor);
    }

    @Override
    public ContentValues getValues() {
        // Writes id and every column setDataByCursor reads, under the same names, plus the
        // inherited time, action, delete and sync fields.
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
        values.put("definition_search",getDefinition_search());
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
        values.put("sound_tone", getSound_tone());
        values.put("pinyin_search", getPinyinSearch());
        values.put("flashcard_tips", getFlashCardTips());
        values.put("tb_s_char_ids", getSingleIds());
        values.put("tb_d_char_ids", getDoubleIds());
        values.put("tb_sent_ids", getSentIds());
        values.put("un_top_sc",getUn_top_sc());
        values.put("un_top_tc",getUn_top_tc());

        values.put("update_time", getUpdateTime());
        values.put("create_time", getCreateTime());
        values.put("last_action", getLastAction());
        // isDelete() is put as a Boolean, and setDataByCursor reads it back as true for any
        // integer above 0.
        values.put("is_delete", isDelete());
        values.put("is_finishsync", isFinishsync());
        values.put("sound_files_play", getSound_files_play());
        values.put("measure_ids", getMeasure_ids());
        // Any exception from these two reads is printed and dropped, so the values built so far
        // are still returned, possibly without one or both of antonym_ids and synonym_ids.
        try {
        	values.put("antonym_ids", getAntonym_ids());
        	values.put("synonym_ids", getSynonym_ids());
        }catch (Exception e){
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

    public String getDoubleIds() {
        return tb_d_char_ids;
    }

    public void setDoubleIds(String tb_d_char_ids) {

        this.tb_d_char_ids = tb_d_char_ids;
    }

    @Override
    public void setDataByCursor(Cursor cursor) {
        setId(cursor.getLong(cursor.getColumnIndex("id")));
        setSc(cursor.getString(cursor.getColumnIndex("sc")));
        setTc(cursor.getString(cursor.getColumnIndex("tc")));
        setScRadId(cursor.getLong(cursor.getColumnIndex("sc_rad_id")));
        setScRadIds(cursor.getString(cursor.getColumnIndex("sc_rad_ids")));
        setTcRadId(cursor.getLong(cursor.getColumnIndex("tc_rad_id")));
        setTcRadIds(cursor.getString(cursor.getColumnIndex("tc_rad_ids")));
        setPinyinNum(cursor.getString(cursor.getColumnIndex("pinyin_num")));
        setPinyinTone(cursor.getString(cursor.getColumnIndex("pinyin_tone")));
        setPinyinSort(cursor.getString(cursor.getColumnIndex("pinyin_sort")));
        setDefinition(cursor.getString(cursor.getColumnIndex("definition")));
        setDefinition_search(cursor.getString(cursor.getColumnIndex("definition_search")));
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
        setPinyinSearch(cursor.getString(cursor.getColumnIndex("pinyin_search")));
        setFlashCardTips(cursor.getString(cursor.getColumnIndex("flashcard_tips")));
        setSingleIds(cursor.getString(cursor.getColumnIndex("tb_s_char_ids")));
        setDoubleIds(cursor.getString(cursor.getColumnIndex("tb_d_char_ids")));
        setSentIds(cursor.getString(cursor.getColumnIndex("tb_sent_ids")));
        setUn_top_sc(cursor.getString(cursor.getColumnIndex("un_top_sc")));
        setUn_top_tc(cursor.getString(cursor.getColumnIndex("un_top_tc")));
        setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        // Any stored value above 0 reads as deleted.
        setDelete(cursor.getInt(cursor.getColumnIndex("is_delete"))>0);
        setFinishsync(cursor.getInt(cursor.getColumnIndex("is_finishsync")));
        setLastAction(cursor.getInt(cursor.getColumnIndex("last_action")));
        setSound_files_play(cursor.getString(cursor.getColumnIndex("sound_files_play")));
        setMeasure_ids(cursor.getString(cursor.getColumnIndex("measure_ids")));
        // If reading antonym_ids or synonym_ids throws, the exception is printed and the load goes
        // on; a failure on antonym_ids also skips synonym_ids.
        try{
        	setAntonym_ids(cursor.getString(cursor.getColumnIndex("antonym_ids")));
        	setSynonym_ids(cursor.getString(cursor.getColumnIndex("synonym_ids")));
        }catch(Exception e){
        	e.printStackTrace();
        }
        // Runs after every column above has been set, so anything the parent reads from the cursor
        // is applied last.
        super.setDataByCursor(cursor);
    }

    public String getUn_top_sc() {
        return un_top_sc;
    }

    public void setUn_top_sc(String un_top_sc) {
        this.un_top_sc = un_top_sc;
    }

    public String getUn_top_tc() {
        return un_top_tc;
    }

    public void setUn_top_tc(String un_top_tc) {
        this.un_top_tc = un_top_tc;
    }


}
