/*
 * Holds one dictionary character or word row with simplified and traditional forms, readings,
 * radicals and related-entry id strings, and derives search and sort fields from them.
 * generateInfo prepares a row for storage: it lowercases the pinyin, wraps the definition in slash
 * markers and builds definition_search, pinyin_sort and pinyin_search. setDataByCursor works the
 * other way, stripping those markers once a subclass has loaded the definition from a cursor.
 * pinyinToTone turns numbered pinyin into tone-marked pinyin and feeds getSound_tone, while
 * getOnePinyinByPosition and getOneCharacterByPosition give per-syllable and per-character access.
 */
package com.minetia.dictionary.model.table;

import android.database.Cursor;
import android.util.Log;

import com.minetia.dictionary.search.SearchUtil;
import com.minetia.dictionary.util.LogUtil;

import java.util.regex.Pattern;

/**
 * Left abstract; a subclass such as DoubleCharacters maps its cursor columns and builds getValues,
 * then calls super.setDataByCursor so the definition trimming here runs last.
 */
public abstract class CharacterBaseInfo extends WordBaseInfo {
    private String rad_str_sc;
    private String top_str_sc;
    private long sc_rad_id;
    private String sc_rad_ids;
    private long tc_rad_id;
    private String tc_rad_ids;

    private String mandarin_sc;
    private String yale_sc;
    private String jyutping_sc;
    private String rad_str_tc;
    private String top_str_tc;
    private String mandarin_tc;
    private String yale_tc;
    private String jyutping_tc;
    private String pinyin_num;
    private String pinyin_sort; // 去除了音调
    private String pinyin_search; // 用来适配拼音搜索
    private String definition;
    private String definition_search; // 需要做搜索
    private String tb_sent_ids;
    private String sound_tone;
    /**
     * Filled lazily by getOnePinyinByPosition by splitting the numbered and tone-marked pinyin on
     * spaces; once filled they are kept, so they reflect the pinyin strings as they were on first
     * access.
     */
    private String[] pinyinNumList;
    private String[] pinyinToneList;
    private String sound_files_play;
    private boolean flag;
    private String measure_ids;
    private String antonym_ids;
    private String synonym_ids;

    /**
     * Returns the single char at position from the simplified form when isSc is true, else from
     * the traditional form. Both strings are bounds-checked whatever isSc is, so if sc has 3 chars
     * and tc has 2, position 2 gives "" even for isSc true. Position must be non-negative, and it
     * counts UTF-16 chars, so a character outside the BMP takes two positions.
     */
    public String getOneCharacterByPosition(int position, boolean isSc) {
        if (position >= getSc().length()) {
            LogUtil.e("取CharacterBaseInfo对象的sc时，position越界 ");
            return "";
        }

        if (position >= getTc().length()) {
            LogUtil.e("取CharacterBaseInfo对象的tc时，position越界 ");
            return "";
        }

        return isSc ? getSc().substring(position, position + 1) : getTc()
                .substring(position, position + 1);
    }

    /**
     * definition处理 去掉definition前后各两个字符
     * 
     * @param cursor
     */
    @Override
    public void setDataByCursor(Cursor cursor) {
        // Undoes the wrapping that generateInfo adds: "/ good /" (8 chars) becomes "good". A value
        // of 4 chars or fewer, such as the wrapped empty definition "/  /", is left as is, and
        // null is skipped. The subclass must set definition before calling this.
        if (definition != null && definition.length() > 4) {
            definition = definition.substring(2, definition.length() - 2);
        }
    }

    /**
     * Returns the syllable at position from the tone-marked pinyin when isTone is true, else from
     * the numbered pinyin, split on single spaces; a position past the last syllable gives "". For
     * "ni3 hao3", position 1 gives "hao3" and position 2 gives "". The split is cached on the
     * first call for each mode, so the pinyin must be final before calling.
     */
    public String getOnePinyinByPosition(int position, boolean isTone) {
        if (isTone) {
            if (this.pinyinToneList == null) {
                this.pinyinToneList = getPinyinTone().split(" ");
            }
            if (position >= this.pinyinToneList.length) {
                return "";
            }
            return this.pinyinToneList[position];
        } else {
            if (this.pinyinNumList == null) {
                this.pinyinNumList = getPinyinNum().split(" ");
            }
            if (position >= this.pinyinNumList.length) {
                return "";
            }
            return this.pinyinNumList[position];
        }
    }

