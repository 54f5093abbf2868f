package com.minetia.dictionary.model.table;

/**
 * What every word row has, whatever its table (single characters, double characters, mdbg,
 * sentences): the id and the simplified and traditional text with its pinyin, sound files and
 * flashcard tips. The fields carry the column names, so a row read by Gson from the sync server
 * fills them too. UIStudy_status is no column: the lesson screens put the word's study status
 * there to filter and mark it.
 */
public abstract class WordBaseInfo extends DBObject {
    private static final long serialVersionUID = 1L;
    private long id;
    private String sc; // 简体
    private String tc; // 繁体
    private String pinyin_tone;
    private String sound_files;
    private String flashcard_tips;
    private int UIStudy_status;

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

    public String getPinyinTone() {
        return pinyin_tone;
    }

    public void setPinyinTone(String pinyin_tone) {
        this.pinyin_tone = pinyin_tone;
    }

    public String getSourdFiles() {
        return sound_files;
    }

    public void setSourdFiles(String sound_files) {
        this.sound_files = sound_files;
    }

    public String getFlashCardTips() {
        return flashcard_tips;
    }

    public void setFlashCardTips(String flashcard_tips) {
        this.flashcard_tips = flashcard_tips;
    }

    public int getUIStudy_status() {
        return UIStudy_status;
    }

    public void setUIStudy_status(int UIStudy_status) {
        this.UIStudy_status = UIStudy_status;
    }
}
