/*
 * Runs input preparation on its own thread and starts the matching search when the flag message
 * arrives. run asks PrepareProcessA to classify the input and post to handler; the callback then
 * sets search flags on the shared data manager and launches an ISearchAlgorithm from
 * SearchAlgorithmFactory or a LongSearchAlgorithmImp. Messages for a task that is no longer
 * running are ignored.
 */
package com.minetia.dictionary.search;

import android.os.Handler;
import android.os.Message;

import com.minetia.dictionary.DicApplication;

public class PrepareThread extends Thread {
	private int taskId;
	private String inputString;
	private IPrepareProcess prepare;
	private ISearchAlgorithm searchAlgorithm;
	private ILongSearchAlgorithm longsearch;

	public PrepareThread(int taskId, String str) {
		this.taskId = taskId;
		inputString = str;
	}

	/**
	 * The callback returns false, so the Handler's own handleMessage still runs afterward.
	 */
	private Handler.Callback callback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (TaskManager.getInstance().isTaskRunning(taskId)) {
				switch (msg.what) {
				// 中文
				case 3:
					DicApplication.searchDataManager.setNotSearchZimu(true);
					DicApplication.searchDataManager.setSearchType(1);
					searchAlgorithm = SearchAlgorithmFactory
							.getSearchAlgorithmImp(msg.what);
					// arg1 0 calls searchNormal and 1 calls searchWildCard; the same pattern
					// repeats in cases 2, 1 and 0.
					if (msg.arg1 == 0) {
						searchAlgorithm.searchNormal(inputString, taskId, true);
					} else if (msg.arg1 == 1) {
						searchAlgorithm.searchWildCard(inputString, taskId,
								true);
					}
					break;
				// 拼音
				case 2:
					DicApplication.searchDataManager.setNotSearchZimu(true);
					DicApplication.searchDataManager.setSearchType(0);
					searchAlgorithm = SearchAlgorithmFactory
							.getSearchAlgorithmImp(msg.what);
					if (msg.arg1 == 0) {
						searchAlgorithm.searchNormal(inputString, taskId, true);
					} else if (msg.arg1 == 1) {
						searchAlgorithm.searchWildCard(inputString, taskId,
								true);
					}
					break;
				// 英文
				case 1:
					DicApplication.searchDataManager.setNotSearchZimu(true);
					DicApplication.searchDataManager.setSearchType(2);
					searchAlgorithm = SearchAlgorithmFactory
							.getSearchAlgorithmImp(msg.what);
					if (msg.arg1 == 0) {
						searchAlgorithm.searchNormal(inputString, taskId, true);
					} else if (msg.arg1 == 1) {
						searchAlgorithm.searchWildCard(inputString, taskId,
								true);
					}
					break;
				// 拼音
				case 0:
					// The only case that clears the not-search-zimu flag and calls
					// notifiSearchTypeChange; flag 0 maps to SearchZiMu.
					DicApplication.searchDataManager.setNotSearchZimu(false);
					DicApplication.searchDataManager.setSearchType(0);
					DicApplication.searchDataManager.notifiSearchTypeChange();
					searchAlgorithm = SearchAlgorithmFactory
							.getSearchAlgorithmImp(msg.what);
					if (msg.arg1 == 0) {
						searchAlgorithm.searchNormal(inputString, taskId, true);
					} else if (msg.arg1 == 1) {
						searchAlgorithm.searchWildCard(inputString, taskId,
								true);
					}
					break;
				// 中文长句
				case -2:
					DicApplication.searchDataManager.setNotSearchZimu(true);
					DicApplication.searchDataManager.setSearchType(3);
					DicApplication.searchDataManager.setSearchLongSentence(true);
					// A new LongSearchAlgorithmImp per message; searchAlgorithm is left unchanged
					// here, so changeSearchType does not reach the long search.
					longsearch = new LongSearchAlgorithmImp();
					longsearch.searchSentence(inputString, taskId);
					break;
				// 无结果
				case -1:
					// No search runs; the UI is told there is no result.
					DicApplication.searchDataManager.setNotSearchZimu(true);
					DicApplication.searchDataManager.setHasResult(false);
					DicApplication.searchDataManager.notifiUI();
					break;
				}
			}
			return false;
		}
	};
	/**
	 * Built in a field initializer, so it uses the Looper of the thread constructing this object,
	 * and the callback runs there, not in run().
	 */
	private Handler handler = new Handler(callback);

	@Override
	public void run() {
		prepare = PrepareProcessFactory.getProcess(0);
		prepare.search(inputString, taskId, handler);
	}

	public void changeSearchType(int searchType) {
		// searchAlgorithm stays null until a message with flag 0 to 3 has been handled, so earlier
		// calls are ignored.
		if (searchAlgorithm != null) {
			searchAlgorithm.changeSearchType(searchType);
		}
	}
}