    /**
     * Should run once on a freshly populated object, before getValues: a second run would prepend
     * "/ " and append " /" to the definition again. pinyin_num, the tone pinyin and
     * sound_files_play must be non-null here; only the sound files string is checked for null.
     */
    @Override
    public void generateInfo() {
        // 转换成小写
        pinyin_num = pinyin_num.toLowerCase();
        setPinyinTone(getPinyinTone().toLowerCase());
        if (getSourdFiles() != null) {
            setSourdFiles(getSourdFiles().toLowerCase());
        }
        setSound_files_play(getSound_files_play().toLowerCase());
        // Read after the lowercasing above, so every derived field is built from lowercase pinyin.
        String pinyinNum = getPinyinNum();
        // The slash markers are removed again by setDataByCursor when the row is read back from
        // the database.
        definition = "/ " + definition + " /";
        // definition_search is built from the wrapped definition, passed through
        // SearchUtil.replacePunctuation and then SearchUtil.removeRepeat with a space separator.
        this.definition_search = SearchUtil.replacePunctuation(definition);
        this.definition_search = SearchUtil.removeRepeat(this.definition_search, " ");

        // 去除了音调
        String trimmedPinyinNum = pinyinNum.trim();
        // Every ASCII digit is removed, so tone numbers vanish: trimmed "ni3 hao3" gives
        // pinyin_sort "ni hao". Only this sort value uses the trimmed string; pinyin_search uses
        // pinyinNum as it is.
        Pattern phonicsPatt = Pattern.compile("[0123456789]");

        Log.v("Dictionary", "generateInfo" + trimmedPinyinNum);
        String pinyinSort = phonicsPatt.matcher(trimmedPinyinNum).replaceAll("");
        setPinyinSort(pinyinSort);
        Log.v("Dictionary", "generateInfo" + pinyinSort);
        String pinyinTone = getPinyinTone();
        // 用来适配拼音搜索
        String pinyinSM = pinyinNum.replace(" ", "");
        String pinyinSMM = pinyinSort.replace(" ", "");
        String pinyinSMT = pinyinTone.replace(" ", "");
        // Joins the six variants, each with a space and the escaped marker character on both
        // sides; with a tone form "nǐ hǎo", the values between markers are, in order, ni3 hao3, ni
        // hao, nǐ hǎo, ni3hao3, nihao and nǐhǎo.
        pinyin_search = String.format("\u0164 %s \u0164 %s \u0164 %s \u0164 %s \u0164 %s \u0164 %s \u0164",
                pinyinNum, pinyinSort, pinyinTone, pinyinSM, pinyinSMM,
                pinyinSMT);
        Log.v("Dictionary", "generateInfo" + pinyin_search);
    }

    public String getPinyinSort() {
        return pinyin_sort;
    }

    public void setPinyinSort(String pinyin_sort) {
        this.pinyin_sort = pinyin_sort;
    }

    public String getRadStrSc() {
        return rad_str_sc;

    }

    public void setRadStrSc(String rad_str_sc) {
        this.rad_str_sc = rad_str_sc;
    }

    public String getTopStrSc() {
        return top_str_sc;
    }

    public void setTopStrSc(String top_str_sc) {
        this.top_str_sc = top_str_sc;
    }

    public String getMandarinSc() {
        return mandarin_sc;
    }

    public void setMandarinSc(String mandarin_sc) {
        this.mandarin_sc = mandarin_sc;
    }

    public String getYaleSc() {
        return yale_sc;
    }

    public void setYaleSc(String yale_sc) {
        this.yale_sc = yale_sc;
    }

