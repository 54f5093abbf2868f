/*
 * Searches the dictionary for Chinese input by building a SQL condition over the sc and tc columns
 * on a worker thread and passing it to the inherited startSearch. searchNormal and searchWildCard
 * call the superclass first, then start searchChineseThread, which reads the input back through
 * getInputString and isHasWildCard. When the search ends with no results for non-empty,
 * wildcard-free input, notifiFinish switches the shared searchDataManager into long-sentence mode.
 * It then posts a message whose callback runs LongSearchAlgorithmImp.searchSentence instead of
 * reporting completion through the superclass.
 */
package com.minetia.dictionary.activity.searchutil;

import android.os.Handler;
import android.os.Message;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.search.LongSearchAlgorithmImp;
import com.minetia.dictionary.search.SearchAlgorithmImp;
import com.minetia.dictionary.util.ThreadWrap;

public class SearchChinese extends SearchAlgorithmImp {

    /**
     * Handler's one-argument constructor binds to the looper of the thread that constructs this
     * object, so this callback runs on that thread; it ignores the message contents and starts the
     * long sentence search with the current input and task id.
     */
    private Handler.Callback callback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            LongSearchAlgorithmImp algorithm = new LongSearchAlgorithmImp();
            algorithm.searchSentence(getInputString(),
                    getTaskId());

            return false;
        }
    };

    private Handler handler = new Handler(this.callback);

    public ThreadWrap searchChineseThread = new ThreadWrap(new Runnable() {
        @Override
        public void run() {
            String keycn = "";
            String strSql = "";
            if (!isHasWildCard()) {
                // Plain input: single quotes are doubled so the input stays inside the SQL string
                // literal, and the % on both sides matches it anywhere in sc or tc; for 中文 this
                // gives (sc LIKE '%中文%' ) or (tc LIKE '%中文%' ).
                keycn = "'%" + getInputString().replace("'", "''") + "%'";
                strSql = String.format("(sc LIKE %s ) or (tc LIKE %s )", keycn, keycn);
            } else {
                // Wildcard input: ? and its full-width form become _ (exactly one character), and
                // * and its full-width form become _% (at least one character); the length floor
                // uses the raw input length, so 中*文 becomes the pattern '中_%文' and rows whose sc
                // or tc has fewer than 3 characters are skipped.
                int chineseNum = getInputString().length();
                keycn = "'" + getInputString().replace("'", "''") + "'";
                keycn = keycn.replace("?", "_");
                keycn = keycn.replace("？", "_");
                keycn = keycn.replace("*", "_%");
                keycn = keycn.replace("＊", "_%");
                keycn = SearchUtil.removeRepeat(keycn, "%");
                strSql = String.format("(length(sc)>=" + chineseNum + " AND (sc LIKE %s )) or (length(tc)>=" + chineseNum + " AND (tc LIKE %s ))",
                        keycn, keycn);
            }

            startSearch(strSql);
        }
    });

    @Override
    public void searchNormal(String inputString, int taskId, boolean isCalculateOrder) {
        super.searchNormal(inputString, taskId, isCalculateOrder);
        searchChineseThread.start();
    }

    @Override
    public void searchWildCard(String inputString, int taskId, boolean isCalculateOrder) {
        super.searchWildCard(inputString, taskId, isCalculateOrder);

        searchChineseThread.start();
    }

    @Override
    public void notifiFinish() {
        int arrSizeZero1 = getArrTopChars().size();
        int arrSizeZero2 = getArrTopBigs().size();
        int arrSizeZero3 = getArrOtherResult().size();
        int len = getInputString().length();
        boolean isStart = isHasWildCard();

        // No result for a plain Chinese input: fall back to the long sentence search
        if (!((getArrTopChars() != null && getArrTopChars().size() != 0)
                || (getArrTopBigs() != null && getArrTopBigs().size() != 0)
                || (getArrOtherResult() != null && getArrOtherResult().size() != 0)) && getInputString().length() > 0 && !isHasWildCard()) {

            // The three setters run while holding searchDataManager's lock, and the finally
            // releases it even if a setter throws.
            DicApplication.searchDataManager.lock();
            try {
                DicApplication.searchDataManager.setSearchChinese(true);
                DicApplication.searchDataManager.setSearchType(3);
                DicApplication.searchDataManager.setSearchLongSentence(true);
            } finally {
                DicApplication.searchDataManager.unlock();
            }

            // The long search is posted through handler rather than run here, so it runs on the
            // handler's looper thread; super.notifiFinish is not called on this path.
            Message message = handler.obtainMessage(1);
            handler.sendMessage(message);
        } else {
            super.notifiFinish();
        }
    }
}
