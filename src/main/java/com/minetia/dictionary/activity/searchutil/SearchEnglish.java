/*
 * Searches the dictionary by English meaning, filling single-character and double-character result
 * lists from tb_single_characters and tb_double_characters. getSqlBykey builds a broad condition
 * on definition_search, and getRule1SqlByKey a stricter one on definition that matches the key
 * only as a whole sense. Rule-1 rows are fetched first and their ids are excluded from the rule-2
 * queries. startSearch fills the top lists before paging the remaining matches 100 rows at a time,
 * and the finish flags, id lists and rule-1 counters below carry progress between those steps.
 * Most steps first check the TaskManager task, so a cancelled search stops early.
 */
package com.minetia.dictionary.activity.searchutil;

import android.util.Log;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.model.table.CharacterBaseInfo;
import com.minetia.dictionary.model.table.DoubleCharacters;
import com.minetia.dictionary.model.table.SingleCharacters;
import com.minetia.dictionary.search.SearchAlgorithmImp;
import com.minetia.dictionary.search.TaskManager;
import com.minetia.dictionary.util.ThreadWrap;

import java.util.ArrayList;

public class SearchEnglish extends SearchAlgorithmImp {

    /**
     * Overflow past three from the latest searchTopBigramByRule1 call; its size is the index where
     * searchTopBigramByRule2 inserts its own overflow, keeping rule-1 matches ahead. Null until
     * that overflow first happens.
     */
    private ArrayList<CharacterBaseInfo> other;

    private ArrayList<String> arrSearchKey = new ArrayList<String>();

    private String regexString = "";

    // 规则1搜索完成标志
    private boolean singleRule1Finish = false;
    /**
     * Set once a rule-1 query returns null or less than a full page; searchTop*ByRule1 then return
     * at once and the rule-1 loops in startSearch stop.
     */
    private boolean doubleRule1Finish = false;

    // 记录已查找过得记录id集合
    private ArrayList<Long> hasSearchSingleId = new ArrayList<Long>();
    /**
     * Only the rule-1 methods add to these lists; getIds turns them into the id not in list of
     * every rule-2 query, and their size limits how many rows the rule-2 top searches request.
     */
    private ArrayList<Long> hasSearchDoubleId = new ArrayList<Long>();

    // 记录已查找过得规则1计数
    private int hasSearchSingleRule1Num = 0;
    /**
     * Rows consumed so far by rule-1 queries for each table: the offset for the next rule-1 page,
     * and part of the loop condition of the rule-2 top searches.
     */
    private int hasSearchDoubleRule1Num = 0;