    public String getJyutpingSc() {
        return jyutping_sc;
    }

    public void setJyutpingSc(String jyutping_sc) {
        this.jyutping_sc = jyutping_sc;
    }

    public String getRadStrTc() {
        return rad_str_tc;
    }

    public void setRadStrTc(String rad_str_tc) {
        this.rad_str_tc = rad_str_tc;
    }

    public String getTopStrTc() {
        return top_str_tc;
    }

    public void setTopStrTc(String top_str_tc) {
        this.top_str_tc = top_str_tc;
    }

    public String getMandarinTc() {
        return mandarin_tc;
    }

    public void setMandarinTc(String mandarin_tc) {
        this.mandarin_tc = mandarin_tc;
    }

    public String getYaleTc() {
        return yale_tc;
    }

    public void setYaleTc(String yale_tc) {
        this.yale_tc = yale_tc;
    }

    public String getJyutpingTc() {
        return jyutping_tc;
    }

    public void setJyutpingTc(String jyutping_tc) {
        this.jyutping_tc = jyutping_tc;
    }

    public String getPinyinSearch() {
        return pinyin_search;
    }

    public void setPinyinSearch(String pinyin_search) {
        this.pinyin_search = pinyin_search;
    }

    public String getSentIds() {
        return tb_sent_ids;
    }

    public void setSentIds(String tb_sent_ids) {
        this.tb_sent_ids = tb_sent_ids;
    }

    public String getPinyinNum() {
        return pinyin_num;
    }

