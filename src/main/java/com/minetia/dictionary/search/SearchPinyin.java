/*
 * Turns a pinyin query into a SQL condition on the pinyin_search column and runs it on a
 * background thread. searchNormal and searchWildCard call the base class first, then start
 * searchPinYinThread, which reads the input and wildcard flag back from the base class. The thread
 * builds a condition with getSearchSqlByKeyWords for plain input or getSearchSqlBySplitArith for
 * wildcard input, then passes it to startSearch. The wildcard path also leaves a regex in
 * regexString, which filteResult uses to keep only matching rows. Without wildcards, the paging
 * hooks keep the last ids as running row counts.
 */
package com.minetia.dictionary.search;

import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.DoubleCharacters;
import com.minetia.dictionary.model.table.MdbgCharacters;
import com.minetia.dictionary.model.table.SingleCharacters;
import com.minetia.dictionary.util.JniClass;
import com.minetia.dictionary.util.LogUtil;
import com.minetia.dictionary.util.ThreadWrap;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 拼音搜索类
 */
public class SearchPinyin extends SearchAlgorithmImp {

    /**
     * Rebuilt by every getSqlByArray call and read by filteResult, so the filter always follows
     * the most recent wildcard query made on this instance.
     */
    private String regexString = "";  // 拼音搜索的正则表达式

    @Override
    public void searchNormal(String inputString, int curPage, boolean isAutoPutResult) {
        super.searchNormal(inputString, curPage, isAutoPutResult);
        // The three slots are filled by getAllSql as table, WHERE condition and row offset. The
        // top query takes 10 rows and the other takes 100, both shortest headword first and then
        // shortest toned pinyin.
        setTopSql("SELECT * FROM %s WHERE %s ORDER BY length(sc),length(pinyin_tone) limit %d,10");
        setOtherSql("SELECT * FROM %s WHERE %s ORDER BY length(sc),length(pinyin_tone) limit %d,100");
        // Started only after both templates are set, because the thread's startSearch call depends
        // on them.
        searchPinYinThread.start();
    }

    @Override
    public void searchWildCard(String inputString, int curPage, boolean isAutoPutResult) {
        super.searchWildCard(inputString, curPage, isAutoPutResult);
        // The wildcard path sets no templates of its own and keeps whatever the base class set.
        searchPinYinThread.start(); // 沿用拼音搜索的线程
    }

    @Override
    protected String getAllSql(String preSql, String searchTable, long curPage, String searchSql) {
        // The plain branch fills the template directly, with curPage as the raw LIMIT offset.
        if (isHasWildCard()) {
            return super.getAllSql(preSql, searchTable, curPage, searchSql);
        } else {
            return String.format(preSql, searchTable, searchSql, curPage);
        }
    }

    @Override
    public void setLastSingleId(ArrayList<SingleCharacters> arrResult) {
        if (isHasWildCard()) {
            super.setLastSingleId(arrResult);
        } else {
            // Keeps a running count of rows fetched: for example, 0 plus a first page of 10 rows
            // gives 10, and 100 more rows then gives 110.
            setLastSingleId(getLastSingleId() + arrResult.size());
        }
    }

    @Override
    protected void setLastDoubleId(ArrayList<DoubleCharacters> arrResult) {
        if (isHasWildCard()) {
            super.setLastDoubleId(arrResult);
        } else {
            // Same running-count rule as setLastSingleId, applied to the double-character results.
            setLastDoubleId(getLastDoubleId() + arrResult.size());
        }
    }

    @Override
    protected void setLastMdbgId(ArrayList<MdbgCharacters> arrResult) {
        if (isHasWildCard()) {
            super.setLastMdbgId(arrResult);
        } else {
            // Same running-count rule, applied to the Mdbg results.
            setLastMdbgId(getLastMdbgId() + arrResult.size());
        }
    }


    public ThreadWrap searchPinYinThread = new ThreadWrap(new Runnable() {
        @Override
        public void run() {
            // Lowercases the input and maps full-width ？ and ＊ to ASCII, so the token checks in
            // getSqlByArray can compare against the ASCII "?" and "*".
            String searchString = getInputString().toLowerCase().replaceAll("？", "?").replaceAll("＊", "*");
            String searchSql = "";
            if (isHasWildCard()) {
                searchSql = getSearchSqlBySplitArith(searchString);
            } else {
                searchSql = getSearchSqlByKeyWords(searchString);
            }
            startSearch(searchSql);
        }
    });

    /**
     * Holds the input tokens, which getSqlByArray rewrites in place into LIKE fragments.
     */
    private ArrayList<String> arrSearchKey = new ArrayList<String>();