    /**
     * Runs the whole search off the calling thread; startSearch works through the database pages
     * in sequence on this thread.
     */
    public ThreadWrap searchEnglishThread = new ThreadWrap(new Runnable() {
        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            String strSql = getSqlBykey(getInputString());

            // Rule 1 is used only when getLetterNums of the trimmed input equals the trimmed
            // length; otherwise the inherited one-argument startSearch runs with the
            // definition_search condition alone. Both branches log the elapsed milliseconds.
            if (SearchUtil.getLetterNums(getInputString().trim()) == getInputString().trim().length()) {
                String rule1Sql = getRule1SqlByKey(getInputString());
                startSearch(strSql, rule1Sql);
                long endTime = System.currentTimeMillis();
                Log.e("searchTime", getInputString() + " : startSearch A:" + (endTime - startTime));
            } else {
                startSearch(strSql);
                long endTime = System.currentTimeMillis();
                Log.e("searchTime", getInputString() + " : startSearch B:" + (endTime - startTime));
            }
        }
    });

    /**
     * Both entry points let the superclass handle the request first, then start
     * searchEnglishThread, which reads the input back through getInputString.
     */
    @Override
    public void searchNormal(final String inputString, int taskId, boolean isCalculateOrder) {
        super.searchNormal(inputString, taskId, isCalculateOrder);

        searchEnglishThread.start();
    }


    @Override
    public void searchWildCard(final String inputString, int taskId, boolean isCalculateOrder) {
        super.searchWildCard(inputString, taskId, isCalculateOrder);
        searchEnglishThread.start();
    }

    /**
     * Lowercases the key, turns punctuation into spaces through
     * SearchUtil.replacePunctuationByKey, trims it and doubles single quotes. It then wraps the
     * key as '% key %', so a space must come before and after it in definition_search, and turns
     * ?, * and their full-width forms into %. A key of Run yields definition_search LIKE '% run %'
     * .
     */
    public String getSqlBykey(String key) {
        String strSql = "";

        String keycn = key.toLowerCase();

        keycn = SearchUtil.replacePunctuationByKey(keycn, " ");

        keycn = keycn.trim();
        keycn = keycn.replace("'", "''");
        strSql = "'% " + keycn + " %'";
        strSql = strSql.replace("?", "%");
        strSql = strSql.replace("？", "%");
        strSql = strSql.replace("*", "%");
        strSql = strSql.replace("＊", "%");
        strSql = SearchUtil.removeRepeat(strSql, " ");
        strSql = SearchUtil.removeRepeat(strSql, "%");
        strSql = String.format("definition_search LIKE %s ", new Object[]{strSql});

        return strSql;
    }

    // 根据搜索关键字获取规则1形成的SQL语句
    public String getRule1SqlByKey(String key) {
        // Builds 18 LIKE alternatives joined by or: each pairing of a left boundary ('/ ', '/ (%)
        // ' or 'or ') with a right boundary (' /', ' or' or ' (%) /'), with and without a leading
        // 'to '. For run it matches / run / or / to run (…) / but not runner. Unlike getSqlBykey,
        // punctuation and wildcards are left alone; only quotes are doubled.
        String sql = "";

        key = key.toLowerCase();
        key = key.trim();
        key = key.replace("'", "''");
        sql = sql + "definition LIKE '%/ " + key + " /%'";
        sql = sql + " or definition LIKE '%/ to " + key + " /%'";

        sql = sql + " or definition LIKE '%/ " + key + " or%'";
        sql = sql + " or definition LIKE '%/ to " + key + " or%'";

        sql = sql + " or definition LIKE '%/ " + key + " (%) /%'";
        sql = sql + " or definition LIKE '%/ to " + key + " (%) /%'";

        sql = sql + " or definition LIKE '%/ (%) " + key + " /%'";
        sql = sql + " or definition LIKE '%/ (%) to " + key + " /%'";

        sql = sql + " or definition LIKE '%/ (%) " + key + " (%) /%'";
        sql = sql + " or definition LIKE '%/ (%) to " + key + " (%) /%'";

        sql = sql + " or definition LIKE '%or " + key + " (%) /%'";
        sql = sql + " or definition LIKE '%or to " + key + " (%) /%'";

        sql = sql + " or definition LIKE '%/ (%) " + key + " or%'";
        sql = sql + " or definition LIKE '%/ (%) to " + key + " or%'";

        sql = sql + " or definition LIKE '%or " + key + " or%'";
        sql = sql + " or definition LIKE '%or to " + key + " or%'";

        sql = sql + " or definition LIKE '%or " + key + " /%'";
        sql = sql + " or definition LIKE '%or to " + key + " /%'";

        return sql;
    }

    /**
     * Runs the two top searches, bigrams first, each with rule 1 before rule 2, checking before
     * every step that the task is still running. Unlike searchTopChars and searchTopBigs, it just
     * returns on cancellation without marking any search finished.
     */
    public void searchTop(String strSql, String rule1Sql) {
        /**
         * 规则1,只会在规则2之前查找，且只查找一次，查找到的一部分会作为前3个结果添加到前三名中，剩下的会在other中展示.
         * 规则2,查找剩下的前三名，是否准确所在（如果没有在rule1中找到前3名，会继续查到前3名为止）
         */
        if(!TaskManager.getInstance().isTaskRunning(this.getTaskId())){
            return;
        }

        long start1=System.currentTimeMillis();
        searchTopBigramByRule1(rule1Sql);
        long end1=System.currentTimeMillis();
        Log.i("searchTime",DicApplication.searchManager.getCurSearchKey()+"  Top Bigram 1  :"+(end1-start1));
        if(!TaskManager.getInstance().isTaskRunning(this.getTaskId())){
            return;
        }
        long start2=System.currentTimeMillis();
        searchTopBigramByRule2(strSql);
        long end2=System.currentTimeMillis();
        Log.i("searchTime",DicApplication.searchManager.getCurSearchKey()+"  Top Bigram 2  :"+(end2-start2));
        if(!TaskManager.getInstance().isTaskRunning(this.getTaskId())){
            return;
        }

        long start3=System.currentTimeMillis();
        searchTopSingleByRule1(rule1Sql);
        long end3=System.currentTimeMillis();
        Log.i("searchTime",DicApplication.searchManager.getCurSearchKey()+"  Top Single 1  :"+(end3-start3));

        if(!TaskManager.getInstance().isTaskRunning(this.getTaskId())){
            return;
        }
        long start4=System.currentTimeMillis();
        searchTopSingleByRule2(strSql);
        long end4=System.currentTimeMillis();
        Log.i("searchTime",DicApplication.searchManager.getCurSearchKey()+"  Top Single 2  :"+(end4-start4));
    }


    /**
     * Rule 1 must run before rule 2 because rule 2 excludes the ids rule 1 recorded and sizes its
     * request from them. On cancellation, the single, double and mdbg searches are all marked
     * finished so the finish-flag checks in startSearch treat them as done; the check is repeated
     * because the first query may outlast a cancellation.
     */
    public void searchTopChars(String strSql, String rule1Sql) {
        if(!TaskManager.getInstance().isTaskRunning(this.getTaskId())){
            setFinishSearchSingle(true);
            setFinishSearchDouble(true);
            setFinishSearchMdbg(true);
        }else{
            long start3=System.currentTimeMillis();
            searchTopSingleByRule1(rule1Sql);
            long end3=System.currentTimeMillis();
            Log.i("searchTime",DicApplication.searchManager.getCurSearchKey()+"  Top Single 1  :"+(end3-start3));
        }
        if(!TaskManager.getInstance().isTaskRunning(this.getTaskId())){
            setFinishSearchSingle(true);
            setFinishSearchDouble(true);
            setFinishSearchMdbg(true);
        }
        else {
            long start4 = System.currentTimeMillis();
            searchTopSingleByRule2(strSql);
            long end4 = System.currentTimeMillis();
            Log.i("searchTime", DicApplication.searchManager.getCurSearchKey() + "  Top Single 2  :" + (end4 - start4));
        }
    }


    /**
     * Bigram counterpart of searchTopChars, with the same cancellation handling and rule order.
     */
    public void searchTopBigs(String strSql, String rule1Sql) {
        if(!TaskManager.getInstance().isTaskRunning(this.getTaskId())){
            setFinishSearchSingle(true);
            setFinishSearchDouble(true);
            setFinishSearchMdbg(true);
        }
        else {
            long start1=System.currentTimeMillis();
            searchTopBigramByRule1(rule1Sql);
            long end1=System.currentTimeMillis();
            Log.i("searchTime",DicApplication.searchManager.getCurSearchKey()+"  Top Bigram 1  :"+(end1-start1));
        }
        if(!TaskManager.getInstance().isTaskRunning(this.getTaskId())){
            setFinishSearchSingle(true);
            setFinishSearchDouble(true);
            setFinishSearchMdbg(true);
        }
        else {
            long start2 = System.currentTimeMillis();
            searchTopBigramByRule2(strSql);
            long end2 = System.currentTimeMillis();
            Log.i("searchTime", DicApplication.searchManager.getCurSearchKey() + "  Top Bigram 2  :" + (end2 - start2));
        }
    }

    /**
     * Formats the ids as a SQL list: [5, 9] gives (5,9) and an empty list gives ().
     */
    private String getIds(ArrayList<Long> results) {
        String ids = "(";
        for (int i = 0; i < results.size(); i++) {
            if (i == 0)
                ids = ids + String.valueOf(results.get(i));
            else
                ids = ids + "," + String.valueOf(results.get(i));
        }
        ids = ids + ")";
        return ids;
    }

    // 规则2 搜索双字词
    public void searchTopBigramByRule2(String strSql) {
        // Loops until rule 2 is finished or the rule-1 count plus getLastDoubleId reaches 10.
        // needNum is 10 minus the ids rule 1 already returned: after 4 rule-1 rows it asks for 6
        // rows starting at offset getLastDoubleId, shortest sc first.
        while (!isFinishSearchDouble()
                && ((long) hasSearchDoubleRule1Num + getLastDoubleId() < 10)) {
            int needNum = 10 - hasSearchDoubleId.size();
            if (needNum <= 0) {
                return;
            }

            String sql = String
                    .format("SELECT * FROM %s WHERE (%s) AND (id not in %s) ORDER BY length(sc) limit %d," + needNum,
                            new Object[]{
                                    "tb_double_characters",
                                    strSql, getIds(hasSearchDoubleId),
                                    getLastDoubleId()});

            ArrayList<DoubleCharacters> results = DicApplication
                    .getDbManager().getAll(sql, DoubleCharacters.class);

            setLastDoubleId(results);

            // A null or short page marks the double search finished, which also ends this loop.
            if (results == null || results.size() < needNum) {
                setFinishSearchDouble(true);
            }
            ArrayList<CharacterBaseInfo> tempArray = filteResult(results);
            // An empty filtered page just goes round again with the updated finish flag and
            // offset.
            if (tempArray == null || tempArray.size() == 0) {
                continue;
            }
            int num = getArrTopBigs().size();
            // Tops the top list up to three and sends the rest on. With one entry already on top
            // and five new ones, two go to the top and three to the other results; with three or
            // more on top, 3 - num is not positive, so everything goes to the other results.
            if (tempArray.size() + num > 3) {
                // 如果超过3个分开存放
                int i = 0;
                for (i = 0; i < 3 - num; i++) {
                    ((ArrayList<CharacterBaseInfo>) getArrTopBigs())
                            .add(tempArray.get(i));
                }

                ArrayList<CharacterBaseInfo> more = new ArrayList<CharacterBaseInfo>();
                for (; i < tempArray.size(); i++) {

                    more.add(tempArray.get(i));
                }

                // Rule-2 overflow goes to the head of the other results, right after rule 1's.
                getArrOtherResult().addAll(other == null ? 0 : other.size(), more);
            } else {
                getArrTopBigs().addAll(tempArray);
            }

        }
    }

    /**
     * Null pages add nothing, so the offset grows only by rows actually returned.
     */
    public void setHasSearchDoubleRule1Num(
            ArrayList<DoubleCharacters> tempArray) {
        if (tempArray != null) {
            hasSearchDoubleRule1Num += tempArray.size();
        }
    }

    /**
     * Fetches one page of rule-1 bigrams through getAllSql at offset hasSearchDoubleRule1Num,
     * records their ids for rule-2 exclusion, and treats fewer than 10 rows as the last page. It
     * does nothing once rule 1 is finished or the top list holds 10 entries.
     */
    public void searchTopBigramByRule1(String rule1Sql) {
        long start=System.currentTimeMillis();
        // 如果已经查找完了
        if (doubleRule1Finish) {
            return;
        }
        // 如果top bigram 数组中的记录已经达到十条，则不再查找规则1的双字词
        if (getArrTopBigs().size() >= 10) {
            return;
        }
        String sql = getAllSql(getTopSql(), "tb_double_characters",
                hasSearchDoubleRule1Num, rule1Sql);
        ArrayList<DoubleCharacters> results = DicApplication.getDbManager()
                .getAll(sql, DoubleCharacters.class);
        long end=System.currentTimeMillis();
        Log.v("searchTime","searchTop1  : getall()  "+(end-start));
        for (int i = 0; results != null && i < results.size(); i++) {
            hasSearchDoubleId.add(results.get(i).getId());
        }

        setHasSearchDoubleRule1Num(results);

        if (results == null || results.size() < 10) {
            doubleRule1Finish = true;
        }

        ArrayList<CharacterBaseInfo> tempArray = filteResult(results);
        if (tempArray == null || tempArray.size() == 0) {
            return;
        }
        int num = getArrTopBigs().size();
        if (tempArray.size() + num > 3) {
            // 如果超过3个分开存放
            int i = 0;
            for (i = 0; i < 3 - num; i++) {
                ((ArrayList<CharacterBaseInfo>) getArrTopBigs())
                        .add(tempArray.get(i));
            }
            // Here the overflow is collected in the other field and then put at the head of the
            // other results.
            other = new ArrayList<CharacterBaseInfo>();
            for (; i < tempArray.size(); i++) {
                ((ArrayList<CharacterBaseInfo>) other).add(tempArray.get(i));
            }
            // Each call replaces other, so searchTopBigramByRule2 inserts its overflow after the
            // latest rule-1 batch only.
            getArrOtherResult().addAll(0, other);
        } else {
            getArrTopBigs().addAll(tempArray);
        }

    }

    public void setHasSearchSingleRule1Num(
            ArrayList<SingleCharacters> tempArray) {
        if (tempArray != null) {
            hasSearchSingleRule1Num += tempArray.size();
        }
    }

    /**
     * Single-character version of searchTopBigramByRule1, except that overflow is appended to the
     * end of the other results and other is left untouched.
     */
    public void searchTopSingleByRule1(String rule1Sql) {

        // 如果已经查找完了
        if (singleRule1Finish) {
            return;
        }

        if (getArrTopChars().size() >= 10) {
            return;

        }
        String sql = getAllSql(getTopSql(), "tb_single_characters",
                hasSearchSingleRule1Num, rule1Sql);

        ArrayList<SingleCharacters> results = DicApplication.getDbManager()
                .getAll(sql, SingleCharacters.class);

        for (int i = 0; results != null && i < results.size(); i++) {
            hasSearchSingleId.add(results.get(i).getId());
        }

        setHasSearchSingleRule1Num(results);

        if (results == null || results.size() < 10) {
            singleRule1Finish = true;
        }

        ArrayList<CharacterBaseInfo> tempArray = filteResult(results);
        if (tempArray == null || tempArray.size() == 0) {
            return;
        }

        int num = getArrTopChars().size();
        if (tempArray.size() + num > 3) {
            // 如果超过3个分开存放
            int i = 0;
            for (i = 0; i < 3 - num; i++) {
                ((ArrayList<CharacterBaseInfo>) getArrTopChars())
                        .add(tempArray.get(i));
            }

            for (; i < tempArray.size(); i++) {
                ((ArrayList<CharacterBaseInfo>) getArrOtherResult())
                        .add(tempArray.get(i));
            }
        } else {
            getArrTopChars().addAll(tempArray);
        }
    }

    // 规则2 搜索单字词
    public void searchTopSingleByRule2(String strSql) {

        // Same paging as searchTopBigramByRule2 over tb_single_characters, but with no ORDER BY,
        // and overflow past three is appended to the end of the other results.
        while (!isFinishSearchSingle()
                && (getLastSingleId() + hasSearchSingleRule1Num < 10)) {
            int needNum = 10 - hasSearchSingleId.size();
            if (needNum <= 0) {
                return;
            }

            String sql = String
                    .format("SELECT * FROM %s WHERE (%s) AND (id not in %s) limit %d," + needNum,
                            new Object[]{
                                    "tb_single_characters",
                                    strSql, getIds(hasSearchSingleId),
                                    getLastSingleId()});

            ArrayList<SingleCharacters> results = DicApplication
                    .getDbManager().getAll(sql, SingleCharacters.class);

            setLastSingleId(results);

            if (results == null || results.size() < needNum) {
                setFinishSearchSingle(true);
            }
            ArrayList<CharacterBaseInfo> tempArray = filteResult(results);
            if (tempArray == null || tempArray.size() == 0) {
                continue;
            }
            int num = getArrTopChars().size();
            if (tempArray.size() + num > 3) {

                // 如果超过3个分开存放
                int i = 0;
                for (i = 0; i < 3 - num; i++) {
                    ((ArrayList<CharacterBaseInfo>) getArrTopChars())
                            .add(tempArray.get(i));
                }

                for (; i < tempArray.size(); i++) {
                    ((ArrayList<CharacterBaseInfo>) getArrOtherResult())
                            .add(tempArray.get(i));
                }

            } else {
                getArrTopChars().addAll(tempArray);

            }

        }

    }

    // 查询其他双字词
    public void searchOtherDoubleByRule1(String rule1Sql) {

        // Unlike the top searches, this uses getOtherSql pages and treats a null page or one under
        // 100 rows as the end of rule 1. Every filtered row goes to the other results, and the ids
        // are still recorded so the rule-2 loop that follows in startSearch skips them.
        String sql = getAllSql(getOtherSql(), "tb_double_characters",
                hasSearchDoubleRule1Num, rule1Sql);

        ArrayList<DoubleCharacters> results = DicApplication.getDbManager()
                .getAll(sql, DoubleCharacters.class);

        for (int i = 0; results != null && i < results.size(); i++) {
            hasSearchDoubleId.add(results.get(i).getId());
        }

        if (results != null) {
            setHasSearchDoubleRule1Num(results);
            if (results.size() < 100) {
                doubleRule1Finish = true;
            }

            ArrayList<CharacterBaseInfo> others = filteResult(results);

            getArrOtherResult().addAll(others);

        } else {
            doubleRule1Finish = true;
        }

    }

    /**
     * Pages rule-2 bigrams 100 at a time from offset getLastDoubleId, excluding every recorded
     * rule-1 id, shortest sc first; a null or short page ends the double search.
     */
    public void searchOtherDoubleByRule2(String strSql) {

        String sql = String
                .format("SELECT * FROM %s WHERE (%s) AND (id not in %s) ORDER BY length(sc) limit %d,100",
                        new Object[]{"tb_double_characters",
                                strSql, getIds(hasSearchDoubleId),
                                getLastDoubleId()});

        ArrayList<DoubleCharacters> results = DicApplication.getDbManager()
                .getAll(sql, DoubleCharacters.class);

        if (results != null) {

            setLastDoubleId(results);
            if (results.size() < 100) {
                setFinishSearchDouble(true);
            }

            ArrayList<CharacterBaseInfo> others = filteResult(results);
            getArrOtherResult().addAll(others);
        } else {
            setFinishSearchDouble(true);
        }

    }

    // 查询其他单字词
    public void searchOtherSingleByRule1(String rule1Sql) {

        // Single-character twin of searchOtherDoubleByRule1; it ends rule 1 on a null page or one
        // under 100 rows.
        String sql = getAllSql(getOtherSql(), "tb_single_characters",
                hasSearchSingleRule1Num, rule1Sql);

        ArrayList<SingleCharacters> results = DicApplication.getDbManager()
                .getAll(sql, SingleCharacters.class);

        for (int i = 0; results != null && i < results.size(); i++) {
            hasSearchSingleId.add(results.get(i).getId());
        }

        if (results != null) {
            setHasSearchSingleRule1Num(results);
            if (results.size() < 100) {
                singleRule1Finish = true;
            }

            ArrayList<CharacterBaseInfo> others = filteResult(results);

            getArrOtherResult().addAll(others);
        } else {
            singleRule1Finish = true;
        }

    }

    /**
     * Single-character twin of searchOtherDoubleByRule2, with no ORDER BY.
     */
    public void searchOtherSingleByRule2(String strSql) {

        String sql = String
                .format("SELECT * FROM %s WHERE (%s) AND (id not in %s) limit %d,100",
                        new Object[]{"tb_single_characters",
                                strSql, getIds(hasSearchSingleId),
                                getLastSingleId()});

        ArrayList<SingleCharacters> results = DicApplication.getDbManager()
                .getAll(sql, SingleCharacters.class);

        if (results != null) {

            setLastSingleId(results);
            if (results.size() < 100) {
                setFinishSearchSingle(true);
            }

            ArrayList<CharacterBaseInfo> others = filteResult(results);
            getArrOtherResult().addAll(others);
        } else {
            setFinishSearchSingle(true);
        }
    }

    /**
     * Order matters: singles come before bigrams, and within each table rule 1 runs to its end
     * before rule 2, because the rule-2 queries exclude only the ids rule 1 has recorded so far.
     * The top-char step is skipped once the single search is finished; the other steps require the
     * task to still be running.
     */
    public void startSearch(String strSql, String rule1Sql) {

        // 第一次拿取单字词，作为需要显示的前三名
        Log.i("searchTime","strSql:"+strSql);
        Log.i("searchTime","rule1Sql:"+rule1Sql);
        if (!isFinishSearchSingle()) {
            long start1=System.currentTimeMillis();
            searchTopChars(strSql, rule1Sql);
            long end1=System.currentTimeMillis();
            Log.i("searchTime",DicApplication.searchManager.getCurSearchKey()+"  searchTopChars:"+(end1-start1));
            // 如果可以插入数据
            if (this.getAutoPutResultFlag()) {
                long start2=System.currentTimeMillis();
                putTopCharsData();
                long end2=System.currentTimeMillis();
                Log.i("searchTime",DicApplication.searchManager.getCurSearchKey()+"  putTopCharsData:"+(end2-start2));
            }
        }
        // 第一次拿取双字词，作为需要显示的前三名
        if (TaskManager.getInstance().isTaskRunning(this.getTaskId())){
            long start=System.currentTimeMillis();
            searchTopBigs(strSql, rule1Sql);
            long end=System.currentTimeMillis();
            Log.i("searchTime",DicApplication.searchManager.getCurSearchKey()+"  searchTopBigs:"+(end-start));
            // 如果可以插入数据
            if (this.getAutoPutResultFlag()) {
                long start2=System.currentTimeMillis();
                putTopBigsData();
                long end2=System.currentTimeMillis();
                Log.i("searchTime",DicApplication.searchManager.getCurSearchKey()+"  putTopBigsData:"+(end2-start2));
            }
        }

        Log.v("searchTime","start search Other");
        // Each loop fetches one page per pass and, when auto-put is on, pushes it at once with
        // putOtherData. A loop ends on its finish flag or when the task stops, and the next loop
        // then checks the task again.
        while (!singleRule1Finish && TaskManager.getInstance().isTaskRunning(this.getTaskId())) {
            searchOtherSingleByRule1(rule1Sql);
            if (getAutoPutResultFlag()) {
                putOtherData();
            }
        }

        while (!isFinishSearchSingle() && TaskManager.getInstance().isTaskRunning(this.getTaskId())) {
            searchOtherSingleByRule2(strSql);

            if (getAutoPutResultFlag()) {
                putOtherData();
            }
        }

        while (!doubleRule1Finish && TaskManager.getInstance().isTaskRunning(this.getTaskId())) {
            searchOtherDoubleByRule1(rule1Sql);

            if (getAutoPutResultFlag()) {
                putOtherData();
            }
        }

        while (!isFinishSearchDouble() && TaskManager.getInstance().isTaskRunning(this.getTaskId())) {
            searchOtherDoubleByRule2(strSql);

            if (getAutoPutResultFlag()) {
                putOtherData();
            }
        }

        long start=System.currentTimeMillis();
        // searchOtherMdbg is inherited; short of cancellation, only its finish flag ends this
        // loop.
        while (!isFinishSearchMdbg() && TaskManager.getInstance().isTaskRunning(this.getTaskId())) {
            searchOtherMdbg(strSql);
            if (getAutoPutResultFlag()) {
                putOtherData();
            }
        }
        long end=System.currentTimeMillis();
        Log.i("searchTime",DicApplication.searchManager.getCurSearchKey()+"  search mdbg "+(end-start));

        // Completion is reported only when auto-put is on, after every loop has ended, including
        // when the task was cancelled.
        if (getAutoPutResultFlag()) {
            notifiFinish();
        }
    }

}