    public void setPinyinNum(String pinyin_num) {
        this.pinyin_num = pinyin_num;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getDefinition_search() {
        return definition_search;
    }

    public void setDefinition_search(String definition_search) {
        this.definition_search = definition_search;
    }

    /**
     * Ignores the sound_tone field set by setSound_tone or from a cursor; the value is always
     * computed from the sound files string by pinyinToTone, so that string must be non-null when
     * this is called.
     */
    public String getSound_tone() {
        return pinyinToTone(getSourdFiles());
    }

    public void setSound_tone(String sound_tone) {
        this.sound_tone = sound_tone;
    }

    public long getScRadId() {
        return sc_rad_id;
    }

    public void setScRadId(long sc_rad_id) {
        this.sc_rad_id = sc_rad_id;
    }

    public String getScRadIds() {
        return sc_rad_ids;
    }

    public void setScRadIds(String sc_rad_ids) {
        this.sc_rad_ids = sc_rad_ids;
    }

    public long getTcRadId() {
        return tc_rad_id;
    }

    public void setTcRadId(long tc_rad_id) {
        this.tc_rad_id = tc_rad_id;
    }

    public String getTcRadIds() {
        return tc_rad_ids;
    }

    public void setTcRadIds(String tc_rad_ids) {
        this.tc_rad_ids = tc_rad_ids;
    }

    public String getSound_files_play() {
        return sound_files_play;
    }

    public void setSound_files_play(String sound_files_play) {
        this.sound_files_play = sound_files_play;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getMeasure_ids() {
        return measure_ids;
    }

    public void setMeasure_ids(String measure_ids) {
        this.measure_ids = measure_ids;
    }

    public String getAntonym_ids() {
        return antonym_ids;
    }

    public void setAntonym_ids(String antonym_ids) {
        this.antonym_ids = antonym_ids;
    }

    public String getSynonym_ids() {
        return synonym_ids;
    }

    public void setSynonym_ids(String synonym_ids) {
        this.synonym_ids = synonym_ids;
    }

    /**
     * Converts space-separated numbered pinyin to tone-marked pinyin. Every v becomes ü first, so
     * "lv4" ends as "lǜ", and a syllable ending in 5 only loses the digit, so "ma5" gives "ma".
     * Each syllable must be non-empty because its last char is read, so the input needs single
     * spaces and no leading or trailing space.
     */
    public static String pinyinToTone(String pinyin) {
        pinyin = pinyin.replaceAll("v", "ü");
        String[] syllables = pinyin.split(" ");
        // split gives no elements only when the input is all spaces; that input is then returned
        // unchanged.
        if (syllables.length > 0) {
            StringBuilder stringBuilder = new StringBuilder();

            for (int i = 0; i < syllables.length; i++) {
                if (i > 0) {
                    stringBuilder.append(" ");
                }

                pinyin = syllables[i];
                if (pinyin.charAt(-1 + pinyin.length()) == '5') {
                    stringBuilder.append(pinyin.substring(0,
                            -1 + pinyin.length()));
                } else {
                    // Order matters: vowel plus digit is replaced first, then vowel plus n, ng or
                    // r plus digit, then a mark placed on the second vowel of ao, ou, ai or ei is
                    // moved to the first. For "hao3", "o3" yields "haǒ" and "aǒ" then yields
                    // "hǎo"; "an1" is not touched by "a1" because n sits between the a and the
                    // digit.
                    stringBuilder.append(pinyin.replaceAll("a1", "ā")
                            .replaceAll("a2", "á").replaceAll("a3", "ǎ")
                            .replaceAll("a4", "à").replaceAll("e1", "ē")
                            .replaceAll("e2", "é").replaceAll("e3", "ě")
                            .replaceAll("e4", "è").replaceAll("i1", "ī")
                            .replaceAll("i2", "í").replaceAll("i3", "ǐ")
                            .replaceAll("i4", "ì").replaceAll("o1", "ō")
                            .replaceAll("o2", "ó").replaceAll("o3", "ǒ")
                            .replaceAll("o4", "ò").replaceAll("u1", "ū")
                            .replaceAll("u2", "ú").replaceAll("u3", "ǔ")
                            .replaceAll("u4", "ù").replaceAll("ü1", "ǖ")
                            .replaceAll("ü2", "ǘ").replaceAll("ü3", "ǚ")
                            .replaceAll("ü4", "ǜ").replaceAll("an1", "ān")
                            .replaceAll("an2", "án").replaceAll("an3", "ǎn")
                            .replaceAll("an4", "àn").replaceAll("ang1", "āng")
                            .replaceAll("ang2", "áng").replaceAll("ang3", "ǎng")
                            .replaceAll("ang4", "àng").replaceAll("en1", "ēn")
                            .replaceAll("en2", "én").replaceAll("en3", "ěn")
                            .replaceAll("en4", "èn").replaceAll("eng1", "ēng")
                            .replaceAll("eng2", "éng").replaceAll("eng3", "ěng")
                            .replaceAll("eng4", "èng").replaceAll("in1", "īn")
                            .replaceAll("in2", "ín").replaceAll("in3", "ǐn")
                            .replaceAll("in4", "ìn").replaceAll("ing1", "īng")
                            .replaceAll("ing2", "íng").replaceAll("ing3", "ǐng")
                            .replaceAll("ing4", "ìng").replaceAll("ong1", "ōng")
                            .replaceAll("ong2", "óng").replaceAll("ong3", "ǒng")
                            .replaceAll("ong4", "òng").replaceAll("un1", "ūn")
                            .replaceAll("un2", "ún").replaceAll("un3", "ǔn")
                            .replaceAll("un4", "ùn").replaceAll("er2", "ér")
                            .replaceAll("er3", "ěr").replaceAll("er4", "èr")
                            .replaceAll("aō", "āo").replaceAll("aó", "áo")
                            .replaceAll("aǒ", "ǎo").replaceAll("aò", "ào")
                            .replaceAll("oū", "ōu").replaceAll("oú", "óu")
                            .replaceAll("oǔ", "ǒu").replaceAll("où", "òu")
                            .replaceAll("aī", "āi").replaceAll("aí", "ái")
                            .replaceAll("aǐ", "ǎi").replaceAll("aì", "ài")
                            .replaceAll("eī", "ēi").replaceAll("eí", "éi")
                            .replaceAll("eǐ", "ěi").replaceAll("eì", "èi"));
                }

            }

            return stringBuilder.toString();
        } else {
            return pinyin;
        }

    }

}
