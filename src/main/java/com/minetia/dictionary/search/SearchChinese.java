/*
 * Specialises the keyword search for Chinese text. searchNormal and searchWildCard record the
 * input and start searchChineseThread, which turns the input into an sc/tc LIKE condition and runs
 * startSearch. When a search of plain, non-empty input finishes with no results, notifiFinish
 * flags the shared searchDataManager for a long-sentence search. It then posts a message to
 * handler, whose callback runs LongSearchAlgorithmImp.searchSentence with the same input and task
 * id.
 */
package com.minetia.dictionary.search;

import android.os.Handler;
import android.os.Message;

import com.minetia.dictionary.DicApplication;
import com.minetia.dictionary.util.ThreadWrap;

public class SearchChinese extends SearchAlgorithmImp {

	private Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			LongSearchAlgorithmImp longSearch = new LongSearchAlgorithmImp();
			longSearch.searchSentence(getInputString(), getTaskId());
			return false;
		}
	};

	/**
	 * Built with the looper of the thread that constructs this object, so the callback runs there
	 * rather than on the search thread.
	 */
	private Handler handler = new Handler(callback);

	@Override
	public void searchNormal(String keyValue, int taskId,
			boolean autoPutResultFlag) {
		super.searchNormal(keyValue, taskId,autoPutResultFlag);
		searchChineseThread.start();
	}
	
	@Override
	public void searchWildCard(String keyValue, int taskId,
			boolean autoPutResultFlag) {
		super.searchWildCard(keyValue, taskId, autoPutResultFlag);
		searchChineseThread.start();
	}

	/**
	 * 如果没找到结果，则采用其他查询办法
	 */
	@Override
	public void notifiFinish() {
		// Any result, an empty input or a wildcard input ends the search the normal way.
		if(getArrTopChars()!=null && getArrTopChars().size() !=0
				|| getArrTopBigs()!=null && getArrTopBigs().size() !=0
				|| getArrOtherResult()!=null && getArrOtherResult().size() !=0
				|| getInputString().length() <=0 || isHasWildCard()){
			super.notifiFinish();
		}else{
			DicApplication.searchDataManager.lock();
			try {
				DicApplication.searchDataManager.setSearchChinese(true);
				DicApplication.searchDataManager.setSearchType(3);
				DicApplication.searchDataManager.setSearchLongSentence(true);
			} finally {
				DicApplication.searchDataManager.unlock();
			}
			Message msg = handler.obtainMessage(1);
			handler.sendMessage(msg);
		}
		
	}

	public ThreadWrap searchChineseThread = new ThreadWrap(new Runnable() {

		@Override
		public void run() {
			String condition;
			// 转义单引号，防止输入破坏SQL字符串
			String escapedInput = getInputString().replace("'", "''");
			if (!isHasWildCard()) {
				// 不包含通配符
				String keyStr = "'%" + escapedInput + "%'";
				condition = String.format(
						"(sc LIKE %s ) or (tc LIKE %s )", keyStr, keyStr);
			} else {
				//包含通配符
				int len = getInputString().length();
				String keyStr = "'" + escapedInput + "'";
				// Here ? becomes _ (exactly one character) and * becomes _% (one or more), and len
				// counts the raw input including wildcards; for example, 桃子* gives length(sc)>=3
				// AND (sc LIKE '桃子_%' ). The "length" text in this condition also makes
				// searchTopSingle skip the single-character table.
				keyStr = keyStr.replace("?", "_").replace("？", "_");
				keyStr = keyStr.replace("*", "_%").replace("＊", "_%");
				keyStr = SearchUtil.removeRepeat(keyStr, "%");
				String condSimplified = "length(sc)>=" + len + " AND (sc LIKE %s )";
				String condTraditional = "length(tc)>=" + len + " AND (tc LIKE %s )";
				condition = String.format("(" + condSimplified + ") or (" + condTraditional + ")", keyStr, keyStr);
			}
			startSearch(condition);
		}
	});

}
