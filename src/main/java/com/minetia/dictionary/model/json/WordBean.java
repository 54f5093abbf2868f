package com.minetia.dictionary.model.json;

/**
 * One word of a story part. key is the word's text; value names its dictionary row as
 * "<table_type>-<table_word_id>" (1 single, 2 double, 3 mdbg; see IDataManage.getStoryWord), or
 * is empty for a word that has no row.
 */
public class WordBean {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
