/*
 * Stores and restores, in app preferences, the order and on/off state of the items in three
 * word-detail sections: definition, writing and more. Each section is kept under its own
 * preference key as a string of 1-based row digits into mTexts, with enabled digits before a '#'
 * and disabled ones after it. fetch reads all three strings, turns the digits back into item keys,
 * adds any default item the string leaves out, and hands each section's two lists to a
 * DetailDisplayDataFetcher. save returns a fetcher whose callbacks do the reverse through
 * saveValue.
 */
package com.minetia.dictionary.activity.helper;

import com.minetia.core.util.BaseUtils;
import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.PreferencesWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DetailDisplayInfoHelper {

    /**
     * Preference keys under which fetch reads, and saveValue writes, each section's digit string.
     */
    public static final String Key_Definition = "Key_Definition";
    public static final String Key_Writting   = "Key_Writting";
    public static final String Key_More       = "Key_More";

    /**
     * Item keys passed to the callbacks; for those listed in mTexts, fetch and saveValue convert
     * between key and digit by the key's row there.
     */
    public static final String Definition_MeasureWord          = "worddetails_txt_measurewordsforapp";
    public static final String Definition_MemoryNote           = "worddetails_txt_memoryassistant";
    public static final String Definition_BLANK                = "Definition_BLANK";
    public static final String Definition_ExampleSentence      = "app_worddetails_txt_examplesentence";
    public static final String Definition_Homoionym            = "worddetails_txt_homoionym";
    public static final String Definition_Antonym              = "worddetails_txt_antonym";
    public static final String Writing_MainRadical_AdditionalStrokes = "worddetails_txt_mainradicaladdstrokes";
    public static final String Writing_BLANK                   = "Writing_BLANK";
    public static final String Writing_MainRadical_TotalStrokes = "worddetails_txt_totalstrokes";
    public static final String Writing_Radicals                = "worddetails_txt_radicals";
    /**
     * Holds the same string as Writing_BLANK; saveValue searches one column at a time, so here it
     * still resolves to digit 5 in the more column.
     */
    public static final String More_BLANK                     = "Writing_BLANK";
    public static final String More_AlternatePronuciations_Meanings = "worddetails_txt_alternatepronmean";
    public static final String More_CommonRelatedWords          = "worddetails_txt_commonwordsusingapp";
    public static final String More_Cantonese                   = "worddetails_txt_cantonese";
    public static final String More_MemoryImage                 = "worddetails_txt_memoryimage";

    /**
     * Row i holds the item for digit i+1: column 0 for definition, 1 for writing and 2 for more.
     * Digit 3 in the writing section, for instance, maps to mTexts[2][1],
     * Writing_MainRadical_TotalStrokes. All columns share the five rows, so a section with fewer
     * items fills its spare rows with blank keys.
     */
    public static String[][] mTexts = {
            {Definition_MeasureWord,Writing_Radicals,More_AlternatePronuciations_Meanings},
            {Definition_ExampleSentence,Writing_MainRadical_AdditionalStrokes,More_CommonRelatedWords},
            {Definition_MemoryNote,Writing_MainRadical_TotalStrokes,More_Cantonese},
            {Definition_Homoionym,Writing_BLANK,More_MemoryImage},
            {Definition_Antonym,Writing_BLANK,More_BLANK},
    };
    /**
     * fetch compares only the lengths of these with the stored string: 6, 4 and 5. A stored string
     * of any other length makes fetch merge in the missing defaults.
     */
    public final static String defaultOrder_Definition_Num = "32145"+"#";
    public final static String defaultOrder_Writing_Num    = "123"+"#";
    public final static String defaultOrder_More_Num       = "1234"+"#";

    /**
     * Default item order per section, passed as is with a null disabled list when nothing is
     * stored; Arrays.asList makes these lists fixed-size, so a callback cannot add to or remove
     * from them.
     */
    public final static List<String> defaultOrder_Definition = Arrays.asList(Definition_MemoryNote, Definition_ExampleSentence,Definition_MeasureWord,Definition_Antonym,Definition_Homoionym);
    public final static List<String> defaultOrder_Writing    = Arrays.asList(Writing_Radicals,Writing_MainRadical_AdditionalStrokes,Writing_MainRadical_TotalStrokes);
    public final static List<String> defaultOrder_More       = Arrays.asList(More_AlternatePronuciations_Meanings,More_CommonRelatedWords,More_Cantonese,More_MemoryImage);

    /**
     * Receives one section's result: enabled item keys in display order, then disabled ones. From
     * fetch, the disabled list is null when the section had no stored value.
     */
    public interface DetailDisplayDataFetcher{
        public void definition(List<String> enableOrderList,List<String> disabledOrderList);
        public void writting(List<String> enableOrderList,List<String> disabledOrderList);
        public void more(List<String> enableOrderList,List<String> disabledOrderList);
    }

    /**
     * The three preferences are read even when the fetcher is null, but callbacks run only for a
     * non-null fetcher, once per section, in the order definition, writing, more.
     */
    public static void fetch(DetailDisplayDataFetcher detailDisplayDataFetcher){
        PreferencesWrapper preferencesWrapper = PreferencesWrapper.getInstanse(DicApplication.getContext());

        String definition = preferencesWrapper.getPreferenceStringValue(Key_Definition);
        String writing = preferencesWrapper.getPreferenceStringValue(Key_Writting);
        String more = preferencesWrapper.getPreferenceStringValue(Key_More);
        if(detailDisplayDataFetcher!=null){
            if(BaseUtils.isNullOrEmpty(definition)==false){
                // String.split drops trailing empty pieces but keeps a leading one: "321#45" gives
                // two parts, "321#" gives one, "#45" gives ["", "45"], and "#" alone gives none,
                // which leaves both strings null.
                String[] occursArray = definition.split("#");
                String defEnableStr = null;
                String defDisableStr = null;
                // With one part, a '#' at index 0 marks it as the disabled list; otherwise,
                // including a string with no '#' at all, the part is the enabled list.
                if(occursArray.length == 1){
                    int occur = definition.indexOf("#");
                    defEnableStr = occur == 0 ? null : occursArray[0];
                    defDisableStr = occur == 0 ? occursArray[0] : null;
                }else if(occursArray.length == 2){
                    defEnableStr = occursArray[0];
                    defDisableStr = occursArray[1];
                }
                List<String> defaultEnableKeyList = new ArrayList<String>();
                List<String> defaultDisableKeyList = new ArrayList<String>();
                // Each character must be a digit from 1 to 5, since it is parsed and used as a
                // 1-based row; any other character throws NumberFormatException and any other
                // digit falls outside mTexts.
                for(int index=0;defEnableStr!=null&&index<defEnableStr.length();index++){
                    defaultEnableKeyList.add(mTexts[Integer.valueOf(defEnableStr.substring(index, index + 1)) - 1][0]);
                }
                for(int index=0;defDisableStr!=null&&index<defDisableStr.length();index++){
                    defaultDisableKeyList.add(mTexts[Integer.valueOf(defDisableStr.substring(index, index + 1)) - 1][0]);
                }
                // Merge keyed only on length: for "32#1" (length 4, not 6) the lists start as
                // [Definition_MemoryNote, Definition_ExampleSentence] and
                // [Definition_MeasureWord]. Definition_Antonym and Definition_Homoionym, found in
                // neither, are then appended to the enabled list in defaultOrder_Definition order.
                // A six-character string such as "32145#" skips this step.
                if(definition.length() != defaultOrder_Definition_Num.length()){
                    for(String key:defaultOrder_Definition){
                        if(defaultEnableKeyList.contains(key) == false
                                && defaultDisableKeyList.contains(key) == false){
                            defaultEnableKeyList.add(key);
                        }
                    }
                }
                detailDisplayDataFetcher.definition(defaultEnableKeyList,defaultDisableKeyList);
            }else{
                // With no stored value, the default list itself goes to the callback, not a copy.
                detailDisplayDataFetcher.definition(defaultOrder_Definition,null);
            }
            if(BaseUtils.isNullOrEmpty(writing)==false){
                // Same parsing as the definition section, but digits index column 1 of mTexts.
                String[] occursArray = writing.split("#");
                String defEnableStr = null;
                String defDisableStr = null;
                if(occursArray.length == 1){
                    int occur = writing.indexOf("#");
                    defEnableStr = occur == 0 ? null : occursArray[0];
                    defDisableStr = occur == 0 ? occursArray[0] : null;
                }else if(occursArray.length == 2){
                    defEnableStr = occursArray[0];
                    defDisableStr = occursArray[1];
                }
                List<String> defaultEnableKeyList = new ArrayList<String>();
                List<String> defaultDisableKeyList = new ArrayList<String>();
                for(int index=0;defEnableStr!=null&&index<defEnableStr.length();index++){
                    defaultEnableKeyList.add(mTexts[Integer.valueOf(defEnableStr.substring(index, index + 1)) - 1][1]);
                }
                for(int index=0;defDisableStr!=null&&index<defDisableStr.length();index++){
                    defaultDisableKeyList.add(mTexts[Integer.valueOf(defDisableStr.substring(index, index + 1)) - 1][1]);
                }
                // Compared with length 4: "13#" yields enabled [Writing_Radicals,
                // Writing_MainRadical_TotalStrokes], after which
                // Writing_MainRadical_AdditionalStrokes is appended because it is in neither list.
                if(writing.length() != defaultOrder_Writing_Num.length()){
                    for(String key:defaultOrder_Writing){
                        if(defaultEnableKeyList.contains(key) == false
                                && defaultDisableKeyList.contains(key) == false){
                            defaultEnableKeyList.add(key);
                        }
                    }
                }
                detailDisplayDataFetcher.writting(defaultEnableKeyList,defaultDisableKeyList);
            }else{
                detailDisplayDataFetcher.writting(defaultOrder_Writing,null);
            }
            if(BaseUtils.isNullOrEmpty(more)==false){
                // Same parsing again, with digits indexing column 2.
                String[] occursArray = more.split("#");
                String defEnableStr = null;
                String defDisableStr = null;
                if(occursArray.length == 1){
                    int occur = more.indexOf("#");
                    defEnableStr = occur == 0 ? null : occursArray[0];
                    defDisableStr = occur == 0 ? occursArray[0] : null;
                }else if(occursArray.length == 2){
                    defEnableStr = occursArray[0];
                    defDisableStr = occursArray[1];
                }
                List<String> defaultEnableKeyList = new ArrayList<String>();
                List<String> defaultDisableKeyList = new ArrayList<String>();
                for(int index=0;defEnableStr!=null&&index<defEnableStr.length();index++){
                    defaultEnableKeyList.add(mTexts[Integer.valueOf(defEnableStr.substring(index, index + 1)) - 1][2]);
                }
                for(int index=0;defDisableStr!=null&&index<defDisableStr.length();index++){
                    defaultDisableKeyList.add(mTexts[Integer.valueOf(defDisableStr.substring(index, index + 1)) - 1][2]);
                }
                // Compared with length 5: "#2" gives an empty enabled part and disabled
                // [More_CommonRelatedWords], after which the other three defaults are appended to
                // the enabled list.
                if(more.length() != defaultOrder_More_Num.length()){
                    for(String key:defaultOrder_More){
                        if(defaultEnableKeyList.contains(key) == false
                                && defaultDisableKeyList.contains(key) == false){
                            defaultEnableKeyList.add(key);
                        }
                    }
                }
                detailDisplayDataFetcher.more(defaultEnableKeyList,defaultDisableKeyList);
            }else{
                detailDisplayDataFetcher.more(defaultOrder_More,null);
            }
        }
    }

    /**
     * Returns a new fetcher with no state of its own; each of its three callbacks persists the
     * lists it receives under the matching section key.
     */
    public static DetailDisplayDataFetcher save(){
        DetailDisplayDataFetcher detailDisplayDataFetcher = new DetailDisplayDataFetcher(){

            @Override
            public void definition(List<String> enableOrderList,
                                   List<String> disabledOrderList) {
                saveValue(enableOrderList,disabledOrderList,Key_Definition);
            }

            @Override
            public void writting(List<String> enableOrderList,
                                 List<String> disabledOrderList) {
                saveValue(enableOrderList,disabledOrderList,Key_Writting);
            }

            @Override
            public void more(List<String> enableOrderList,
                             List<String> disabledOrderList) {
                saveValue(enableOrderList,disabledOrderList,Key_More);
            }

        };
        return detailDisplayDataFetcher;
    }

    /**
     * Encodes both lists back into the digit form that fetch parses and writes the result under
     * saveKey, replacing the previous value.
     */
    private static void saveValue(List<String> enableOrderList,
                                  List<String> disabledOrderList,String saveKey){

        // Picks the mTexts column from saveKey; any key other than the three section keys leaves
        // column 0.
        int index = 0;
        if(saveKey.equals(Key_Definition)){
            index = 0;
        }else if(saveKey.equals(Key_Writting)){
            index = 1;
        }else if(saveKey.equals(Key_More)){
            index = 2;
        }

        PreferencesWrapper preferencesWrapper = PreferencesWrapper.getInstanse(DicApplication.getContext());
        String enableStringOrder = "";
        if(BaseUtils.isNullOrEmpty(enableOrderList) == false){
            for(String definitionOrder:enableOrderList){
                // Every row whose entry equals the key adds its digit, so a key found in no row
                // adds nothing and a key that repeats in the column adds several digits:
                // Writing_BLANK in the writing column yields "45".
                for(int i=0;i<mTexts.length;i++){
                    if(mTexts[i][index].equals(definitionOrder)){
                        enableStringOrder += (i+1);
                    }
                }
            }
        }

        String disabledStringOrder = "";
        if(BaseUtils.isNullOrEmpty(disabledOrderList) == false){
            for(String definitionOrder:disabledOrderList){
                for(int i=0;i<mTexts.length;i++){
                    if(mTexts[i][index].equals(definitionOrder)){
                        disabledStringOrder += (i+1);
                    }
                }
            }
        }
        // Enabled digits, '#', then disabled digits; a null or empty list leaves its side empty.
        // For example, writing enabled [Writing_Radicals, Writing_MainRadical_TotalStrokes] with
        // disabled [Writing_MainRadical_AdditionalStrokes] is saved as "13#2".
        preferencesWrapper.setPreferenceStringValue(saveKey, enableStringOrder+"#"+disabledStringOrder);
    }

}
