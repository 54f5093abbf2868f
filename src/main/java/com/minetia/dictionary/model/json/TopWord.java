/*
 * Public-field record of one word entry: ids, romanisations, tone and definition, with no methods.
 */
package com.minetia.dictionary.model.json;

public class TopWord {
    public String pinyin;
    public int tabId ;
    public String sc ;
    public String tc;
    public String yale;
    public String jyutping ;
    public int id;
    public String tone;
    public String definition;

}