    /********************************
     * 输入拼音搜索模糊内容解析
     *************************************/
    public String getSqlByArray(String[] splitString) {
        // Both the field and the regex are reused across calls, so leftovers from the previous
        // query must be cleared first.
        arrSearchKey.clear();
        // The regex is bracketed by a literal Ť on each side, so it only matches pinyin_search
        // text that has that character around the tokens.
        regexString = "Ť ";
        for (int i = 0; i < splitString.length; i++) {
            LogUtil.v("splitString["+i+"]:"+splitString[i]);
            arrSearchKey.add(splitString[i]);
            // "?" becomes exactly one syllable (letters or toned vowels plus an optional tone
            // digit), and "*" becomes any run of syllables or commas. Any other token is copied
            // as-is. For example, tokens ni ? hao give "Ť ni [syllable] hao Ť".
            if (!"?".equals(splitString[i]) && !"？".equals(splitString[i])) {
                if ("*".equals(splitString[i]) || "＊".equals(splitString[i])) {
                    regexString += "((,|[a-zāēīōūǖáéíóúǘǎěǐǒǔǚàèìòùǜ]+[0-9]?\\b) ?)* ";
                } else {
                    regexString += splitString[i] + " ";
                }
            } else {
                regexString += "[a-zāēīōūǖáéíóúǘǎěǐǒǔǚàèìòùǜ]+[0-9]? ";
            }
        }
        regexString += "Ť";// 拼音搜索的正则表达式的拼接是在空白处用空格隔开
        int tempLength = arrSearchKey.size();
        boolean words = false;
        for (int i = 0; i < tempLength; i++) {
            String key = arrSearchKey.get(i);
            // A leading "?" becomes " %" and a trailing one becomes "% ", so the pattern keeps the
            // space that separates syllables at that edge. A "*" in either position falls through
            // to the general rule.
            if (i == 0) {
                if (key.equals("?")) {
                    arrSearchKey.set(i, " %");
                    continue;
                }
            } else if (i == tempLength - 1) {
                if (key.equals("?")) {
                    arrSearchKey.set(i, "% ");
                    continue;
                }
            }

            // A "?" in the middle becomes a single "%". A "*" also becomes "%" and sets words,
            // which relaxes the length check.
            if (key.equals("?")) {
                arrSearchKey.set(i, "%");

            } else if (key.equals("*")) {
                arrSearchKey.set(i, "%");
                words = true;
            }
        }

        String sql = "";
        for (int i = 0; i < tempLength; i++) {
            sql += arrSearchKey.get(i);
        }

        String sql_where;
        // Joins the fragments, wraps them in "%" and collapses runs of "%". For example, ni ? hao
        // gives ni%hao and then "%ni%hao%".
        sql = SearchUtil.removeRepeat("%" + sql + "%", "%");
        // 转义单引号，避免破坏SQL语句
        sql = "'" + sql.replace("'", "''") + "'";
        sql_where = String.format("pinyin_search LIKE %s " ,sql);

        // Each token stands for one character: three tokens give length(sc) = 3, or length(sc) >=
        // 3 when a "*" was present.
        if (words) {
            sql_where += String.format("and length(sc) >= %d", tempLength);
        } else {
            sql_where += String.format("and length(sc) = %d", tempLength);
        }
        return sql_where;
    }


    /********************************
     * 去除标点后按空格拆分输入，生成拼音搜索条件
     *************************************/
    public String getSearchSqlBySpace(String searchString) {

        // Turns punctuation into spaces and collapses repeated spaces, so that split yields one
        // token per word.
        searchString = SearchUtil.replacePunctuationByKey(searchString, " ");
        searchString = SearchUtil.removeRepeat(searchString," ");
        String[] splitResult = searchString.split(" ");
        return getSqlByArray(splitResult);
    }

    /********************************
     * 通过JNI拆分输入，生成拼音搜索条件
     *************************************/
    public String getSearchSqlBySplitArith(String searchString) {
        // The tokens come from the native splitter, and getSqlByArray builds both the SQL
        // condition and regexString from them.
        String sql = getSqlByArray(JniClass.split(searchString));
        return sql;
    }

    /**
     * 搜索条件为非通配符情况下，除去空格和标点符号后的拼接
     */
    public String getSearchSqlByKeyWords(String searchString) {
        String tmpSearchString = searchString.replaceAll(" ","");  // 去除所有空格
        // For example, "ni hao!" becomes "nihao" and then "pinyin_search LIKE '% nihao%'". The
        // apostrophe is in the stripped punctuation set, so it cannot end the quoted literal.
        String sql = "'% " + SearchUtil.replacePunctuationByKey(tmpSearchString,"") + "%'";
        return String.format("pinyin_search LIKE %s", sql);
    }


    /**
     * 拼音查询筛选
     */
    @Override
    public <T extends CharacterBaseInfo> ArrayList<T> filteResult(ArrayList<T> arrResult) {
        // A null input gives a null result; an empty list gives an empty list.
        if (arrResult == null) return null;
        Pattern pattern = Pattern.compile(regexString);
        ArrayList<T> finalResult = new ArrayList<T>(); ;
        for (T keyModel : arrResult) {
            // find rather than matches, so the Ť-bracketed regex may occur anywhere inside
            // pinyin_search.
            Matcher matcher = pattern.matcher(keyModel.getPinyinSearch());
            if (matcher.find()) {
                finalResult.add(keyModel);
            }
        }
        return finalResult;
    }
}
